/*
 * Logs the run and then asks the shared AlarmController to reset its alarms; the task answers true
 * to the discard query.
 */
package com.tencent.qqpim.apps.startreceiver.tasks;

import com.tencent.wscl.wslib.platform.FileLog;

import app.alarm2.AlarmController;
import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;

public class ResetAlarmTask extends BgTaskBase {
    private static final String TAG = "ResetAlarmTask";

    public ResetAlarmTask(int taskId, Object param) {
        super(taskId, param);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }

    @Override
    public void run() {
        FileLog.logInfo(TAG,"ResetAlarmTask run");
        AlarmController.getInstance().resetAlarms();
    }
}
