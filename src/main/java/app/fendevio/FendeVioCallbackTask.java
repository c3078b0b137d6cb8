/*
 * Runs as a login step: execute asks StorageManager2 to refresh storage info and passes
 * onTaskCallback, so the SalesInitCallback hears back only when that refresh calls back.
 */
package app.fendevio;

import com.tencent.wscl.wslib.platform.FileLog;

import login.LoginStep;

import logincallback.SalesInitCallback;

import storage.StorageInfo;
import storage.StorageManager2;

/**
 * 刷新存储信息，完成后回调结果 0
 */
public class FendeVioCallbackTask implements LoginStep {

    private static final String TAG = "b";

    private SalesInitCallback callback;

    public FendeVioCallbackTask(SalesInitCallback callback) {
        this.callback = callback;
    }

    private void onTaskCallback(StorageInfo result) {
        FileLog.logInfo(TAG, "run : callback");
        // The refreshed StorageInfo is not read, and the callback given to the constructor must be
        // non-null because it is called without a check.
        callback.onResult(0);
    }


    @Override
    public void execute() {
        FileLog.logInfo(TAG, "run");
        // 存储信息刷新完成后在回调里通知结果
        StorageManager2.getInstance().refreshStorageInfo(this::onTaskCallback);
    }
}
