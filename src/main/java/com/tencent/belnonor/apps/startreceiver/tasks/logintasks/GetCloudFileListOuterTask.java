/*
 * Logs and runs CloudFileExistenceCheckStep, then reports a null result marked unsuccessful
 * through saveResult, whatever the listing found. It answers false to
 * canDiscardIfHaveTaskWaitingForRun.
 */
package com.tencent.belnonor.apps.startreceiver.tasks.logintasks;

import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 检测网盘是否有文件
 *
 */
public class GetCloudFileListOuterTask extends BgTaskBase {

    public static final String TAG = "GetCloudFileListOuterTask";

    public GetCloudFileListOuterTask(int taskId, Object param) {
        super(taskId, param);
    }

    @Override
    public void run() {
        FileLog.logInfo(TAG, "run");
        new CloudFileExistenceCheckStep().execute();
        saveResult(null, false);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return false;
    }
}
