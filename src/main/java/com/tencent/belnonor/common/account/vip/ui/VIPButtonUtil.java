/*
 * Returns the badge image URL from shared preferences, but only when the current time in seconds
 * lies within the stored start/end window and the show flag is true. Otherwise it returns null.
 */
package com.tencent.belnonor.common.account.vip.ui;

import com.tencent.wscl.wslib.platform.FileLog;

import prefs.SharedPrefsSettings;

public class VIPButtonUtil {
    public static String getLabel() {
        long startTime = SharedPrefsSettings.getInstance().getLong("V_D_G_B_L_C_C_S_T", -1L);
        long endTime = SharedPrefsSettings.getInstance().getLong("V_D_G_B_L_C_C_E_T", -1L);
        long currentTime = System.currentTimeMillis() / 1000L;
        // With the -1 defaults, a missing start always passes the check, and a missing end means
        // the window has no upper bound.
        if (currentTime < startTime || (endTime != -1L && currentTime > endTime)) {
            return null;
        }
        if (!SharedPrefsSettings.getInstance().getBoolean("V_D_G_B_L_C_C_S", false)) {
            return null;
        }
        String url = SharedPrefsSettings.getInstance().getString("V_D_G_B_L_C_L_U", "");
        FileLog.logInfo("VIPButtonUtil", " get label : " + url);
        return url;
    }
}
