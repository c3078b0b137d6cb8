/*
 * Checks for contacts that hold several numbers and reports at once through the listener.
 * checkMultiPhoneContact requires a login and 30 minutes since the time stored under a preferences
 * key. It records the finding through DoctorUtil. On a hit, run2 calls the red-dot handler's
 * executeOneTimeAtOneDay and sends the queried state as data with code 2. On a miss it resets the
 * last red-dot result and sends code 0 with null data.
 */
package app.pelberen.task;

import account.AccountApiProvider;
import app.AppContext;
import com.tencent.qqpim.apps.pelberen.logic.PelbeRenRedDotHandler;
import com.tencent.wscl.wslib.platform.FileLog;
import app.report2.SoftUseUploadController;
import healthcheck.DoctorUtil;
import prefs.SharedPrefsSettings;

/**
 * 无效联系人检查
 */
public class InvalidateContactDskTask extends DskTask {

    public InvalidateContactDskTask() {
        super(DskTaskIds.TASK_SCAN_MULTI_PHONE_CONTACT);
    }

    @Override
    public void run2(final DskTaskListener listener) {
        if (listener == null) {
            throw new NullPointerException("ContactChangedDskTask run param listener cannot null");
        }
        listener.onStart(DskTaskIds.TASK_SCAN_MULTI_PHONE_CONTACT);
        if (checkMultiPhoneContact()) {
            PelbeRenRedDotHandler.executeOneTimeAtOneDay(AppContext.context);
            // The data sent is whatever queryMultiPhoneState returns.
            Integer num = DoctorUtil.queryMultiPhoneState();
            listener.onResult(DskTaskIds.TASK_SCAN_MULTI_PHONE_CONTACT, toResultCode(true), num);
        } else {
            PelbeRenRedDotHandler.resetLastRedDotResult();
            listener.onResult(DskTaskIds.TASK_SCAN_MULTI_PHONE_CONTACT, toResultCode(false), null);
        }
    }

    /**
     * 检查多号码联系人
     */
    private boolean checkMultiPhoneContact() {
        FileLog.logInfo("InvalidateContactDskTask", "checkMultiPhoneContact()");
        if (!AccountApiProvider.getAccount().isLogined()) {
            FileLog.logInfo("InvalidateContactDskTask", "isLogined false");
            return false;
        }
        // 1000 * 60 * 30 is 1,800,000 ms, or 30 minutes, and it fits in an int before being added
        // to the long. The default of 0 puts the next time far in the past, so the first run goes
        // ahead.
        long nextDeleteTime = SharedPrefsSettings.getInstance().getLong("D_L_T_D_M_P_C_S", 0L) + 1000 * 60 * 30;
        // The comparison is strict, so the check runs only once the current time has passed the
        // stored time plus 30 minutes. Example: a time stored 10 minutes ago skips the check and
        // returns false.
        if (nextDeleteTime < System.currentTimeMillis()) {
            FileLog.logInfo("InvalidateContactDskTask", "距离上次删除过多号联系人，已经超过了30分钟，可以继续检查");
            boolean has = DoctorUtil.isMultiPhoneCheckEnabled();
            FileLog.logInfo("InvalidateContactDskTask", "hasMultiPhoneFromCloud = " + has);
            if (has) {
                FileLog.logInfo("InvalidateContactDskTask", "has multify phone contact");
                DoctorUtil.setHasMultiPhoneContact(true);
                // The usage count is reported only when multi-number contacts are found.
                SoftUseUploadController.reportCount(31072, false);
                return true;
            } else {
                FileLog.logInfo("InvalidateContactDskTask", "NOT have multify phone contact");
                // A miss records false through DoctorUtil and then reaches the shared return false
                // below.
                DoctorUtil.setHasMultiPhoneContact(false);
            }
        }
        FileLog.logInfo("InvalidateContactDskTask", "30分钟内已经删除过多号联系人，不再处理");
        return false;
    }
}
