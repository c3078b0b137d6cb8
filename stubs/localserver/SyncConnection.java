// Part of the local replacement of the sync server (the maker's server cannot be had): one phone's
// TCP connection, in the protocol the app's sync engine speaks. A frame is a 4-byte big-endian
// length and a body; the body is a JCE command package (app.messages.Bundle2: header
// ConfigMessage, blob), TEA-sealed with the default key. The blob of the map commands (17, 1017)
// is deflated and sealed with the default key, every other blob with the session key that the
// sign-in's ticket carries (SyncTicket). Commands the phone sends (ConfigMessage.revision): 17 map
// check, 18 map confirm, 4 sync init, 6 data (retries: 1 contacts, 2 groups, 1001 photos, 4 SMS,
// 6 call log, 1007 map; 1002/1003 the phone's results for what the server sent), 12 end of a
// module's stream, 13 the phone has all of a module (module 1: the photos it wants), 8 ask for
// the last sequence number received, 3 reconnect, 5 sync end, 16 end confirmed, 14 cancel.
// Answers: 1017/1018 map, 1004 init, 1006 data and results, 1012 stream end taken, 1013 server
// stream end, 1008 last sequence number, 1003 reconnect, 1005 sync end (with the new sync key),
// 1014 cancelled, 2001 refused. Sync types (SyncInitReq.a.b): 200 two-way from the last sync
// key, 201/203 merge everything, 202 upload the changes, 215 the phone's copy replaces the
// server's, 213 the server's copy is written to the phone. A restore of messages (213, module
// 4) writes only those the init's SMS choice (SyncInitReq.f 4: SyncDataTime) picks: a 2 those
// sent from b (seconds) on, a 3 those of the addresses in c.
package localserver;

import app.messages.Bundle2;
import app.messages.ConfigMessage;
import app.messages.Item;
import app.messages.ItemPairMessage;
import app.protocol.DataListReq;
import app.protocol.GetClientMapReq;
import app.protocol.GetClientMapRet;
import app.protocol.ReConnectRet;
import app.protocol.SeqInfo;
import app.protocol.ServerAbnormalRet;
import app.protocol.StreamDataEndRet;
import app.protocol.SyncDataTime;
import app.protocol.SyncEndRet;
import app.protocol.SyncInfoHead;
import app.protocol.SyncInitInfo;
import app.protocol.SyncInitReq;
import app.protocol.SyncInitRet;
import app.sync.payload.ContactDetail;
import app.sync.payload.ContactName;
import app.sync.payload.ContactPayload;
import app.sync.payload.DataPacket;
import app.sync.payload.DataPiece;
import app.sync.payload.EntityPayload;
import app.sync.payload.ItemHeader;
import app.sync.payload.PackageItem;
import app.sync.payload.PieceHeader;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import com.tencent.tccsync.TccTeaEncryptDecrypt;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

final class SyncConnection implements Runnable {

    /** Items per data package, bytes per photo or map piece, packages between sequence checks. */
    private static final int LIST_SIZE = 50;
    private static final int PIECE_SIZE = 4096;
    private static final int WINDOW = 30;

    /** Sessions by id, so a phone that reconnects finds its own. */
    private static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();

    private final Socket socket;
    private final SyncStore store;
    private DataOutputStream out;
    private SyncTicket ticket;
    private Session session;

    SyncConnection(Socket socket, SyncStore store) {
        this.socket = socket;
        this.store = store;
    }

    /** One sync, from init to end. */
    private static final class Session {
        final String id = UUID.randomUUID().toString();
        SyncStore.Account account;
        byte[] key;
        String deviceId = "";
        /** The phone's own device id (the init's status info), which its lineage is known by. */
        String phone = "";
        /** The phone's model (the init's status info), which the time machine shows a version by. */
        String model = "";
        int requested;
        int type;
        /** The messages a restore picks (SyncInitReq.e when f is 4), null for all. */
        SyncDataTime picked;
        SyncStore.Device device;
        int outSeq;
        int inSeq;
        int adds;
        int mods;
        int dels;
        boolean contactsChanged;
        final Map<Integer, List<PackageItem>> items = new HashMap<>();
        final Map<String, ByteArrayOutputStream> pieces = new HashMap<>();
        final List<String> photosTaken = new ArrayList<>();
        final List<String> photosWanted = new ArrayList<>();
        final ByteArrayOutputStream map = new ByteArrayOutputStream();
        boolean mapDone;
    }

    @Override
    public void run() {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            out = new DataOutputStream(s.getOutputStream());
            while (true) {
                int size;
                try {
                    size = in.readInt();
                } catch (EOFException e) {
                    return;
                }
                byte[] frame = new byte[size];
                in.readFully(frame);
                Bundle2 pack = new Bundle2();
                pack.readFrom(new JceInputStream(TccTeaEncryptDecrypt.decryptWithDefaultKey(frame)));
                handle(pack);
            }
        } catch (IOException e) {
            // The phone went away; what it sent before stays.
        } catch (RuntimeException e) {
            System.err.println("SyncServer: " + e);
            e.printStackTrace();
        }
    }

    private void handle(Bundle2 pack) throws IOException {
        ConfigMessage h = pack.config;
        if (session != null && isData(h.revision) && h.versionCode > session.inSeq) {
            session.inSeq = h.versionCode;
        }
        switch (h.revision) {
            case 17:
                mapCheck(h, pack.blob);
                break;
            case 4:
                init(h, pack.blob);
                break;
            case 6:
                if (session != null) {
                    data(h.retries, pack.blob);
                }
                break;
            case 12:
                if (session != null) {
                    streamEnd(h.retries);
                }
                break;
            case 13:
                if (session != null && h.retries == 1) {
                    DataListReq wanted = read(new DataListReq(), open(pack.blob, session.key));
                    if (wanted.a != null) {
                        session.photosWanted.addAll(wanted.a);
                    }
                }
                break;
            case 8:
                if (session != null) {
                    app.protocol.GetStuffRet ret = new app.protocol.GetStuffRet();
                    ret.a = seq(session.inSeq);
                    send(1008, 0, 1005, seal(ret, session.key));
                }
                break;
            case 3:
                reconnect(h);
                break;
            case 5:
                if (session != null) {
                    end();
                }
                break;
            case 14:
                if (session != null) {
                    session.account.save(false);
                    SESSIONS.remove(session.id);
                    send(1014, 0, 1005, new byte[1]);
                }
                break;
            default:
                // 18 (map confirmed), 16 (end confirmed), 11: nothing to answer.
                break;
        }
    }

    private static boolean isData(int cmd) {
        return cmd == 4 || cmd == 5 || cmd == 6 || cmd == 12 || cmd == 13;
    }

    // ---------------------------------------------------------------- map check (17)

    private void mapCheck(ConfigMessage h, byte[] blob) throws IOException {
        ticket = SyncTicket.open(h.token);
        if (ticket == null) {
            refuse(1, "ticket");
            return;
        }
        GetClientMapReq req = read(new GetClientMapReq(), inflate(TccTeaEncryptDecrypt.decryptWithDefaultKey(blob)));
        SyncStore.Account account = store.account(ticket.account);
        byte[] map;
        String key;
        synchronized (account) {
            map = account.map(h.email);
            key = account.mapKey(h.email);
        }
        GetClientMapRet ret = new GetClientMapRet();
        // 161 from the phone: it has no map. It gets the one it uploaded before, if any.
        boolean download = req.d == 161 && map != null && map.length > 0;
        ret.a = download ? 161 : 162;
        ret.b = download ? key : "";
        send(1017, 0, 1006, TccTeaEncryptDecrypt.encryptWithDefaultKey(deflate(ret.toByteArray())));
        if (download) {
            int count = map.length / PIECE_SIZE + 1;
            for (int i = 1; i <= count; i++) {
                protocol.DataPiece piece = new protocol.DataPiece();
                piece.header = new protocol.PieceHeader();
                piece.header.seq = i;
                piece.header.num = count;
                piece.payload = Arrays.copyOfRange(map, (i - 1) * PIECE_SIZE, Math.min(map.length, i * PIECE_SIZE));
                send(1018, 0, 1007, TccTeaEncryptDecrypt.encryptWithDefaultKey(deflate(piece.toByteArray())));
            }
        }
    }

    // ---------------------------------------------------------------- init (4)

    private void init(ConfigMessage h, byte[] blob) throws IOException {
        SyncTicket t = SyncTicket.open(h.token);
        if (t != null) {
            ticket = t;
        }
        if (ticket == null) {
            refuse(1, "ticket");
            return;
        }
        Session s = new Session();
        s.key = ticket.key;
        s.account = store.account(ticket.account);
        s.deviceId = h.email == null ? "" : h.email;
        SyncInitReq req = read(new SyncInitReq(), open(blob, s.key));
        s.requested = req.a == null ? 200 : req.a.b;
        s.picked = req.f == 4 ? read(new SyncDataTime(), req.e) : null;
        s.phone = req.d == null || req.d.b == null ? "" : req.d.b;
        s.model = req.d == null || req.d.d == null ? "" : req.d.d;
        String syncKey = req.a == null || req.a.a == null ? "" : req.a.a.a;
        SyncStore.Device known = null;
        synchronized (s.account) {
            if (syncKey != null && syncKey.startsWith("d") && syncKey.indexOf('.') > 0) {
                try {
                    known = s.account.devices.get(Integer.parseInt(syncKey.substring(1, syncKey.indexOf('.'))));
                } catch (NumberFormatException e) {
                    known = null;
                }
            }
        }
        s.type = s.requested;
        if (s.requested == 200 || s.requested == 202) {
            if (known != null) {
                s.device = known;
            } else {
                // No lineage to go on: everything is compared.
                s.type = s.requested == 200 ? 201 : 215;
            }
        }
        session = s;
        SESSIONS.put(s.id, s);
        SyncInitRet ret = new SyncInitRet();
        // 163 asks a two-way contact sync to upload its map at the end.
        ret.a = s.requested == 200 ? 163 : 1;
        ret.b = s.type;
        ret.c = new SyncInitInfo();
        ret.c.a = LIST_SIZE;
        ret.c.b = PIECE_SIZE;
        ret.c.c = WINDOW;
        sendData(1004, 1006, seal(ret, s.key));
    }

    // ---------------------------------------------------------------- data (6)

    private void data(int type, byte[] blob) {
        Session s = session;
        if (type == 1001) {
            DataPiece piece = read(new DataPiece(), open(blob, s.key));
            if (piece.header == null || piece.content == null) {
                return;
            }
            ByteArrayOutputStream photo = s.pieces.computeIfAbsent(piece.header.name, k -> new ByteArrayOutputStream());
            photo.write(piece.content, 0, piece.content.length);
            if (piece.header.typeCode == piece.header.flags) {
                synchronized (s.account) {
                    s.account.putPhoto(piece.header.name, photo.toByteArray());
                }
                s.pieces.remove(piece.header.name);
                s.photosTaken.add(piece.header.name);
            }
            return;
        }
        if (type == 1007) {
            protocol.DataPiece piece = read(new protocol.DataPiece(), open(blob, s.key));
            if (piece.payload != null) {
                s.map.write(piece.payload, 0, piece.payload.length);
            }
            if (piece.header != null && piece.header.seq == piece.header.num) {
                s.mapDone = true;
            }
            return;
        }
        DataPacket packet = read(new DataPacket(), open(blob, s.key));
        if (packet.items == null) {
            return;
        }
        if ((type == 1002 || type == 1003) && s.device != null) {
            results(type == 1002 ? s.device.contacts : s.device.groups, packet.items);
            return;
        }
        s.items.computeIfAbsent(type, k -> new ArrayList<>()).addAll(packet.items);
    }

    /** The phone's results for what the server sent: which of its ids now stands for which record. */
    private void results(Map<Integer, String> ids, List<PackageItem> items) {
        synchronized (session.account) {
            for (PackageItem item : items) {
                EntityPayload status = read(new EntityPayload(), item.payload);
                if (item.header == null || status.status != 1) {
                    continue;
                }
                if (item.header.type == 3) {
                    ids.remove(item.header.version);
                } else if (item.header.key != null && !item.header.key.isEmpty()) {
                    ids.put(item.header.version, item.header.key);
                }
            }
        }
    }

    // ---------------------------------------------------------------- stream end (12)

    private void streamEnd(int module) throws IOException {
        Session s = session;
        List<PackageItem> in = s.items.remove(module);
        if (in == null) {
            in = new ArrayList<>();
        }
        StreamDataEndRet taken = new StreamDataEndRet();
        List<PackageItem> results = new ArrayList<>();
        List<PackageItem> toPhone = new ArrayList<>();
        List<byte[]> photoPieces = new ArrayList<>();
        synchronized (s.account) {
            if (module == 1 || module == 2) {
                if (s.device == null) {
                    s.device = s.account.newDevice();
                }
                if (module == 1) {
                    taken.c = contacts(in, results, toPhone);
                    taken.b = taken.c.size();
                } else {
                    groups(in, results, toPhone);
                }
            } else if (module == 4 || module == 6) {
                records(module == 4 ? s.account.sms : s.account.calllog, module == 4 ? "sms" : "calllog", in, toPhone);
            } else if (module == 1001) {
                for (String md5 : s.photosTaken) {
                    PackageItem item = new PackageItem();
                    item.header = new ItemHeader();
                    item.header.type = 1;
                    item.header.detail = md5;
                    item.payload = status(1);
                    results.add(item);
                }
                for (String md5 : s.photosWanted) {
                    byte[] photo = s.account.photo(md5);
                    if (photo != null && photo.length > 0) {
                        photoPieces.addAll(photoPieces(md5, photo));
                    }
                }
                s.photosWanted.clear();
            }
        }
        taken.a = in.size();
        sendData(1012, module, seal(taken, s.key));
        if (module == 1007) {
            return;
        }
        int resultType = module == 1 ? 1002 : module == 2 ? 1003 : 1004;
        for (int i = 0; i < results.size(); i += LIST_SIZE) {
            sendData(1006, resultType, seal(packet(results.subList(i, Math.min(results.size(), i + LIST_SIZE))), s.key));
        }
        for (int i = 0; i < toPhone.size(); i += LIST_SIZE) {
            sendData(1006, module, seal(packet(toPhone.subList(i, Math.min(toPhone.size(), i + LIST_SIZE))), s.key));
        }
        for (byte[] piece : photoPieces) {
            sendData(1006, module, piece);
        }
        sendData(1013, module, new byte[1]);
    }

    /**
     * Takes the phone's contacts and fills the results and what the phone is sent; returns the
     * photo MD5s the server lacks.
     */
    private ArrayList<String> contacts(List<PackageItem> in, List<PackageItem> results, List<PackageItem> toPhone) {
        Session s = session;
        SyncStore.Account a = s.account;
        SyncStore.Device d = s.device;
        boolean fast = s.type == 200 || s.type == 202;
        boolean replace = s.type == 215;
        boolean download = s.type == 213;
        ArrayList<String> photosLacking = new ArrayList<>();
        List<Integer> matched = new ArrayList<>();
        for (PackageItem item : in) {
            ItemHeader h = item.header;
            if (h == null) {
                continue;
            }
            ContactPayload payload = item.payload == null ? null : read(new ContactPayload(), item.payload);
            String photo = h.detail == null ? "" : h.detail;
            SyncStore.Rec rec = null;
            if (h.type == 1) {
                rec = sameContact(payload == null ? null : payload.vcard, matched);
                if (rec == null && !download) {
                    rec = new SyncStore.Rec();
                    rec.id = a.nextId("contact");
                    rec.data = payload == null ? null : payload.vcard;
                    rec.photo = photo;
                    a.contacts.put(rec.id, rec);
                    stamp(rec);
                    s.adds++;
                }
            } else if (h.type == 2 && !download) {
                rec = a.contacts.get(h.version);
                if (rec != null && payload != null && payload.vcard != null && payload.vcard.length > 0) {
                    rec.data = payload.vcard;
                    rec.photo = photo;
                    rec.deleted = false;
                    stamp(rec);
                    s.mods++;
                }
            } else if (h.type == 3 && !download) {
                rec = a.contacts.get(h.version);
                if (rec != null && !rec.deleted) {
                    rec.deleted = true;
                    rec.deletedAt = System.currentTimeMillis();
                    stamp(rec);
                    s.dels++;
                }
                d.contacts.remove(h.version);
            }
            if (rec == null) {
                continue;
            }
            matched.add(rec.id);
            if (h.type != 3) {
                d.contacts.put(rec.id, h.key);
                if (!photo.isEmpty() && a.photo(photo) == null && !photosLacking.contains(photo)) {
                    photosLacking.add(photo);
                }
            }
            PackageItem result = new PackageItem();
            result.header = new ItemHeader();
            result.header.type = h.type;
            result.header.key = h.key;
            result.header.version = rec.id;
            result.payload = status(1);
            results.add(result);
        }
        if (replace) {
            // The phone's copy replaces the server's: what it did not send goes to the recycle bin.
            for (SyncStore.Rec rec : a.contacts.values()) {
                if (!rec.deleted && !matched.contains(rec.id)) {
                    rec.deleted = true;
                    rec.deletedAt = System.currentTimeMillis();
                    stamp(rec);
                    s.dels++;
                }
            }
        }
        if (s.type == 202 || replace) {
            return photosLacking;
        }
        for (SyncStore.Rec rec : a.contacts.values()) {
            if (matched.contains(rec.id) || (fast && (rec.seq <= d.anchor || rec.writer == d.no))) {
                continue;
            }
            String local = d.contacts.get(rec.id);
            PackageItem item = new PackageItem();
            item.header = new ItemHeader();
            item.header.version = rec.id;
            if (rec.deleted) {
                if (local == null || !fast) {
                    continue;
                }
                item.header.type = 3;
                item.header.key = local;
                d.contacts.remove(rec.id);
            } else {
                ContactPayload payload = new ContactPayload();
                payload.vcard = rec.data;
                item.header.type = local != null && fast ? 2 : 1;
                item.header.key = item.header.type == 2 ? local : "";
                item.header.detail = rec.photo;
                if (!rec.photo.isEmpty() || item.header.type == 2) {
                    payload.name = new ContactName();
                    payload.name.value = rec.photo;
                }
                item.payload = payload.toByteArray();
            }
            toPhone.add(item);
        }
        return photosLacking;
    }

    /** A live contact with the same vCard that the phone has not paired yet. */
    private SyncStore.Rec sameContact(byte[] vcard, List<Integer> matched) {
        if (vcard == null) {
            return null;
        }
        for (SyncStore.Rec rec : session.account.contacts.values()) {
            if (!rec.deleted && !matched.contains(rec.id) && !session.device.contacts.containsKey(rec.id)
                    && Arrays.equals(rec.data, vcard)) {
                return rec;
            }
        }
        return null;
    }

    private void groups(List<PackageItem> in, List<PackageItem> results, List<PackageItem> toPhone) {
        Session s = session;
        SyncStore.Account a = s.account;
        SyncStore.Device d = s.device;
        boolean fast = s.type == 200 || s.type == 202;
        boolean download = s.type == 213;
        List<Integer> matched = new ArrayList<>();
        for (PackageItem item : in) {
            ItemHeader h = item.header;
            if (h == null) {
                continue;
            }
            ContactDetail detail = item.payload == null ? null : utf8(new ContactDetail(), item.payload);
            SyncStore.Rec rec = null;
            if (h.type == 1 && detail != null) {
                for (SyncStore.Rec g : a.groups.values()) {
                    if (!g.deleted && !matched.contains(g.id) && g.name.equals(detail.name)) {
                        rec = g;
                    }
                }
                if (rec == null && !download) {
                    rec = new SyncStore.Rec();
                    rec.id = a.nextId("group");
                    a.groups.put(rec.id, rec);
                }
            } else if (h.type == 2 && !download) {
                rec = a.groups.get(h.version);
            } else if (h.type == 3 && !download) {
                rec = a.groups.get(h.version);
                if (rec != null) {
                    rec.deleted = true;
                    stamp(rec);
                }
                d.groups.remove(h.version);
            }
            if (rec == null) {
                continue;
            }
            if (h.type != 3 && detail != null && !download) {
                rec.name = detail.name == null ? "" : detail.name;
                rec.note = detail.detail == null ? "" : detail.detail;
                rec.remark = detail.groupKey == null ? "" : detail.groupKey;
                rec.members.clear();
                if (detail.values != null) {
                    for (String local : detail.values) {
                        Integer id = d.serverId(d.contacts, local);
                        if (id != null) {
                            rec.members.add(id);
                        }
                    }
                }
                rec.deleted = false;
                stamp(rec);
            }
            matched.add(rec.id);
            if (h.type != 3) {
                d.groups.put(rec.id, h.key);
            }
            PackageItem result = new PackageItem();
            result.header = new ItemHeader();
            result.header.type = h.type;
            result.header.key = h.key;
            result.header.version = rec.id;
            result.payload = status(1);
            results.add(result);
        }
        if (s.type == 202 || s.type == 215) {
            return;
        }
        for (SyncStore.Rec rec : a.groups.values()) {
            if (matched.contains(rec.id) || (fast && (rec.seq <= d.anchor || rec.writer == d.no))) {
                continue;
            }
            String local = d.groups.get(rec.id);
            if (rec.deleted && (local == null || !fast)) {
                continue;
            }
            ContactDetail detail = new ContactDetail();
            detail.name = rec.name;
            detail.detail = rec.note;
            detail.groupKey = rec.remark;
            detail.values = new ArrayList<>();
            for (Integer member : rec.members) {
                String id = d.contacts.get(member);
                if (id != null) {
                    detail.values.add(id);
                }
            }
            PackageItem item = new PackageItem();
            item.header = new ItemHeader();
            item.header.version = rec.id;
            item.header.type = rec.deleted ? 3 : local != null && fast ? 2 : 1;
            item.header.key = item.header.type == 1 ? "" : local;
            if (rec.deleted) {
                d.groups.remove(rec.id);
            }
            JceOutputStream os = new JceOutputStream();
            os.setServerEncoding("UTF-8");
            detail.writeTo(os);
            item.payload = os.toByteArray();
            toPhone.add(item);
        }
    }

    /** Messages or calls: a backup keeps what is new, a restore sends what the phone lacks. */
    private void records(Map<Integer, SyncStore.Rec> held, String kind, List<PackageItem> in, List<PackageItem> toPhone) {
        Session s = session;
        List<Integer> phoneHas = new ArrayList<>();
        for (PackageItem item : in) {
            ContactPayload payload = item.payload == null ? null : read(new ContactPayload(), item.payload);
            if (item.header == null || item.header.type != 1 || payload == null || payload.vcard == null) {
                continue;
            }
            SyncStore.Rec same = null;
            for (SyncStore.Rec rec : held.values()) {
                if (Arrays.equals(rec.data, payload.vcard)) {
                    same = rec;
                }
            }
            if (same == null && s.type != 213) {
                same = new SyncStore.Rec();
                same.id = s.account.nextId(kind);
                same.data = payload.vcard;
                held.put(same.id, same);
                stamp(same);
                s.adds++;
            }
            if (same != null) {
                phoneHas.add(same.id);
            }
        }
        if (s.type != 213) {
            return;
        }
        for (SyncStore.Rec rec : held.values()) {
            if (phoneHas.contains(rec.id) || (kind.equals("sms") && !picked(s.picked, rec.data))) {
                continue;
            }
            ContactPayload payload = new ContactPayload();
            payload.vcard = rec.data;
            PackageItem item = new PackageItem();
            item.header = new ItemHeader();
            item.header.type = 1;
            item.header.version = rec.id;
            item.payload = payload.toByteArray();
            toPhone.add(item);
        }
    }

    private void stamp(SyncStore.Rec rec) {
        rec.seq = ++session.account.seq;
        rec.writer = session.device == null ? 0 : session.device.no;
        if (session.account.contacts.containsValue(rec)) {
            session.contactsChanged = true;
        }
    }

    private List<byte[]> photoPieces(String md5, byte[] photo) {
        List<byte[]> out = new ArrayList<>();
        short count = (short) ((photo.length + PIECE_SIZE - 1) / PIECE_SIZE);
        for (short i = 1; i <= count; i++) {
            DataPiece piece = new DataPiece();
            piece.header = new PieceHeader();
            piece.header.name = md5;
            piece.header.typeCode = i;
            piece.header.flags = count;
            piece.content = Arrays.copyOfRange(photo, (i - 1) * PIECE_SIZE, Math.min(photo.length, i * PIECE_SIZE));
            out.add(seal(piece, session.key));
        }
        return out;
    }

    // ---------------------------------------------------------------- reconnect (3), end (5)

    private void reconnect(ConfigMessage h) throws IOException {
        Session s = SESSIONS.get(h.nickname == null ? "" : h.nickname);
        if (s == null) {
            refuse(2, "session");
            return;
        }
        session = s;
        ReConnectRet ret = new ReConnectRet();
        ret.a = 1;
        ret.b = seq(s.inSeq);
        ret.c = "";
        send(1003, 0, 1005, seal(ret, s.key));
    }

    private void end() throws IOException {
        Session s = session;
        SyncEndRet ret = new SyncEndRet();
        ret.a = new SyncInfoHead();
        ret.a.a = "";
        synchronized (s.account) {
            if (s.device != null) {
                s.device.anchor = s.account.seq;
                s.device.phone = s.phone;
                ret.a.a = "d" + s.device.no + "." + s.account.seq;
                if (s.mapDone && s.map.size() > 0) {
                    s.account.putMap(s.deviceId, mapOf(s.map.toByteArray()), ret.a.a);
                }
            }
            s.account.syncs++;
            s.account.save(s.contactsChanged);
            SyncStore.noteGroups(s.account, s.model);
            int total = 0;
            for (SyncStore.Rec rec : s.account.contacts.values()) {
                total += rec.deleted ? 0 : 1;
            }
            ret.g = total;
        }
        ret.b = s.adds;
        ret.c = s.mods;
        ret.d = s.dels;
        SESSIONS.remove(s.id);
        sendData(1005, 1005, seal(ret, s.key));
    }

    /** The uploaded map, checked to be one the phone can read back. */
    private static byte[] mapOf(byte[] bytes) {
        ItemPairMessage map = read(new ItemPairMessage(), bytes);
        if (map.items == null) {
            map.items = new ArrayList<Item>();
        }
        if (map.extras == null) {
            map.extras = new ArrayList<Item>();
        }
        return map.toByteArray();
    }

    // ---------------------------------------------------------------- wire

    private void refuse(int code, String why) throws IOException {
        ServerAbnormalRet ret = new ServerAbnormalRet();
        ret.a = code;
        ret.b = why;
        send(2001, 0, 1005, TccTeaEncryptDecrypt.encryptWithDefaultKey(deflate(ret.toByteArray())));
    }

    /** A command the phone checks for sequence (1004, 1005, 1006, 1012, 1013). */
    private void sendData(int cmd, int type, byte[] blob) throws IOException {
        send(cmd, ++session.outSeq, type, blob);
    }

    private void send(int cmd, int seqNo, int type, byte[] blob) throws IOException {
        Bundle2 pack = new Bundle2();
        pack.config = new ConfigMessage();
        pack.config.revision = cmd;
        pack.config.versionCode = seqNo;
        pack.config.retries = type;
        pack.config.nickname = session == null ? "" : session.id;
        pack.config.details = new app.messages.PacketHeader();
        pack.blob = blob;
        byte[] body = TccTeaEncryptDecrypt.encryptWithDefaultKey(pack.toByteArray());
        synchronized (this) {
            out.writeInt(body.length);
            out.write(body);
            out.flush();
        }
    }

    private static SeqInfo seq(int n) {
        SeqInfo seq = new SeqInfo();
        seq.a = n;
        return seq;
    }

    private static DataPacket packet(List<PackageItem> items) {
        DataPacket packet = new DataPacket();
        packet.version = 1;
        packet.items = new ArrayList<>(items);
        return packet;
    }

    private static byte[] status(int status) {
        EntityPayload payload = new EntityPayload();
        payload.status = status;
        return payload.toByteArray();
    }

    private static byte[] seal(PrileLia struct, byte[] key) {
        return TccTeaEncryptDecrypt.encrypt(deflate(struct.toByteArray()), key);
    }

    private static byte[] open(byte[] blob, byte[] key) {
        byte[] plain = blob == null ? null : TccTeaEncryptDecrypt.decrypt(blob, key);
        return plain == null ? new byte[0] : inflate(plain);
    }

    /** Whether the restore's SMS choice picks the message (any message when there is no choice). */
    private static boolean picked(SyncDataTime picked, byte[] vmessage) {
        if (picked == null) {
            return true;
        }
        if (picked.a == 2) {
            return SyncCounts.sent(vmessage) >= picked.b * 1000L;
        }
        return picked.a != 3 || (picked.c != null && picked.c.contains(SyncCounts.field(vmessage, "SENDER")));
    }

    private static <T extends PrileLia> T read(T struct, byte[] bytes) {
        if (bytes != null && bytes.length > 0) {
            struct.readFrom(new JceInputStream(bytes));
        }
        return struct;
    }

    private static <T extends PrileLia> T utf8(T struct, byte[] bytes) {
        JceInputStream in = new JceInputStream(bytes);
        in.setServerEncoding("UTF-8");
        struct.readFrom(in);
        return struct;
    }

    private static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        return out.toByteArray();
    }

    private static byte[] inflate(byte[] data) {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buf, 0, n);
            }
        } catch (java.util.zip.DataFormatException e) {
            return new byte[0];
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }
}
