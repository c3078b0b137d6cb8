// Part of the local replacement of the app's server (see LocalServer): the birthday reminder's two
// shark commands. 7072 (RequestHeader: the account as userId) lists the birthdays of the account's
// contacts as the contact sync put them on the sync server (SyncStore): each live contact whose
// vCard has a BDAY (yyyy-MM-dd, --MM-dd or yyyyMMdd; a year not given is 0) gives one item of the
// solar calendar with its name and first number (as the app compares numbers: no spaces, dashes or
// +86); the user's own birthday is not known to the server, so none is given; an account the server
// does not know gets -20001 (sign in again). 7404 (SyncDataRequest) syncs the reminders the user
// keeps: each record a phone changed (changedList, the payload as the phone sealed it) is kept for
// the account under birthdays/<account>/<dataId>.rec in the server's data folder, found again by its
// dataId or by the localUniqueId in its payload (a phone that has not learnt the dataId sends it
// again); operation 3 deletes it, a new version each change. The answer lists as addedList (operation
// 1) the live records the phone neither holds (syncedData) nor sent now, and as modifiedList those it
// holds at another version (operation 2, or 3 once deleted). A login key that is not the account's
// gets result 1.
package localserver;

import protocol.BirthdayDate;
import protocol.BirthdayQuery;
import protocol.RequestHeader;
import protocol.ServerBirthdayItem;
import syncproto.BirthdayRecordBody;
import syncproto.DataVersionInfo;
import syncproto.SyncDataHeader;
import syncproto.SyncDataRecord;
import syncproto.SyncDataRequest;
import syncproto.SyncDataResponse;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.PrileLia;
import com.tencent.tccsync.TccTeaEncryptDecrypt;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class BirthdayHandler {

    private static final Pattern DATE = Pattern.compile("(\\d{4})?-{0,2}(\\d{1,2})-?(\\d{1,2})");

    private final LocalServer server;

    BirthdayHandler(LocalServer server) {
        this.server = server;
    }

    PrileLia answer(int cmd, byte[] body) {
        return cmd == 7072 ? birthdays(LocalServer.decode(body, new RequestHeader()))
                : sync(LocalServer.decode(body, new SyncDataRequest()));
    }

    private BirthdayQuery birthdays(RequestHeader request) {
        BirthdayQuery reply = new BirthdayQuery();
        if (server.accounts.get(request.userId) == null || SyncServer.store() == null) {
            reply.resultCode = -20001;
            return reply;
        }
        reply.infoList = new ArrayList<>();
        SyncStore.Account held = SyncServer.store().account(request.userId);
        synchronized (held) {
            for (SyncStore.Rec rec : held.contacts.values()) {
                Matcher date = DATE.matcher(SyncCounts.field(rec.data, "BDAY"));
                if (rec.deleted || !date.matches()) {
                    continue;
                }
                byte[] vcard = CloudContacts.plain(rec.data);
                ServerBirthdayItem item = new ServerBirthdayItem();
                item.date = new BirthdayDate();
                item.date.year = date.group(1) == null ? 0 : Integer.parseInt(date.group(1));
                item.date.month = Integer.parseInt(date.group(2));
                item.date.day = Integer.parseInt(date.group(3));
                item.content = RecycleBin.name(vcard);
                item.phone = RecycleBin.phones(vcard).split(",")[0].replaceAll("[ -]", "").replaceFirst("^\\+86", "");
                reply.infoList.add(item);
            }
        }
        return reply;
    }

    private SyncDataResponse sync(SyncDataRequest request) {
        SyncDataResponse reply = new SyncDataResponse();
        protocol.AccountInfo2 account = request.accountInfo == null ? null : request.accountInfo.accountProto;
        if (account == null || server.accounts.byLoginKey(account.account, account.loginKey) == null) {
            reply.result = 1;
            return reply;
        }
        File dir = new File(server.getDataDir(), "birthdays/" + account.account.replaceAll("[^0-9A-Za-z@._-]", "_"));
        Map<Long, DataVersionInfo> phone = request.syncedData == null || request.syncedData.dataMap == null
                ? new TreeMap<Long, DataVersionInfo>() : request.syncedData.dataMap;
        reply.addedList = new ArrayList<>();
        reply.modifiedList = new ArrayList<>();
        synchronized (BirthdayHandler.class) {
            TreeMap<Long, SyncDataRecord> kept = read(dir);
            Set<String> sent = new HashSet<>();
            for (SyncDataRecord changed : request.changedList == null ? new ArrayList<SyncDataRecord>() : request.changedList) {
                String id = localId(changed);
                sent.add(id);
                SyncDataRecord rec = kept.get(changed.header.dataId);
                for (SyncDataRecord other : kept.values()) {
                    rec = rec == null && id.equals(localId(other)) ? other : rec;
                }
                boolean delete = changed.header.operation == 3;
                if (rec == null && delete) {
                    continue;
                }
                if (rec == null) {
                    rec = new SyncDataRecord();
                    rec.header = new SyncDataHeader();
                    rec.header.dataId = kept.isEmpty() ? 1 : kept.lastKey() + 1;
                    kept.put(rec.header.dataId, rec);
                } else if (Objects.equals(changed.header.md5, rec.header.md5) && delete == (rec.header.operation == 3)) {
                    continue;
                }
                rec.header.operation = delete ? 3 : 1;
                rec.header.productId = changed.header.productId;
                rec.header.dataVersion++;
                rec.header.md5 = changed.header.md5;
                rec.payload = changed.payload;
                write(dir, rec);
            }
            for (SyncDataRecord rec : kept.values()) {
                DataVersionInfo held = phone.get(rec.header.dataId);
                if (held == null && rec.header.operation != 3 && !sent.contains(localId(rec))) {
                    reply.addedList.add(rec);
                } else if (held != null && held.dataVersion != rec.header.dataVersion) {
                    rec.header.operation = rec.header.operation == 3 ? 3 : 2;
                    reply.modifiedList.add(rec);
                }
            }
        }
        return reply;
    }

    /** The localUniqueId in a record's sealed payload; "" when it cannot be read. */
    private static String localId(SyncDataRecord record) {
        byte[] plain = record.payload == null ? null : TccTeaEncryptDecrypt.decryptWithDefaultKey(record.payload);
        if (plain == null) {
            return "";
        }
        JceInputStream in = new JceInputStream(plain);
        in.setServerEncoding("UTF-8");
        BirthdayRecordBody body = new BirthdayRecordBody();
        try {
            body.readFrom(in);
        } catch (RuntimeException e) {
            return "";
        }
        return body.localUniqueId == null ? "" : body.localUniqueId;
    }

    private static TreeMap<Long, SyncDataRecord> read(File dir) {
        TreeMap<Long, SyncDataRecord> kept = new TreeMap<>();
        File[] files = dir.listFiles((d, name) -> name.endsWith(".rec"));
        for (File file : files == null ? new File[0] : files) {
            try {
                SyncDataRecord rec = LocalServer.decode(Files.readAllBytes(file.toPath()), new SyncDataRecord());
                kept.put(rec.header.dataId, rec);
            } catch (IOException e) {
                System.err.println("[localserver] " + file + ": " + e);
            }
        }
        return kept;
    }

    private static void write(File dir, SyncDataRecord rec) {
        dir.mkdirs();
        try {
            Files.write(new File(dir, rec.header.dataId + ".rec").toPath(), rec.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + dir, e);
        }
    }
}
