// Part of the local replacement of the app's server (see LocalServer): the call-answer assistant's
// three shark commands, each sent with the account as the user id (RequestHeader). The assistant
// answers calls to a phone number, so the number it answers for is the one an account signed in
// with (a phone-number account; a QQ or WeChat account has none the server knows). 7243 opens the
// assistant for the account: the server keeps its choice (Accounts.Account.answerNumber) and
// answers the state as 7241 does: the number it answers for ("" while it is not opened, or for an
// account the server does not know) and the answered calls an account has free, FREE_CALLS. 7242
// counts the calls the assistant answered for that number: the list "answered" of the server's
// store (see Catalog), one object a call, {"number" (the number called), "caller", "time"};
// numbers compare as MarkHandler compares them.
package localserver;

import app.answerassistant.AnswerState;
import protocol.RequestHeader;
import vip.PlainIntStruct;

import com.qq.taf.jce.PrileLia;

import org.json.JSONArray;
import org.json.JSONObject;

final class AnswerHandler {

    /** The answered calls an account that opens the assistant has free. */
    static final int FREE_CALLS = 10;

    /** Account type of an account signed in with its phone number (see AccountHandler). */
    private static final int TYPE_MOBILE = 2;

    private final LocalServer server;

    AnswerHandler(LocalServer server) {
        this.server = server;
    }

    PrileLia answer(int cmd, byte[] body) {
        Accounts.Account account = server.accounts.get(LocalServer.decode(body, new RequestHeader()).userId);
        String number = "";
        if (account != null) {
            synchronized (server.accounts) {
                if (cmd == 7243 && account.type == TYPE_MOBILE) {
                    account.answerNumber = account.name;
                }
                number = account.answerNumber;
            }
        }
        if (cmd == 7242) {
            PlainIntStruct count = new PlainIntStruct();
            JSONArray calls = Catalog.list(server, "answered");
            for (int i = 0; i < calls.length() && !number.isEmpty(); i++) {
                JSONObject call = calls.optJSONObject(i);
                if (call != null && MarkHandler.digits(call.optString("number")).equals(MarkHandler.digits(number))) {
                    count.value++;
                }
            }
            return count;
        }
        AnswerState state = new AnswerState();
        state.boundNumber = number;
        state.freeTimes = number.isEmpty() ? 0 : FREE_CALLS;
        return state;
    }
}
