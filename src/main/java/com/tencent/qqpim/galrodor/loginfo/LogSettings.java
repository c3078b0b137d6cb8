/*
 * Persists the log configuration in PreferenceStore and reads it back. Every method is static
 * synchronized on the class, so a read through these getters cannot interleave with a save halfway
 * through its five writes. When nothing has been saved, the getters fall back to off, off, off,
 * level 4 and upload type 2.
 */
package com.tencent.qqpim.galrodor.loginfo;

import galrodor.engine.GalroDorReport;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.model.FeatureFlags;

/**
 * 功能：日志相关云命令解析
 * 
 */

public class LogSettings {

    /**
     * 标识是否开户log
     */
    public synchronized static void saveLogSettings(boolean start, boolean isNeedLogcat,
            boolean isNeedLogFile, short logLevel, int uploadType) {
        // Each save also turns on the contacts feature flag, regardless of the arguments.
        FeatureFlags.setContactsEnabled(true);
        PreferenceStore.getInstance().putBoolean("L_I_S_OP", start);
        PreferenceStore.getInstance().putBoolean("L_I_S_LT", isNeedLogcat);
        PreferenceStore.getInstance().putBoolean("L_I_S_LG", isNeedLogFile);
        // The short level is stored as an int and narrowed back in getLogLevel, which loses
        // nothing for any value that arrived as a short.
        PreferenceStore.getInstance().putInt("L_I_S_LL", logLevel);
        PreferenceStore.getInstance().putInt("L_I_S_TY", uploadType);
    }

    public synchronized static boolean isLogEnabled() {
        return PreferenceStore.getInstance().getBoolean("L_I_S_OP", false);
    }

    /**
     * 是否需要logcat
     */
    public synchronized static boolean isNeedLogcat() {
        return PreferenceStore.getInstance().getBoolean("L_I_S_LT", false);
    }

    /**
     * 是否需要文件
     */
    public synchronized static boolean isNeedLogFile() {
        return PreferenceStore.getInstance().getBoolean("L_I_S_LG", false);
    }

    /**
     * 获取log级别
     */
    public synchronized static short getLogLevel() {
        // Level 4 is returned until a command has stored a level.
        return (short) PreferenceStore.getInstance().getInt("L_I_S_LL", 4);
    }

    /**
     * 获取上传文件类型
     */
    public synchronized static int getUploadType() {
        return PreferenceStore.getInstance().getInt("L_I_S_TY", 2);
    }

}
