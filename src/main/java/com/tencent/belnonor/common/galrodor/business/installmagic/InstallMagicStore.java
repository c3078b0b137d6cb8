/*
 * Persists the install-magic flag and its validity window in shared preferences and reads them
 * back. The flag counts only while the current time lies within the window. Outside it, or when
 * nothing was saved, the switch reads as off.
 */
package com.tencent.belnonor.common.galrodor.business.installmagic;

import prefs.SharedPrefsSettings;

/**
 * 保存及读取InstallMagic功能开关
 *
 */
public class InstallMagicStore {
    /*
     * 保存功能开关及开关的有效时间
     */
    public static void saveInstallMagicInfo(InstallMagicInfo info) {
        // A null info is ignored, so the previously saved values stay.
        if (info == null) {
            return;
        }
        SharedPrefsSettings.getInstance().putBoolean("C_I_N_OP_I_M", info.enabled);
        SharedPrefsSettings.getInstance().putLong("C_I_N_OP_I_M_ST", info.startTime);
        SharedPrefsSettings.getInstance().putLong("C_I_N_OP_I_M_ET", info.endTime);
    }

    /*
     * 在有效时间内返回保存的开关，否则返回false
     */
    public static boolean isInstallMagicEnabled() {
        InstallMagicInfo mInfo = new InstallMagicInfo();
        mInfo.enabled = SharedPrefsSettings.getInstance().getBoolean("C_I_N_OP_I_M", false);
        mInfo.startTime = SharedPrefsSettings.getInstance().getLong("C_I_N_OP_I_M_ST", 0L);
        mInfo.endTime = SharedPrefsSettings.getInstance().getLong("C_I_N_OP_I_M_ET", 0L);
        long currentTime = System.currentTimeMillis();
        // Both bounds are inclusive. With start 1000, end 2000 and now 2000, the stored flag
        // applies. With nothing saved, both times are 0, so any current time fails and the result
        // is false.
        if (mInfo.startTime <= currentTime && currentTime <= mInfo.endTime) {
            return mInfo.enabled;
        }
        return false;
    }
}
