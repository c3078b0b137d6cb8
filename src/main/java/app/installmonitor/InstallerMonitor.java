package app.installmonitor;

import android.os.Handler;
import android.os.Looper;

import com.tencent.belnonor.apps.accessibilityclick.logic.AutoInstallController;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.HashSet;
import java.util.List;

/**
 * Watches a queued auto-install: startListening arms a watchdog, and when no installer window
 * event stops it within WATCH_TIMEOUT_MS the listener hears onFinished (the installer never came
 * up, so the pending installs are given up). Also logs installer buttons the controller saw but
 * could not click.
 */
public class InstallerMonitor {

    private static final String TAG = "InstallerMonitor";
    private static final long WATCH_TIMEOUT_MS = 30 * 1000L;

    private static volatile InstallerMonitor instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ReportListener listener;
    private boolean listening;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            synchronized (InstallerMonitor.this) {
                listening = false;
            }
            notifyFinished();
        }
    };

    public interface ReportListener {
        void onFinished();
    }

    private InstallerMonitor() {
    }

    public static InstallerMonitor getInstance() {
        if (instance == null) {
            synchronized (InstallerMonitor.class) {
                if (instance == null) {
                    instance = new InstallerMonitor();
                }
            }
        }
        return instance;
    }

    public synchronized void setListener(ReportListener listener) {
        this.listener = listener;
    }

    /**
     * Arms (or re-arms) the watchdog.
     */
    public synchronized void startListening() {
        handler.removeCallbacks(timeoutTask);
        listening = true;
        handler.postDelayed(timeoutTask, WATCH_TIMEOUT_MS);
    }

    /**
     * Disarms the watchdog; unless silent, the listener hears onFinished at once.
     */
    public void stopListening(boolean silent) {
        boolean wasListening;
        synchronized (this) {
            wasListening = listening;
            listening = false;
            handler.removeCallbacks(timeoutTask);
        }
        if (wasListening && !silent) {
            notifyFinished();
        }
    }

    private void notifyFinished() {
        ReportListener l;
        synchronized (this) {
            l = listener;
        }
        if (l != null) {
            l.onFinished();
        }
    }

    /**
     * Logs the buttons of an installer window that matched the click lists but could not be
     * clicked, with the package lists they were checked against.
     */
    public void reportUnclicked(String packageName, List<AutoInstallController.ClickTarget> targets,
                                HashSet<String> allowedPackages, HashSet<String> installerPackages) {
        if (targets == null || targets.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("unclicked in ").append(packageName).append(':');
        for (AutoInstallController.ClickTarget target : targets) {
            sb.append(" [").append(target.text).append('|').append(target.viewId).append(']');
        }
        sb.append(" allowed=").append(allowedPackages).append(" installers=").append(installerPackages);
        FileLog.logInfo(TAG, sb.toString());
    }
}
