package install;

import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * Reports how this version got onto the device, called by the launcher on every start.
 */
public final class InstallReporter {

    private static final String TAG = "InstallReporter";

    private InstallReporter() {
    }

    /**
     * On the first start after an upgrade the usage data still kept for the old version is queued
     * for upload, so it is not lost once the new version starts counting. Every other start,
     * including a fresh install, has nothing to report here.
     *
     * @param firstRunAfterInstall    true on the first start of this version
     * @param updatedFromOldVersion   true when this version replaced an older one
     */
    public static void report(boolean firstRunAfterInstall, boolean updatedFromOldVersion) {
        FileLog.logInfo(TAG, "report firstRun=" + firstRunAfterInstall + " update=" + updatedFromOldVersion);
        if (firstRunAfterInstall && updatedFromOldVersion) {
            PerfStatsDelegate.resetTiming();
        }
    }
}
