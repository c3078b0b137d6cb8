/*
 * Runs the SMS cleanup check for task 1005. execute reports a hidden card when the run limit
 * applies or permission is lacking. Otherwise it asks SmsCleanupHelper, unless cleanup was done
 * within the last 30 minutes, and mirrors the result to problem 108. launch opens the cleanup
 * screen. handleResult acts only when the returned intent says cleanup was performed: it stamps
 * "D_L_T_M_C_S_S", which suppresses checks for the next 30 minutes, and hides the card.
 */
package doctor.task;

import android.app.Activity;
import android.content.Intent;

import com.tencent.qqpim.apps.pelberen.logic.PelbeRenProblemHandler;
import com.tencent.belnonor.apps.permissionguidance.logic.ContactPermissionHelper;
import com.tencent.belnonor.apps.smscleanup.SmsCleanupFragmentActivity;
import com.tencent.belnonor.permission.PermissionCheckLimit;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;
import recommend.model.CardItem;
import sms.cleanup.SmsCleanupHelper;

/**
 * 短信清理
 */
public final class SmsCleanDoctorTask extends DoctorTask{

    private static final String TAG = "SmsCleanDoctorTask";

    public SmsCleanDoctorTask() {
        super(1005, 5);
    }

    @Override
    public void execute(final DoctorTaskListener listener) {
        FileLog.logInfo(TAG, "SmsCleanDoctorTask");
        if (listener == null) {
            throw new NullPointerException("ContactChangeDoctorTask listener is NOT NULL");
        }
        // && binds tighter than ||, so the check is skipped only under the limit, or when contact
        // permission is unchecked and READ_SMS is also missing. Example: contact permission
        // unchecked but READ_SMS granted still runs the check.
        if (PermissionCheckLimit.shouldNotCheckAndRunLimit()
                || (!ContactPermissionHelper.isContactPermissionChecked())
                && (!PermissionChecker.checkPermission("android.permission.READ_SMS"))) {
            CardItem item = new CardItem();
            item.visible = false;
            listener.notifyResult(getTaskId(), item);
        } else {
            listener.notifyStatus(getTaskId());
            CardItem item = new CardItem();
            item.code = 1005;
            if (SharedPrefsSettings.getInstance().getLong("D_L_T_M_C_S_S", 0L) +
                    (30 * 60 * 1000) < System.currentTimeMillis()) {
                // refreshCache decides visibility, and getCacheCount fills timestamp.
                item.visible = SmsCleanupHelper.onStart().refreshCache(AppContext.context);
                item.timestamp = SmsCleanupHelper.onStart().getCacheCount(AppContext.context);
                FileLog.logInfo(TAG, "needHandle=" + item.visible + "|originalNum=" + item.timestamp);
            } else {
                // Within 30 minutes of a recorded cleanup, the card is hidden and timestamp keeps
                // its default.
                item.visible = false;
            }
            FileLog.logInfo("SmsCleanupHelper", "detect task end!!" + item.visible);
            // Problem 108 follows item.visible in both branches.
            PelbeRenProblemHandler.updateProblem(108, item.visible,null);
            listener.notifyResult(getTaskId(), item);
        }
    }

    @Override
    public void launch(Activity activity, int requestCode) {
        Intent smsIntent = new Intent(activity, SmsCleanupFragmentActivity.class);
        smsIntent.putExtra("JUMP_From_DETECT_ACTIVITY", true);
        activity.startActivityForResult(smsIntent, requestCode);
    }

    @Override
    public void handleResult(Activity activity, int requestCode, Intent data,DoctorTaskListener listener) {
        handleCleanupResult(data, listener);
    }

    private void handleCleanupResult(Intent data, DoctorTaskListener listener) {
        // A null intent, or a missing or false "cleanupoperated" extra, reports nothing and leaves
        // the card as it was.
        if (data != null) {
            if (data.getBooleanExtra("cleanupoperated", false)) {
                SharedPrefsSettings.getInstance().putLong(
                        "D_L_T_M_C_S_S", System.currentTimeMillis());
                SoftUseUploadController.reportCount(30635, false);
                PelbeRenProblemHandler.updateProblem(108, false,null);
                CardItem item = new CardItem(getTaskId());
                item.visible = false;
                listener.notifyResult(getTaskId(), item);
            }
        }
    }
}
