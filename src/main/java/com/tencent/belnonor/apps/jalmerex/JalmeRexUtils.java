/*
 * Answers whether the stored IS_KING_CARD flag is set, gated by the static initialized field.
 * While initialized is false, isJalmeRex returns false without reporting or reading prefs.
 * Otherwise it reports 36363, then also 36364 when the flag is true.
 */
package com.tencent.belnonor.apps.jalmerex;

import android.util.Log;

import app.AppContext;
import prefs.SharedPrefsSettings;
import app.report2.SoftUseUploadController;

public class JalmeRexUtils {
    private static final String sdkDir = AppContext.context.getExternalFilesDir("") + "/belnonor/kcsdk";
    private static boolean initialized = false;


    public static boolean isJalmeRex() {
        if (!initialized) {
            return false;
        }
        SoftUseUploadController.reportCount(36363, false);
        final boolean bIsJalmeRex = SharedPrefsSettings.getInstance().getBoolean("IS_KING_CARD", false);
        if (bIsJalmeRex) {
            SoftUseUploadController.reportCount(36364, false);
        }
        Log.i("KingCradUtils", "isJalmeRex: " + bIsJalmeRex);
        return bIsJalmeRex;
    }

}
