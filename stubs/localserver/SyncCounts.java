// Part of the local replacement of the app's servers (the maker's servers cannot be had): the
// shark commands that count what the sync server holds for an account. 7040 (record numbers):
// the live contacts (type 1), messages (3) and calls (5). 7043 (record numbers by time): for each
// start time sent (seconds), the messages dated from then on. 7044 (SMS conversations): the
// messages grouped by their address (SENDER), the latest first, a page (offset, count) at a time;
// each with the name and date (ms) of its latest message and its number of messages, and the
// number of messages of all of them (totalCount). The backup is the account's, whichever
// phone sent it (the request's cloudId, a phone's IMEI, does not narrow it).
package localserver;

import protocol.ContactRecordNumRequest;
import protocol.ContactRecordNumResponse;
import protocol.RecordNumInfo;
import protocol.RecordNumItem;
import protocol.RecordNumRequest;
import protocol.RecordNumResponse;
import protocol.SmsConversationInfo;
import protocol.SmsConversationListRequest;
import protocol.SmsConversationListResponse;

import com.qq.taf.jce.PrileLia;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class SyncCounts {

    private final Accounts accounts;

    SyncCounts(Accounts accounts) {
        this.accounts = accounts;
    }

    PrileLia answer(int cmd, byte[] body) {
        if (cmd == 7040) {
            RecordNumRequest request = LocalServer.decode(body, new RecordNumRequest());
            RecordNumResponse response = new RecordNumResponse();
            SyncStore.Account held = held(request.account);
            if (held == null) {
                response.resultCode = 1;
                return response;
            }
            response.items = new ArrayList<>();
            synchronized (held) {
                for (Integer type : request.types == null ? new ArrayList<Integer>() : request.types) {
                    RecordNumItem item = new RecordNumItem();
                    item.type = type;
                    item.count = type == 1 ? live(held.contacts) : type == 3 ? held.sms.size() : type == 5 ? held.calllog.size() : 0;
                    response.items.add(item);
                }
            }
            return response;
        }
        if (cmd == 7044) {
            return conversations(LocalServer.decode(body, new SmsConversationListRequest()));
        }
        ContactRecordNumRequest request = LocalServer.decode(body, new ContactRecordNumRequest());
        ContactRecordNumResponse response = new ContactRecordNumResponse();
        SyncStore.Account held = held(request.account);
        if (held == null) {
            response.resultCode = 1;
            return response;
        }
        response.data = new ArrayList<>();
        synchronized (held) {
            for (Integer start : request.types == null ? new ArrayList<Integer>() : request.types) {
                RecordNumInfo info = new RecordNumInfo();
                for (SyncStore.Rec rec : held.sms.values()) {
                    if (sent(rec.data) >= start * 1000L) {
                        info.num++;
                    }
                }
                response.data.add(info);
            }
        }
        return response;
    }

    private SmsConversationListResponse conversations(SmsConversationListRequest request) {
        SmsConversationListResponse response = new SmsConversationListResponse();
        SyncStore.Account held = held(request.account);
        if (held == null) {
            response.resultCode = 2;
            return response;
        }
        Map<String, SmsConversationInfo> byAddress = new LinkedHashMap<>();
        synchronized (held) {
            for (SyncStore.Rec rec : held.sms.values()) {
                if (rec.deleted) {
                    continue;
                }
                String address = field(rec.data, "SENDER");
                long time = sent(rec.data);
                SmsConversationInfo info = byAddress.get(address);
                if (info == null) {
                    info = new SmsConversationInfo();
                    info.address = address;
                    info.time = -1;
                    byAddress.put(address, info);
                }
                info.count++;
                if (time > info.time) {
                    info.time = time;
                    info.name = field(rec.data, "SENDNAME");
                }
            }
        }
        List<SmsConversationInfo> all = new ArrayList<>(byAddress.values());
        all.sort((a, b) -> Long.compare(b.time, a.time));
        int from = Math.min(Math.max(0, request.offset), all.size());
        int to = Math.min(all.size(), from + Math.max(0, request.count));
        response.conversations = new ArrayList<>(all.subList(from, to));
        response.nextOffset = to;
        response.hasMore = to < all.size() ? 1 : 0;
        response.totalCount = all.stream().mapToInt(info -> info.count).sum();
        return response;
    }

    /** The value of the vMessage's first line of that name, BASE64 written out; "" when it has none. */
    static String field(byte[] vmessage, String name) {
        for (String line : new String(CloudContacts.plain(vmessage), StandardCharsets.UTF_8).split("\r?\n")) {
            if (line.startsWith(name + ":") || line.startsWith(name + ";")) {
                return line.substring(line.indexOf(':') + 1).trim();
            }
        }
        return "";
    }

    /** The sync server's record of the account, when its login key checks out. */
    private SyncStore.Account held(protocol.AccountInfo2 info) {
        if (info == null || accounts.byLoginKey(info.account, info.loginKey) == null || SyncServer.store() == null) {
            return null;
        }
        return SyncServer.store().account(info.account);
    }

    private static int live(Map<Integer, SyncStore.Rec> records) {
        int count = 0;
        for (SyncStore.Rec rec : records.values()) {
            count += rec.deleted ? 0 : 1;
        }
        return count;
    }

    /** The send date of a message (vMessage SENDDATE, UTC) in ms; 0 when it has none. */
    static long sent(byte[] vmessage) {
        for (String line : new String(vmessage, StandardCharsets.UTF_8).split("\r?\n")) {
            if (line.startsWith("SENDDATE:")) {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    return format.parse(line.substring("SENDDATE:".length()).trim()).getTime();
                } catch (ParseException e) {
                    return 0;
                }
            }
        }
        return 0;
    }
}
