/*
 * Trampoline activity with no title bar that takes a task id from its intent, opens the matching
 * repair screen or permission flow, and reports back to PelbeRenProblemHandler.updateProblem
 * whether that checkup problem remains. The static jump methods build the intents; onCreate reads
 * the extras and handleTask dispatches. Flows started with startActivityForResult keep the bridge
 * alive until onActivityResult, which runs the per-task result handler and then finishes. Flows
 * that report through a callback finish at once. The mIsBackFromXm flag defers finishing for
 * vendor auto-start screens to onRestart.
 */
package com.tencent.belnonor.apps.pelberen.logic;

import app.ui.util.MiuiJumpUtil;
import app.ui.util.UiTaskManager;
import login.LoginHelper;
import callback.ActivityCallback;
import app.postlogin.DoctorDetectBindTask;
import app.postlogin.PelbeRenLoginTask;
import app.renlevo.VendorReporter;
import account.AccountApiProvider;
import account.AccountInfo2;
import alrinix.DataProtectionAccessor;
import doctor.task.AutoRunPermissionDoctorTask;
import app.report2.SoftUseUploadController;
import healthcheck.DoctorUtil;
import prefs.SharedPrefsSettings;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Window;

import app.util4.CollectionUtils;

import com.tencent.belnonor.apps.dataprotectionguide.DataProtectionResultActivity;
import com.tencent.belnonor.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.belnonor.apps.bradefen.BradeFenHandleActivity;
import com.tencent.belnonor.apps.mergecontact.MergeContactAutoActivity;
import com.tencent.belnonor.apps.mergecontact.MergeContactHandActivity;
import com.tencent.belnonor.apps.multiphonecontact.ui.MultiPhoneContactActivity;
import com.tencent.belnonor.apps.permissionguidance.controller.AutoStartupReporter;
import com.tencent.belnonor.apps.permissionguidance.controller.PermissionGuideLauncher;
import com.tencent.belnonor.apps.permissionguidance.controller.PermissionResultCallback;
import com.tencent.belnonor.apps.smscleanup.SmsCleanupFragmentActivity;
import com.tencent.belnonor.file.checker.FileGroup;
import com.tencent.belnonor.file.checker.FileGroupType;
import com.tencent.belnonor.file.checker.ProblemCollector;
import com.tencent.qqpim.apps.pelberen.logic.PelbeRenRedDotHandler;
import com.tencent.belnonor.file.ui.arrangement.ArrangementActivity;
import com.tencent.belnonor.permission.taiji.CheckSolutionCallback;
import com.tencent.belnonor.permission.taiji.PermissionAdapter;
import com.tencent.belnonor.permission.taiji.PermissionGuider;
import com.tencent.belnonor.permission.utils.GioneePermissionController;
import com.tencent.belnonor.permission.utils.HWPermissionController;
import com.tencent.belnonor.permission.utils.OppoPermissionController;
import com.tencent.belnonor.permission.utils.PermissionEntrance;
import com.tencent.belnonor.permission.utils.ToastController;
import com.tencent.belnonor.permission.utils.VivoPermissionGuideController;
import com.tencent.belnonor.permission.utils.XiaoMiPermissionController;
import com.tencent.belnonor.ui.newsync.syncmain.syncjumptask.SyncTask;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.qqpim.apps.pelberen.logic.PelbeRenProblemHandler;

/**
 * 体检入口 界面跳转类
 */
public final class PelbeRenJumpBridge extends Activity {
    private static final String TAG = "PelbeRenJumpBridge";
    /**
     * Set to true only by the vendor branches of handleAutoRunPermissionGuide and never reset.
     * While true, onActivityResult does not finish, and onRestart reports the auto-start state and
     * then finishes.
     */
    private boolean mIsBackFromXm = false;

    /**
     * A task id of 0 or one outside the TASK_ID_* set falls to the default branch and opens the
     * doctor detect screen. Unlike jumpToHandleProblem, no CLEAR_TOP flag is set.
     */
    public static void jumpWithTaskId(Activity pContext, int taskId) {
        if (pContext == null) {
            return;
        }
        Log.i(TAG, "jumpToHandleProblem : ");
        Intent intent = new Intent();
        intent.setClass(pContext, PelbeRenJumpBridge.class);
        intent.putExtra(PelbeRenJumpBridge.KEY_TASK_ID, taskId);
        pContext.startActivity(intent);
    }

    /**
     * With no extras, getExtras returns null and onCreate finishes at once. The visible effect
     * comes from FLAG_ACTIVITY_CLEAR_TOP clearing activities above an existing bridge instance in
     * the task.
     */
    public static void jumpToHandleProblem(final Activity pContext) {
        if (pContext == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(pContext, PelbeRenJumpBridge.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        pContext.startActivity(intent);
    }

    /**
     * With isQuite true, onCreate finishes immediately. With false, no task id is present, so the
     * id defaults to 0 and the doctor detect screen opens.
     */
    public static void jumpToHandleProblem(final Activity pContext, boolean isQuite) {
        if (pContext == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(pContext, PelbeRenJumpBridge.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(KEY_QUITE_CMD, isQuite);
        pContext.startActivity(intent);
    }

    private static final String KEY_TASK_ID = "key_task_id";
    private static final String KEY_QUITE_CMD = "key_quite_cmd";

    /**
     * These ids serve both as request codes for startActivityForResult and as problem ids passed
     * to PelbeRenProblemHandler.updateProblem. Each value must stay unique and keep the same
     * meaning in both places.
     */
    private static final int TASK_ID_SOFT_LOCK_PERMISSION = 101;
    private static final int TASK_ID_PERMISSION_GUIDE = 102;
    private static final int TASK_ID_CONTACT_PERMISSION_STATE = 103;
    private static final int TASK_ID_DATA_SECURITY = 104;
    private static final int TASK_ID_INVALIDATE_CONTACT = 105;
    private static final int TASK_ID_MULTI_PHONE_CONTACT = 106;
    private static final int TASK_ID_EXCEPTION_CONTACT = 107;
    private static final int TASK_ID_SPAM_SMS = 108;
    private static final int TASK_ID_SYNC_WECHAT = 109;
    private static final int TASK_ID_AUTO_RUN_PERMISSION_GUIDE = 110;
    private static final int TASK_ID_JUMP_TO_ARRANGE = 111;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is set, so it stays ahead of any
        // setContentView call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = this.getIntent();
        if (intent == null) {
            FileLog.logError(TAG, "intent null");
            this.finish();
            return;
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            FileLog.logError(TAG, "bundle null");
            this.finish();
            return;
        }

        // The quit flag is checked before the task id, so it wins even when both extras are
        // present.
        boolean isQuite = bundle.getBoolean(KEY_QUITE_CMD, false);
        if (isQuite) {
            FileLog.logInfo(TAG, "isQuite exist !!!");
            this.finish();
            return;
        }

        // A missing key yields 0, which handleTask routes to showDoctorDetect.
        int taskId = bundle.getInt(KEY_TASK_ID, 0);
        FileLog.logInfo(TAG, "JumperActivity taskId = " + taskId);
        handleTask(taskId);
    }

    private void handleTask(int taskId) {
        FileLog.logInfo(TAG, "handleCmd taskId = " + taskId);
        // Branches that call startActivityForResult leave the bridge open for onActivityResult.
        // The others finish it within the same call chain, except the auto-run vendor branches and
        // the login paths.
        switch (taskId) {
            case TASK_ID_SOFT_LOCK_PERMISSION:
                handleSoftLockPermission();
                break;
            case TASK_ID_PERMISSION_GUIDE:
                handlePermissionGuide();
                break;
            case TASK_ID_AUTO_RUN_PERMISSION_GUIDE:
                handleAutoRunPermissionGuide();
                break;
            case TASK_ID_CONTACT_PERMISSION_STATE:
                handleSolutionError();
                break;
            case TASK_ID_DATA_SECURITY:
                startDataProtectionResult();
                break;
            case TASK_ID_INVALIDATE_CONTACT:
                startAutoMergeContact();
                break;
            case TASK_ID_MULTI_PHONE_CONTACT:
                startMultiPhoneContact();
                break;
            case TASK_ID_EXCEPTION_CONTACT:
                startBradeFen();
                break;
            case TASK_ID_SPAM_SMS:
                startSmsCleanup();
                break;
            case TASK_ID_SYNC_WECHAT:
                startSyncTask();
                break;
            case TASK_ID_JUMP_TO_ARRANGE:
                handleJumpToArrange();
                break;
            default:
                showDoctorDetect();
                break;
        }
    }

    /**
     * 跳转到文件整理
     */
    private void handleJumpToArrange() {
        // This count is reported on every entry, even when no problem group exists. Only the first
        // problem group is opened. collectWechatProblems is read twice, so the list must not change
        // between the emptiness check and get(0).
        SoftUseUploadController.reportCount(36630, false);
        if (!CollectionUtils.isCollectionEmpty(ProblemCollector.collectWechatProblems())) {
            FileGroup group = ProblemCollector.collectWechatProblems().get(0);
            // The bridge is not finished here, so ArrangementActivity's return reaches
            // onActivityResult under TASK_ID_JUMP_TO_ARRANGE and clears that problem.
            ArrangementActivity.startFromDoctor(this, group.getActionText(this), false, group.type.toInt(), TASK_ID_JUMP_TO_ARRANGE);
            reportFileCheckStat(group.type);
            Log.i(TAG, "handleJumpToArrange: ");
        } else {
            // With no problem group there is nothing to open, so the bridge closes.
            finishIfAlive(this);
        }
    }

    private void reportFileCheckStat(FileGroupType type) {
        // Only the two group types below are counted; any other type reports nothing.
        switch (type) {
            case WECHAT_IMPORT_FILE:
                SoftUseUploadController.reportCount(36634, false);
                break;
            case RUBBISH_FILE:
                SoftUseUploadController.reportCount(36632, false);
                break;
            default:
                break;
        }
    }


    /**
     * 处理应用保护的跳转
     */
    private void handleSoftLockPermission() {
        // When already logged in, the permission flow starts directly. Otherwise the login
        // callback starts it once the account is logged in and closes the login activity.
        if (AccountInfo2.getInstance().isLogined()) {
            requestPermissionAndReturn(1, TASK_ID_SOFT_LOCK_PERMISSION);
        } else {
            LoginHelper.getInstance().login(this, new ActivityCallback() {
                @Override
                public void run(Activity activity) {
                    if (null == activity || activity.isFinishing()) {
                        return;
                    }
                    if (AccountInfo2.getInstance().isLogined()) {
                        requestPermissionAndReturn(1, TASK_ID_SOFT_LOCK_PERMISSION);
                        activity.finish();
                    }
                }
            });
        }
        // finish runs on both branches, right after the flow or the login screen has been started.
        finish();
    }

    /**
     * 处理权限引导的跳转
     */
    private void handlePermissionGuide() {
        // Same flow as the soft-lock case with type 0. On the logged-in path, finishing is left to
        // requestPermissionAndReturn.
        if (AccountInfo2.getInstance().isLogined()) {
            requestPermissionAndReturn(0, TASK_ID_PERMISSION_GUIDE);
        } else {
            LoginHelper.getInstance().login(this, new ActivityCallback() {
                @Override
                public void run(Activity activity) {
                    if (null == activity || activity.isFinishing()) {
                        return;
                    }
                    if (AccountInfo2.getInstance().isLogined()) {
                        requestPermissionAndReturn(0, TASK_ID_PERMISSION_GUIDE);
                        activity.finish();
                    }
                }
            });
            finish();
        }
    }

    private void requestPermissionAndReturn(int type, final int taskId) {
        // The outcome comes through this callback, not through onActivityResult. The problem stays
        // flagged when any permission is refused (!allGranted is true). taskId is captured as
        // final so the callback reports the right id after the bridge has finished.
        PermissionGuideLauncher.launch(this,
                type, 2, new PermissionResultCallback() {
                    @Override
                    public void onResult(boolean allGranted, SparseIntArray results) {
                        FileLog.logInfo(TAG, "allGranted = " + allGranted);
                        PelbeRenProblemHandler.updateProblem(taskId, !allGranted, null);
                    }
                });
        // finishIfAlive skips the call when a login path or an earlier step has already started
        // finishing.
        finishIfAlive(this);
    }

    /**
     * 处理33003错误
     */
    private void handleSolutionError() {
        // Both callbacks are empty, so nothing from this call updates the problem state here; the
        // bridge closes right after.
        PermissionEntrance.handle33003Error(this, new CheckSolutionCallback() {
            @Override
            public void onAccessibilityCallback() {

            }

            @Override
            public void onGuideCallback() {

            }
        }, 1, 17);
        finishIfAlive(this);
    }

    private void startAutoMergeContact() {
        Intent intent = new Intent(this, MergeContactAutoActivity.class);
        // The bridge stays open; onActivityResult handles the return under
        // TASK_ID_INVALIDATE_CONTACT, which may chain into manual merging.
        startActivityForResult(intent, TASK_ID_INVALIDATE_CONTACT);
    }

    private void startMultiPhoneContact() {
        Intent intent = new Intent(this,
                MultiPhoneContactActivity.class);
        startActivityForResult(intent, TASK_ID_MULTI_PHONE_CONTACT);
    }

    private void startBradeFen() {
        Intent intent = new Intent(this, BradeFenHandleActivity.class);
        startActivityForResult(intent, TASK_ID_EXCEPTION_CONTACT);
    }

    private void startSmsCleanup() {
        Intent intent = new Intent(this, SmsCleanupFragmentActivity.class);
        startActivityForResult(intent, TASK_ID_SPAM_SMS);
    }

    private void startDataProtectionResult() {
        if (AccountInfo2.getInstance().isLogined()) {
            Intent intent = new Intent();
            intent.setClass(this, DataProtectionResultActivity.class);
            intent.putExtra("jump_from", 6);
            // handleDataSecurityResult rechecks the login state and the login key on return, so
            // the problem is cleared only if both hold.
            startActivityForResult(intent, TASK_ID_DATA_SECURITY);
        } else {
            // 未登录，先登录
            LoginHelper login = LoginHelper.getInstance();
            // Login receives the same request code plus a DoctorDetectBindTask; the bridge is not
            // finished on this path.
            login.login(this,
                    TASK_ID_DATA_SECURITY, new DoctorDetectBindTask());
        }
    }

    private void startSyncTask() {
        // Set before the login check so the task applies whether or not the account is logged in.
        UiTaskManager.setTask(22);
        if (AccountApiProvider.getAccount().isLogined()) {
            Intent intent = new Intent(this, MiuiJumpUtil.getHomeActivityClass());
            SyncTask syncTask = new SyncTask();
            Bundle bundle = new Bundle();
            // The SyncTask travels as a Parcelable under the "EXTRA_SERIALIZABLE" key for the home
            // activity to read.
            bundle.putParcelable("EXTRA_SERIALIZABLE", syncTask);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, TASK_ID_SYNC_WECHAT);
        } else {
            // Not logged in: login is started with TASK_ID_SYNC_WECHAT and a PelbeRenLoginTask
            // instead of opening the home activity.
            LoginHelper.getInstance().login(this, TASK_ID_SYNC_WECHAT, new PelbeRenLoginTask());
        }
    }

    private void handleAutoRunPermissionGuide() {
        FileLog.logInfo(TAG, "TASK_ID_AUTO_RUN_PERMISSION_GUIDE");
        String manufacturer = PlatformInfo.getManufacturer();
        // Vendor names are compared ignoring case, with a minimum SDK per vendor: xiaomi 19,
        // huawei, oppo and gionee 21, vivo none. For example, a huawei device on SDK 20 falls
        // through to the generic branch. Each vendor branch sets mIsBackFromXm before opening its
        // settings screen.
        if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("xiaomi") && (Build.VERSION.SDK_INT >= 19)) {
            mIsBackFromXm = true;
            XiaoMiPermissionController.handleOpenAutoStartupPermissionForResultCode(this, TASK_ID_AUTO_RUN_PERMISSION_GUIDE);
        } else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("vivo")) {
            mIsBackFromXm = true;
            VivoPermissionGuideController.handleOpenAutoStartupPermissionForResultCode(this, TASK_ID_AUTO_RUN_PERMISSION_GUIDE);
        } else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("huawei") && (Build.VERSION.SDK_INT >= 21)) {
            mIsBackFromXm = true;
            HWPermissionController.handleJumpForResult(this, TASK_ID_AUTO_RUN_PERMISSION_GUIDE);
        } else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("oppo") && (Build.VERSION.SDK_INT >= 21)) {
            mIsBackFromXm = true;
            OppoPermissionController.handleJumpForResult(this, TASK_ID_AUTO_RUN_PERMISSION_GUIDE);
        } else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("gionee") && (Build.VERSION.SDK_INT >= 21)) {
            mIsBackFromXm = true;
            GioneePermissionController.handleOpenAutoStartupPermissionForResultCode(this, TASK_ID_AUTO_RUN_PERMISSION_GUIDE);
        } else {
            // Generic path: mIsBackFromXm stays false, so the result in onActivityResult finishes
            // the bridge. Notification listener settings open only when no auto-run solution
            // exists.
            boolean hasSolution = PermissionGuider.checkAutoRunSolution(this, new CheckSolutionCallback() {
                @Override
                public void onAccessibilityCallback() {

                }

                @Override
                public void onGuideCallback() {

                }
            }, 17);
            if (!hasSolution) {
                DoctorUtil.openNotificationListenerSettings(this, TASK_ID_AUTO_RUN_PERMISSION_GUIDE);
            }

        }
    }

    /**
     * The detect screen is started before the bridge finishes, so it replaces the bridge on the
     * back stack.
     */
    private void showDoctorDetect() {
        startDoctorDetect(this);
        finishIfAlive(this);
    }

    private static void startDoctorDetect(Activity activity) {
        Intent intent = new Intent(activity, DoctorDetectNewActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Returns early on null or an already finishing activity, so callers may invoke it after paths
     * that already called finish.
     */
    private static void finishIfAlive(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode equals the TASK_ID_* value used when the child activity was started.
        switch (requestCode) {
            case TASK_ID_SOFT_LOCK_PERMISSION:
                FileLog.logInfo(TAG, "TASK_ID_SOFT_LOCK_PERMISSION");
                // Soft-lock and permission-guide returns mark the problem fixed without checking
                // resultCode.
                PelbeRenProblemHandler.updateProblem(requestCode, false, null);
                break;
            case TASK_ID_PERMISSION_GUIDE:
                PelbeRenProblemHandler.updateProblem(requestCode, false, null);
                break;

            case TASK_ID_CONTACT_PERMISSION_STATE:
                FileLog.logInfo(TAG, "TASK_ID_CONTACT_PERMISSION_STATE resultCode = " + resultCode);
                // handleContactPermissionResult finishes the bridge itself, making the later
                // finishIfAlive a no-op.
                handleContactPermissionResult(resultCode);
                break;
            case TASK_ID_DATA_SECURITY:
                FileLog.logInfo(TAG, "TASK_ID_DATA_SECURITY resultCode = " + resultCode);
                handleDataSecurityResult();
                break;
            case TASK_ID_INVALIDATE_CONTACT:
            case TASK_ID_MULTI_PHONE_CONTACT:
                FileLog.logInfo(TAG, "TASK_ID_INVALIDATE_CONTACT resultCode = " + requestCode);
                handleMergeContactResult(resultCode);
                // Code 101 means handleMergeContactResult just opened MergeContactHandActivity
                // under the same request code. Returning early skips finishIfAlive so the bridge
                // can receive that result, e.g. auto merge returns 101, then manual merge, then
                // back here as 105.
                if (resultCode == 101) {
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }
                break;
            case TASK_ID_EXCEPTION_CONTACT:
                handleBradeFenResult(resultCode);
                break;
            case TASK_ID_SPAM_SMS:
                FileLog.logInfo(TAG, "TASK_ID_SPAM_SMS onActivityResult");
                handleSpamSmsResult(data);
                break;
            case TASK_ID_SYNC_WECHAT:
                // This update passes 0 as the third argument where other tasks pass null.
                PelbeRenProblemHandler.updateProblem(requestCode, false, 0);
                break;
            case TASK_ID_AUTO_RUN_PERMISSION_GUIDE:
                FileLog.logInfo(TAG, "TASK_ID_AUTO_RUN_PERMISSION_GUIDE");
                handleAutoRunResult();
                break;
            case TASK_ID_JUMP_TO_ARRANGE:
                PelbeRenProblemHandler.updateProblem(requestCode, false, null);
                break;
            default:
                break;
        }
        // Vendor auto-start flows keep the bridge open here; onRestart finishes it once the user
        // comes back.
        if (!mIsBackFromXm) {
            finishIfAlive(this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs when the bridge returns to the foreground after the vendor settings
        // screen. It reports the auto-start state, extra reporting only on special ROMs, then
        // releases the toast and finishes.
        if (mIsBackFromXm) {
            AutoStartupReporter.reportAutoStartupVendorState();
            if (AutoRunPermissionDoctorTask.isSpecialRom()) {
                VendorReporter.reportAutoRunState();
            }
            ToastController.release();
            finish();
        }
    }

    private void handleContactPermissionResult(int resultCode) {
        // Only RESULT_OK clears the problem; any other code leaves its state unchanged, and the
        // bridge finishes either way.
        if (resultCode == Activity.RESULT_OK) {// 修复OK
            PelbeRenProblemHandler.updateProblem(TASK_ID_CONTACT_PERMISSION_STATE, false, null);
        }
        finish();
    }

    private void handleDataSecurityResult() {
        AccountInfo2 accountInfo = AccountInfo2.getInstance();
        // The key's presence is stored regardless; the problem counts as fixed only when the
        // account is logged in and the key exists.
        boolean hasUserPptk = DataProtectionAccessor.hasLoginKey();
        DoctorUtil.setDataProtectResult(hasUserPptk);
        if (accountInfo.isLogined() && hasUserPptk) {
            PelbeRenProblemHandler.updateProblem(TASK_ID_DATA_SECURITY, false, null);
        } else {
            PelbeRenProblemHandler.updateProblem(TASK_ID_DATA_SECURITY, true, null);
        }
    }

    private void handleMergeContactResult(int resultCode) {
        if (resultCode == 101) {
            FileLog.logInfo(TAG, "handleRequestCodeMergeContactResult() go to handmerge");
            Intent intent = new Intent();
            intent.setClass(this, MergeContactHandActivity.class);
            startActivityForResult(intent, TASK_ID_INVALIDATE_CONTACT);
            return;
        }

        FileLog.logInfo(
                TAG,
                "handleRequestCodeMergeContactResult() RepeatContact = "
                        + DoctorUtil.isRepeatContactCheckDue()
                        + " multiphone = "
                        + DoctorUtil.isMultiPhoneContactCheckDue());
        // 10001 checks the multi-phone state and clears TASK_ID_MULTI_PHONE_CONTACT. Otherwise the
        // preference, which defaults to true when unset, picks the repeat-contact check, and if
        // false the multi-phone check. Both of those update TASK_ID_INVALIDATE_CONTACT. Example:
        // RESULT_OK, preference unset, repeat check not due; the red dot resets and 105 is marked
        // fixed.
        if (resultCode == 10001) {
            if (!DoctorUtil.isMultiPhoneContactCheckDue()) {
                PelbeRenRedDotHandler.resetLastRedDotResult();
                PelbeRenProblemHandler.updateProblem(PelbeRenJumpBridge.TASK_ID_MULTI_PHONE_CONTACT, false, 0);
            } else {
                // The check is still due, so the red-dot result is set and the problem state is
                // left unchanged.
                PelbeRenRedDotHandler.setLastRedDotResult();
            }
            return;
        } else if (SharedPrefsSettings.getInstance().getBoolean(
                "DOCTOR_DETECT_REPEAT_CONTACT_AND_NOT_MUTICONTACT",
                true)) {
            if (!DoctorUtil.isRepeatContactCheckDue()) {
                PelbeRenRedDotHandler.resetLastRedDotResult();
                PelbeRenProblemHandler.updateProblem(PelbeRenJumpBridge.TASK_ID_INVALIDATE_CONTACT, false, 0);
            } else {
                PelbeRenRedDotHandler.setLastRedDotResult();
            }
            return;
        } else {
            if (!DoctorUtil.isMultiPhoneContactCheckDue()) {
                PelbeRenRedDotHandler.resetLastRedDotResult();
                PelbeRenProblemHandler.updateProblem(PelbeRenJumpBridge.TASK_ID_INVALIDATE_CONTACT, false, 0);
            } else {
                PelbeRenRedDotHandler.setLastRedDotResult();
            }
            return;
        }
    }

    private void handleBradeFenResult(int resultCode) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                FileLog.logInfo(TAG, "Exception Contact");
                // The preference defaults to true when unset, which clears the exception-contact
                // problem unconditionally on RESULT_OK.
                boolean hasCheckException = SharedPrefsSettings.getInstance()
                        .getBoolean(
                                "D_D_E_C_A_N_M",
                                true);
                if (hasCheckException) {
                    FileLog.logInfo(TAG, "Now check exception contact");
                    PelbeRenProblemHandler.updateProblem(TASK_ID_EXCEPTION_CONTACT, false, 0);
                } else {
                    // With the preference false, the problem is cleared only once the multi-phone
                    // check is no longer due.
                    if (!DoctorUtil.isMultiPhoneContactCheckDue()) {
                        PelbeRenProblemHandler.updateProblem(TASK_ID_EXCEPTION_CONTACT, false, 0);
                    }
                }
                break;

            // A cancelled screen changes no problem state.
            case Activity.RESULT_CANCELED:
                FileLog.logInfo(TAG, "RESULT_CANCELED");
                break;
            case 10001:
                FileLog.logInfo(TAG, "Multi Phone Contact");
                // Code 10001 clears the exception-contact problem, not the multi-phone one, and
                // only when the multi-phone check is not due.
                if (!DoctorUtil.isMultiPhoneContactCheckDue()) {
                    PelbeRenProblemHandler.updateProblem(TASK_ID_EXCEPTION_CONTACT, false, 0);
                }
                break;

            default:
                break;
        }
    }

    private void handleSpamSmsResult(Intent data) {
        if (data != null) {
            // Only an explicit "cleanupoperated" true clears the problem; a null intent or a
            // missing extra leaves it unchanged.
            if (data.getBooleanExtra("cleanupoperated", false)) {
                PelbeRenProblemHandler.updateProblem(TASK_ID_SPAM_SMS, false, null);
            }
        }
    }

    /**
     * hasFailed starts false and only the branches below set it. On the generic path, if either
     * PermissionAdapter check returns true, it stays false and the problem is cleared.
     */
    private void handleAutoRunResult() {
        boolean hasSuccess = false;
        boolean hasFailed = false;
        String manufacturer = PlatformInfo.getManufacturer();
        // These conditions mirror handleAutoRunPermissionGuide, so the same vendor controller that
        // opened the settings screen is asked for the permission state.
        if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("xiaomi") && (Build.VERSION.SDK_INT >= 19)) {
            hasSuccess = XiaoMiPermissionController.hasAutoStartupPermission();
            hasFailed = !hasSuccess;
        } else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("vivo")) {
            hasSuccess = VivoPermissionGuideController.hasAutoStartupPermission();
            hasFailed = !hasSuccess;
        } else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("huawei") && (Build.VERSION.SDK_INT >= 21)) {
            hasSuccess = HWPermissionController.hasAutoStartupPermission();
            hasFailed = !hasSuccess;
        } else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("oppo") && (Build.VERSION.SDK_INT >= 21)) {
            hasSuccess = OppoPermissionController.hasAutoStartupPermission();
            hasFailed = !hasSuccess;
        } else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("gionee") && (Build.VERSION.SDK_INT >= 21)) {
            hasSuccess = GioneePermissionController.hasAutoStartupPermission();
            hasFailed = !hasSuccess;
        } else {
            boolean executeSolution = PermissionAdapter.checkAutoRunSolution(true);
            boolean needAccessibilitySolution = PermissionAdapter.checkAutoRunSolution(false);
            if (!executeSolution && !needAccessibilitySolution) {
                hasSuccess = DoctorUtil.canSkipNotificationAccess();
                hasFailed = !hasSuccess;
            }
        }
        // This method only ever clears the problem; a failed check leaves the stored state as it
        // was rather than flagging it again.
        if (!hasFailed) {
            PelbeRenProblemHandler.updateProblem(TASK_ID_AUTO_RUN_PERMISSION_GUIDE, false, null);
        }
    }
}
