/*
 * Writes the enabled flag and the start and end times of an InstallSysNotifyConfig to shared
 * preferences under three fixed keys; a null config writes nothing.
 */
package com.tencent.belnonor.common.galrodor.business.installsysnotification;

import prefs.SharedPrefsSettings;

/**
 * 安装系统通知配置信息存储类
 */
public class InstallSysNotifyConfigStore {
    public static void saveConfig(InstallSysNotifyConfig config) {
        if (config == null) {
            return;
        }

        SharedPrefsSettings.getInstance().putBoolean("C_I_SY_NO_SW", config.enabled);
        SharedPrefsSettings.getInstance().putLong("C_I_SY_NO_ST", config.startTime);
        SharedPrefsSettings.getInstance().putLong("C_I_SY_NO_ET", config.endTime);
    }
}
