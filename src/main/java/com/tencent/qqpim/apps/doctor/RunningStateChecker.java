/*
 * Keeps a running flag together with the time it was last set. Every set and every query holds the
 * class lock, so the flag and the timestamp are read as a pair.
 */
package com.tencent.qqpim.apps.doctor;

import com.tencent.wscl.wslib.platform.Logger;

/**
 * Doctor运行状态检查器
 * 状态值为true但距上次设置已超过5分钟时，视为未在运行
 *
 */
public class RunningStateChecker {

    private static String TAG = "CheckDoctorRunningStateTask";

    // 运行状态的有效时长：5分钟(ms)
    private static final long ADVISE_VALUE = 5 * 60 * 1000;

    private static boolean running = false;

    private static long startTime = 0;

    public static synchronized void setRunning(boolean is) {
        running = is;

        // 储存 当前时间戳
        startTime = System.currentTimeMillis();
    }

    public static synchronized boolean isRunning() {

        // 计算距上次设置状态的时间差
        long timeInterval = System.currentTimeMillis() - startTime;

        // running = true 且 timeInterval <= 5分钟
        if (running && (timeInterval <= ADVISE_VALUE)) {
            Logger.d(TAG, "isRunning = " + running);
            // Integer division logs only whole minutes.
            Logger.d(TAG, "timeInterval = " + timeInterval / 1000 / 60);
            return true;
        } else {
            return false;
        }
    }

}
