/*
 * Logs and runs AutoReadProfileTask, then reports a null result marked unsuccessful through
 * saveResult once execute() returns, whatever its outcome. It answers false to
 * canDiscardIfHaveTaskWaitingForRun.
 */
package com.tencent.belnonor.apps.startreceiver.tasks.logintasks;

import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;
import com.tencent.wscl.wslib.platform.FileLog;

import app.startup2.AutoReadProfileTask;

public class BgPhoneProfileTask extends BgTaskBase {
    public static final String TAG = "BgPhoneProfileTask";

    public BgPhoneProfileTask(int taskId, Object param) {
        super(taskId, param);
    }

    @Override
    public void run() {
        FileLog.logInfo(TAG, "run");
        new AutoReadProfileTask().execute();
        saveResult(null, false);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return false;
    }
}
