/*
 * Logs and runs CategoryRecommendLoadStep, then reports a null result marked unsuccessful through
 * saveResult. It answers false to canDiscardIfHaveTaskWaitingForRun.
 */
package com.tencent.belnonor.apps.startreceiver.tasks.logintasks;

import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 最近备份软件
 *
 */
public class NewBackupSoftTask extends BgTaskBase {
    private static final String TAG = "BackupSoftTask";

    public NewBackupSoftTask(int taskId, Object param) {
        super(taskId, param);
    }

    @Override
    public void run() {
        FileLog.logInfo(TAG, "run");
        new CategoryRecommendLoadStep().execute();
        saveResult(null, false);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return false;
    }
}
