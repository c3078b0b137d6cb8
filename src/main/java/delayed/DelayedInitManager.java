package delayed;

import com.tencent.qapmsdk.athena.BreadCrumb;
import com.tencent.wscl.wslib.platform.FileLog;

import prefs.SharedPrefsSettings;

/**
 * Start-up work that is left until after the first screens are up (AppInitializer posts start()
 * 2000 ms after start-up): the performance monitor (QAPM breadcrumbs), which the cloud command
 * 6397 switches on with "QAPM_SWITCH" and samples with "QAPM_SAMPLING_RATE" (a fraction 0..1).
 */
public final class DelayedInitManager {

    private static final String TAG = "DelayedInitManager";

    private static volatile DelayedInitManager instance;

    /**
     * Set by the first start(); later calls do nothing.
     */
    private boolean started;

    private DelayedInitManager() {
    }

    public static DelayedInitManager getInstance() {
        if (instance == null) {
            synchronized (DelayedInitManager.class) {
                if (instance == null) {
                    instance = new DelayedInitManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs the delayed start-up work once per process. The monitor starts only while the cloud
     * switch is on and this process falls inside the sampling rate (e.g. 0.25 starts it in about
     * a quarter of the processes); without a stored rate it does not start.
     */
    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        boolean qapmOn = SharedPrefsSettings.getInstance().getBoolean("QAPM_SWITCH", false);
        float samplingRate = SharedPrefsSettings.getInstance().getFloat("QAPM_SAMPLING_RATE", 0f);
        FileLog.logInfo(TAG, "start qapmOn=" + qapmOn + " samplingRate=" + samplingRate);
        if (qapmOn && Math.random() < samplingRate) {
            BreadCrumb.getInstance().start();
        }
    }
}
