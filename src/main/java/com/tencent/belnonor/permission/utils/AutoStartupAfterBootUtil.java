/*
 * Tells whether the current process began within two minutes of device boot. Boot time is
 * estimated as wall-clock time minus elapsedRealtime. The gap to TimestampHolder.timestamp is
 * logged in minutes and seconds and then compared against TIME_LIMIT.
 */
package com.tencent.belnonor.permission.utils;

import android.os.SystemClock;

import com.tencent.wscl.wslib.platform.FileLog;

import miui.TimestampHolder;

/**
 * 自启动能力判断
 */
public class AutoStartupAfterBootUtil {

    private static final String TAG = "AutoStartupAfterBootUtil";
    private static final long TIME_LIMIT = 2 * 60 * 1000;

    /**
     * 是否在设备启动后一定时间内启动
     */
    public static boolean startUpAfterBootWithinLimit() {
        long time = getSystemTime();
        FileLog.logInfo(TAG, "bootTime : " + time);

        // Example: timestamp 1,000,090,000 with a boot estimate of 1,000,000,000 gives 90000 ms,
        // logged as 1 min and 90 s, which is below 120000, so the result is true.
        long startTime = TimestampHolder.timestamp - time;
        long startTimeForSeconds = startTime / 1000;
        long startTimeForMinus = startTimeForSeconds / 60;

        FileLog.logInfo(TAG, "START - BOOT  : " + startTimeForMinus + "min");
        FileLog.logInfo(TAG, "START - BOOT  : " + startTimeForSeconds + "s");

        if (startTime < TIME_LIMIT) {
            return true;
        } else {
            return false;
        }
    }

    public static long getSystemTime() {
        return getBootTimeBySystem();
    }

    private static long getBootTimeBySystem() {
        // Stays 0 if the subtraction throws, so the caller then compares the raw timestamp against
        // the limit.
        long time = 0;
        try {
            time = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        } catch (Exception e) {
            FileLog.logInfo(TAG, e.toString());
        }
        return time;
    }
}
