/*
 * Starts the asynchronous auto-backup validity check and reports when its callback arrives.
 * onStart is sent at once, and onResult is sent later from the validity callback.
 */
package app.pelberen.task;

import app.autobackup.AutoBackupValidity;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 自动备份检查
 */
public class AutoSyncDskTask extends DskTask {

    public AutoSyncDskTask() {
        super(DskTaskIds.TASK_ID_AUTO_SYNC);
    }

    @Override
    public void run2(final DskTaskListener listener) {
        if (listener == null) {
            throw new NullPointerException("AutoSyncDskTask run param listener cannot null");
        }
        listener.onStart(DskTaskIds.TASK_ID_AUTO_SYNC);
        AutoBackupValidity.checkValidityAsync(new AutoBackupValidity.ValidityCallback() {
            @Override
            public void onResult(int code) {
                // Codes 0 and 1 mean there is nothing to handle. Any other code, for example 2 or
                // -1, gives result code 2.
                boolean needHandle = code != 0 && code != 1;
                FileLog.logInfo("AutoSyncDskTask", "AutoSyncDskTask needHandle = " + needHandle);
                listener.onResult(DskTaskIds.TASK_ID_AUTO_SYNC, toResultCode(needHandle), null);
            }
        }, true);
    }
}
