// Part of the local replacement of the app's server (see LocalServer): the number marks of caller
// identification. 7240 (NumMarkQuery) asks for the marks of some numbers; the server answers from
// the marks users gave numbers, the list "marks" of its store (see Catalog): one object a mark,
// {"number", "category" (the app's mark categories, NumberUtil), "name" (the user's own words for
// it, may be absent)}. A number's mark is the category most of its marks give, with the name most
// given with that category and how many marks gave it; numbers compare by their digits, without a
// leading country code 86. A number nobody marked is left out of the answer.
package localserver;

import com.qq.taf.jce.PrileLia;
import com.tencent.qqpim.apps.nummark.NumMarkItem;
import com.tencent.qqpim.apps.nummark.NumMarkQuery;
import com.tencent.qqpim.apps.nummark.NumMarkReply;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class MarkHandler {

    private final LocalServer server;

    MarkHandler(LocalServer server) {
        this.server = server;
    }

    PrileLia answer(byte[] body) {
        NumMarkQuery request = LocalServer.decode(body, new NumMarkQuery());
        NumMarkReply reply = new NumMarkReply();
        reply.marks = new ArrayList<>();
        JSONArray marks = Catalog.list(server, "marks");
        for (String number : request.numbers == null ? new ArrayList<String>() : request.numbers) {
            // category -> marks given; category + name -> marks given with that name
            Map<Integer, Integer> categories = new HashMap<>();
            Map<String, Integer> names = new HashMap<>();
            for (int i = 0; i < marks.length(); i++) {
                JSONObject mark = marks.optJSONObject(i);
                if (mark == null || !digits(mark.optString("number")).equals(digits(number))) {
                    continue;
                }
                int category = mark.optInt("category");
                categories.merge(category, 1, Integer::sum);
                names.merge(category + ":" + mark.optString("name"), 1, Integer::sum);
            }
            NumMarkItem item = new NumMarkItem();
            item.number = number;
            for (Map.Entry<Integer, Integer> category : categories.entrySet()) {
                if (category.getValue() > item.markCount) {
                    item.category = category.getKey();
                    item.markCount = category.getValue();
                }
            }
            int named = 0;
            for (Map.Entry<String, Integer> name : names.entrySet()) {
                if (name.getKey().startsWith(item.category + ":") && name.getValue() > named) {
                    item.name = name.getKey().substring(name.getKey().indexOf(':') + 1);
                    named = name.getValue();
                }
            }
            if (item.markCount > 0) {
                reply.marks.add(item);
            }
        }
        return reply;
    }

    /** The digits of a number, without a leading country code 86 (+86, 0086). */
    static String digits(String number) {
        String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
        return digits.replaceFirst("^(00)?86(?=\\d{11}$)", "");
    }
}
