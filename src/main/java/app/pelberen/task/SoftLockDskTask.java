/*
 * Reads the permission restriction flags at once. It reports code 2 for any flag other than 0 or
 * 1, otherwise 0, always with null data.
 */
package app.pelberen.task;

import com.tencent.wscl.wslib.platform.FileLog;
import app.autobackup.PermissionFlags;

public class SoftLockDskTask extends DskTask {


    public SoftLockDskTask() {
        super(DskTaskIds.TASK_ID_AUTO_SYNC_PMS);
    }

    @Override
    public void run2(final DskTaskListener listener) {
        if (listener == null) {
            throw new NullPointerException("SoftLockDskTask run param listener cannot null");
        }
        listener.onStart(DskTaskIds.TASK_ID_AUTO_SYNC_PMS);
        int flag = PermissionFlags.getRestrictionFlags();
        // Example: a flag of 2 gives needHandle true, while 0 or 1 gives false.
        boolean needHandle = flag != 0 && flag != 1;
        FileLog.logInfo("SoftLockDskTask", "SoftLockDskTask needHandle = " + needHandle);
        listener.onResult(DskTaskIds.TASK_ID_AUTO_SYNC_PMS, toResultCode(needHandle), null);
    }
}
