/*
 * Picks how long to wait before the next feature report, based on how long ago the device version
 * changed, and broadcasts feature ids inside the app. computeDelay reads the saved interval
 * config, chooses a threshold depending on isReportEnabled, sends two feature ids for the chosen
 * case and returns the matching interval. getDelay never returns less than the caller's default.
 */
package feature.report;

import android.content.Intent;

import app.AppContext;
import app.device.DeviceInfoFacade;
import com.tencent.wscl.wslib.platform.FileLog;

public class FeatureReporter {

    private static final String tag = "a";

    public static long getDelay(long defaultDelay) {
        long result = computeDelay();
        FileLog.logInfo(FeatureReporter.class.getSimpleName(), "defaultDelay=" + result);
        // Example: a default of 3,600,000 ms against a computed 86,400,000 ms returns 86,400,000.
        return Math.max(defaultDelay, result);
    }

    public static long computeDelay() {
        long doctorCreationTime = DeviceInfoFacade.getVersionChangeTime();

        // Defaults: both intervals are 24 hours and both thresholds are 7 days; a saved config
        // replaces all four together.
        long longDutation = 24 * 60 * 60 * 1000L;
        long shortDuration = 24 * 60 * 60 * 1000L;
        long shortDurationDay = 7 * 24 * 60 * 60 * 1000L;
        long longDurationDayRoot = 7 * 24 * 60 * 60 * 1000L;

        ReportIntervalConfig config = ReportIntervalConfig.load();
        if (config != null) {
            // Example: a saved "10,3,48,12" gives a 10-day threshold when reporting is disabled, a
            // 3-day threshold when it is enabled, and intervals of 48 and 12 hours.
            longDurationDayRoot = config.longDays * (long) 24 * 60 * 60 * 1000;
            shortDurationDay = config.shortDays * (long) 24 * 60 * 60 * 1000;
            longDutation = config.longHours * 60 * 60 * 1000L;
            shortDuration = config.shortHours * 60 * 60 * 1000L;
        }
        if (isReportEnabled()) {
            // Older than the threshold returns the short interval, otherwise the long one; every
            // call also sends two broadcasts, so computing the delay has side effects.
            if (System.currentTimeMillis() - doctorCreationTime > shortDurationDay) {
                sendFeature(37417, false,null);
                sendFeature(37419, false,null);
                return shortDuration;
            } else {
                sendFeature(37416, false,null);
                sendFeature(37418, false,null);
                return longDutation;
            }
        } else {
            if (System.currentTimeMillis() - doctorCreationTime > longDurationDayRoot) {
                sendFeature(37415, false,null);
                sendFeature(37419, false,null);
                return shortDuration;
            } else {
                sendFeature(37414, false,null);
                sendFeature(37418, false,null);
                return longDutation;
            }
        }
    }


    public static boolean isReportEnabled() {
        return DeviceInfoFacade.isVersionChanged();
    }

    public static String stringParamsExtra = "stringParams";
    public static String featureIdExtra = "featrueId";
    public static String onceADayExtra = "onceADay";

    /**
     * 发送功能上报广播
     */
    public static void sendFeature(int featrueId, boolean onceADay, String[] stringParams) {
        FileLog.logInfo(tag, "addFeature " + featrueId + " " + onceADay + " " + stringParams);
        Intent intent = new Intent();
        intent.setAction("com.tencent.qqpim.action.ReportFeature");
        intent.putExtra(featureIdExtra, featrueId);
        intent.putExtra(onceADayExtra, onceADay);
        intent.putExtra(stringParamsExtra, stringParams);
        // Restricting the intent to this app's package keeps the broadcast from reaching receivers
        // in other apps.
        intent.setPackage(AppContext.context.getPackageName());
        AppContext.context.sendBroadcast(intent);
    }
}
