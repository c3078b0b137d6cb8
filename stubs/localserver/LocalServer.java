// Local replacement of the app's server (the maker's servers cannot be had): one HTTP server on a
// free loopback port of this machine. start() points the app at it through settings the code
// already reads: the download SDK stand-in's ProxyConfig (HttpUtilBase sends every NetworkUtil
// request to the proxy host, naming the real host in X-Online-Host), the shark stand-in's server
// (system property sharkcore.server) and the COS stand-in's local folder (cos.local.root, under
// this server's data folder). It serves the WUP requests sent over NetworkUtil (TEA-sealed
// UniPackets, answered in kind, and the older identity step's PacketCodec body; every host named
// in X-Online-Host is this server) and the shark
// commands (/shark/<cmd>, JCE structs); it does the work from what it keeps per account
// (Accounts). Sign-in itself is a plain stand-in: see AccountHandler. A command it has no answer
// for gets an empty reply, as a server that has nothing for the phone; counts (SyncCounts), the
// recycle bin (RecycleBin) and the time machine (TimeMachine) answer from the sync server's store;
// its other contact commands are not served here (404, a network error to the app). A connection
// that does not speak HTTP is closed at once.
package localserver;

import com.qq.jce.wup.UniPacket;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.PrileLia;
import com.tencent.securedownload.sdk.common.proxy.ProxyConfig;
import com.tencent.tccsync.TccTeaEncryptDecrypt;
import com.tencent.wscl.wslib.codec.PacketCodec;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LocalServer {

    /** System property of the shark stand-in naming its server. */
    static final String SHARK_PROPERTY = "sharkcore.server";

    /** System property of the COS stand-in naming its local folder. */
    static final String COS_PROPERTY = "cos.local.root";

    /**
     * System property naming the sync front-ends (host:port, comma separated) that command 7042
     * lists; unset, 7042 has no list to give.
     */
    public static final String ACC_LIST_PROPERTY = "localserver.acclist";

    private final ServerSocket socket;
    private final File dataDir;
    private final ExecutorService workers = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "LocalServer");
        thread.setDaemon(true);
        return thread;
    });

    final Accounts accounts = new Accounts();
    private final AccountHandler accountHandler;
    private final StorageHandler storageHandler;
    private final CloudFileHandler cloudFileHandler;
    private final SoftwareHandler softwareHandler;
    private final SecurityHandler securityHandler;
    private final FeedbackHandler feedbackHandler;
    private final CardHandler cardHandler = new CardHandler(this);

    private LocalServer(ServerSocket socket, File dataDir) {
        this.socket = socket;
        this.dataDir = dataDir;
        accountHandler = new AccountHandler(this);
        storageHandler = new StorageHandler(this);
        cloudFileHandler = new CloudFileHandler(this);
        softwareHandler = new SoftwareHandler(this);
        securityHandler = new SecurityHandler(this);
        feedbackHandler = new FeedbackHandler(this);
    }

    /**
     * Starts the server on a free loopback port with a new data folder, and points the app at it.
     */
    public static LocalServer start() throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        File dataDir = Files.createTempDirectory("localserver").toFile();
        LocalServer server = new LocalServer(socket, dataDir);
        server.workers.execute(server::acceptLoop);
        String address = server.getAddress();
        ProxyConfig.proxyHost = address;
        ProxyConfig.proxyType = 0;
        ProxyConfig.useProxy = true;
        System.setProperty(SHARK_PROPERTY, address);
        System.setProperty(COS_PROPERTY, new File(dataDir, "cos").getPath());
        return server;
    }

    /** host:port of the server. */
    public String getAddress() {
        return socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** The folder the server keeps its files in (the COS stand-in's objects under cos/). */
    public File getDataDir() {
        return dataDir;
    }

    /** Stops the server, takes the settings back (the app finds no server) and drops its files. */
    public void stop() {
        ProxyConfig.useProxy = false;
        ProxyConfig.proxyHost = null;
        System.clearProperty(SHARK_PROPERTY);
        System.clearProperty(COS_PROPERTY);
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        workers.shutdownNow();
        delete(dataDir);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    CloudFileHandler cloudFiles() {
        return cloudFileHandler;
    }

    File cosRoot() {
        return new File(dataDir, "cos");
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                final Socket client = socket.accept();
                workers.execute(() -> serve(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One request a connection: the reply is sent with Connection: close. */
    private void serve(Socket client) {
        try (Socket s = client) {
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String requestLine = readLine(in, true);
            if (requestLine == null || !requestLine.matches("[A-Z]+ \\S+ HTTP/1\\.[01]")) {
                return;
            }
            String path = requestLine.split(" ")[1];
            Map<String, String> headers = new LinkedHashMap<>();
            String line;
            while ((line = readLine(in, false)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
            byte[] body = readBytes(in, length);
            Map<String, String> replyHeaders = new LinkedHashMap<>();
            byte[] reply;
            int status = 200;
            if (path.startsWith("/shark/")) {
                reply = shark(path.substring("/shark/".length()), body, headers.getOrDefault("shark-guid", ""), replyHeaders);
                if (reply == null) {
                    status = 404;
                    reply = new byte[0];
                }
            } else if (path.startsWith("/apks/")) {
                reply = softwareHandler.installerBytes(path.substring("/apks/".length()));
                if (reply == null) {
                    status = 404;
                    reply = new byte[0];
                }
            } else if (path.startsWith("/config/")) {
                reply = new ConfigFileHandler(this).fileBytes(path.substring("/config/".length()));
                if (reply == null) {
                    status = 404;
                    reply = new byte[0];
                }
            } else if (path.startsWith("/Img2Doc")) {
                reply = new Img2DocHandler().answer(body);
            } else {
                reply = wup(body);
                if (reply == null) {
                    status = 404;
                    reply = new byte[0];
                }
            }
            OutputStream out = s.getOutputStream();
            StringBuilder head = new StringBuilder();
            head.append("HTTP/1.1 ").append(status).append(status == 200 ? " OK" : " Not Found").append("\r\n");
            head.append("Content-Type: application/octet-stream\r\n");
            head.append("Content-Length: ").append(reply.length).append("\r\n");
            for (Map.Entry<String, String> e : replyHeaders.entrySet()) {
                head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
            }
            head.append("Connection: close\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            out.write(reply);
            out.flush();
        } catch (IOException | RuntimeException e) {
            System.err.println("[localserver] " + e);
        }
    }

    /**
     * A shark command: the request struct's bytes in, the reply struct's bytes out (empty when the
     * server has nothing), with the reply's command id; null for a command this server does not
     * serve. The guid path gives the device its guid.
     */
    private byte[] shark(String command, byte[] body, String guid, Map<String, String> replyHeaders) {
        if (command.equals("guid")) {
            return accounts.guidFor(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
        }
        int cmd = Integer.parseInt(command);
        replyHeaders.put("Shark-Cmd", Integer.toString(cmd + 10000));
        PrileLia reply;
        switch (cmd) {
            case 7019:
            case 7039:
            case 7042:
            case 7048:
            case 7202:
            case 7230:
                reply = accountHandler.answer(cmd, body);
                break;
            case 7165:
            case 7323:
                reply = storageHandler.answer(cmd, body, guid);
                break;
            case 7040:
            case 7043:
            case 7044:
                reply = new SyncCounts(accounts).answer(cmd, body);
                break;
            case 7184:
            case 7185:
            case 7186:
            case 7187:
            case 7195:
            case 7196:
            case 7197:
            case 7208:
            case 7210:
            case 7216:
            case 7327:
            case 7328:
            case 7329:
            case 7330:
            case 7331:
                reply = cloudFileHandler.answer(cmd, body);
                break;
            case 7025:
            case 7041:
            case 7054:
            case 7157:
            case 7158:
                reply = new TimeMachine(accounts).answer(cmd, body);
                break;
            case 7037:
            case 7159:
                reply = new RecycleBin(accounts).answer(cmd, body);
                break;
            case 2401:
                reply = softwareHandler.restoreList(body);
                break;
            case 7028:
            case 7029:
            case 7034:
                reply = securityHandler.answer(cmd, body);
                break;
            case 7000:
            case 3150:
                reply = new UpdateHandler(this).answer(cmd, body, guid);
                break;
            case 108:
                reply = new ConfigFileHandler(this).answer(body);
                break;
            case 4820:
                reply = new VipHandler(this).answer(body);
                break;
            case 1051:
                reply = pushToken(decode(body, new net.renmelor.structs.DataBlockPack()), guid);
                break;
            case 2236:
            case 7087:
                reply = new GameHandler(this).answer(cmd, body);
                break;
            case 2202:
            case 2203:
            case 2204:
            case 2205:
            case 2206:
                reply = new GiftHandler(this).answer(cmd, body);
                break;
            case 7068:
                reply = new AppStoreHandler(this).answer(body);
                break;
            case 7020:
            case 7038:
            case 7081:
                reply = new CloudContacts(accounts).answer(cmd, body);
                break;
            case 7005:
                reply = new MultiPhoneHandler(this).answer(body);
                break;
            case 7181:
                reply = new FileScanHandler(this).answer(body);
                break;
            case 7031:
            case 7032:
            case 7071:
                reply = new SyncPasswordHandler(this).answer(cmd, body);
                break;
            case 7200:
                reply = new CouponHandler(this).answer(body);
                break;
            case 7240:
                reply = new MarkHandler(this).answer(body);
                break;
            case 7241:
            case 7242:
            case 7243:
                reply = new AnswerHandler(this).answer(cmd, body);
                break;
            case 7072:
            case 7404:
                reply = new BirthdayHandler(this).answer(cmd, body);
                break;
            case 7704:
            case 7705:
            case 7706:
            case 7707:
            case 7709:
            case 7710:
            case 7711:
            case 7712:
            case 7713:
            case 7714:
                reply = new OfficeContacts(this).answer(cmd, body);
                if (reply == null) {
                    return null;
                }
                break;
            case 7006:
            case 7024:
                // The other contact commands answer from the sync server's store, which this
                // server does not serve for them: not found.
                return null;
            default:
                reply = null;
                break;
        }
        return reply == null ? new byte[0] : reply.toByteArray();
    }

    /**
     * A WUP request: TEA-sealed with the default key, a UniPacket naming servant and function; the
     * answer is a UniPacket of the same kind, sealed the same way. The installer packets of the
     * software backup come unsealed. Null when nothing serves it.
     */
    private byte[] wup(byte[] body) {
        byte[] plain = TccTeaEncryptDecrypt.decryptWithDefaultKey(body);
        if (plain == null || plain.length < 4) {
            // Not sealed: the older identity step's packets (PacketCodec), a packet of an
            // installer upload, or nothing this server knows.
            List<UniPacket> packets = PacketCodec.split(body);
            byte[] answer = packets == null ? null : accountHandler.answerPackets(packets);
            return answer != null ? answer : softwareHandler.uploadPacket(body);
        }
        if (CardHandler.isMerged(plain)) {
            try {
                return TccTeaEncryptDecrypt.encryptWithDefaultKey(cardHandler.answerMerged(plain));
            } catch (IOException e) {
                return null;
            }
        }
        UniPacket request = new UniPacket();
        request.setEncodeName("UTF-8");
        request.decode(plain);
        // The servant and function names sit at tags 5 and 6 of the packet, after the length.
        JceInputStream envelope = new JceInputStream(java.util.Arrays.copyOfRange(plain, 4, plain.length));
        envelope.setServerEncoding("UTF-8");
        String servant = envelope.readString(5, false);
        String function = envelope.readString(6, false);
        int version = envelope.read((short) 2, 1, false);
        Map<String, Object> answer = new LinkedHashMap<>();
        if ("mobile".equals(servant)) {
            accountHandler.answerWup(function, request, answer);
        } else if ("supportapi".equals(servant)) {
            feedbackHandler.answerWup(function, request, answer);
        } else if ("wechat".equals(servant)) {
            cardHandler.answerWup(function, request, answer);
        } else if ("backup".equals(servant) && "SoftwareCheckUpdate".equals(function)) {
            new AppStoreHandler(this).answerWup(request, answer);
        } else if ("norvano".equals(servant) && "pimrequest".equals(function)) {
            new QrLoginHandler(this).answerWup(request, answer);
        } else if ("backup".equals(servant) && "GetSoftInfo".equals(function)) {
            new AppStoreHandler(this).answerSoftInfo(request, answer);
        } else {
            softwareHandler.answerWup(servant, function, request, answer);
        }
        if (answer.isEmpty()) {
            return null;
        }
        UniPacket reply = new UniPacket(version == 3);
        reply.setEncodeName("UTF-8");
        reply.setRequestId(request.getRequestId());
        reply.setServantName(servant);
        reply.setFuncName(function);
        for (Map.Entry<String, Object> e : answer.entrySet()) {
            reply.put(e.getKey(), e.getValue());
        }
        return TccTeaEncryptDecrypt.encryptWithDefaultKey(reply.encode());
    }

    /**
     * 1051: the push token a phone maker's push service gave the app (record type 2034), kept as
     * the device's (push/<guid>), so that notifications could reach the phone; the reply counts
     * the tokens taken.
     */
    private PrileLia pushToken(net.renmelor.structs.DataBlockPack request, String guid) {
        net.renmelor.structs.TextCount reply = new net.renmelor.structs.TextCount();
        for (byte[] block : request.dataBlocks == null ? List.<byte[]>of() : request.dataBlocks) {
            net.renmelor.structs.PackedRecord record = decode(block, new net.renmelor.structs.PackedRecord());
            if (record.type == 2034 && record.text != null && !record.text.isEmpty()) {
                File token = new File(dataDir, "push/" + (guid.isEmpty() ? "unknown" : guid));
                token.getParentFile().mkdirs();
                try {
                    Files.write(token.toPath(), record.text.getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                reply.count++;
            }
        }
        return reply;
    }

    /** Decodes a request struct from its bytes into struct. */
    static <T extends PrileLia> T decode(byte[] body, T struct) {
        JceInputStream in = new JceInputStream(body);
        struct.readFrom(in);
        return struct;
    }

    private static String readLine(InputStream in, boolean first) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            // An HTTP request starts with a method name; anything else is not for this server.
            if (first && line.size() == 0 && (c < 'A' || c > 'Z')) {
                return null;
            }
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
            if (line.size() > 8192) {
                return null;
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return line.toString("ISO-8859-1");
    }

    private static byte[] readBytes(InputStream in, int length) throws IOException {
        byte[] out = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(out, read, length - read);
            if (n < 0) {
                throw new IOException("body ends after " + read + " of " + length + " bytes");
            }
            read += n;
        }
        return out;
    }
}
