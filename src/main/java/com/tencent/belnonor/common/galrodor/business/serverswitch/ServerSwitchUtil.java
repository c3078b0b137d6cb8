/*
 * Saves two flags in SharedPrefsSettings: saveSwitch writes both, and the getters read them back,
 * returning false until the first save. All methods lock the class, so a reader never sees a save
 * from another thread half done.
 */
package com.tencent.belnonor.common.galrodor.business.serverswitch;

import prefs.SharedPrefsSettings;

/**
 * 开关是否打开的工具类
*/
public class ServerSwitchUtil {

    public synchronized static void saveSwitch(boolean serverSwitchEnabled, boolean deviceSwitchEnabled) {
        SharedPrefsSettings.getInstance().putBoolean("SE_SW_E", serverSwitchEnabled);
        SharedPrefsSettings.getInstance().putBoolean("SE_DE_ON", deviceSwitchEnabled);
    }

    public synchronized static boolean isServerSwitchOn() {
        return SharedPrefsSettings.getInstance().getBoolean("SE_SW_E", false);
    }

    public synchronized static boolean isDeviceOn() {
        return SharedPrefsSettings.getInstance().getBoolean("SE_DE_ON", false);
    }

}
