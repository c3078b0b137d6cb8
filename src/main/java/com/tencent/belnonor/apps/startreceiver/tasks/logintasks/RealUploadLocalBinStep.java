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
     * Static, so the attempt limit covers one execution and the retries it starts; it is reset
     * once the upload succeeds or the attempts run out.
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
                                return;
                            }
                        }
                        retryCount = 0;
                    }
                });
            }
        });
    }
}
