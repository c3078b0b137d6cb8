/*
 * Logs, runs CloudSoftLoadTask, and then passes a null result marked unsuccessful to the observer
 * if one is set. The success flag is fixed and does not reflect the load. It answers false to
 * canDiscardIfHaveTaskWaitingForRun.
 */
package com.tencent.belnonor.apps.startreceiver.tasks.logintasks;

import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;
import com.tencent.wscl.wslib.platform.FileLog;

import app.startup2.CloudSoftLoadTask;

/**
 * 同步软件
 *
 */
public class BgLoadCloudSoftTask extends BgTaskBase {
    public static final String TAG = "BgLoadCloudSoftTask";

    public BgLoadCloudSoftTask(int taskId, Object param) {
        super(taskId, param);
    }

    @Override
    public void run() {
        FileLog.logInfo(TAG, "run");
        new CloudSoftLoadTask().execute();
        saveResult(null, false);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return false;
    }
}
