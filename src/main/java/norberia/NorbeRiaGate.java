/*
 * Says whether more than a day has passed since the last stored click time.
 */
package norberia;

import prefs.SharedPrefsSettings;

public class NorbeRiaGate {
    public static boolean isNorbeRiaClickExpired(){
        long lastClickTime = SharedPrefsSettings.getInstance().getLong("HAD_CLICK_GIFT_CENTER_ACTIVITY", 0L);
        // The window is 86,400,000 ms; with no stored time, the default 0 makes this true.
        return (System.currentTimeMillis() - lastClickTime) > (24 * 60 * 60 * 1000);
    }
}
