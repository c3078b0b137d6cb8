// Stands in for the PC of the PC backup (another program, which is not rebuilt): a plain host that
// lets the backup module's own code run against it, on this machine.
// - Its pairing QR code (qrCode()) carries its name, GUID, address, UDP port, a check code, its
//   HTTPS port, its certificate's SHA-256 fingerprint and a session token (format 2.1).
// - Over UDP it answers the phone's probe ("probe" -> "pong" with its GUID) and takes the phone's
//   token ("send_token" -> "send_token_resp"); then it goes online for the phone's account at the
//   signalling server (transfer.signaling.url) as that GUID, so the phone can bind it.
// - Over HTTPS (a certificate it makes itself with the JDK's keytool) it takes the backup: /health,
//   /backup-manifest (the files it holds), /backup-batch/start and /complete, and /upload/<id>
//   (HEAD: the bytes it holds of the file; PUT: the bytes from X-Chunk-Offset), each checked against
//   the check code the phone got from the QR code. A file whose bytes are all in is kept in its
//   folder under the path the phone names (X-File-Path) and its name; the manifest lists them as
//   path|size.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackupPc {

    private static final String HOST = "127.0.0.1";
    /**
     * Its address as its QR code and device info give it: this machine, written as an IPv4-mapped
     * IPv6 address (the module takes a plain 127.* for a virtual adapter's and would not use it).
     */
    private static final String LAN_ADDRESS = "[::ffff:" + HOST + "]";
    private static final String PASSWORD = "backup-pc";

    private final File folder;
    private final File staging;
    private final String name;
    private final String guid = UUID.randomUUID().toString();
    private final String checkCode = Long.toHexString(Double.doubleToLongBits(Math.random())).substring(0, 6);
    private final String sessionToken = UUID.randomUUID().toString().replace("-", "");
    private DatagramSocket udp;
    private HttpsServer https;
    private String fingerprint;
    private WebSocketClient signaling;

    /** A PC named name that keeps the files backed up to it in folder. */
    public BackupPc(File folder, String name) {
        this.folder = folder;
        this.name = name;
        this.staging = new File(folder, ".staging");
    }

    /** Starts its UDP and HTTPS ends on free ports of this machine. */
    public void start() throws Exception {
        folder.mkdirs();
        staging.mkdirs();
        SSLContext tls = tls();
        https = HttpsServer.create(new InetSocketAddress(HOST, 0), 8);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::handle);
        https.start();
        udp = new DatagramSocket(0, InetAddress.getByName(HOST));
        Thread pairing = new Thread(this::pairing, "backup-pc-udp");
        pairing.setDaemon(true);
        pairing.start();
    }

    public void stop() {
        if (udp != null) {
            udp.close();
        }
        if (https != null) {
            https.stop(0);
        }
        if (signaling != null) {
            signaling.close();
        }
    }

    /** The text of its pairing QR code. */
    public String qrCode() {
        String fields = String.join("||", "2.1", name, guid, "windows", LAN_ADDRESS, String.valueOf(udp.getLocalPort()),
                checkCode, String.valueOf(https.getAddress().getPort()), fingerprint, "https", sessionToken);
        return "https://cdn.example/?" + Base64.getEncoder().encodeToString(fields.getBytes(StandardCharsets.UTF_8));
    }

    /** The files it keeps, by their path in its folder ("Photos/DCIM/Camera/a.jpg"), sorted. */
    public List<String> kept() {
        List<String> paths = new ArrayList<>();
        collect(folder, "", paths);
        Collections.sort(paths);
        return paths;
    }

    public File folder() {
        return folder;
    }

    private void collect(File dir, String prefix, List<String> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory() && !file.equals(staging)) {
                collect(file, prefix + file.getName() + "/", out);
            } else if (file.isFile()) {
                out.add(prefix + file.getName());
            }
        }
    }

    // ---- pairing, over UDP ----

    private void pairing() {
        byte[] buffer = new byte[8192];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                JSONObject msg = new JSONObject(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                if (!checkCode.equals(msg.optString("check_code"))) {
                    continue;
                }
                JSONObject answer = new JSONObject().put("check_code", checkCode).put("pc_guid", guid);
                if ("probe".equals(msg.optString("type"))) {
                    answer.put("type", "pong");
                } else if ("send_token".equals(msg.optString("type"))) {
                    answer.put("type", "send_token_resp").put("result", true);
                    goOnline(msg.optString("account_id"), msg.optInt("account_type"));
                } else {
                    continue;
                }
                byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
                udp.send(new DatagramPacket(bytes, bytes.length, packet.getSocketAddress()));
            } catch (IOException | JSONException e) {
                // a closed socket ends the loop; anything else is not a pairing message
            }
        }
    }

    /** Online at the signalling server for the account, as its GUID. */
    private synchronized void goOnline(String accountId, int accountType) {
        if (signaling != null || accountId.isEmpty()) {
            return;
        }
        String server = System.getProperty(TransferSignalingServer.PROP_URL, "");
        if (server.isEmpty()) {
            return;
        }
        try {
            // The account as the phone's own connection names it.
            URI uri = URI.create(server + "?accountId=" + accountId + "&accountType=" + accountType + "&clientGuid=" + guid);
            signaling = new WebSocketClient(uri) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    try {
                        JSONObject info = new JSONObject().put("deviceName", name).put("os", "windows")
                                .put("ipList", new JSONArray().put(LAN_ADDRESS))
                                .put("supportedTransports", new JSONArray().put("https"))
                                .put("port", https.getAddress().getPort());
                        send(new JSONObject().put("type", "device_info")
                                .put("payload", new JSONObject().put("peerID", guid).put("deviceType", "pc").put("info", info))
                                .toString());
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }

                @Override
                public void onMessage(String message) {
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                }

                @Override
                public void onError(Exception ex) {
                }
            };
            signaling.connectBlocking(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            signaling = null;
        }
    }

    // ---- the backup, over HTTPS ----

    private void handle(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            String path = exchange.getRequestURI().getPath();
            if (!sessionToken.equals(exchange.getRequestHeaders().getFirst("X-Check-Code"))) {
                answer(exchange, 401, "{}");
                return;
            }
            if (path.startsWith("/upload/")) {
                File part = new File(staging, URLEncoder.encode(URLDecoder.decode(path.substring(8), "UTF-8"), "UTF-8"));
                if ("HEAD".equals(exchange.getRequestMethod())) {
                    exchange.getResponseHeaders().set("X-Bytes-Received", String.valueOf(part.length()));
                    exchange.sendResponseHeaders(200, -1);
                    exchange.close();
                    return;
                }
                upload(exchange, in, part);
                return;
            }
            readAll(in);
            switch (path) {
                case "/health":
                    answer(exchange, 200, new JSONObject().put("activeUploads", 0)
                            .put("port", https.getAddress().getPort()).toString());
                    break;
                case "/backup-manifest": {
                    // What it holds, as path|size.
                    JSONArray keys = new JSONArray();
                    for (String file : kept()) {
                        keys.put(file + "|" + new File(folder, file).length());
                    }
                    answer(exchange, 200, keys.toString());
                    break;
                }
                case "/backup-batch/start":
                    answer(exchange, 200, new JSONObject().put("diskFreeBytes", folder.getUsableSpace())
                            .put("wifiBand", "5GHz").toString());
                    break;
                case "/backup-batch/complete":
                    answer(exchange, 200, "{}");
                    break;
                default:
                    answer(exchange, 404, "{}");
                    break;
            }
        } catch (JSONException e) {
            answer(exchange, 500, "{}");
        }
    }

    private void upload(HttpExchange exchange, InputStream in, File part) throws IOException {
        String fileName = new File(URLDecoder.decode(header(exchange, "X-File-Name", part.getName()), "UTF-8")).getName();
        File dir = folder;
        for (String segment : URLDecoder.decode(header(exchange, "X-File-Path", ""), "UTF-8").split("/")) {
            if (!segment.isEmpty() && !segment.equals(".") && !segment.equals("..")) {
                dir = new File(dir, segment);
            }
        }
        long offset = Long.parseLong(header(exchange, "X-Chunk-Offset", "0"));
        long size = Long.parseLong(header(exchange, "X-File-Size", "-1"));
        try (RandomAccessFile out = new RandomAccessFile(part, "rw")) {
            out.setLength(Math.min(out.length(), offset));
            out.seek(offset);
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        if (size < 0 || part.length() >= size) {
            dir.mkdirs();
            File kept = new File(dir, fileName);
            if (!part.renameTo(kept)) {
                answer(exchange, 500, "{}");
                return;
            }
        }
        answer(exchange, 200, "{}");
    }

    private static String header(HttpExchange exchange, String name, String fallback) {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void readAll(InputStream in) throws IOException {
        byte[] buf = new byte[8192];
        while (in.read(buf) > 0) {
            // drained
        }
    }

    /** Its own certificate and key (made with the JDK's keytool), and the certificate's fingerprint. */
    private SSLContext tls() throws Exception {
        File store = new File(staging, "pc.p12");
        if (!store.isFile()) {
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "pc", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + guid, "-storetype", "PKCS12", "-keystore", store.getPath(),
                    "-storepass", PASSWORD, "-keypass", PASSWORD).redirectErrorStream(true).start();
            readAll(keytool.getInputStream());
            if (keytool.waitFor() != 0 || !store.isFile()) {
                throw new IOException("keytool made no certificate");
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        Certificate cert = keys.getCertificate("pc");
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(cert.getEncoded())) {
            hex.append(String.format("%02x", b));
        }
        fingerprint = hex.toString();
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        return tls;
    }
}
