/*
 * Rate-limits a splash ad with two values kept in SharedPrefsSettings: the time of the last
 * exposure and an exposure count for each date. canShowSplash allows a showing only when more than
 * 20 minutes have passed since the last exposure and fewer than 4 exposures are recorded for
 * today. recordExposure updates both values, so it has to run each time the splash is actually
 * shown, or the limits never advance.
 */
package com.tencent.belnonor.common.configfile.parse.splash;

import com.tencent.wscl.wslib.platform.FileLog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 控制启动广告曝光频率
 */
public class SplashExposureLimiter {
    private static final String logTag = "h";
    private static long       frequencyIntervalMs = 20 * 60 * 1000; //20min
    private static int        maxDailyTimes = 4;
    
    /**
     * && short-circuits, so the daily count is read only when the interval check passes.
     */
    public static boolean canShowSplash() {
        return isFrequencyAllowed() && isDailyTimesAllowed();
    }

    public static boolean isFrequencyAllowed() {
        long lastTime = prefs.SharedPrefsSettings.getInstance().getLong("L_T_S_S", -1L);

        long currentTime = System.currentTimeMillis();

        // A stored time in the future, such as after the clock was moved back, is reset to 0 and
        // counts as allowed.
        if (lastTime > currentTime) { // 时间设置错误
            prefs.SharedPrefsSettings.getInstance().putLong("L_T_S_S", 0L);
            FileLog.logInfo(logTag, "isFrequencyAllowed wrong last time : reset");
            return true;
        }

        // The comparison is strict: with nothing stored, the default -1 passes; a last exposure 20
        // minutes ago fails, and one 21 minutes ago passes.
        boolean allowed = System.currentTimeMillis() - lastTime > frequencyIntervalMs;
        FileLog.logInfo(logTag, "isFrequencyAllowed : " + allowed);
        return allowed;
    }

    public static boolean isDailyTimesAllowed() {
        Date date = new Date();
        System.out.println(date);
        String dateText = new SimpleDateFormat("yyyy-MM-dd").format(date);

        // The key ends with the local date, so each day starts again from 0; with 4 exposures
        // recorded today, 4 < 4 is false.
        int times = prefs.SharedPrefsSettings.getInstance().getInt("S_S_T_C_D" + dateText, 0);
        FileLog.logInfo(logTag, " isTimesAllowed : " + dateText + "  : " + times);
        return  times < maxDailyTimes;
    }

    /**
     * 记录本次广告曝光时间
     */
    public static void recordExposure() {
        FileLog.logInfo(logTag, "set splashExposed");
        prefs.SharedPrefsSettings.getInstance().putLong("L_T_S_S", System.currentTimeMillis());

        Date date = new Date();
        System.out.println(date);
        String dateText = new SimpleDateFormat("yyyy-MM-dd").format(date);
        int times = prefs.SharedPrefsSettings.getInstance().getInt("S_S_T_C_D" + dateText, 0);
        prefs.SharedPrefsSettings.getInstance().putInt("S_S_T_C_D" + dateText, times + 1);
    }
}
