// Part of the local replacement of the app's servers (the maker's servers cannot be had): the
// time machine, answered from the snapshots the sync server keeps of an account's contacts (one
// after each sync that changed them; SyncStore). 7041 lists them (id = snapshot number, time in
// seconds, how many contacts and groups, the model of the phone whose sync made it); 7025 lists
// one version's contacts (ReportDetail.type = the version, page/count), 7054 deletes a version
// (AuthInfo.position = the version); 7157 rolls the account's contacts back to a version: what the
// version does not hold goes to the recycle bin, what it holds comes back as it was, each as a
// change of the server, which the phone's restore sync then brings down; 7158 tells how the
// account's last roll back went (status 2 done, 1 failed).
package localserver;

import app.model.AccountInfo;
import app.model.GetRollBackResultRequest;
import app.model.GetRollBackResultResponse;
import app.model.GetTimeMachinesRequest;
import app.model.GetTimeMachinesResponse;
import app.model.ReportPushRequest;
import app.model.RollBackRequest;
import app.model.TimeMachineInfo;
import protocol.AuthInfo;
import protocol.PrivilegeRightItem;
import protocol.QueryResponse;
import protocol.RecycleItem;
import protocol.ReportDetail;

import com.qq.taf.jce.PrileLia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

final class TimeMachine {

    private final Accounts accounts;

    TimeMachine(Accounts accounts) {
        this.accounts = accounts;
    }

    PrileLia answer(int cmd, byte[] body) {
        switch (cmd) {
            case 7041:
                return versions(LocalServer.decode(body, new GetTimeMachinesRequest()));
            case 7157:
                return rollBack(LocalServer.decode(body, new RollBackRequest()));
            case 7158:
                return rollBackResult(LocalServer.decode(body, new GetRollBackResultRequest()));
            case 7025:
                return contacts(LocalServer.decode(body, new ReportDetail()));
            default:
                return delete(LocalServer.decode(body, new AuthInfo()));
        }
    }

    private GetTimeMachinesResponse versions(GetTimeMachinesRequest request) {
        GetTimeMachinesResponse response = new GetTimeMachinesResponse();
        AccountInfo info = request.account;
        SyncStore.Account held = info == null ? null : held(info.account, info.loginKey);
        if (held == null) {
            // The login key is not (or no longer) the account's.
            response.resultCode = 2;
            return response;
        }
        response.list = new ArrayList<>();
        synchronized (held) {
            for (Map.Entry<Integer, File> shot : snapshots(held).entrySet()) {
                Properties p = load(new File(shot.getValue(), "snapshot.properties"));
                TimeMachineInfo version = new TimeMachineInfo();
                version.id = shot.getKey();
                version.timestamp = (int) (Long.parseLong(p.getProperty("time", "0")) / 1000);
                version.contactCount = vcards(shot.getValue()).size();
                version.groupCount = Integer.parseInt(p.getProperty("groups", "0"));
                version.model = p.getProperty("model", "");
                response.list.add(version);
            }
        }
        response.count = response.list.size();
        return response;
    }

    private ReportPushRequest rollBack(RollBackRequest request) {
        ReportPushRequest response = new ReportPushRequest();
        SyncStore.Account held = request.accountProto == null ? null
                : held(request.accountProto.account, request.accountProto.loginKey);
        File shot = held == null ? null : snapshots(held).get(request.versionId);
        if (shot == null) {
            response.result = 1;
            return response;
        }
        long now = System.currentTimeMillis();
        synchronized (held) {
            Map<Integer, byte[]> then = new TreeMap<>();
            for (File vcard : vcards(shot)) {
                then.put(Integer.parseInt(vcard.getName().substring(0, vcard.getName().indexOf('.'))), read(vcard));
            }
            for (SyncStore.Rec rec : held.contacts.values()) {
                byte[] data = then.get(rec.id);
                if (data == null && !rec.deleted) {
                    rec.deleted = true;
                    rec.deletedAt = now;
                    changed(held, rec);
                } else if (data != null && (rec.deleted || !Arrays.equals(rec.data, data))) {
                    rec.data = data;
                    rec.deleted = false;
                    rec.deletedAt = 0;
                    changed(held, rec);
                }
            }
            for (Map.Entry<Integer, byte[]> e : then.entrySet()) {
                if (!held.contacts.containsKey(e.getKey())) {
                    SyncStore.Rec rec = new SyncStore.Rec();
                    rec.id = e.getKey();
                    rec.data = e.getValue();
                    held.contacts.put(rec.id, rec);
                    changed(held, rec);
                }
            }
            held.save(false);
            Properties result = new Properties();
            result.setProperty("version", String.valueOf(request.versionId));
            result.setProperty("status", "2");
            store(result, new File(SyncStore.folder(held), "rollback.properties"));
        }
        return response;
    }

    private GetRollBackResultResponse rollBackResult(GetRollBackResultRequest request) {
        GetRollBackResultResponse response = new GetRollBackResultResponse();
        SyncStore.Account held = request.accountProto == null ? null
                : held(request.accountProto.account, request.accountProto.loginKey);
        response.status = 1;
        if (held != null) {
            synchronized (held) {
                response.status = Integer.parseInt(load(new File(SyncStore.folder(held), "rollback.properties")).getProperty("status", "1"));
            }
        }
        return response;
    }

    private QueryResponse contacts(ReportDetail request) {
        QueryResponse response = new QueryResponse();
        SyncStore.Account held = signedIn(request.account);
        File shot = held == null ? null : snapshots(held).get(request.type);
        if (shot == null) {
            response.result = 1;
            return response;
        }
        response.items = new ArrayList<>();
        synchronized (held) {
            List<File> vcards = vcards(shot);
            response.total = vcards.size();
            int from = Math.max(0, request.page) * Math.max(0, request.count);
            int to = request.count > 0 ? Math.min(vcards.size(), from + request.count) : vcards.size();
            for (int i = from; i < to; i++) {
                byte[] vcard = read(vcards.get(i));
                RecycleItem item = new RecycleItem();
                item.name = RecycleBin.name(vcard);
                item.phone = RecycleBin.phones(vcard);
                response.items.add(item);
            }
        }
        return response;
    }

    private PrivilegeRightItem delete(AuthInfo request) {
        PrivilegeRightItem response = new PrivilegeRightItem();
        SyncStore.Account held = signedIn(request.account);
        File shot = held == null ? null : snapshots(held).get(request.position);
        if (shot == null) {
            response.result = 1;
            return response;
        }
        synchronized (held) {
            File[] files = shot.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
            shot.delete();
        }
        return response;
    }

    /** A change of the server's own (no phone wrote it): every phone's next sync gets it. */
    private static void changed(SyncStore.Account held, SyncStore.Rec rec) {
        rec.seq = ++held.seq;
        rec.writer = 0;
    }

    /** The sync server's record of the account, when its login key checks out. */
    private SyncStore.Account held(String account, String loginKey) {
        if (accounts.byLoginKey(account, loginKey) == null || SyncServer.store() == null) {
            return null;
        }
        return SyncServer.store().account(account);
    }

    /** The record of an account that is signed in (the request names only the account). */
    private SyncStore.Account signedIn(String account) {
        Accounts.Account known = accounts.get(account);
        if (known == null || known.loginKey.isEmpty() || SyncServer.store() == null) {
            return null;
        }
        return SyncServer.store().account(account);
    }

    /** The account's snapshots by number, oldest first. */
    private static Map<Integer, File> snapshots(SyncStore.Account held) {
        // Newest first, as the list shows them (two syncs may fall in one second).
        Map<Integer, File> shots = new TreeMap<>(Collections.reverseOrder());
        File[] folders = new File(SyncStore.folder(held), "snapshots").listFiles();
        if (folders != null) {
            for (File folder : folders) {
                if (folder.getName().matches("\\d+") && new File(folder, "snapshot.properties").isFile()) {
                    shots.put(Integer.parseInt(folder.getName()), folder);
                }
            }
        }
        return shots;
    }

    /** A snapshot's contacts, by server id. */
    private static List<File> vcards(File shot) {
        Map<Integer, File> vcards = new TreeMap<>();
        File[] files = shot.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().matches("\\d+\\.vcf")) {
                    vcards.put(Integer.parseInt(f.getName().substring(0, f.getName().indexOf('.'))), f);
                }
            }
        }
        return new ArrayList<>(vcards.values());
    }

    private static byte[] read(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + f, e);
        }
    }

    private static Properties load(File f) {
        Properties p = new Properties();
        if (f.isFile()) {
            try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + f, e);
            }
        }
        return p;
    }

    private static void store(Properties p, File f) {
        try (OutputStream out = new FileOutputStream(f)) {
            p.store(out, null);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + f, e);
        }
    }
}
