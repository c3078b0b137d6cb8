/*
 * Logs and runs LoginCompleteStep, which restores downloads and uploads when logged in and online,
 * then reports a null result marked unsuccessful through saveResult.
 */
package com.tencent.belnonor.apps.startreceiver.tasks.logintasks;

import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 恢复文件传输任务
 *
 */
public class ResumeFileTransferTask extends BgTaskBase {
    public static final String TAG = "ResumeFileTransferTask";

    public ResumeFileTransferTask(int taskId, Object param) {
        super(taskId, param);
    }

    @Override
    public void run() {
        FileLog.logInfo(TAG, "run");
        new LoginCompleteStep().execute();
        saveResult(null, false);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return false;
    }
}
