// Stand-in for sharkcore.AppContext of the Shark network SDK (the maker's client for its own
// server; not served by any registry). Statically it holds the application context the SDK works
// with; an instance is the engine SharkBuilder.build() makes. The maker's server cannot be reached;
// the engine talks to the server named by the system property "sharkcore.server" (host:port, set
// by the local replacement of the server, stubs/localserver). A request is an HTTP POST of the
// request struct's JCE bytes to /shark/<cmd>; the reply carries the reply's command id (request's +
// 10000) and the server's data result in headers and the reply struct's JCE bytes as the body, which
// is decoded into the caller's response struct (an empty body leaves it as it is: the server had
// nothing). The guid is asked for at /shark/guid with the outlet's device information (ids, model,
// the app's package and full version), once for each server named: a device named another server
// than the one that gave its guid asks that one before its next request. With no server named, or
// none answering, a request completes with ERR_NETWORK and no data and the device has no guid.
// Callbacks run on the engine's worker threads (an exception a callback throws is logged and ends
// only that callback); no push ever arrives.
package sharkcore;

import android.content.Context;
import android.util.Log;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.PrileLia;

import deviceinfo.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import shark.LoadCallback;
import shark.PushHandler;
import shark.SharkCallback;

public class AppContext implements SharkNetwork {

    private static final String TAG = "SharkStandIn";

    /** Result code of a request that could not reach the server (no network). */
    public static final int ERR_NETWORK = -1000002;

    /** System property naming the server (host:port) the engine sends to. */
    public static final String SERVER_PROPERTY = "sharkcore.server";

    private static final int TIMEOUT_MS = 15000;

    private static volatile Context sContext;

    /** Keeps the application context of context for the SDK. */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        sContext = app != null ? app : context;
    }

    /** The context given to init, null before. */
    public static Context getContext() {
        return sContext;
    }

    private final ExecutorService workers = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Shark-Callback-Queue");
        thread.setDaemon(true);
        return thread;
    });

    private final AtomicInteger seqNo = new AtomicInteger();

    private final Map<Integer, PushHandler> pushHandlers = new ConcurrentHashMap<>();

    private final List<LoadCallback> guidListeners = new CopyOnWriteArrayList<>();

    private final BaseOutlet outlet;

    private volatile String guid = "";

    /** The server that gave the guid. */
    private volatile String guidServer = "";

    private volatile boolean debugEnabled;

    private volatile boolean sharkEnabled = true;

    private volatile boolean strictMode;

    AppContext(BaseOutlet outlet) {
        this.outlet = outlet;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public void setSharkEnabled(boolean sharkEnabled) {
        this.sharkEnabled = sharkEnabled;
    }

    public void setStrictMode(boolean strictMode) {
        this.strictMode = strictMode;
    }

    /** The guid the server gave this device, "" until it has given one. */
    @Override
    public String getGuidValue() {
        return guid;
    }

    /** Ends the session: the push listeners are dropped. */
    @Override
    public void stop() {
        pushHandlers.clear();
    }

    @Override
    public WeakReference<SharkTask> sendRequest(final int cmd, final PrileLia request, final PrileLia response, int sendType,
                                                final SharkCallback listener, long timeout) {
        final SharkTask task = new SharkTask(seqNo.incrementAndGet(), cmd);
        workers.execute(() -> {
            int retCode = ERR_NETWORK;
            int replyCmd = cmd;
            int dataRetCode = 0;
            PrileLia reply = null;
            try {
                HttpURLConnection connection = post("/shark/" + cmd, request == null ? new byte[0] : request.toByteArray());
                if (connection != null && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    byte[] body = readAll(connection.getInputStream());
                    replyCmd = connection.getHeaderFieldInt("Shark-Cmd", cmd + 10000);
                    dataRetCode = connection.getHeaderFieldInt("Shark-Data-Ret", 0);
                    if (response != null && body.length > 0) {
                        response.readFrom(new JceInputStream(body));
                    }
                    reply = response;
                    retCode = 0;
                }
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "sendRequest cmd=" + cmd + ": " + e);
            }
            if (debugEnabled) {
                Log.d(TAG, "sendRequest cmd=" + cmd + " seqNo=" + task.seqNo + " retCode=" + retCode);
            }
            if (listener != null) {
                try {
                    listener.onFinish(task.seqNo, replyCmd, retCode, dataRetCode, reply);
                } catch (RuntimeException e) {
                    Log.e(TAG, "callback of cmd " + cmd + " failed", e);
                }
            }
        });
        return new WeakReference<>(task);
    }

    /** Sends the request; no reply is waited for. */
    @Override
    public void sendOneway(final int cmd, long pushId, int seqNo, final PrileLia request) {
        workers.execute(() -> {
            try {
                HttpURLConnection connection = post("/shark/" + cmd, request == null ? new byte[0] : request.toByteArray());
                if (connection != null) {
                    connection.getResponseCode();
                }
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "sendOneway cmd=" + cmd + ": " + e);
            }
        });
    }

    /** The listener is registered for cmd; no push ever arrives. */
    @Override
    public void sendWithCallback(int cmd, PrileLia request, int sendType, PushHandler listener) {
        if (listener != null) {
            pushHandlers.putIfAbsent(cmd, listener);
        }
    }

    @Override
    public PushHandler getConfig(int cmd, int sendType) {
        return pushHandlers.remove(cmd);
    }

    /**
     * Callback gets 0 and the guid, fetched from the server the first time with the outlet's
     * device information; ERR_NETWORK and "" when the server gives none. The registered listeners
     * are told of each fetch.
     */
    @Override
    public void getGuidAsync(final LoadCallback callback) {
        workers.execute(() -> {
            int retCode = 0;
            try {
                if (!guidOfServer()) {
                    retCode = fetchGuid();
                    for (LoadCallback listener : guidListeners) {
                        listener.onLoad(retCode, guid);
                    }
                }
                if (callback != null) {
                    callback.onLoad(retCode, guid);
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "guid callback failed", e);
            }
        });
    }

    @Override
    public void addListener(LoadCallback listener) {
        if (listener != null) {
            guidListeners.add(listener);
        }
    }

    /** Whether the device has a guid of the server named now. */
    private boolean guidOfServer() {
        return !guid.isEmpty() && guidServer.equals(System.getProperty(SERVER_PROPERTY, ""));
    }

    private synchronized int fetchGuid() {
        if (guidOfServer()) {
            return 0;
        }
        DeviceInfo info = outlet != null ? outlet.buildDeviceInfo() : new DeviceInfo();
        String form = "deviceId=" + encode(info.deviceId) + "&androidId=" + encode(info.androidId)
                + "&imei=" + encode(info.imei) + "&model=" + encode(info.model)
                + "&package=" + encode(info.packageName) + "&version=" + encode(info.fullVersion);
        try {
            HttpURLConnection connection = post("/shark/guid", form.getBytes(StandardCharsets.UTF_8));
            if (connection != null && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String value = new String(readAll(connection.getInputStream()), StandardCharsets.UTF_8).trim();
                if (!value.isEmpty()) {
                    guid = value;
                    guidServer = System.getProperty(SERVER_PROPERTY, "");
                    return 0;
                }
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "guid: " + e);
        }
        return ERR_NETWORK;
    }

    /** The open connection after the body is sent, null when no server is named or shark is off. */
    private HttpURLConnection post(String path, byte[] body) throws IOException {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty() || !sharkEnabled) {
            return null;
        }
        if (!path.equals("/shark/guid") && !guid.isEmpty() && !guidOfServer()) {
            fetchGuid();
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + server + path).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Shark-Guid", guid);
        connection.setFixedLengthStreamingMode(body.length);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        return connection;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
