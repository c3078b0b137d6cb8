// Part of the local replacement of the sync server (the maker's server cannot be had): what the
// server holds, per account, in a folder a person or another local server can read.
//
//   <root>/<account>/account.properties   seq (the last change number), next.* (the next server
//                                          ids), syncs (the count of syncs that ended)
//   contacts/<id>.vcf, <id>.properties     the account's contacts as the phones sent them (vCard);
//                                          properties: seq, writer (device), photo (MD5 or empty)
//   recycle/<id>.vcf, <id>.properties      contacts a sync deleted; properties add deleted (ms)
//   groups/<id>.properties                 name, members (server contact ids, comma separated),
//                                          note, remark, seq, writer, deleted (true once deleted)
//   photos/<md5>                           contact photos by their MD5
//   sms/<id>.vcf, calllog/<id>.vcf         messages and calls the phones backed up (vCard)
//   devices/<n>.properties                 per phone (sync lineage): anchor (the seq it has seen),
//                                          phone (the phone's device id), c.<server id>=<local id>,
//                                          g.<server id>=<local id>
//   maps/<device id>.map, .key             the contact map a phone uploaded, and its sync key
//   snapshots/<n>/snapshot.properties      after each sync that changed contacts: time (ms),
//                                          groups (their count), model (the syncing phone's)
//   snapshots/<n>/<id>.vcf                 and the account's contacts as they stood then
package localserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.stream.Stream;

final class SyncStore {

    private final File root;
    private final Map<String, Account> accounts = new HashMap<>();

    SyncStore(File root) {
        this.root = root;
    }

    synchronized Account account(String name) {
        Account account = accounts.get(name);
        if (account == null) {
            account = new Account(new File(root, name.replaceAll("[^0-9A-Za-z@._-]", "_")));
            accounts.put(name, account);
        }
        return account;
    }

    /** Drops all the store holds of the account (it was cancelled). */
    synchronized void remove(String name) {
        Account account = account(name);
        accounts.remove(name);
        synchronized (account) {
            if (!account.dir.exists()) {
                return;
            }
            try (Stream<Path> files = Files.walk(account.dir.toPath())) {
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            } catch (IOException e) {
                throw new IllegalStateException("cannot remove " + account.dir, e);
            }
        }
    }

    /** A contact, group, message or call the server holds. */
    static final class Rec {
        int id;
        int seq;
        int writer;
        boolean deleted;
        long deletedAt;
        byte[] data;
        String photo = "";
        String name = "";
        List<Integer> members = new ArrayList<>();
        String note = "";
        String remark = "";
    }

    /** One phone's sync lineage: what it has seen and which of its ids stand for which record. */
    static final class Device {
        final int no;
        int anchor;
        String phone = "";
        final Map<Integer, String> contacts = new HashMap<>();
        final Map<Integer, String> groups = new HashMap<>();

        Device(int no) {
            this.no = no;
        }

        Integer serverId(Map<Integer, String> map, String local) {
            for (Map.Entry<Integer, String> e : map.entrySet()) {
                if (e.getValue().equals(local)) {
                    return e.getKey();
                }
            }
            return null;
        }
    }

    static final class Account {
        private final File dir;
        int seq;
        int syncs;
        final Map<String, Integer> next = new HashMap<>();
        final Map<Integer, Rec> contacts = new TreeMap<>();
        final Map<Integer, Rec> groups = new TreeMap<>();
        final Map<Integer, Rec> sms = new TreeMap<>();
        final Map<Integer, Rec> calllog = new TreeMap<>();
        final Map<Integer, Device> devices = new HashMap<>();

        Account(File dir) {
            this.dir = dir;
            readAll();
        }

        int nextId(String kind) {
            int id = next.containsKey(kind) ? next.get(kind) : 1;
            next.put(kind, id + 1);
            return id;
        }

        Device newDevice() {
            Device device = new Device(nextId("device"));
            devices.put(device.no, device);
            return device;
        }

        byte[] photo(String md5) {
            return read(new File(dir, "photos/" + md5));
        }

        void putPhoto(String md5, byte[] data) {
            write(new File(dir, "photos/" + md5), data);
        }

        byte[] map(String deviceId) {
            return read(new File(dir, "maps/" + safe(deviceId) + ".map"));
        }

        String mapKey(String deviceId) {
            byte[] key = read(new File(dir, "maps/" + safe(deviceId) + ".key"));
            return key == null ? "" : new String(key, java.nio.charset.StandardCharsets.UTF_8);
        }

        void putMap(String deviceId, byte[] map, String syncKey) {
            write(new File(dir, "maps/" + safe(deviceId) + ".map"), map);
            write(new File(dir, "maps/" + safe(deviceId) + ".key"),
                    syncKey.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }

        /** Writes the account as it stands; with snapshot, also a copy of its contacts. */
        void save(boolean snapshot) {
            Properties p = new Properties();
            p.setProperty("seq", String.valueOf(seq));
            p.setProperty("syncs", String.valueOf(syncs));
            for (Map.Entry<String, Integer> e : next.entrySet()) {
                p.setProperty("next." + e.getKey(), String.valueOf(e.getValue()));
            }
            clear(new File(dir, "contacts"));
            clear(new File(dir, "recycle"));
            for (Rec r : contacts.values()) {
                File folder = new File(dir, r.deleted ? "recycle" : "contacts");
                write(new File(folder, r.id + ".vcf"), r.data);
                Properties m = new Properties();
                m.setProperty("seq", String.valueOf(r.seq));
                m.setProperty("writer", String.valueOf(r.writer));
                m.setProperty("photo", r.photo);
                if (r.deleted) {
                    m.setProperty("deleted", String.valueOf(r.deletedAt));
                }
                store(m, new File(folder, r.id + ".properties"));
            }
            clear(new File(dir, "groups"));
            for (Rec r : groups.values()) {
                Properties m = new Properties();
                m.setProperty("name", r.name);
                StringBuilder members = new StringBuilder();
                for (Integer id : r.members) {
                    members.append(members.length() == 0 ? "" : ",").append(id);
                }
                m.setProperty("members", members.toString());
                m.setProperty("note", r.note);
                m.setProperty("remark", r.remark);
                m.setProperty("seq", String.valueOf(r.seq));
                m.setProperty("writer", String.valueOf(r.writer));
                m.setProperty("deleted", String.valueOf(r.deleted));
                store(m, new File(dir, "groups/" + r.id + ".properties"));
            }
            for (Rec r : sms.values()) {
                write(new File(dir, "sms/" + r.id + ".vcf"), r.data);
            }
            for (Rec r : calllog.values()) {
                write(new File(dir, "calllog/" + r.id + ".vcf"), r.data);
            }
            clear(new File(dir, "devices"));
            for (Device d : devices.values()) {
                Properties m = new Properties();
                m.setProperty("anchor", String.valueOf(d.anchor));
                m.setProperty("phone", d.phone);
                for (Map.Entry<Integer, String> e : d.contacts.entrySet()) {
                    m.setProperty("c." + e.getKey(), e.getValue());
                }
                for (Map.Entry<Integer, String> e : d.groups.entrySet()) {
                    m.setProperty("g." + e.getKey(), e.getValue());
                }
                store(m, new File(dir, "devices/" + d.no + ".properties"));
            }
            if (snapshot) {
                File shot = new File(dir, "snapshots/" + nextId("snapshot"));
                p.setProperty("next.snapshot", String.valueOf(next.get("snapshot")));
                Properties m = new Properties();
                m.setProperty("time", String.valueOf(System.currentTimeMillis()));
                m.setProperty("seq", String.valueOf(seq));
                store(m, new File(shot, "snapshot.properties"));
                for (Rec r : contacts.values()) {
                    if (!r.deleted) {
                        write(new File(shot, r.id + ".vcf"), r.data);
                    }
                }
            }
            store(p, new File(dir, "account.properties"));
        }

        private void readAll() {
            Properties p = load(new File(dir, "account.properties"));
            seq = Integer.parseInt(p.getProperty("seq", "0"));
            syncs = Integer.parseInt(p.getProperty("syncs", "0"));
            for (String key : p.stringPropertyNames()) {
                if (key.startsWith("next.")) {
                    next.put(key.substring(5), Integer.parseInt(p.getProperty(key)));
                }
            }
            loadContacts(new File(dir, "contacts"), false);
            loadContacts(new File(dir, "recycle"), true);
            for (File f : list(new File(dir, "groups"), ".properties")) {
                Properties m = load(f);
                Rec r = new Rec();
                r.id = id(f);
                r.name = m.getProperty("name", "");
                for (String s : m.getProperty("members", "").split(",")) {
                    if (!s.isEmpty()) {
                        r.members.add(Integer.parseInt(s));
                    }
                }
                r.note = m.getProperty("note", "");
                r.remark = m.getProperty("remark", "");
                r.seq = Integer.parseInt(m.getProperty("seq", "0"));
                r.writer = Integer.parseInt(m.getProperty("writer", "0"));
                r.deleted = Boolean.parseBoolean(m.getProperty("deleted", "false"));
                groups.put(r.id, r);
            }
            loadRecords(new File(dir, "sms"), sms);
            loadRecords(new File(dir, "calllog"), calllog);
            for (File f : list(new File(dir, "devices"), ".properties")) {
                Properties m = load(f);
                Device d = new Device(id(f));
                d.anchor = Integer.parseInt(m.getProperty("anchor", "0"));
                d.phone = m.getProperty("phone", "");
                for (String key : m.stringPropertyNames()) {
                    if (key.startsWith("c.")) {
                        d.contacts.put(Integer.parseInt(key.substring(2)), m.getProperty(key));
                    } else if (key.startsWith("g.")) {
                        d.groups.put(Integer.parseInt(key.substring(2)), m.getProperty(key));
                    }
                }
                devices.put(d.no, d);
            }
        }

        private void loadContacts(File folder, boolean deleted) {
            for (File f : list(folder, ".vcf")) {
                Rec r = new Rec();
                r.id = id(f);
                r.data = read(f);
                Properties m = load(new File(folder, r.id + ".properties"));
                r.seq = Integer.parseInt(m.getProperty("seq", "0"));
                r.writer = Integer.parseInt(m.getProperty("writer", "0"));
                r.photo = m.getProperty("photo", "");
                r.deleted = deleted;
                r.deletedAt = Long.parseLong(m.getProperty("deleted", "0"));
                contacts.put(r.id, r);
            }
        }

        private static void loadRecords(File folder, Map<Integer, Rec> into) {
            for (File f : list(folder, ".vcf")) {
                Rec r = new Rec();
                r.id = id(f);
                r.data = read(f);
                into.put(r.id, r);
            }
        }
    }

    private static String safe(String name) {
        return name == null || name.isEmpty() ? "_" : name.replaceAll("[^0-9A-Za-z@._-]", "_");
    }

    private static int id(File f) {
        String name = f.getName();
        return Integer.parseInt(name.substring(0, name.indexOf('.')));
    }

    private static List<File> list(File folder, String suffix) {
        List<File> out = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().endsWith(suffix)) {
                    out.add(f);
                }
            }
        }
        return out;
    }

    private static void clear(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private static byte[] read(File f) {
        try {
            return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static void write(File f, byte[] data) {
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(data == null ? new byte[0] : data);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + f, e);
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
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            p.store(out, null);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + f, e);
        }
    }

    /** The newest lineage of the phone with the given device id in the account, or null. */
    static Device deviceOf(Account account, String phone) {
        Device newest = null;
        for (Device d : account.devices.values()) {
            if (d.phone.equals(phone) && (newest == null || d.no > newest.no)) {
                newest = d;
            }
        }
        return newest;
    }

    /** The folder the account is kept in (the time machine reads its snapshots there). */
    static File folder(Account account) {
        return account.dir;
    }

    /**
     * Notes in the account's newest snapshot, when it does not tell yet, how many groups the
     * account has and the model of the phone whose sync made it (the time machine lists them
     * beside the contacts).
     */
    static void noteGroups(Account account, String model) {
        Integer next = account.next.get("snapshot");
        File shot = new File(account.dir, "snapshots/" + (next == null ? 0 : next - 1) + "/snapshot.properties");
        Properties p = load(shot);
        if (!shot.isFile() || p.containsKey("groups")) {
            return;
        }
        int groups = 0;
        for (Rec r : account.groups.values()) {
            groups += r.deleted ? 0 : 1;
        }
        p.setProperty("groups", String.valueOf(groups));
        p.setProperty("model", model);
        store(p, shot);
    }
}
