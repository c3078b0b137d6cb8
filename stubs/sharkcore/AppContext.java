// Stand-in for sharkcore.AppContext of the Shark network SDK (the maker's client for its own
// server; not served by any registry). Statically it holds the application context the SDK works
// with; an instance is the engine SharkBuilder.build() makes. The maker's server cannot be reached,
// so this engine makes no connection: every request and guid fetch completes through the caller's
// callback, on the engine's callback thread, with ERR_NETWORK and no data; no push ever arrives;
// the device has no guid.
package sharkcore;

import android.content.Context;
import android.util.Log;

import com.qq.taf.jce.PrileLia;

import java.lang.ref.WeakReference;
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

    private final ExecutorService callbackQueue = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Shark-Callback-Queue");
        thread.setDaemon(true);
        return thread;
    });

    private final AtomicInteger seqNo = new AtomicInteger();

    private final Map<Integer, PushHandler> pushHandlers = new ConcurrentHashMap<>();

    private final List<LoadCallback> guidListeners = new CopyOnWriteArrayList<>();

    private volatile boolean debugEnabled;

    private volatile boolean sharkEnabled = true;

    private volatile boolean strictMode;

    AppContext() {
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

    /** The server assigns the guid; it is never reached, so there is none. */
    @Override
    public String getGuidValue() {
        return "";
    }

    /** Ends the session: the push listeners are dropped. */
    @Override
    public void stop() {
        pushHandlers.clear();
    }

    @Override
    public WeakReference<SharkTask> sendRequest(final int cmd, PrileLia request, PrileLia response, int sendType,
                                                final SharkCallback listener, long timeout) {
        final SharkTask task = new SharkTask(seqNo.incrementAndGet(), cmd);
        if (debugEnabled) {
            Log.d(TAG, "sendRequest cmd=" + cmd + " seqNo=" + task.seqNo + ": no connection");
        }
        if (listener != null) {
            callbackQueue.execute(() -> listener.onFinish(task.seqNo, cmd, ERR_NETWORK, 0, null));
        }
        return new WeakReference<>(task);
    }

    /** Nothing is sent and nothing waits for a reply. */
    @Override
    public void sendOneway(int cmd, long pushId, int seqNo, PrileLia request) {
        if (debugEnabled) {
            Log.d(TAG, "sendOneway cmd=" + cmd + ": no connection");
        }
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

    /** The fetch fails: callback gets ERR_NETWORK and an empty guid. */
    @Override
    public void getGuidAsync(final LoadCallback callback) {
        if (callback != null) {
            callbackQueue.execute(() -> callback.onLoad(ERR_NETWORK, ""));
        }
    }

    /** Kept for the guid fetches, none of which ever completes here. */
    @Override
    public void addListener(LoadCallback listener) {
        if (listener != null) {
            guidListeners.add(listener);
        }
    }
}
