/*
 * Waits on the default EventBus for a PatchStatus, then restarts a stored patch download once.
 * PatchDownloader calls register with its network type; onEvent, on the main thread, calls
 * retryPendingDownload, which reloads the saved PatchConfig and calls
 * PatchDownloader.startDownload only while TINKER_NEED_RETRY is set, then unregisters and drops
 * the singleton.
 */
package app.patch;

import com.tencent.belnonor.apps.tinker.callback.PatchFlags;
import com.tencent.belnonor.apps.tinker.callback.PatchStatus;
import com.tencent.belnonor.apps.tinker.galrodor.GalroDorTinkerEnableObsv;
import com.tencent.wscl.wslib.platform.FileLog;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import prefs.SharedPrefsSettings;

public class PatchReloader {
    private static final String TAG = "d";
    private int mode;
    private static volatile PatchReloader instance = null;

    private PatchReloader() {
    }

    public static void retryPendingDownload() {
        // If the config was cleared, the loaded fields are empty, and startDownload stops when it
        // cannot parse the empty version.
        boolean needRetry = SharedPrefsSettings.getInstance().getBoolean("TINKER_NEED_RETRY", false);
        if (!needRetry) {
            return;
        }

        GalroDorTinkerEnableObsv.EnableInfo enableInfo = new PatchConfig().loadConfig();
        if (enableInfo == null) {
            return;
        }

        FileLog.logInfo(TAG, "alex:tinker:key:ReDownload Begin");
        PatchDownloader.startDownload(enableInfo);
    }

    public static PatchReloader getInstance() {
        if (instance == null) {
            synchronized (PatchReloader.class) {
                if (instance == null) {
                    instance = new PatchReloader();
                }
            }
        }
        return instance;
    }

    public void register(int net) {
        FileLog.logInfo(TAG, "alex:create:");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // mode is updated on every call, even when the object is already registered.
        mode = net;
    }

    public void unregister() {
        FileLog.logInfo(TAG, "alex:destroy:");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Clearing instance makes the next getInstance build a fresh object whose mode starts at
        // 0.
        instance = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PatchStatus status) {
        FileLog.logInfo(TAG, "alex:onEvent:");
        // counter states are ignored; with mode 2 only enabledFlag goes on, while any other mode
        // goes on for every non-counter state.
        if (status.state == PatchFlags.FlagValues.counter) {
            return;
        }
        if (mode == 2 && status.state != PatchFlags.FlagValues.enabledFlag) {
            return;
        }
        retryPendingDownload();
        unregister();
    }
}
