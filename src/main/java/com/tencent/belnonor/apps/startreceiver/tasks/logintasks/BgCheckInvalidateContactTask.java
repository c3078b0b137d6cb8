/*
 * Runs CheckInvalidateContactTask once, then reports a null result marked unsuccessful to any
 * result observer, whatever that task did. It answers false to canDiscardIfHaveTaskWaitingForRun.
 */
package com.tencent.belnonor.apps.startreceiver.tasks.logintasks;

import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;
import com.tencent.wscl.wslib.platform.FileLog;

import app.startup2.CheckInvalidateContactTask;

/**
 * 检查无效联系人
 *
 */
public class BgCheckInvalidateContactTask extends BgTaskBase {
    public static final String TAG = "BgCheckInvalidateContactTask";

    public BgCheckInvalidateContactTask(int taskId, Object param) {
        super(taskId, param);
    }

    @Override
    public void run() {
        FileLog.logInfo(TAG, "run");
        new CheckInvalidateContactTask().execute();
        saveResult(null, false);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return false;
    }
}
