/*
 * Runs the contact check for task 1009 and reports one result card, which is either an
 * exception-contact problem (107) or a multi-phone contact problem (106). execute decides which
 * kind applies, and reportResult records that kind in contactType. launch reads contactType to
 * open the matching screen and sets the "D_L_T_C_I_E_C" flag, which the next execute reads.
 * handleResult later clears the card and the problem once the screen returns with a code it
 * recognises. No contact check runs while the permission limit applies or contact permission has
 * not been checked.
 */
package doctor.task;

import android.app.Activity;
import android.content.Intent;

import com.tencent.qqpim.apps.pelberen.logic.PelbeRenProblemHandler;
import com.tencent.qqpim.apps.pelberen.logic.PelbeRenRedDotHandler;
import com.tencent.belnonor.apps.bradefen.BradeFenHandleActivity;
import com.tencent.belnonor.apps.multiphonecontact.ui.MultiPhoneContactActivity;
import com.tencent.belnonor.apps.permissionguidance.logic.ContactPermissionHelper;
import com.tencent.belnonor.permission.PermissionCheckLimit;
import com.tencent.wscl.wslib.platform.FileLog;

import account.AccountApiProvider;
import app.report2.SoftUseUploadController;
import healthcheck.ContactChecker;
import healthcheck.DoctorUtil;
import prefs.SharedPrefsSettings;
import recommend.model.CardItem;
import doctor.stats.DoctorStatReporter;

public class BradeFenDoctorTask extends DoctorTask {

    private static final String TAG = "BradeFenDoctorTask";

    /**
     * Overwritten by each reportResult call and read by launch, so launch always opens the screen
     * for the kind the latest card reported; reportResult is only ever called here with 0 or 1.
     */
    private int contactType = 0;//检测到的是否是多号联系人 0:异常联系人，1：多号联系人

    public BradeFenDoctorTask() {
        // 1009 is also the code written to item.code in reportResult and passed to
        // DoctorStatReporter in launch.
        super(1009, 5);
    }

    @Override
    public void execute(final DoctorTaskListener listener) {
        // Fails before any check runs, because every branch reports through the listener.
        if (listener == null) {
            throw new NullPointerException("PelbeRenShortcutTask listener is NOT NULL");
        }
        // When either condition holds, the card is hidden without a notifyStatus call and carries
        // no code or count.
        if (PermissionCheckLimit.shouldNotCheckAndRunLimit()
                || !ContactPermissionHelper.isContactPermissionChecked()) {
            CardItem item = new CardItem();
            item.visible = false;
            listener.notifyResult(getTaskId(), item);
        } else {
            listener.notifyStatus(getTaskId());
            // The multi-phone check runs first; when it returns true the card reports multi-phone
            // contacts (type 1) and the exception-contact check is skipped.
            boolean legit = checkMultiPhoneContact2();
            if (legit) {
                FileLog.logInfo(TAG, "checkMultiPhoneContact true");
                reportResult(1, true, listener);
            } else {
                // Example: the user is logged out, so checkMultiPhoneContact2 returns false;
                // hasBradeFen then returns true; if the flag is false, reportResult(0, true) shows
                // a card with the exception-contact count.
                if (hasBradeFen()) {
                    FileLog.logInfo(TAG, "Exception Contact need handle");
                    // The flag is set to true by launch when it last opened the exception screen;
                    // in that case multi-phone contacts get another chance to take priority.
                    if (SharedPrefsSettings.getInstance().getBoolean(
                            "D_L_T_C_I_E_C", false)) {
                        FileLog.logInfo(TAG, "get DOCTOR_LAST_TIME_CHECK_IS_EXCEPTION_CONTACT true");
                        boolean legit2 = checkMultiPhoneContact2();
                        if (legit2) {
                            reportResult(1, true, listener);
                        } else {
                            reportResult(0, true, listener);
                        }
                    } else {
                        reportResult(0, true, listener);
                    }
                } else {
                    FileLog.logInfo(TAG, "Exception Contact dont need handle");
                    // Even with no problem found, reportResult(1, false) still updates problem 106
                    // as not visible and stores false at "D_D_E_C_A_N_M".
                    reportResult(1, false, listener);
                }
            }
        }
    }

    /**
     * Wraps ContactChecker.hasBradeFen with logging; handleBradeFenResult2 uses it as well.
     */
    private boolean hasBradeFen() {
        FileLog.logInfo(TAG, "checkBradeFen()");
        boolean hasBradeFenFromFlash = ContactChecker.hasBradeFen();
        FileLog.logInfo(TAG, "hasBradeFen = "
                + hasBradeFenFromFlash);
        return hasBradeFenFromFlash;
    }

    //是否是多号联系人，如果是，返回true，否则返回false
    private boolean checkMultiPhoneContact2() {
        FileLog.logInfo(TAG, "checkMultiPhoneContact()");
        if (!AccountApiProvider.getAccount().isLogined()) {
            FileLog.logInfo(TAG, "isLogined false");
            return false;
        }
        if (SharedPrefsSettings.getInstance().getLong(
                "D_L_T_D_M_P_C_S", 0L) + (30 * 60 * 1000) < System.currentTimeMillis()) {
            FileLog.logInfo(TAG, "距离上次删除过多号联系人，已经超过了30分钟，可以继续检查");
        } else {
            FileLog.logInfo(TAG, "30分钟内已经删除过多号联系人，不再处理");
            return false;
        }
        boolean hasMultiPhoneFromCloud = DoctorUtil.isMultiPhoneCheckEnabled();
        FileLog.logInfo(TAG, "hasMultiPhoneFromCloud = " + hasMultiPhoneFromCloud);
        if (hasMultiPhoneFromCloud) {
            FileLog.logInfo(TAG, "has multify phone contact");
            DoctorUtil.setHasMultiPhoneContact(true);
            // On a hit, problem 106 is shown with the value from queryMultiPhoneState, and count
            // 31072 is reported.
            PelbeRenProblemHandler.updateProblem(106, true, DoctorUtil.queryMultiPhoneState());
            SoftUseUploadController.reportCount(31072, false);
            return true;
        } else {
            FileLog.logInfo(TAG, "NOT have multify phone contact");
            DoctorUtil.setHasMultiPhoneContact(false);
            PelbeRenProblemHandler.updateProblem(106, false, 0);
        }
        FileLog.logInfo(TAG, "30分钟内已经删除过多号联系人，不再处理");
        return false;
    }

    /**
     * type 0 reports exception contacts (problem 107, priority 1001). Any other type reports
     * multi-phone contacts (problem 106). "D_D_E_C_A_N_M" stores which kind was shown, for
     * handleBradeFenResult2.
     */
    private void reportResult(int type, boolean needShowadvice, DoctorTaskListener listener) {
        CardItem item = new CardItem();
        // Set before the card is sent, so launch matches the card the user just saw.
        contactType = type; // 异常联系和多号联系人，共用contactType
        item.code = 1009;
        item.visible = needShowadvice;
        if (type == 0) {
            FileLog.logInfo(TAG, "异常联系人");
            // For exception contacts, timestamp carries the count from countExceptionContacts
            // rather than a time; the multi-phone branch stores queryMultiPhoneState there
            // instead.
            item.timestamp = ContactChecker.countExceptionContacts();
            // Priority is set only for exception-contact cards.
            item.priority = 1001;
            SharedPrefsSettings.getInstance().putBoolean(
                    "D_D_E_C_A_N_M", true);
            PelbeRenProblemHandler.updateProblem(107, item.visible, item.timestamp);
        } else {
            FileLog.logInfo(TAG, "多号联系人");
            item.timestamp = DoctorUtil.queryMultiPhoneState();
            SharedPrefsSettings.getInstance().putBoolean(
                    "D_D_E_C_A_N_M", false);
            PelbeRenProblemHandler.updateProblem(106, item.visible, item.timestamp);
        }
        listener.notifyResult(getTaskId(), item);
    }

    @Override
    public void launch(Activity activity, int requestCode) {
        // The "D_L_T_C_I_E_C" flag is written before each screen opens: true for the exception
        // screen and false for the multi-phone screen. execute reads it the next time it finds
        // exception contacts.
        if (contactType == 0) {
            FileLog.logInfo(TAG, "action to exception-contct-activity");
            SharedPrefsSettings.getInstance().putBoolean(
                    "D_L_T_C_I_E_C", true);
            DoctorStatReporter.reportTaskCode(1009);
            final Intent intent = new Intent(activity, BradeFenHandleActivity.class);
            intent.putExtra("JUMP_From_DETECT_ACTIVITY", true);
            activity.startActivityForResult(intent, requestCode);
        } else {
            FileLog.logInfo(TAG, "action to mutiphone-contct-activity");
            SharedPrefsSettings.getInstance().putBoolean(
                    "D_L_T_C_I_E_C", false);
            SoftUseUploadController.reportCount(31073, false);
            final Intent intent = new Intent(activity, MultiPhoneContactActivity.class);
            intent.putExtra("JUMP_From_DETECT_ACTIVITY", true);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void handleResult(Activity activity, int requestCode, Intent data,DoctorTaskListener listener) {
        // The requestCode value is what handleBradeFenResult2 switches on.
        handleBradeFenResult2(requestCode, listener);
    }

    private void handleBradeFenResult2(int resultCode, DoctorTaskListener listener) {
        FileLog.logInfo(TAG, "handleBradeFenResult() resultCode = " + resultCode);
        switch (resultCode) {
            // 10001: if the multi-phone check is no longer due, the card is hidden, the red dot is
            // reset and problem 106 is cleared; otherwise only the last red-dot result is set.
            case 10001:
                FileLog.logInfo(TAG, "Multi Phone Contact");
                if (!DoctorUtil.isMultiPhoneContactCheckDue()) {
                    SoftUseUploadController.reportCount(30635, false);
                    PelbeRenRedDotHandler.resetLastRedDotResult();
                    CardItem item = new CardItem(getTaskId());
                    item.visible = false;
                    listener.notifyResult(getTaskId(), item);
                    PelbeRenProblemHandler.updateProblem(106, false, 0);
                } else {
                    PelbeRenRedDotHandler.setLastRedDotResult();
                }
                break;
            // 0 and any unlisted value only log; the card stays as it was.
            case 0:
                FileLog.logInfo(TAG, "RESULT_CANCELED");
                break;
            case -1:
                FileLog.logInfo(TAG, "Exception Contact");
                // Defaults to true when the key is absent. It holds true when the last
                // reportResult was type 0, and in that case the card and problem 107 are cleared
                // unconditionally.
                boolean doctorBradeFenActivityHasShownBefore = SharedPrefsSettings.getInstance().getBoolean("D_D_E_C_A_N_M", true);
                // Evaluated before the branch, so it runs and logs even when the first branch does
                // not use it.
                boolean hasBradeFen = hasBradeFen();
                if (doctorBradeFenActivityHasShownBefore) {
                    FileLog.logInfo(TAG, "Now check exception contact");
                    CardItem item = new CardItem(getTaskId());
                    item.visible = false;
                    listener.notifyResult(getTaskId(), item);
                    SoftUseUploadController.reportCount(30635, false);
                    PelbeRenProblemHandler.updateProblem(107, false, 0);
                } else {
                    // With no exception contacts left, the card is hidden but problem 107 is left
                    // untouched.
                    if (!hasBradeFen) {
                        CardItem item = new CardItem(getTaskId());
                        item.visible = false;
                        listener.notifyResult(getTaskId(), item);
                    } else {
                        // 仍需检查多号联系人时，不清除异常联系人的问题
                        if (!DoctorUtil.isMultiPhoneContactCheckDue()) {
                            CardItem item = new CardItem(getTaskId());
                            item.visible = false;
                            listener.notifyResult(getTaskId(), item);
                            SoftUseUploadController.reportCount(30635, false);
                            PelbeRenProblemHandler.updateProblem(107, false, 0);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
