/*
 * Measures the whole seconds between the first startRecord call and the next reportTime call, and
 * uploads that value once. Then it clears the shared static start time.
 */
package com.tencent.belnonor.apps.newsv2.ui;

import android.util.Log;

import app.report2.SoftUseUploadController;

/**
 * 时间统计
 */
public class IxreRixTimer {

    private static long startTime = 0l;

    public static void startRecord() {
        // Later calls before a report are ignored, so the earliest start time is kept.
        if (startTime == 0){

            startTime = System.currentTimeMillis();
            Log.i("IxreRixUtils", "startRecord: ");
        }
    }

    public static void reportTime() {
        if (startTime == 0){
            return;
        }

        // Integer division truncates, e.g. 2500 ms becomes 2 seconds.
        long diff  = (System.currentTimeMillis() - startTime)/1000;
        SoftUseUploadController.reportStringParams(37209, false,
                new String[] {
                        String.valueOf(diff)
                });
        startTime = 0;
        Log.i("IxreRixUtils", "reportTime: " + diff);
    }
}
