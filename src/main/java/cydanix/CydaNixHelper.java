/*
 * Decides whether a scene's coupon may be shown and keeps per-scene show counts and last-show
 * times in SharedPrefsSettings. shouldShowCoupon reads the scene from
 * ConfigParserManager.getWifiConfig and checks login, the date window, the switch, the stored
 * count and the time since the stored last showing. The count and gap checks change only when
 * callers call recordShow and recordShowTimestamp after a showing; neither is called from within
 * this class.
 */
package cydanix;

import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import account.AccountApiProvider;
import app.configfile.parse.ConfigParserManager;
import prefs.SharedPrefsSettings;

public class CydaNixHelper {
    private static final String TAG = "c";

    /**
     * Returns null for a blank id, a missing config or an unknown scene.
     */
    private static CydaNix getScene(String sceneId) {
        if (StringUtil.isBlank(sceneId)) {
            return null;
        }

        CydaNixConfig config = ConfigParserManager.getWifiConfig();
        CydaNix result = null;
        if (config != null && config.scenes != null) {
            result = config.scenes.get(sceneId);
        }
        return result;
    }

    public static boolean shouldShowCoupon(String sceneId) {
        CydaNix scene = getScene(sceneId);
        // Login is checked before the scene lookup result, so a logged-out user gets false even
        // for unknown scenes.
        if (!AccountApiProvider.getAccount().isLogined()) {
            FileLog.logInfo(TAG, "shouldShowCydaNix " + sceneId + "   return false : unlogin");
            return false;
        }

        if (scene == null) {
            FileLog.logInfo(TAG, "shouldShowCydaNix " + sceneId + "   return false : param null");
            return false;
        }
        long currentTime = System.currentTimeMillis();

        // Both ends are inclusive: a time equal to startTime or endTime passes.
        if (currentTime < scene.startTime || currentTime > scene.endTime) {

            FileLog.logInfo(TAG, "shouldShowCydaNix " + sceneId + "   return false : out of date");
            return false;
        }

        if (!scene.enabled) {
            FileLog.logInfo(TAG, "shouldShowCydaNix " + sceneId + "   return false : config switch off");
            return false;
        }

        int timeLimits = scene.showTimes;

        FileLog.logInfo(TAG, "timeLimits : " + scene.showTimes);

        // With the default showTimes of 1, one recorded showing blocks every later one; showTimes
        // of 0 or less blocks all showings.
        if (getShowTimes(sceneId) >= timeLimits) {
            FileLog.logInfo(TAG, "shouldShowCydaNix " + sceneId + "   return false : getSceneShowTimes >= timeLimits");
            return false;
        }

        int frequency = scene.showFrequency;
        FileLog.logInfo(TAG, "frequency : " + frequency);
        // 两次展示间隔至少 frequency 天
        if (System.currentTimeMillis() - getLastShowTimestamp(sceneId) < frequency * 86400000L) {
            FileLog.logInfo(TAG,
                    "shouldShowCydaNix " + sceneId + "   System.currentTimeMillis() - getLastTimeShowCouponTimestamp(sceneId) < timeLimits * DAY_PERIOD");
            return false;
        }

        return true;
    }

    public static void recordShow(String sceneId) {
        if (StringUtil.isBlank(sceneId)) {
            return;
        }
        // Counts persist per scene under a key built from the id and are never reset by this
        // class.
        int times = SharedPrefsSettings.getInstance().getInt("SHOW_TIMES_TAG_" + sceneId, 0);
        SharedPrefsSettings.getInstance().putInt("SHOW_TIMES_TAG_" + sceneId, ++times);
    }

    private static int getShowTimes(String sceneId) {
        if (StringUtil.isBlank(sceneId)) {
            FileLog.logInfo(TAG, "getScene " + sceneId + "  ShowTimes  : init 0 ");
            return 0;
        }
        int times = SharedPrefsSettings.getInstance().getInt("SHOW_TIMES_TAG_" + sceneId, 0);
        FileLog.logInfo(TAG, "getScene " + sceneId + "  ShowTimes  : " + times);
        return times;
    }

    public static void recordShowTimestamp(String sceneId) {
        if (StringUtil.isBlank(sceneId)) {
            return;
        }
        // Stores the wall-clock time of the showing under the same key getLastShowTimestamp reads.
        SharedPrefsSettings.getInstance().putLong("SHOW_TIMESTAMP_TAG" + sceneId, System.currentTimeMillis());
    }

    public static long getLastShowTimestamp(String sceneId) {
        if (StringUtil.isBlank(sceneId)) {
            // -1 stands for no showing, both for a blank id and for an absent entry.
            return -1L;
        }
        return SharedPrefsSettings.getInstance().getLong("SHOW_TIMESTAMP_TAG" + sceneId, -1L);
    }
}
