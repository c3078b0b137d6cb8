/*
 * Decides whether the health entry is shown, using a time window and a flag kept in shared
 * preferences. saveEntryInfo writes the three values. needShowEntry reads them back and uses the
 * stored flag only while the current time lies within the window. Outside the window it falls back
 * to a default taken from the device channel. Passing null to saveEntryInfo resets both times to
 * zero and the flag to that default.
 */
package com.tencent.belnonor.common.galrodor.business.health;

import app.device.DeviceInfoFacade;

import com.tencent.wscl.wslib.platform.FileLog;

import prefs.SharedPrefsSettings;

/**
 * 健康入口开关
 */
public class HealthEntrySwitch {

    /**
     * 渠道号为106699时返回true
     */
    private final boolean DEFAULT_SWITCH;

    public HealthEntrySwitch() {
        // The default is computed once per instance, when it is built. It is true only when the
        // channel equals this exact literal.
        DEFAULT_SWITCH = "106699".equals(DeviceInfoFacade.getChannel());
    }

    /**
     * 是否应该显示入口
     * 逻辑如下：
     * 1， 时间在开始与结束之间则采用保存的开关
     * 2， 不在开始与结束之间则采用默认开关
     * 
     * 若开始时间，结束时间均为0，则返回DEFAULT_SWITCH
     */
    public boolean needShowEntry() {
        FileLog.logInfo(this.toString(), "needShowEntry DEFAULT_SWITCH=" + DEFAULT_SWITCH);
        HealthEntryInfo healthInfo = loadEntryInfo();
        long now = System.currentTimeMillis();
        // Both bounds are inclusive. With start 1000, end 2000 and now 1500, the stored flag wins.
        // When nothing has been saved, both times are 0, so any current time fails the end check
        // and the default is returned.
        if (healthInfo.startTime <= now && healthInfo.endTime >= now) {
            return healthInfo.enabled;
        }
        return DEFAULT_SWITCH;
    }

    private HealthEntryInfo loadEntryInfo() {
        HealthEntryInfo healthInfo = new HealthEntryInfo();
        healthInfo.startTime = SharedPrefsSettings.getInstance().getLong("K_H_EN_P_S_TI", 0L);
        healthInfo.endTime = SharedPrefsSettings.getInstance().getLong("K_H_EN_P_EN_TI", 0L);
        // An unset flag also falls back to the channel default.
        healthInfo.enabled = SharedPrefsSettings.getInstance().getBoolean("K_H_EN_P_NE_SH", DEFAULT_SWITCH);
        FileLog.logInfo(this.toString(), healthInfo.toString());
        return healthInfo;
    }

    /**
     * Package-private. HealthEntryObsv calls it after a successful push, and each call overwrites
     * all three keys.
     */
    void saveEntryInfo(HealthEntryInfo info) {
        if (null == info) {
            SharedPrefsSettings.getInstance().putLong("K_H_EN_P_S_TI", 0L);
            SharedPrefsSettings.getInstance().putLong("K_H_EN_P_EN_TI", 0L);
            SharedPrefsSettings.getInstance().putBoolean("K_H_EN_P_NE_SH", DEFAULT_SWITCH);
        } else {
            SharedPrefsSettings.getInstance().putLong("K_H_EN_P_S_TI", info.startTime);
            SharedPrefsSettings.getInstance().putLong("K_H_EN_P_EN_TI", info.endTime);
            SharedPrefsSettings.getInstance().putBoolean("K_H_EN_P_NE_SH", info.enabled);
        }
    }

}
