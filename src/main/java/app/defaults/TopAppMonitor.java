package app.defaults;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.text.TextUtils;

import app.AppContext;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the foreground app and tells its listeners each time the top package changes.
 * The top package is polled on a background thread (see TopActivityUtil.getTopActivity) while
 * the monitor is enabled and at least one listener is registered; the screen receivers of the
 * callers switch it off when the screen goes off and back on when it lights up.
 */
public class TopAppMonitor {
    private static final String TAG = "TopAppMonitor";

    /** Pause between two reads of the foreground package. */
    private static final long POLL_INTERVAL_MS = 500;

    public interface TopAppListener {
        void onTopPackageChanged(String packageName);
    }

    private static volatile TopAppMonitor instance;

    private final List<TopAppListener> listeners = new CopyOnWriteArrayList<TopAppListener>();
    private final Object lock = new Object();
    private Handler handler;
    private boolean enabled = true;
    private boolean running = false;
    private String lastTopPackage;

    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            synchronized (lock) {
                if (!running) {
                    return;
                }
            }
            String top = TopActivityUtil.getTopActivity(AppContext.context);
            if (!TextUtils.isEmpty(top) && !top.equals(lastTopPackage)) {
                lastTopPackage = top;
                for (TopAppListener listener : listeners) {
                    listener.onTopPackageChanged(top);
                }
            }
            synchronized (lock) {
                if (running) {
                    handler.postDelayed(this, POLL_INTERVAL_MS);
                }
            }
        }
    };

    private TopAppMonitor() {
    }

    public static TopAppMonitor getInstance() {
        if (instance == null) {
            synchronized (TopAppMonitor.class) {
                if (instance == null) {
                    instance = new TopAppMonitor();
                }
            }
        }
        return instance;
    }

    public void addListener(TopAppListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Polling stops once the last listener is gone.
     */
    public void removeListener(TopAppListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            stop();
        }
    }

    /**
     * Starts polling when the screen is on; with the screen off the monitor waits for
     * setEnabled(true) or resume().
     */
    public void startIfScreenOn() {
        if (isScreenOn()) {
            start();
        } else {
            FileLog.logInfo(TAG, "screen off, not started");
        }
    }

    /**
     * Switches the monitor on or off (screen on / screen off).
     */
    public void setEnabled(boolean enabled) {
        synchronized (lock) {
            this.enabled = enabled;
        }
        if (enabled) {
            start();
        } else {
            stop();
        }
    }

    /**
     * Starts polling again after the user passed the keyguard. The last package is forgotten, so
     * the current top app is reported once more.
     */
    public void resume() {
        lastTopPackage = null;
        start();
    }

    private void start() {
        synchronized (lock) {
            if (!enabled || running || listeners.isEmpty()) {
                return;
            }
            if (handler == null) {
                HandlerThread thread = new HandlerThread(TAG);
                thread.start();
                handler = new Handler(thread.getLooper());
            }
            running = true;
            handler.post(pollTask);
        }
        FileLog.logInfo(TAG, "started");
    }

    private void stop() {
        synchronized (lock) {
            if (!running) {
                return;
            }
            running = false;
            handler.removeCallbacks(pollTask);
        }
        FileLog.logInfo(TAG, "stopped");
    }

    private static boolean isScreenOn() {
        PowerManager pm = (PowerManager) AppContext.context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isInteractive();
    }
}
