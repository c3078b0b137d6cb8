// Part of the local replacement of the app's servers (the maker's servers cannot be had): the
// contact recycle bin, answered from what the sync server holds for the account (SyncStore: the
// contacts a sync deleted). 7159 lists them a page at a time (RecycleListResponse: date = how many
// there are, each entry with its server id, when it was deleted and the days it has left);
// 7037 works on the ids the phone picked: mode 3 puts them back among the account's contacts, as
// changes of the server, so the phone's next sync brings them down.
// A deleted contact stays RETENTION_DAYS days (an account with no membership: billing answers
// unpaid).
package localserver;

import protocol.AccountInfo2;
import protocol.BakRecycleListRequest;
import protocol.BakRecycleListResponse;
import protocol.ContactSummary;
import protocol.RecycleListRequest;
import protocol.RecycleListResponse;

import com.qq.taf.jce.PrileLia;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class RecycleBin {

    static final int RETENTION_DAYS = 30;
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final Accounts accounts;

    RecycleBin(Accounts accounts) {
        this.accounts = accounts;
    }

    PrileLia answer(int cmd, byte[] body) {
        if (cmd == 7159) {
            RecycleListRequest request = LocalServer.decode(body, new RecycleListRequest());
            RecycleListResponse response = new RecycleListResponse();
            SyncStore.Account held = held(request.accountInfo);
            if (held == null) {
                // The login key is not (or no longer) the account's.
                response.retCode = 2;
                return response;
            }
            long now = System.currentTimeMillis();
            response.time = (int) (now / 1000);
            response.recycleInfo = new ArrayList<>();
            synchronized (held) {
                List<SyncStore.Rec> bin = bin(held, now);
                response.date = bin.size();
                int from = Math.max(0, request.sequence);
                int to = request.number > 0 ? Math.min(bin.size(), from + request.number) : bin.size();
                for (int i = from; i < to; i++) {
                    SyncStore.Rec rec = bin.get(i);
                    ContactSummary entry = new ContactSummary();
                    entry.name = name(rec.data);
                    entry.phoneNumbers = phones(rec.data);
                    entry.belongTo = 32;
                    entry.contactId = rec.id;
                    entry.recycleTime = (int) (rec.deletedAt / 1000);
                    entry.deleteTime = Math.max(0, RETENTION_DAYS - (now - rec.deletedAt) / DAY_MS);
                    response.recycleInfo.add(entry);
                }
            }
            return response;
        }
        BakRecycleListRequest request = LocalServer.decode(body, new BakRecycleListRequest());
        BakRecycleListResponse response = new BakRecycleListResponse();
        SyncStore.Account held = held(request.accountInfo);
        if (held == null) {
            response.retCode = 2;
            return response;
        }
        if (request.idList == null || request.idList.isEmpty() || request.mode != 3) {
            response.retCode = 601;
            return response;
        }
        long now = System.currentTimeMillis();
        synchronized (held) {
            List<SyncStore.Rec> bin = bin(held, now);
            List<SyncStore.Rec> picked = new ArrayList<>();
            for (Integer id : request.idList) {
                SyncStore.Rec rec = held.contacts.get(id);
                if (rec == null || !bin.contains(rec)) {
                    // Not (or no longer) in the recycle bin: nothing is done.
                    response.retCode = 1;
                    return response;
                }
                picked.add(rec);
            }
            for (SyncStore.Rec rec : picked) {
                rec.deleted = false;
                rec.deletedAt = 0;
                // A change of the server's own (no phone wrote it): every phone gets it.
                rec.seq = ++held.seq;
                rec.writer = 0;
            }
            held.save(false);
        }
        return response;
    }

    /** The account's deleted contacts that are still kept, the latest deleted first. */
    private static List<SyncStore.Rec> bin(SyncStore.Account held, long now) {
        List<SyncStore.Rec> bin = new ArrayList<>();
        for (SyncStore.Rec rec : held.contacts.values()) {
            if (rec.deleted && now - rec.deletedAt < RETENTION_DAYS * DAY_MS) {
                bin.add(rec);
            }
        }
        bin.sort((a, b) -> Long.compare(b.deletedAt, a.deletedAt));
        return bin;
    }

    /** The sync server's record of the account, when its login key checks out. */
    private SyncStore.Account held(AccountInfo2 info) {
        if (info == null || accounts.byLoginKey(info.account, info.loginKey) == null || SyncServer.store() == null) {
            return null;
        }
        return SyncServer.store().account(info.account);
    }

    /** The contact's name in a vCard (FN, else N's parts), "" when it has none. */
    static String name(byte[] vcard) {
        String n = "";
        for (String line : lines(vcard)) {
            String value = line.substring(line.indexOf(':') + 1).trim();
            if (property(line).equals("FN") && !value.isEmpty()) {
                return value;
            }
            if (property(line).equals("N")) {
                StringBuilder parts = new StringBuilder();
                String[] fields = value.split(";");
                // Family name first, as the Chinese name reads.
                for (int i = 0; i < fields.length && i < 3; i++) {
                    parts.append(fields[i]);
                }
                n = parts.toString();
            }
        }
        return n;
    }

    /** The contact's phone numbers in a vCard, comma separated. */
    static String phones(byte[] vcard) {
        StringBuilder phones = new StringBuilder();
        for (String line : lines(vcard)) {
            if (property(line).equals("TEL")) {
                phones.append(phones.length() == 0 ? "" : ",").append(line.substring(line.indexOf(':') + 1).trim());
            }
        }
        return phones.toString();
    }

    private static List<String> lines(byte[] vcard) {
        List<String> lines = new ArrayList<>();
        if (vcard != null) {
            for (String line : new String(vcard, StandardCharsets.UTF_8).split("\r?\n")) {
                if (line.indexOf(':') > 0) {
                    lines.add(line);
                }
            }
        }
        return lines;
    }

    /** A vCard line's property name, without its parameters and group. */
    private static String property(String line) {
        String name = line.substring(0, line.indexOf(':'));
        int semicolon = name.indexOf(';');
        if (semicolon >= 0) {
            name = name.substring(0, semicolon);
        }
        return name.substring(name.indexOf('.') + 1).toUpperCase(java.util.Locale.ROOT);
    }
}
