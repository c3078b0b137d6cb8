/*
 * Starts RealUploadLocalBinStep, whose retries are driven by its own callback, then reports a null
 * result marked unsuccessful. The reported result does not depend on the upload outcome.
 */
package com.tencent.belnonor.apps.startreceiver.tasks.logintasks;

import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 本地垃圾桶上传
 *
 */
public class UploadLocalRecycleBinTask extends BgTaskBase {
    public static final String TAG = "UploadLocalRecycleBinTask";

    public UploadLocalRecycleBinTask(int taskId, Object param) {
        super(taskId, param);
    }

    @Override
    public void run() {
        FileLog.logInfo(TAG, "run");
        new RealUploadLocalBinStep().execute();
        saveResult(null, false);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return false;
    }
}
