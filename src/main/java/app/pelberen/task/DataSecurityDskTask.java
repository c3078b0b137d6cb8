/*
 * Decides at once whether data protection needs attention. A logged-out user always needs
 * handling, and a logged-in account of any type other than 10 never does. A type 10 account needs
 * handling only when no login key exists. Data is always null.
 */
package app.pelberen.task;

import account.AccountInfo2;
import alrinix.DataProtectionAccessor;
import healthcheck.DoctorUtil;

/**
 * 数据安全检查
 */
public class DataSecurityDskTask extends DskTask {

    public DataSecurityDskTask() {
        super(DskTaskIds.TASK_ID_DATA_SECURITY);
    }

    @Override
    public void run2(final DskTaskListener listener) {
        if (listener == null) {
            throw new NullPointerException("DataSecurityDskTask run param listener cannot be null");
        }
        listener.onStart(DskTaskIds.TASK_ID_DATA_SECURITY);
        boolean needHandle = true;
        if (!AccountInfo2.getInstance().isLogined()) {
            needHandle = true;
        } else if (AccountInfo2.getInstance().getAccountType() != 10) {
            needHandle = false;
        } else {
            boolean has = DataProtectionAccessor.hasLoginKey();
            // The key result is stored through DoctorUtil only on this branch, so the other
            // branches leave the stored value unchanged.
            DoctorUtil.setDataProtectResult(has);
            needHandle = !has;
        }
        listener.onResult(DskTaskIds.TASK_ID_DATA_SECURITY, toResultCode(needHandle), null);
    }
}
