// Stands in for the PC-backup module's signalling server (the maker's server, which cannot be had):
// a plain WebSocket server on this machine that lets the module's own code run. Devices of one
// account (the accountId of the connection URL) see each other: device_info registers a device and
// is answered with the account's other online devices (peers), which are told of it (peer_joined,
// and peer_left when it goes). Bindings of a phone to a PC are kept per account: bind_request is
// confirmed while the PC is online (with the PC's device info), query_bindings lists them,
// modify_config stores the config fields and answers them back (config_update to the PC), unbind
// drops one. Point-to-point messages (message, sdp, ice, request_connection) are handed to the
// device named in "to". startLocal() sets the system property transfer.signaling.url to its address.
package localserver;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class TransferSignalingServer extends WebSocketServer {

    public static final String PROP_URL = "transfer.signaling.url";

    private static TransferSignalingServer running;

    /** One connected device. */
    private static final class Peer {
        final String accountId;
        final String clientGuid;
        JSONObject deviceInfo;

        Peer(String accountId, String clientGuid) {
            this.accountId = accountId;
            this.clientGuid = clientGuid;
        }

        String deviceId() {
            if (deviceInfo == null) {
                return clientGuid;
            }
            return deviceInfo.optString("peerID", deviceInfo.optString("deviceId", clientGuid));
        }
    }

    private final Map<WebSocket, Peer> peers = new ConcurrentHashMap<>();
    /** accountId -> pcPeerID -> binding (bindingId, pcPeerID, config fields). */
    private final Map<String, Map<String, JSONObject>> bindings = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    private TransferSignalingServer() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
    }

    /** Starts the server on a free local port (once per JVM) and returns its ws:// address. */
    public static synchronized String startLocal() {
        if (running == null) {
            TransferSignalingServer server = new TransferSignalingServer();
            server.start();
            try {
                server.started.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            running = server;
        }
        String url = "ws://127.0.0.1:" + running.getPort() + "/signaling";
        System.setProperty(PROP_URL, url);
        return url;
    }

    /** Forgets every binding (a new phone state for a new test). */
    public static synchronized void reset() {
        if (running != null) {
            running.bindings.clear();
        }
    }

    @Override
    public void onStart() {
        // The library's selector thread can lose a wish to write that comes while it ends a write (it
        // then waits only to read), so a reply would wait for the next message to that device: wish
        // again for every connection that still holds data.
        Executors.newSingleThreadScheduledExecutor(task -> {
            Thread thread = new Thread(task, "signaling-write-demand");
            thread.setDaemon(true);
            return thread;
        }).scheduleWithFixedDelay(() -> {
            for (WebSocket conn : getConnections()) {
                try {
                    if (conn.hasBufferedData()) {
                        onWriteDemand(conn);
                    }
                } catch (RuntimeException e) {
                    // closed meanwhile
                }
            }
        }, 50, 50, TimeUnit.MILLISECONDS);
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Map<String, String> query = query(handshake.getResourceDescriptor());
        peers.put(conn, new Peer(value(query.get("accountId")), value(query.get("clientGuid"))));
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Peer gone = peers.remove(conn);
        if (gone != null && gone.deviceInfo != null) {
            JSONObject payload = new JSONObject();
            put(payload, "peerID", gone.deviceId());
            put(payload, "leftReason", "offline");
            for (Map.Entry<WebSocket, Peer> e : peers.entrySet()) {
                if (e.getValue().accountId.equals(gone.accountId) && e.getValue().deviceInfo != null) {
                    send(e.getKey(), "peer_left", payload);
                }
            }
        }
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        Peer peer = peers.get(conn);
        if (peer == null) {
            return;
        }
        JSONObject msg;
        try {
            msg = new JSONObject(text);
        } catch (JSONException e) {
            return;
        }
        String type = msg.optString("type");
        JSONObject payload = msg.optJSONObject("payload");
        if (payload == null) {
            payload = new JSONObject();
        }
        switch (type) {
            case "device_info":
                register(conn, peer, payload);
                break;
            case "query_bindings":
                send(conn, "query_bindings", bindingsOf(peer.accountId));
                break;
            case "bind_request":
                bind(conn, peer, payload);
                break;
            case "unbind":
                unbind(conn, peer, payload.optString("pcPeerID"));
                break;
            case "modify_config":
                modifyConfig(conn, peer, payload);
                break;
            case "message":
            case "sdp":
            case "ice":
            case "request_connection":
                forward(peer, msg);
                break;
            default:
                JSONObject error = new JSONObject();
                put(error, "message", "unsupported: " + type);
                send(conn, "error", error);
                break;
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            started.countDown();
        }
    }

    private void register(WebSocket conn, Peer peer, JSONObject info) {
        peer.deviceInfo = info;
        JSONArray others = new JSONArray();
        for (Map.Entry<WebSocket, Peer> e : peers.entrySet()) {
            Peer other = e.getValue();
            if (other == peer || other.deviceInfo == null || !other.accountId.equals(peer.accountId)) {
                continue;
            }
            others.put(other.deviceInfo);
            send(e.getKey(), "peer_joined", info);
        }
        JSONObject ack = new JSONObject();
        put(ack, "deviceId", peer.deviceId());
        send(conn, "device_info", ack);
        sendArray(conn, "peers", others);
    }

    private void bind(WebSocket conn, Peer phone, JSONObject request) {
        String pcPeerID = request.optString("pcPeerID");
        JSONObject reply = new JSONObject();
        put(reply, "pcPeerID", pcPeerID);
        Map.Entry<WebSocket, Peer> pc = online(phone.accountId, pcPeerID);
        if (pc == null) {
            put(reply, "success", false);
            put(reply, "message", "PC offline");
            send(conn, "binding_confirm", reply);
            return;
        }
        Map<String, JSONObject> ofAccount = bindings.computeIfAbsent(phone.accountId, k -> new LinkedHashMap<>());
        JSONObject binding = ofAccount.get(pcPeerID);
        if (binding == null) {
            binding = new JSONObject();
            put(binding, "bindingId", UUID.randomUUID().toString());
            put(binding, "pcPeerID", pcPeerID);
            ofAccount.put(pcPeerID, binding);
        }
        if (request.has("deviceAlias")) {
            put(binding, "deviceAlias", request.optString("deviceAlias"));
        }
        put(reply, "success", true);
        put(reply, "bindingId", binding.optString("bindingId"));
        put(reply, "pcDeviceInfo", pc.getValue().deviceInfo);
        send(conn, "binding_confirm", reply);
        send(pc.getKey(), "binding_confirm", reply);
    }

    private void unbind(WebSocket conn, Peer phone, String pcPeerID) {
        Map<String, JSONObject> ofAccount = bindings.get(phone.accountId);
        boolean removed = ofAccount != null && ofAccount.remove(pcPeerID) != null;
        JSONObject reply = new JSONObject();
        put(reply, "pcPeerID", pcPeerID);
        put(reply, "success", removed);
        if (!removed) {
            put(reply, "message", "no such binding");
        }
        send(conn, "unbind", reply);
    }

    private void modifyConfig(WebSocket conn, Peer phone, JSONObject request) {
        String bindingId = request.optString("bindingId");
        JSONObject binding = null;
        Map<String, JSONObject> ofAccount = bindings.get(phone.accountId);
        if (ofAccount != null) {
            for (JSONObject b : ofAccount.values()) {
                if (bindingId.equals(b.optString("bindingId"))) {
                    binding = b;
                }
            }
        }
        JSONObject reply = new JSONObject();
        put(reply, "bindingId", bindingId);
        if (binding == null) {
            put(reply, "success", false);
            put(reply, "message", "no such binding");
            send(conn, "modify_config", reply);
            return;
        }
        for (Iterator<String> it = request.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!"bindingId".equals(key)) {
                put(binding, key, request.opt(key));
            }
        }
        put(reply, "success", true);
        copyConfig(binding, reply);
        send(conn, "modify_config", reply);
        Map.Entry<WebSocket, Peer> pc = online(phone.accountId, binding.optString("pcPeerID"));
        if (pc != null) {
            send(pc.getKey(), "config_update", reply);
        }
    }

    private void forward(Peer from, JSONObject msg) {
        String to = msg.optString("to");
        Map.Entry<WebSocket, Peer> target = online(from.accountId, to);
        if (target == null) {
            return;
        }
        put(msg, "from", from.deviceId());
        msg.remove("to");
        target.getKey().send(msg.toString());
    }

    private Map.Entry<WebSocket, Peer> online(String accountId, String deviceId) {
        for (Map.Entry<WebSocket, Peer> e : peers.entrySet()) {
            Peer p = e.getValue();
            if (p.deviceInfo != null && p.accountId.equals(accountId) && p.deviceId().equals(deviceId)) {
                return e;
            }
        }
        return null;
    }

    private JSONObject bindingsOf(String accountId) {
        JSONArray list = new JSONArray();
        Map<String, JSONObject> ofAccount = bindings.get(accountId);
        if (ofAccount != null) {
            for (JSONObject b : new ArrayList<>(ofAccount.values())) {
                JSONObject entry = new JSONObject();
                copyConfig(b, entry);
                Map.Entry<WebSocket, Peer> pc = online(accountId, b.optString("pcPeerID"));
                put(entry, "isOnline", pc != null);
                if (pc != null) {
                    put(entry, "pcDeviceInfo", pc.getValue().deviceInfo);
                }
                list.put(entry);
            }
        }
        JSONObject payload = new JSONObject();
        put(payload, "bindings", list);
        return payload;
    }

    private static void copyConfig(JSONObject from, JSONObject to) {
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String key = it.next();
            put(to, key, from.opt(key));
        }
    }

    private static void send(WebSocket conn, String type, JSONObject payload) {
        JSONObject msg = new JSONObject();
        put(msg, "type", type);
        put(msg, "payload", payload);
        if (conn.isOpen()) {
            conn.send(msg.toString());
        }
    }

    private static void sendArray(WebSocket conn, String type, JSONArray payload) {
        JSONObject msg = new JSONObject();
        put(msg, "type", type);
        put(msg, "payload", payload);
        if (conn.isOpen()) {
            conn.send(msg.toString());
        }
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
    }

    private static Map<String, String> query(String resource) {
        Map<String, String> out = new LinkedHashMap<>();
        String q = URI.create(resource).getRawQuery();
        if (q == null) {
            return out;
        }
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), java.nio.charset.StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static String value(String s) {
        return s == null ? "" : s;
    }

    /** The devices registered for an account, for tests that check what the phone sent. */
    public static synchronized List<JSONObject> devicesOf(String accountId) {
        List<JSONObject> out = new ArrayList<>();
        if (running != null) {
            for (Peer p : running.peers.values()) {
                if (p.deviceInfo != null && p.accountId.equals(accountId)) {
                    out.add(p.deviceInfo);
                }
            }
        }
        return out;
    }
}
