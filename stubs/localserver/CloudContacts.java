// Part of the local replacement of the app's servers (the maker's servers cannot be had): the
// account's cloud contacts as the contact preview shows and changes them, answered from what the
// sync server holds (SyncStore). 7020 lists the live contacts a page at a time (CloudResponse:
// curPage is the page asked for; a page past the end is empty). 7038 tells what the phone's next
// sync would change, by the lineage the sync server keeps for the phone (its device id, the
// request's key): type is a mask of the kinds asked for (ContactSummary.belongTo): 8 a contact the
// phone lacks, 4 one deleted in the cloud that the phone still has, 2 one the phone deleted (the
// request's ids: the phone's own ids) that the cloud still has. 7081 works on contacts by their
// server ids: 2 deletes them (to the recycle bin), 4 removes them from the recycle bin for good,
// 8 puts the phone's deleted contacts (vCards) in the recycle bin. A delete is a change of the
// server's own, which each phone's next sync brings down.
package localserver;

import BELNONOR.ContactItem;
import BELNONOR.DeleteContactRequest;
import BELNONOR.DeleteContactResponse;
import protocol.AccountInfo2;
import protocol.CloudDataRequest;
import protocol.CloudDataResponse;
import protocol.CloudResponse;
import protocol.ContactPageRequest;
import protocol.ContactSummary;

import com.qq.taf.jce.PrileLia;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

final class CloudContacts {

    private final Accounts accounts;

    CloudContacts(Accounts accounts) {
        this.accounts = accounts;
    }

    PrileLia answer(int cmd, byte[] body) {
        if (cmd == 7020) {
            ContactPageRequest request = LocalServer.decode(body, new ContactPageRequest());
            CloudResponse response = new CloudResponse();
            SyncStore.Account held = held(request.accountInfo);
            if (held == null) {
                // The login key is not (or no longer) the account's.
                response.ret = 1;
                return response;
            }
            response.curPage = request.currentPage;
            response.contList = new ArrayList<>();
            synchronized (held) {
                List<SyncStore.Rec> live = new ArrayList<>();
                for (SyncStore.Rec rec : held.contacts.values()) {
                    if (!rec.deleted) {
                        live.add(rec);
                    }
                }
                int size = Math.max(1, request.contactsPerPage);
                for (int i = request.currentPage * size; i >= 0 && i < live.size() && i < (request.currentPage + 1) * size; i++) {
                    response.contList.add(summary(live.get(i), 0));
                }
            }
            return response;
        }
        if (cmd == 7038) {
            CloudDataRequest request = LocalServer.decode(body, new CloudDataRequest());
            CloudDataResponse response = new CloudDataResponse();
            SyncStore.Account held = held(request.account);
            if (held == null) {
                response.code = 1;
                return response;
            }
            response.syncTime = (int) (System.currentTimeMillis() / 1000);
            response.payload = new ArrayList<>();
            synchronized (held) {
                SyncStore.Device phone = SyncStore.deviceOf(held, request.key);
                for (SyncStore.Rec rec : held.contacts.values()) {
                    boolean onPhone = phone != null && phone.contacts.containsKey(rec.id);
                    int kind = rec.deleted ? (onPhone ? 4 : 0) : (onPhone ? 0 : 8);
                    if ((kind & request.type) != 0) {
                        response.payload.add(summary(rec, kind));
                    }
                }
                List<String> deleted = request.ids == null || phone == null ? Collections.<String>emptyList() : request.ids;
                for (String local : deleted) {
                    Integer id = phone.serverId(phone.contacts, local);
                    SyncStore.Rec rec = id == null ? null : held.contacts.get(id);
                    if ((request.type & 2) != 0 && rec != null && !rec.deleted) {
                        response.payload.add(summary(rec, 2));
                    }
                }
            }
            if (request.pageSize > 0 && response.payload.size() > request.pageSize) {
                response.payload = new ArrayList<>(response.payload.subList(0, request.pageSize));
            }
            return response;
        }
        DeleteContactRequest request = LocalServer.decode(body, new DeleteContactRequest());
        DeleteContactResponse response = new DeleteContactResponse();
        SyncStore.Account held = request.appInfo == null ? null : held(request.appInfo.account, request.appInfo.loginKey);
        if (held == null) {
            response.result = 1;
            return response;
        }
        if (request.items == null || request.items.isEmpty()) {
            response.result = 2;
            return response;
        }
        long now = System.currentTimeMillis();
        synchronized (held) {
            for (ContactItem item : request.items) {
                SyncStore.Rec rec = held.contacts.get(item.id);
                if (item.optType == 8 && item.data != null) {
                    rec = new SyncStore.Rec();
                    rec.id = held.nextId("contact");
                    rec.data = item.data;
                    held.contacts.put(rec.id, rec);
                    delete(held, rec, now);
                } else if (item.optType == 2 && rec != null && !rec.deleted) {
                    delete(held, rec, now);
                } else if (item.optType == 4 && rec != null && rec.deleted) {
                    held.contacts.remove(rec.id);
                } else {
                    // Not the account's (or not where the operation expects it): nothing is done.
                    response.result = 3;
                }
            }
            held.save(false);
        }
        return response;
    }

    /** To the recycle bin, as a change of the server's own (no phone wrote it): every phone gets it. */
    private static void delete(SyncStore.Account held, SyncStore.Rec rec, long now) {
        rec.deleted = true;
        rec.deletedAt = now;
        rec.seq = ++held.seq;
        rec.writer = 0;
    }

    private static ContactSummary summary(SyncStore.Rec rec, int belongTo) {
        ContactSummary entry = new ContactSummary();
        byte[] vcard = plain(rec.data);
        entry.name = RecycleBin.name(vcard);
        // The numbers as the app joins a contact's numbers: "|" between them.
        entry.phoneNumbers = String.join("|", RecycleBin.phones(vcard).split(","));
        entry.belongTo = belongTo;
        entry.contactId = rec.id;
        return entry;
    }

    /**
     * The vCard with its BASE64 values (as the phones write text that is not ASCII, in UTF-8, the
     * value running on to an empty line) written out as plain text.
     */
    static byte[] plain(byte[] vcard) {
        StringBuilder out = new StringBuilder();
        String[] lines = new String(vcard == null ? new byte[0] : vcard, StandardCharsets.UTF_8).split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            String head = colon < 0 ? "" : lines[i].substring(0, colon);
            if (!Arrays.asList(head.toUpperCase(Locale.ROOT).split(";")).contains("ENCODING=BASE64")) {
                out.append(lines[i]).append('\n');
                continue;
            }
            StringBuilder value = new StringBuilder(lines[i].substring(colon + 1).trim());
            while (i + 1 < lines.length && !lines[i + 1].trim().isEmpty() && lines[i + 1].indexOf(':') < 0) {
                value.append(lines[++i].trim());
            }
            out.append(head.replaceAll("(?i);ENCODING=BASE64", "")).append(':')
                    .append(new String(Base64.getMimeDecoder().decode(value.toString()), StandardCharsets.UTF_8)).append('\n');
        }
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }

    private SyncStore.Account held(AccountInfo2 info) {
        return info == null ? null : held(info.account, info.loginKey);
    }

    /** The sync server's record of the account, when its login key checks out. */
    private SyncStore.Account held(String account, String loginKey) {
        if (accounts.byLoginKey(account, loginKey) == null || SyncServer.store() == null) {
            return null;
        }
        return SyncServer.store().account(account);
    }
}
