/*
 * Runs the duplicate-contact check for task 1004. execute reports the card through
 * reportMergeResult as problem 105. Then, if the run limit is off and both contact permissions are
 * granted, it fires push event 30014 five seconds later on a background executor. launch opens the
 * automatic merge screen. handleMergeResult either chains to the manual merge screen (code 101) or
 * hides the card, depending on the DoctorUtil due checks and the
 * "DOCTOR_DETECT_REPEAT_CONTACT_AND_NOT_MUTICONTACT" flag.
 */
package doctor.task;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.tencent.qqpim.apps.pelberen.logic.PelbeRenProblemHandler;
import com.tencent.qqpim.apps.pelberen.logic.PelbeRenRedDotHandler;
import com.tencent.belnonor.apps.mergecontact.MergeContactAutoActivity;
import com.tencent.belnonor.apps.mergecontact.MergeContactHandActivity;
import push.core2.PushManager;
import com.tencent.belnonor.permission.PermissionCheckLimit;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.wscl.wslib.platform.FileLog;

import executor.BackgroundExecutor;
import app.contacts.MergeServiceLocator;
import app.report2.SoftUseUploadController;
import healthcheck.DoctorUtil;
import prefs.SharedPrefsSettings;
import recommend.model.CardItem;

public class MergeContactDoctorTask extends DoctorTask {

    private static final String TAG = "MergeContactDoctorTask";

    public MergeContactDoctorTask() {
        super(1004, 5);
    }

    @Override
    public void execute(final DoctorTaskListener listener) {
        // Fails before notifyStatus, because every path reports through the listener.
        if (listener == null) {
            throw new NullPointerException("PelbeRenShortcutTask listener is NOT NULL");
        }
        listener.notifyStatus(getTaskId());
        // The || short-circuits, so hasRepeatContact and its merge-count query are skipped under
        // the limit; reportMergeResult still queries the count for the timestamp.
        if (PermissionCheckLimit.shouldNotCheckAndRunLimit() ||
                !hasRepeatContact()) {
            reportMergeResult(false, listener);
        } else {
            FileLog.logInfo(TAG, "checkRepeatContact() true");
            reportMergeResult(true, listener);
        }

        // The limit is tested again here; the posted event runs 5000 ms later, after execute has
        // returned.
        if (!PermissionCheckLimit.shouldNotCheckAndRunLimit()
                && PermissionChecker.checkPermission(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)) {
            BackgroundExecutor.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PushManager.triggerEvent(30014);
                }
            }, 5000);
        }
    }

    /**
     * Returns false within 30 minutes (1,800,000 ms) of the time stored at "D_L_T_M_C_S".
     * Otherwise it saves the merge count at "KY_M_C_C" and returns whether that count is above
     * zero. Example: a count of 3 gives true; a count of 0 gives false.
     */
    private boolean hasRepeatContact() {
        boolean hasContactMerge = false;
        if (SharedPrefsSettings.getInstance().getLong(
                "D_L_T_M_C_S", 0L) + (30 * 60 * 1000) < System
                .currentTimeMillis()) {

            int count = MergeServiceLocator.getMergeService().getMergeCount();
            SharedPrefsSettings.getInstance().putInt("KY_M_C_C", count);
            if (count > 0) {
                hasContactMerge = true;
            }
            FileLog.logInfo(TAG, "hasContactMerge = " + hasContactMerge);
        } else {
            FileLog.logInfo(TAG, "30分钟前已经整理过合并联系人");
            return false;
        }

        return hasContactMerge;
    }

    private void reportMergeResult(boolean needShow, DoctorTaskListener listener) {
        CardItem item = new CardItem();
        item.code = 1004;
        item.visible = needShow;
        // Queries the merge count again, separately from the call in hasRepeatContact.
        item.timestamp = MergeServiceLocator.getMergeService().getMergeCount();
        // Written as true on every report; handleMergeResult reads it with true as the default.
        SharedPrefsSettings.getInstance().putBoolean("DOCTOR_DETECT_REPEAT_CONTACT_AND_NOT_MUTICONTACT", true);
        PelbeRenProblemHandler.updateProblem(105,
                item.visible,item.timestamp);
        listener.notifyResult(getTaskId(), item);
    }

    @Override
    public void launch(Activity activity, int requestCode) {
        final Intent intent = new Intent(activity, MergeContactAutoActivity.class);
        intent.putExtra("JUMP_From_DETECT_ACTIVITY", true);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void handleResult(Activity activity, int requestCode, Intent data,DoctorTaskListener listener) {
        handleMergeResult(activity, requestCode, listener);
    }

    private void handleMergeResult(Activity activity, int requestCode, DoctorTaskListener listener) {
        FileLog.logInfo(TAG, "handleRequestCodeMergeContactResult()");
        CardItem item = new CardItem();
        item.code = 1004;
        // Code 101 chains straight to the manual merge screen, using getTaskId() as its request
        // code, and no card is reported.
        if (requestCode == 101) {
            FileLog.logInfo(TAG, "handleRequestCodeMergeContactResult() go to handmerge");
            Intent intent = new Intent();
            intent.putExtra("JUMP_From_DETECT_ACTIVITY", true);
            intent.setClass(activity, MergeContactHandActivity.class);
            activity.startActivityForResult(intent, getTaskId());
        } else {
            FileLog.logInfo(TAG, "handleRequestCodeMergeContactResult() RepeatContact = "
                    + DoctorUtil.isRepeatContactCheckDue() + " multiphone = " + DoctorUtil.isMultiPhoneContactCheckDue());
            // 10001: problem 106 is cleared and the card hidden once the multi-phone check is no
            // longer due; otherwise only the last red-dot result is set.
            if (requestCode == 10001) {
                if (!DoctorUtil.isMultiPhoneContactCheckDue()) {
                    SoftUseUploadController.reportCount(30635, false);
                    PelbeRenRedDotHandler.resetLastRedDotResult();
                    PelbeRenProblemHandler.updateProblem(106, false,null);
                    item.visible = false;
                    listener.notifyResult(getTaskId(), item);
                } else {
                    PelbeRenRedDotHandler.setLastRedDotResult();
                }
            } else {
                // When the flag is true, the repeat-contact due check decides; otherwise the
                // multi-phone due check does. Both branches clear problem 105.
                if (SharedPrefsSettings.getInstance().getBoolean("DOCTOR_DETECT_REPEAT_CONTACT_AND_NOT_MUTICONTACT", true)) {
                    if (!DoctorUtil.isRepeatContactCheckDue()) {
                        SoftUseUploadController.reportCount(30635, false);
                        PelbeRenRedDotHandler.resetLastRedDotResult();
                        PelbeRenProblemHandler.updateProblem(105, false,null);
                        item.visible = false;
                        listener.notifyResult(getTaskId(), item);
                    } else {
                        PelbeRenRedDotHandler.setLastRedDotResult();
                    }
                } else {
                    if (!DoctorUtil.isMultiPhoneContactCheckDue()) {
                        SoftUseUploadController.reportCount(30635, false);
                        PelbeRenRedDotHandler.resetLastRedDotResult();
                        PelbeRenProblemHandler.updateProblem(105, false,null);
                        item.visible = false;
                        listener.notifyResult(getTaskId(), item);
                    } else {
                        PelbeRenRedDotHandler.setLastRedDotResult();
                    }
                }
            }
        }
    }
}
