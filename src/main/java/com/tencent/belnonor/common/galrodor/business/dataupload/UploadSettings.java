/*
 * Reads and writes the upload switch and interval in shared preferences under two fixed keys.
 */
package com.tencent.belnonor.common.galrodor.business.dataupload;

import prefs.SharedPrefsSettings;

public class UploadSettings {

    public static void setUploadSwitch(boolean value) {
        SharedPrefsSettings.getInstance().putBoolean("D_U_S", value);
    }

    public static void setUploadInterval(int value) {
        SharedPrefsSettings.getInstance().putInt("D_U_I", value);
    }

    public static boolean isUploadSwitch() {
        // Before any command has saved a value, upload counts as switched on.
        return SharedPrefsSettings.getInstance().getBoolean("D_U_S", true);
    }

    public static int getUploadInterval() {
        // 默认值为3
        return SharedPrefsSettings.getInstance().getInt("D_U_I", 3);
    }

}
