// Stands in for the other phone of a phone-to-phone transfer (a device, which is not rebuilt): a
// plain peer that speaks the transfer module's own protocol as its sender and receiver define it,
// and keeps what it receives in a folder, from which it can send it back.
// - Pairing, over HTTP on the pairing port: a package (the module's HttpPackage, its key) of a
//   request type and the request struct; the answer's type is the request's plus one. A receiver
//   announces itself to the sender (1), the sender asks it to take the data (5), the receiver
//   accepts and names its transfer socket (7); 3, 9 and 11 are the leave, close and option requests.
// - The transfer, over one TCP connection in frames of a 4-byte length: {0,0} is a heartbeat,
//   answered {1,1}; every other frame is an encrypted Package of a header (cmd, data type,
//   sequence numbers) and a body. The sender opens (1: the data types as bits), the receiver
//   answers with the types it takes (1001); for each type in bit order the sender sends data
//   packages (4) and ends the type (10), the receiver answers each package with the items'
//   results (4, type + 1000), takes flow control requests (6 -> 1006) and ends the type (11); the
//   sender closes (3), the receiver confirms (1003).
// - The data types: contacts, messages, call logs, bookmarks and calendar entries travel as each
//   item's bytes (kept one file an item, in a folder of the type); pictures, videos and music as a
//   list of their names, ids and sizes, then each file's pieces under its id (kept under its name).
package transferpeer;

import QQShiftTransfer.BookMark;
import QQShiftTransfer.CSSyncEnd;
import QQShiftTransfer.CSSyncInit;
import QQShiftTransfer.Calendar;
import QQShiftTransfer.CallLog;
import QQShiftTransfer.CommonData;
import QQShiftTransfer.CommonHeader;
import QQShiftTransfer.Contact;
import QQShiftTransfer.DataList;
import QQShiftTransfer.Header;
import QQShiftTransfer.MediaInfo;
import QQShiftTransfer.OperateRet;
import QQShiftTransfer.Package;
import QQShiftTransfer.SCSyncEnd;
import QQShiftTransfer.SCSyncInit;
import QQShiftTransfer.SMS;
import QQShiftTransfer.Stream;
import QQShiftTransfer.StreamDataList;
import QQShiftTransfer.StreamInfo;
import QQShiftTransfer.StuffInfo;
import QQShiftTransfer.TerminalInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.PrileLia;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.wscl.common.util.CryptoUtil;
import com.tencent.wscl.wslib.platform.EncryptTool;

import app.util.TextCodec;
import app.util.ZipUtils;

import transferhttp.AsReceiverInfoRequest;
import transferhttp.AsReceiverInfoRespone;
import transferhttp.HttpPackage;
import transferhttp.PackageInfo;
import transferhttp.ReceiverEixtRequest;
import transferhttp.ReceiverIsAcceptRequest;
import transferhttp.SdcardInfo;
import transferhttp.SenderAskToSendRequest;
import transferhttp.SenderAskToSendRespone;
import transferhttp.TransferDetail;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class TransferPeer {

    /** The port both phones serve pairing requests on. */
    public static final int PAIRING_PORT = 8088;
    /** The hotspot name of a sender: this prefix and the encoded device name. */
    public static final String HOTSPOT_PREFIX = "tCTf1-";

    private static final byte[] HEARTBEAT = {0, 0};
    private static final byte[] HEARTBEAT_REPLY = {1, 1};
    private static final int PIECE = 16 * 1024;
    private static final int WAIT_MS = 60000;
    private static final int RESEND_MS = 3000;

    /** Entity types by their data type on the wire, and the folder each is kept in. */
    private static final Map<Integer, String> ENTITIES = new LinkedHashMap<>();
    /** Media lists by their data type; the files' pieces come under the list's type less four. */
    private static final Map<Integer, String> MEDIA = new LinkedHashMap<>();
    /** Each kept folder's bit in the sync types. */
    private static final Map<String, Integer> BITS = new LinkedHashMap<>();

    static {
        ENTITIES.put(1, "contacts");
        ENTITIES.put(3, "calendar");
        ENTITIES.put(4, "sms");
        ENTITIES.put(5, "bookmarks");
        ENTITIES.put(6, "calllog");
        MEDIA.put(12, "pictures");
        MEDIA.put(13, "videos");
        MEDIA.put(14, "music");
        BITS.put("contacts", 0);
        BITS.put("sms", 3);
        BITS.put("calllog", 4);
        BITS.put("bookmarks", 5);
        BITS.put("calendar", 6);
        BITS.put("pictures", 7);
        BITS.put("videos", 9);
        BITS.put("music", 11);
    }

    private final File folder;
    private final String name;
    private HttpServer http;
    private String ownAddress;
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile boolean succeeded;
    private volatile boolean sending;
    private ServerSocket transferListener;

    /** A peer named name (its device name) that keeps its data in folder. */
    public TransferPeer(File folder, String name) {
        this.folder = folder;
        this.name = name;
        folder.mkdirs();
    }

    /** The name its hotspot has when it sends. */
    public String hotspotName() {
        return HOTSPOT_PREFIX + TextCodec.encode(name.getBytes(StandardCharsets.UTF_8));
    }

    /** Opens its pairing endpoint (on a free port of this machine) and gives it. */
    public InetSocketAddress start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(0), 8);
        http.createContext("/", this::pairing);
        http.start();
        return http.getAddress();
    }

    /**
     * The receiving side: on the sender's hotspot, at ownAddress, it announces itself to the sender
     * at senderAddress, takes what the sender then asks to send, and keeps it.
     */
    public void receiveFrom(String senderAddress, String ownAddress) throws IOException {
        this.ownAddress = ownAddress;
        AsReceiverInfoRequest hello = new AsReceiverInfoRequest(encodedName(), ownAddress, PAIRING_PORT,
                new SdcardInfo(true, 32 * 1024), 0);
        AsReceiverInfoRespone answer = new AsReceiverInfoRespone();
        read(post(senderAddress + ":" + PAIRING_PORT, 1, hello), answer);
        if (answer.isRejectReceiver) {
            throw new IOException("the sender turned this receiver away: " + answer.type);
        }
    }

    /**
     * The sending side: with its hotspot open at ownAddress, it offers all it keeps to the first
     * receiver that announces itself, and sends it once the receiver accepts.
     */
    public void sendToFirstReceiver(String ownAddress) {
        this.ownAddress = ownAddress;
        this.sending = true;
    }

    /** Waits for the transfer to end; whether it ended as the protocol closes it. */
    public boolean awaitDone(long ms) throws InterruptedException {
        return done.await(ms, TimeUnit.MILLISECONDS) && succeeded;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        close(transferListener);
    }

    /** The files kept of a type's folder ("contacts", "sms", "pictures", ...), by name. */
    public List<File> kept(String type) {
        File[] files = new File(folder, type).listFiles();
        List<File> out = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files);
            out.addAll(Arrays.asList(files));
        }
        return out;
    }

    // ---- pairing ----

    private void pairing(HttpExchange exchange) throws IOException {
        HttpPackage request = new HttpPackage();
        try (InputStream in = exchange.getRequestBody()) {
            read(EncryptTool.decryptBytes(readAll(in), CryptoUtil.getKey()), request);
        }
        PrileLia answer = null;
        Runnable then = null;
        switch (request.type) {
            case 1: {
                final AsReceiverInfoRequest receiver = new AsReceiverInfoRequest();
                read(request.data, receiver);
                answer = new AsReceiverInfoRespone(encodedName(), !sending, 4);
                if (sending) {
                    then = () -> askToSend(receiver);
                }
                break;
            }
            case 5: {
                answer = new SenderAskToSendRespone(false);
                then = this::acceptTransfer;
                break;
            }
            case 7: {
                final ReceiverIsAcceptRequest accept = new ReceiverIsAcceptRequest();
                read(request.data, accept);
                if (accept.isAccept) {
                    then = () -> connectAndSend(accept.socketListenerIp, accept.socketListenerPort);
                }
                break;
            }
            case 9:
                answer = new ReceiverEixtRequest(encodedName(), "");
                break;
            default:
                break;
        }
        HttpPackage reply = new HttpPackage(packageInfo(), request.type + 1,
                answer != null ? answer.toByteArray() : new byte[0]);
        byte[] body = EncryptTool.encryptBytes(reply.toByteArray(), CryptoUtil.getKey());
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        if (then != null) {
            new Thread(then, "transfer-peer").start();
        }
    }

    /** As the sender: asks the receiver that announced itself to take what this phone keeps. */
    private void askToSend(AsReceiverInfoRequest receiver) {
        try {
            ArrayList<TransferDetail> details = new ArrayList<>();
            for (Map.Entry<String, Integer> type : BITS.entrySet()) {
                List<File> files = kept(type.getKey());
                if (!files.isEmpty()) {
                    details.add(new TransferDetail(files.size(), (int) (size(files) / 1024), type.getKey(), type.getValue()));
                }
            }
            String key = name + "_" + System.currentTimeMillis();
            post(receiver.ip + ":" + receiver.port, 5, new SenderAskToSendRequest(encodedName(), details, key, 1));
        } catch (IOException e) {
            finish(false);
        }
    }

    /** As the receiver: accepts, listens for the sender's connection and names it. */
    private void acceptTransfer() {
        try {
            transferListener = new ServerSocket(0);
            final ServerSocket listener = transferListener;
            new Thread(() -> {
                try (Socket socket = listener.accept()) {
                    finish(receive(new Link(socket)));
                } catch (IOException e) {
                    finish(false);
                } finally {
                    close(listener);
                }
            }, "transfer-peer-receive").start();
            post(senderOf() + ":" + PAIRING_PORT, 7,
                    new ReceiverIsAcceptRequest(true, ownAddress, listener.getLocalPort(), 1));
        } catch (IOException e) {
            finish(false);
        }
    }

    /** The sender is the hotspot's own address (.1 of the network this peer joined). */
    private String senderOf() {
        return ownAddress.substring(0, ownAddress.lastIndexOf('.')) + ".1";
    }

    private void connectAndSend(String address, int port) {
        try (Socket socket = new Socket(address, port)) {
            finish(send(new Link(socket)));
        } catch (IOException e) {
            finish(false);
        }
    }

    private void finish(boolean ok) {
        succeeded = ok;
        done.countDown();
    }

    // ---- the transfer: receiving ----

    private boolean receive(Link link) throws IOException {
        Map<String, String> names = new LinkedHashMap<>();
        Map<String, ByteArrayOutputStream> pieces = new LinkedHashMap<>();
        int count = 0;
        while (true) {
            Package pkg = link.next();
            if (pkg == null) {
                return false;
            }
            Header h = pkg.header;
            switch (h.cmd) {
                case 1: {
                    CSSyncInit init = new CSSyncInit();
                    read(unseal(pkg.data), init);
                    SCSyncInit answer = new SCSyncInit();
                    answer.terminalInfo = terminal();
                    answer.status = 1;
                    answer.sync_Type = init.sync_Type;
                    link.send(1001, 2001, seal(answer.toByteArray()), true);
                    break;
                }
                case 4:
                    link.send(4, 1000 + h.dataType, keep(h.dataType, pkg.data, names, pieces, count), true);
                    count++;
                    break;
                case 6: {
                    StuffInfo stuff = new StuffInfo();
                    read(unseal(pkg.data), stuff);
                    StuffInfo back = new StuffInfo();
                    back.seqNo = stuff.seqNo;
                    link.send(1006, 2001, seal(back.toByteArray()), false);
                    break;
                }
                case 10:
                    link.send(11, 0, new byte[1], true);
                    break;
                case 3: {
                    SCSyncEnd end = new SCSyncEnd();
                    link.send(1003, 2001, seal(end.toByteArray()), true);
                    return true;
                }
                case 13:
                    link.send(1013, 2001, seal(new CSSyncEnd().toByteArray()), false);
                    return false;
                default:
                    break;
            }
        }
    }

    /** Keeps one data package and gives the items' results. */
    private byte[] keep(int type, byte[] body, Map<String, String> names,
            Map<String, ByteArrayOutputStream> pieces, int packageNo) throws IOException {
        ArrayList<CommonData> results = new ArrayList<>();
        if (ENTITIES.containsKey(type)) {
            DataList list = new DataList();
            read(body, list);
            File dir = new File(folder, ENTITIES.get(type));
            dir.mkdirs();
            int i = 0;
            for (CommonData item : list.dataList != null ? list.dataList : new ArrayList<CommonData>()) {
                byte[] data = entityData(type, item.commonData);
                Files.write(new File(dir, String.format("%03d-%03d", packageNo, i++)).toPath(), data);
                results.add(result(item.commonHeader.serverID, "", data.length, true));
            }
        } else if (MEDIA.containsKey(type)) {
            StreamDataList list = new StreamDataList();
            read(body, list);
            for (MediaInfo media : list.mediaInfo != null ? list.mediaInfo : new ArrayList<MediaInfo>()) {
                names.put(media.mediaMD5, new File(media.name).getName());
                results.add(result("", media.mediaMD5, media.size, true));
            }
        } else if (MEDIA.containsKey(type + 4)) {
            Stream stream = new Stream();
            read(EncryptTool.decryptBytes(body, CryptoUtil.getKey()), stream);
            String id = stream.streamInfo.ID;
            ByteArrayOutputStream file = pieces.computeIfAbsent(id, k -> new ByteArrayOutputStream());
            file.write(stream.streamData);
            boolean complete = stream.streamInfo.packSeqNo >= stream.streamInfo.packNum;
            if (complete) {
                File dir = new File(folder, MEDIA.get(type + 4));
                dir.mkdirs();
                String fileName = names.containsKey(id) ? names.get(id) : id;
                Files.write(new File(dir, fileName).toPath(), file.toByteArray());
                pieces.remove(id);
            }
            results.add(result("", id, stream.streamData.length, complete));
        }
        DataList out = new DataList();
        out.dataList = results;
        out.dataCount = results.size();
        return out.toByteArray();
    }

    private static CommonData result(String serverId, String clientId, int size, boolean complete) {
        CommonData data = new CommonData();
        data.commonHeader = new CommonHeader();
        data.commonHeader.serverID = serverId == null ? "" : serverId;
        data.commonHeader.clientID = clientId == null ? "" : clientId;
        OperateRet ret = new OperateRet();
        ret.status = 0;
        ret.isFinish = (byte) (complete ? 1 : 0);
        ret.size = size;
        data.commonData = ret.toByteArray();
        return data;
    }

    /** The bytes of one entity, out of its type's struct. */
    private static byte[] entityData(int type, byte[] struct) {
        switch (type) {
            case 1: {
                Contact c = new Contact();
                read(struct, c);
                return c.data;
            }
            case 3: {
                Calendar c = new Calendar();
                read(struct, c);
                return c.data;
            }
            case 4: {
                SMS s = new SMS();
                read(struct, s);
                return s.data;
            }
            case 5: {
                BookMark b = new BookMark();
                read(struct, b);
                return b.data;
            }
            default: {
                CallLog c = new CallLog();
                read(struct, c);
                return c.data;
            }
        }
    }

    /** The struct of one entity of a type, around its bytes. */
    private static byte[] entityStruct(int type, byte[] data) {
        switch (type) {
            case 1: {
                Contact c = new Contact();
                c.data = data;
                return c.toByteArray();
            }
            case 3: {
                Calendar c = new Calendar();
                c.data = data;
                return c.toByteArray();
            }
            case 4: {
                SMS s = new SMS();
                s.data = data;
                return s.toByteArray();
            }
            case 5: {
                BookMark b = new BookMark();
                b.data = data;
                return b.toByteArray();
            }
            default: {
                CallLog c = new CallLog();
                c.data = data;
                return c.toByteArray();
            }
        }
    }

    // ---- the transfer: sending ----

    private boolean send(Link link) throws IOException {
        int types = 0;
        for (Map.Entry<String, Integer> type : BITS.entrySet()) {
            if (!kept(type.getKey()).isEmpty()) {
                types |= 1 << type.getValue();
                if (MEDIA.containsValue(type.getKey())) {
                    types |= 1 << (type.getValue() + 1);
                }
            }
        }
        CSSyncInit init = new CSSyncInit();
        init.terminalInfo = terminal();
        init.sync_Type = types;
        init.sync_key = (int) (System.currentTimeMillis() / 1000L);
        // As the module's own sender: the opening goes again while the receiver has not answered
        // (its transfer may start after the connection does).
        Package answer = null;
        for (int i = 0; i < WAIT_MS / RESEND_MS && answer == null; i++) {
            link.send(1, 2001, seal(init.toByteArray()), true);
            answer = link.poll(1001, RESEND_MS);
        }
        if (answer == null) {
            return false;
        }
        SCSyncInit accepted = new SCSyncInit();
        read(unseal(answer.data), accepted);
        for (Map.Entry<Integer, String> entity : ENTITIES.entrySet()) {
            if ((accepted.sync_Type & (1 << BITS.get(entity.getValue()))) != 0) {
                List<File> files = kept(entity.getValue());
                ArrayList<CommonData> items = new ArrayList<>();
                for (File file : files) {
                    CommonData item = new CommonData();
                    item.commonHeader = new CommonHeader();
                    // Items are numbered, as a phone's own records are.
                    item.commonHeader.serverID = String.valueOf(items.size() + 1);
                    item.commonData = entityStruct(entity.getKey(), Files.readAllBytes(file.toPath()));
                    items.add(item);
                }
                DataList list = new DataList();
                list.dataList = items;
                list.dataCount = items.size();
                link.send(4, entity.getKey(), list.toByteArray(), true);
                if (!endType(link)) {
                    return false;
                }
            }
        }
        for (Map.Entry<Integer, String> media : MEDIA.entrySet()) {
            int bit = BITS.get(media.getValue());
            if ((accepted.sync_Type & (1 << bit)) == 0) {
                continue;
            }
            List<File> files = kept(media.getValue());
            StreamDataList list = new StreamDataList();
            list.mediaInfo = new ArrayList<>();
            for (File file : files) {
                MediaInfo info = new MediaInfo();
                info.mediaMD5 = md5(file);
                info.name = file.getName();
                info.relatedURI = file.getName();
                info.size = (int) file.length();
                list.mediaInfo.add(info);
            }
            link.send(4, media.getKey(), list.toByteArray(), true);
            if (!endType(link)) {
                return false;
            }
            if ((accepted.sync_Type & (1 << (bit + 1))) == 0) {
                continue;
            }
            for (File file : files) {
                byte[] bytes = Files.readAllBytes(file.toPath());
                int total = Math.max(1, (bytes.length + PIECE - 1) / PIECE);
                for (int i = 0; i < total; i++) {
                    Stream stream = new Stream();
                    stream.streamData = Arrays.copyOfRange(bytes, i * PIECE, Math.min(bytes.length, (i + 1) * PIECE));
                    stream.streamInfo = new StreamInfo();
                    stream.streamInfo.ID = md5(file);
                    stream.streamInfo.packNum = total;
                    stream.streamInfo.packSeqNo = i + 1;
                    link.send(4, media.getKey() - 4, EncryptTool.encryptBytes(stream.toByteArray(), CryptoUtil.getKey()), true);
                }
            }
            if (!endType(link)) {
                return false;
            }
        }
        link.send(3, 2001, seal(new CSSyncEnd().toByteArray()), true);
        return link.await(1003) != null;
    }

    /** Ends the type being sent and waits for the receiver to end it too. */
    private static boolean endType(Link link) throws IOException {
        link.send(10, 0, new byte[1], true);
        return link.await(11) != null;
    }

    // ---- the connection ----

    /** One transfer connection: frames, heartbeats and packages. */
    private static final class Link {
        private final DataInputStream in;
        private final DataOutputStream out;
        private final BlockingQueue<Object> received = new LinkedBlockingQueue<>();
        private int seqNo;
        private int receivedSeqNo;

        Link(Socket socket) throws IOException {
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
            Thread reader = new Thread(this::readLoop, "transfer-peer-link");
            reader.setDaemon(true);
            reader.start();
        }

        private void readLoop() {
            try {
                while (true) {
                    byte[] frame = new byte[in.readInt()];
                    in.readFully(frame);
                    if (Arrays.equals(frame, HEARTBEAT)) {
                        frame(HEARTBEAT_REPLY);
                    } else if (!Arrays.equals(frame, HEARTBEAT_REPLY)) {
                        Package pkg = new Package();
                        read(EncryptTool.decryptBytesWithDefaultKey(frame), pkg);
                        received.add(pkg);
                    }
                }
            } catch (IOException e) {
                received.add(e);
            }
        }

        /** The next package, or null once the connection is gone. */
        Package next() throws IOException {
            return poll(-1, WAIT_MS);
        }

        /**
         * The next package of cmd (any package with -1) within ms, passing over the others; null
         * when none comes; an IOException once the connection is gone.
         */
        Package poll(int cmd, long ms) throws IOException {
            long end = System.currentTimeMillis() + ms;
            Object next = null;
            while (next == null || (next instanceof Package && cmd >= 0 && ((Package) next).header.cmd != cmd)) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                try {
                    next = received.poll(left, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            if (!(next instanceof Package)) {
                throw new IOException("the connection closed", (IOException) next);
            }
            Package pkg = (Package) next;
            if (pkg.header.seqNo != 0) {
                receivedSeqNo = pkg.header.seqNo;
            }
            return pkg;
        }

        /** Waits for a package of cmd, passing over the others (the items' results). */
        Package await(int cmd) throws IOException {
            return poll(cmd, WAIT_MS);
        }

        void send(int cmd, int dataType, byte[] body, boolean counted) throws IOException {
            Package pkg = new Package();
            pkg.header = new Header();
            pkg.header.lc = "transferpeer";
            pkg.header.imei = "";
            pkg.header.sessionID = "";
            pkg.header.cmd = cmd;
            pkg.header.dataType = dataType;
            pkg.header.seqNo = counted ? ++seqNo : 0;
            pkg.header.recSeqNo = receivedSeqNo;
            pkg.data = body;
            frame(EncryptTool.encryptBytesWithDefaultKey(pkg.toByteArray()));
        }

        private synchronized void frame(byte[] data) throws IOException {
            out.writeInt(data.length);
            out.write(data);
            out.flush();
        }
    }

    // ---- helpers ----

    private String encodedName() {
        return TextCodec.encode(name.getBytes(StandardCharsets.UTF_8));
    }

    private static TerminalInfo terminal() {
        TerminalInfo info = new TerminalInfo();
        info.manufactor = "peer";
        info.model = "transfer peer";
        info.systemVersion = "1";
        info.platformType = 2;
        info.productType = 1;
        return info;
    }

    private static PackageInfo packageInfo() {
        PackageInfo info = new PackageInfo();
        info.sdkVersion = 100;
        info.softVersionCode = 1;
        return info;
    }

    /** A signal body: compressed, then encrypted. */
    private static byte[] seal(byte[] body) {
        return EncryptTool.encryptBytes(ZipUtils.deflate(body), CryptoUtil.getKey());
    }

    private static byte[] unseal(byte[] body) {
        return ZipUtils.inflate(EncryptTool.decryptBytes(body, CryptoUtil.getKey()));
    }

    /** Posts one pairing request to address (host:port) and gives the answer's struct bytes. */
    private static byte[] post(String address, int type, PrileLia request) throws IOException {
        HttpPackage pkg = new HttpPackage(packageInfo(), type, request.toByteArray());
        byte[] body = EncryptTool.encryptBytes(pkg.toByteArray(), CryptoUtil.getKey());
        HttpURLConnection conn = (HttpURLConnection) new URL("http://" + address + "/").openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(WAIT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            if (conn.getResponseCode() != 200) {
                throw new IOException("HTTP " + conn.getResponseCode() + " from " + address);
            }
            HttpPackage answer = new HttpPackage();
            try (InputStream in = conn.getInputStream()) {
                read(EncryptTool.decryptBytes(readAll(in), CryptoUtil.getKey()), answer);
            }
            return answer.data;
        } finally {
            conn.disconnect();
        }
    }

    private static void read(byte[] bytes, PrileLia struct) {
        if (bytes != null) {
            struct.readFrom(new JceInputStream(bytes));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }

    private static long size(List<File> files) {
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        return total;
    }

    private static String md5(File file) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static void close(ServerSocket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
