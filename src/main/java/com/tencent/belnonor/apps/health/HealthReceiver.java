/*
 * Handles a broadcast and, when its integer extra "type" is 1, calls
 * SoftUseUploadController.reportCount with 35558 and false.
 */
package com.tencent.belnonor.apps.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.wscl.wslib.platform.FileLog;

import app.report2.SoftUseUploadController;

public class HealthReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        FileLog.logInfo(toString(), "onReceive");
        // A missing extra reads as 0, so only an explicit 1 triggers the report.
        int type = intent.getIntExtra("type", 0);
        if (type == 1) {
            SoftUseUploadController.reportCount(35558, false);
        }
    }
}
