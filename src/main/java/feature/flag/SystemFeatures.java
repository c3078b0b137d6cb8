/*
 * Small static checks on install recency and platform level, plus an add-on feature query that
 * delegates to FeatureFlags.
 */
package feature.flag;

import android.os.Build;

import prefs.SharedPrefsSettings;

public class SystemFeatures {

    public static boolean isRecentFirstTime() {
        long time = SharedPrefsSettings.getInstance().getLong("F_IS_T_T", 0);
        // True while less than 31 days have passed since the stored F_IS_T_T time; with nothing
        // stored, the default 0 makes it false.
        long flag = System.currentTimeMillis() - time - 31L * 24 * 3600 * 1000;
        return flag < 0;
    }

    public static boolean isAndroidLollipopOrLater() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public static boolean hasFeature(int feature) {
        return FeatureFlags.hasAddFeature(feature);
    }

    public static boolean isUnsupported() {
        return false;
    }

    public static boolean isSupported() {
        return true;
    }

}
