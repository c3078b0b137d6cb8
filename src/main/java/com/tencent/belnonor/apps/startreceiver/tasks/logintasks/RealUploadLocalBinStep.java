package com.tencent.belnonor.apps.startreceiver.tasks.logintasks;

import com.tencent.wscl.wslib.platform.FileLog;

import executor.BackgroundExecutor;
import login.LoginStep;
import recycle.RecycleLogic;
import upload.RecycleUploadUtil;

/**
 * web垃圾桶上传
 */
public class RealUploadLocalBinStep implements LoginStep {
    /**
     * Static and only ever incremented, so the attempt limit covers every execution in the
     * process, not each call.
     */
    private static int retryCount = 0;
    @Override
    public void execute() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Counted before the upload. With every attempt failing: count 1 retries, count 2
                // retries, count 3 stops, giving three attempts in all.
                retryCount++;
                FileLog.logInfo("RealUploadLocalBinTask", "run task: ");
                RecycleUploadUtil.uploadWebRecycle(new RecycleLogic.ResultCallback() {
                    @Override
                    public void onResult(boolean isSuc) {
                        FileLog.logInfo("RealUploadLocalBinTask", "result suc: " + isSuc);
                        if (!isSuc) {
                            if (retryCount <= 2) {
                                // A retry starts a fresh step, which posts to the executor again
                                // and increments the same shared counter.
                                new RealUploadLocalBinStep().execute();
                            }
                        }
                    }
                });
            }
        });
    }
}
