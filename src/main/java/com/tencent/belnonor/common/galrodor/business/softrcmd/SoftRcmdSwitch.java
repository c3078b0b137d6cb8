/*
 * Keeps the cloud software-recommendation switch. setSoftRcmdSwitch saves the window and flag to
 * preferences and caches the window in static fields. getSoftRcmdSwitch2 returns the saved flag
 * only while the current time in seconds lies within that window, and switchDefault otherwise.
 * switchDefault is fixed once at class load from the install time, the constant logged as
 * buildTime, and the channel. The value -1 marks a cache not yet loaded, which the first read
 * fills from preferences.
 */
package com.tencent.belnonor.common.galrodor.business.softrcmd;

import com.tencent.wscl.wslib.platform.FileLog;

import prefs.SharedPrefsSettings;

import app.device.DeviceInfoFacade;

/**
 * 软件推荐开关
 *
 */
public class SoftRcmdSwitch {
    public final static String TAG = "a";
    /**
     * 开始时间，与当前时间均为秒数
     */
    public static long startTime = -1;
    /**
     * 结束时间，与当前时间均为秒数
     */
    public static long endTime = -1;

    /**
     * 86,400,000 milliseconds.
     */
    private static long oneDayMillis = 24 * 60 * 60 * 1000;

    /**
     * 开关默认值
     */
    public static boolean switchDefault;

    static {
        // A missing install time reads as 0, so more than a day has passed and switchDefault
        // becomes true on either branch.
        long installTime = SharedPrefsSettings.getInstance().getLong("THIS_VERSION_INSTALL_TIME", 0);
        FileLog.logInfo(TAG, "isntallTime=" + installTime + " buildTime=" + 1632711020965L);
        final long currentTimeMillis = System.currentTimeMillis();
        if (Long.valueOf(DeviceInfoFacade.getChannel()) == 660009) {
            // 安装未超过一天，且构建未超过两天时，默认关闭
            if (currentTimeMillis - installTime <= oneDayMillis && (currentTimeMillis - 1632711020965L <= 2 * oneDayMillis)) {
                switchDefault = false;
            } else {
                switchDefault = true;
            }
        } else {// 其他渠道：构建超过两天或安装超过一天时，默认打开
            // False only when the install is within a day and the build within two days; otherwise
            // true.
            if ((currentTimeMillis - 1632711020965L > 2 * oneDayMillis) || (currentTimeMillis - installTime > oneDayMillis)) {
                switchDefault = true;
            } else {
                switchDefault = false;
            }
        }
        FileLog.logInfo(TAG, "SWITCH_DEFAULT=" + switchDefault);
    }

    /**
     * 设置云控软件推荐开关状态
     *
     * @param enabled
     */
    static synchronized void setSoftRcmdSwitch(long start, long end, boolean enabled) {
        FileLog.logInfo(TAG, "test_softrcmd setSoftRcmdSwitch enabled=" + enabled);
        try {
            SharedPrefsSettings.getInstance().putLong("C_C_S_R_S_S_T", start);
            SharedPrefsSettings.getInstance().putLong("C_C_S_R_S_E_T", end);
            SharedPrefsSettings.getInstance().putBoolean("C_C_S_R_S_E", enabled);
            // The cache changes only after all three puts succeed; if a put throws, the static
            // fields keep their old values.
            startTime = start;
            endTime = end;
        } catch (Exception e) {
            FileLog.logError(TAG, e.getMessage());
        }
    }

    public static synchronized boolean getSoftRcmdSwitch2() {
        FileLog.logInfo(TAG, "test_softrcmd getSoftRcmdSwitch()");
        // After one load, an unset window reads as 0 rather than -1, so preferences are not read
        // again.
        if (startTime == -1 || endTime == -1) {
            startTime = SharedPrefsSettings.getInstance().getLong("C_C_S_R_S_S_T", 0);
            endTime = SharedPrefsSettings.getInstance().getLong("C_C_S_R_S_E_T", 0);
            FileLog.logInfo(TAG, "softrcmd,startTime=" + startTime);
            FileLog.logInfo(TAG, "softrcmd,endTime=" + endTime);
        }
        boolean result = switchDefault;
        try {
            // Bounds of 0 fail the range check, leaving switchDefault.
            boolean inTimeRange = isInTimeRange(startTime, endTime);
            if (inTimeRange) {// 在时间段内，取开关值
                // A window saved without a flag falls back to switchDefault.
                result = SharedPrefsSettings.getInstance().getBoolean("C_C_S_R_S_E", switchDefault);
                FileLog.logInfo(TAG, "softrcmd,在时间段内，result=" + result);
            } else {// 不在时间段内，不获取开关值
                FileLog.logInfo(TAG, "softrcmd,不在时间段内,result=false");
            }
        } catch (Exception e) {
            FileLog.logError(TAG, e.getMessage());
        }
        FileLog.logInfo(TAG, "test_softrcmd result=" + result);
        return result;
    }

    public static boolean isInTimeRange(long startTime, long endTime) {
        FileLog.logInfo(TAG, "test_softrcmd startTime|endTime=" + startTime + "|" + endTime);
        // Both bounds must be positive with end not before start, and both ends count: with start
        // 100 and end 200, now 200 is still in range.
        if (startTime > 0 && endTime > 0 && endTime >= startTime) {
            long now = System.currentTimeMillis() / 1000;
            FileLog.logInfo(TAG, "test_softrcmd now=" + now);
            return startTime <= now && endTime >= now;
        }
        return false;
    }
}
