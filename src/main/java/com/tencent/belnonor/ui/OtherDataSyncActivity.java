/*
 * Hosts the backup and restore screen for one kind of data, chosen by the presenter's sync type: 4
 * is SMS, 16 is call log and -1 is software. Each button first goes through
 * requestPermissionsThen, which asks for the runtime permission on a background thread. The
 * callback then checks the network and login state; a missing login sends the user away with
 * request code 103, 104 or 105, and onActivityResult resumes the flow from there. SyncAccessLayer
 * runs the sync and reports back through logicSyncProgressChanged into LogicMessageHandler, while
 * permission probes and count refreshes go through UiMessageHandler. UiTaskManager holds the
 * pending task id that those handlers and activity results use to pick up the right flow, and any
 * result dialog raised while the activity is stopped is held until onRestart.
 */
package com.tencent.belnonor.ui;

import app.AppContext;
import app.postlogin.ReturnOkAndFinishTask;
import app.sync.SyncInitProcessor;
import app.ui.util.DeviceCompat;
import app.ui.util.SettingsLauncher;
import app.ui.util.SmsPermissionHelper;
import app.ui.util.SoundPlayer;
import app.ui.util.UiTaskManager;
import app.util4.MainThread2;
import account.AccountApiProvider;
import login.LoginHelper;
import executor.BackgroundExecutor;
import network.NetworkChecker;
import common.display.StatusBarUtil2;
import doctor.stats.RunningState;
import app.report2.SoftUseUploadController;
import app.config4.ProtocolConfig;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.permissionguidance.ui.PermissionTipsActivity;
import com.tencent.belnonor.apps.privatesms.PrivateSmsInstallActivity;
import com.tencent.belnonor.apps.privatesms.PrivateSmsReport;
import com.tencent.belnonor.apps.smscleanup.SmsCleanupFragmentActivity;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.update.ui.ObterelManageSoftFragmentActivity;
import com.tencent.belnonor.apps.obterel.v3.SoftwareBoxActivityV3;
import com.tencent.belnonor.dao.calllog.SYSCallLogDaoV2;
import com.tencent.belnonor.jumpcontroller.JumpEntryController;
import com.tencent.belnonor.permission.PermissionRequest.IPermissionRequestCallback;
import com.tencent.belnonor.permission.PermissionRequest.PermissionRequestBuilder;
import com.tencent.belnonor.permission.taiji.CheckSolutionCallback;
import com.tencent.belnonor.permission.utils.PermissionEntrance;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.UseStateTracker;
import com.tencent.belnonor.ui.accesslayer.CustomDialogListener;
import com.tencent.belnonor.ui.accesslayer.OtherDataSyncPresenter;
import com.tencent.belnonor.ui.accesslayer.OtherDataSyncPresenter.OtherDataSyncListener;
import com.tencent.belnonor.ui.accesslayer.SyncAccessLayer;
import com.tencent.belnonor.ui.accesslayer.SyncProgressListener;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.NotificationHelper;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import com.tencent.belnonor.ui.dialog.DialogParams;
import com.tencent.belnonor.ui.dialog.ProgressDisplayDialog;
import com.tencent.belnonor.ui.dialog.ProgressDisplayDialog.ProgressObserver;
import com.tencent.belnonor.ui.software.backup.SoftBackupActivity;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Implements four callback interfaces, so the sync layer, the presenter and the progress dialog
 * all report back to this one instance.
 */
public class OtherDataSyncActivity extends PimBaseActivity implements CustomDialogListener, SyncProgressListener, OtherDataSyncListener, ProgressObserver {
    private static final String TAG = OtherDataSyncActivity.class.getSimpleName();

    /**
     * Created in initData and set to null in onDestroy, which is why the background runnables
     * check it for null first. Its sync item carries the type, the local and server counts, and
     * the backup/restore direction.
     */
    private OtherDataSyncPresenter uiController = null;
    /**
     * Starts, pauses and finishes sync tasks, and is released and cleared in onDestroy. The
     * startSyncTask calls in this class pass kind 1 after the SMS restore screen and kind 2 for
     * call-log backup and restore.
     */
    private SyncAccessLayer businessLogic = null;
    /**
     * Builds the result dialogs for ids 9, 10, 12, 13, 14, 15 and 21. onSyncAllFinished calls
     * setHost with each result before the matching dialog is shown.
     */
    private BackupResultDialogHelper dialogFactory = null;

    /**
     * True from onStop until onRestart. While it is set, showDialogOrDefer stores the dialog id
     * instead of showing the dialog.
     */
    private boolean isStopped = false;
    /**
     * Only one deferred id is kept. For example, if result dialogs 12 and then 14 arrive while the
     * activity is stopped, only 14 is shown on return.
     */
    private boolean pendingDialogShow = false;
    private int pendingDialogId = -1;

    /**
     * There is at most one reference at a time: showProgressDialog replaces it, and
     * dismissProgressDialog nulls it only when the dialog was showing.
     */
    private ProgressDisplayDialog progressDialog;
    /**
     * Loading or cancelling dialog created on the UI thread by showCancellingDialog. The 20481 and
     * 1245185 handlers dismiss it and clear the field; dismissWaitingDialog dismisses it but keeps
     * the reference.
     */
    private Dialog cancellingDialog;

    /**
     * 业务逻辑信息传递Handler.
     */
    private final Handler logicHandler =
            new LogicMessageHandler(this);

    /**
     * UI消息Handler.
     */
    private final Handler uiHandler = new UiMessageHandler(this);

    /**
     * Created lazily. Every use in this class checks it for null first and creates it with the
     * activity on demand.
     */
    public SmsPermissionHelper mSMSPermission = null;
    //短信恢复中
    public static boolean mUserSyncingSMS = false;
    /**
     * Static, and raised only in onResume when this app is the default SMS app on a supported
     * device; nothing in this class sets it back to false. It steers onBackPressed,
     * proceedAfterSync, startRestore and success dialog 9.
     */
    private static boolean smsPermissionGranted = false;
    /**
     * Replaced in initData by the presenter's data type. Comparisons with "activity_type_sms"
     * select the SMS-only paths in onBackPressed, proceedAfterSync and onRestoreBtnClicked.
     */
    private String activityType = "activity_type_sms";
    private boolean syncPending = false;

    /**
     * Static so that a repeated back press can see whether the recover prompt is already up and
     * not stack a second one.
     */
    public static Dialog recoverDialog;

    /**
     * Counts as granted until a call-log probe says otherwise, and goes back to true in onStart.
     * It is written from permission callbacks and executor threads, hence volatile.
     */
    private volatile boolean callLogPermissionGranted = true;
    /**
     * Set to 1 once a call-log permission prompt or write probe has answered. At 0, a call-log
     * flow with no local entries first waits for a probe before deciding. onStart resets it to 0.
     */
    private volatile int callLogPermissionChecked = 0;
    /**
     * Set to 1 by an SMS backup press. Together with smsRestoreRequested, it makes
     * requestPermissionsThen post 20481, which resumes the recorded SMS task.
     */
    private volatile int smsPermissionChecked = 0;
    private volatile int callLogBackupRequested = 0;
    /**
     * Set to 1 by restoreSms, and read by requestPermissionsThen in the same way as
     * smsPermissionChecked.
     */
    private volatile int smsRestoreRequested = 0;
    private volatile int callLogRestoreRequested = 0;

    /**
     * The order matters. SyncAccessLayer comes first because BackupResultDialogHelper takes it,
     * and the presenter must exist before activityType is read from it. The SoundPlayer instance
     * is obtained here with the application context; playSync is later called on success.
     */
    @Override
    protected void initData() {
        businessLogic = new SyncAccessLayer(this, this);
        businessLogic.setSyncCallback(this);
        SoundPlayer.getInstance(getApplicationContext());
        uiController = new OtherDataSyncPresenter(this, this);
        dialogFactory = new BackupResultDialogHelper(this, businessLogic);
        activityType = uiController.getDataType();
    }

    @Override
    protected void applyStatusBarColor() {
        // Sets the status bar to the same colour resource as the top bar.
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.pimui_topbar_bg));
    }

    @Override
    protected void onUIInitFinished() {
        // Runs once the layout is ready, so the permission prompt and count refresh for this data
        // type happen on entry, before any button is pressed.
        requestPermissionsThen(null);
    }

    /**
     * Shows the dialog that was deferred while the activity was stopped. pendingDialogId is not
     * reset, because it is read only while pendingDialogShow is true.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        isStopped = false;
        if (pendingDialogShow) {
            showDialog(pendingDialogId);
            pendingDialogShow = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the counts each time the screen comes back, since another screen or app may have
        // changed the data.
        uiController.loadCounts();

        // On supported devices, being the default SMS app raises the static flag used by the
        // restore and back-press paths.
        if (DeviceCompat.isDeviceSupported(this)) {
            if (null == mSMSPermission) {
                mSMSPermission = new SmsPermissionHelper(this);
            }

            if (mSMSPermission.isDefaultSmsApp()) {
                OtherDataSyncActivity.smsPermissionGranted = true;
            }
        }

        // The default-SMS-app role only exists from KitKat, so the restore wrap-up is skipped on
        // older platforms.
        if (PlatformInfo.getSdkVersion() >= Build.VERSION_CODES.KITKAT) {
            if (null == mSMSPermission) {
                mSMSPermission = new SmsPermissionHelper(this);
            }
            // finishRestore ends the restore state first. If the default SMS app has changed, a
            // one-button notice is then shown whose OK only dismisses it.
            if (mSMSPermission.isRestoring()) {
                mSMSPermission.finishRestore();
                if (mSMSPermission.hasDefaultSmsChanged()) {
                    DialogBuilder builder = new DialogBuilder(this, OtherDataSyncActivity.class);
                    builder
                            .setMessageRes(R.string.str_sms_tip_request_recover)
                            .setTitleRes(R.string.str_warmtip_title)
                            .setPositiveButtonRes(R.string.str_OK, new OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create(1).show();
                }
            }
        }
    }

    /**
     * Stores the new intent so that later getIntent calls see it. A true ISTOPBAR extra marks the
     * presenter as opened from the top bar; a missing extra reads as false and leaves the current
     * flag as it is.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        try {
            if (intent.getBooleanExtra("ISTOPBAR", false)) {
                uiController.setFromTopBar(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 当用户按下返回键时的逻辑
     */
    @Override
    public void onBackPressed() {
        // The back press goes through normally unless all three conditions hold: the default-SMS
        // flag is up, the device is supported, and this is the SMS screen. For example, a call-log
        // screen with the flag up still just goes back.
        if (!smsPermissionGranted || !DeviceCompat.isDeviceSupported(this) || !"activity_type_sms".equals(activityType)) {
            super.onBackPressed();
            return;
        }
        if (mSMSPermission == null) {
            mSMSPermission = new SmsPermissionHelper(this);
        }
        // If the default SMS app has changed, the back press is swallowed and a prompt to hand the
        // role back is shown. If that prompt is already on screen, nothing more happens.
        if (mSMSPermission.hasDefaultSmsChanged()) {
            if (recoverDialog != null && !this.isFinishing() && recoverDialog.isShowing()) {
                return;
            }

            // The prompt's single button calls requestSmsPermission and then dismisses itself.
            recoverDialog = createSmsRecoverDialog(R.string.str_sms_recover_permission_wording,
                    R.string.str_sms_recover_permission_confirm);
            if (recoverDialog != null && !this.isFinishing()) {
                recoverDialog.show();
            }
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        // isStopped is set before the dialogs are dismissed, so results that arrive afterwards are
        // deferred instead of shown.
        FileLog.logInfo(TAG, "onStop()");
        super.onStop();
        isStopped = true;
        // Dismisses every dialog registered under this class through DialogBuilder, including the
        // loading and permission prompts.
        DialogManager.dismissAll(OtherDataSyncActivity.class);
    }

    @Override
    protected void onDestroy() {
        // The static flag is cleared before showSmsNotification, so a pending SMS notification can
        // still be posted as the screen closes.
        mUserSyncingSMS = false;
        showSmsNotification();

        FileLog.logInfo(TAG, "onDestroy()");

        super.onDestroy();
        DialogManager.dismissAll(OtherDataSyncActivity.class);
        // After release the collaborators and dialog references are nulled. Background runnables
        // that check uiController for null will then stop instead of acting on a dead screen.
        businessLogic.release();
        businessLogic = null;
        dialogFactory.release();
        dialogFactory = null;
        uiController = null;
        progressDialog = null;
        cancellingDialog = null;
    }

    /**
     * Maps showDialog ids to dialogs. Ids 6, 7, 17, 18, 19, 23, 24 and 25 are built here as
     * one-button notices, and 9, 10, 12, 13, 14, 15 and 21 come from BackupResultDialogHelper. Any
     * other id yields a bare Dialog, never null. The Activity keeps each created dialog per id and
     * reuses it on later showDialog calls.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            // Shown by doBackup2 and backupSms when there is nothing local to back up.
            case 6: {
                DialogBuilder builder = new DialogBuilder(this, OtherDataSyncActivity.class);
                builder
                        .setMessageRes(R.string.dialog_local_data_null)
                        .setTitleRes(R.string.str_warmtip_title)
                        .setPositiveButtonRes(R.string.str_OK, new OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog = builder.create(1);
                break;
            }
            // Network-unavailable notice. It carries an alert icon, and its button opens the
            // system settings through SettingsLauncher.
            case 7: {
                DialogBuilder builder = new DialogBuilder(this, OtherDataSyncActivity.class);
                builder.setMessageRes(R.string.dialog_net_access_err)
                        .setTitleRes(R.string.str_warmtip_title)
                        .setIconRes(android.R.drawable.ic_dialog_alert)
                        .setPositiveButtonRes(R.string.str_view_net_setting, new OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SettingsLauncher.openSettings(OtherDataSyncActivity.this);
                            }
                        });
                dialog = builder.create(1);
                break;
            }
            // Shown when the server count is 0, both before a restore starts and after login in
            // proceedAfterSync.
            case 23: {
                DialogBuilder builder = new DialogBuilder(this, OtherDataSyncActivity.class);
                builder.setMessageRes(R.string.dialog_server_data_null)
                        .setTitleRes(R.string.str_warmtip_title)
                        .setPositiveButtonRes(R.string.str_OK, new OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog = builder.create(1);
                break;
            }
            // Ids 19, 25, 17 and 18 share one layout: a warm-tip title, one message resource, and
            // an OK button that only dismisses.
            case 19: {
                DialogBuilder builder = new DialogBuilder(this, OtherDataSyncActivity.class);
                builder.setMessageRes(R.string.str_init_unkonw_err)
                        .setTitleRes(R.string.str_warmtip_title)
                        .setPositiveButtonRes(R.string.str_OK, new OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog = builder.create(1);
                break;
            }
            case 25: {
                DialogBuilder builder = new DialogBuilder(this, OtherDataSyncActivity.class);
                builder.setMessageRes(R.string.str_init_argument_err)
                        .setTitleRes(R.string.str_warmtip_title)
                        .setPositiveButtonRes(R.string.str_OK, new OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog = builder.create(1);
                break;
            }
            case 17: {
                DialogBuilder builder = new DialogBuilder(this, OtherDataSyncActivity.class);
                builder.setMessageRes(R.string.str_init_service_maintain)
                        .setTitleRes(R.string.str_warmtip_title)
                        .setPositiveButtonRes(R.string.str_OK, new OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog = builder.create(1);
                break;
            }
            case 18: {
                DialogBuilder builder = new DialogBuilder(this, OtherDataSyncActivity.class);
                builder.setMessageRes(R.string.str_init_version_limit)
                        .setTitleRes(R.string.str_warmtip_title)
                        .setPositiveButtonRes(R.string.str_OK, new OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog = builder.create(1);
                break;
            }
            case 9: {
                // Built from the current sync mode and the default-SMS flag. onSyncAllFinished
                // removes id 9 before each show, so those values are read fresh each time rather
                // than taken from the cached dialog.
                dialog = dialogFactory.buildSuccessDialog(SyncInitProcessor.getSyncMode(), smsPermissionGranted, false);
                break;
            }
            case 14: {
                dialog = dialogFactory.buildServerErrorDialog();
                break;
            }
            case 12: {
                dialog = dialogFactory.buildSyncErrorDialog();
                break;
            }
            case 13: {
                dialog = dialogFactory.buildClientErrorDialog();
                break;
            }
            case 10: {
                dialog = dialogFactory.buildLockedDialog();
                break;
            }
            case 21: {
                dialog = dialogFactory.buildLocalChangedDialog();
                break;
            }
            case 15: {
                dialog = dialogFactory.buildSyncTimeoutDialog();
                break;
            }
            // Shown for result state 4. In that case onSyncAllFinished leaves the progress dialog
            // in place.
            case 24: {
                DialogBuilder builder = new DialogBuilder(this, OtherDataSyncActivity.class);
                builder.setMessageRes(R.string.str_sync_cancel).setTitleRes(R.string.str_warmtip_title)
                        .setPositiveButtonRes(R.string.str_OK, new OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog = builder.create(1);
                break;
            }
            default: {
                // Unknown ids get an empty Dialog, so showDialog never receives null.
                dialog = new Dialog(this);
                break;
            }
        }
        return dialog;
    }

    /**
     * 隐藏进度条.
     */
    private void dismissProgressDialog() {
        // The reference is dropped only when the dialog was showing; a created but hidden dialog
        // keeps its reference.
        if (progressDialog != null && progressDialog.isShowing()) {
            FileLog.logInfo(TAG, "dismiss");
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onStart() {
        // Resets every permission and request flag on each start, so each visit begins with no
        // permission checked and call-log access counted as granted.
        super.onStart();
        callLogPermissionGranted = true;
        callLogPermissionChecked = 0;
        smsPermissionChecked = 0;
        callLogBackupRequested = 0;
        smsRestoreRequested = 0;
        callLogRestoreRequested = 0;
    }


    /**
     * Runs on BackgroundExecutor. Type 16 asks for both call-log permissions and type 4 for
     * READ_SMS. In both cases the count-refresh message is posted before the given callback is
     * forwarded. Type -1 needs no permission: it posts 16385 and goes on to the callback. Any other
     * type does nothing, so the callback is never invoked. A null callback only prompts and
     * refreshes counts.
     */
    private void requestPermissionsThen(final IPermissionRequestCallback callback) {
        // Both the callback and the refresh messages come from outside the UI thread: the software
        // case calls the callback directly on the executor thread. That is why callers wrap UI
        // work in runOnUiThread or MainThread2.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FileLog.logInfo(TAG, "has check permission");
                // uiController is nulled in onDestroy. Returning here drops the request, and the
                // callback never runs.
                if (uiController == null) {
                    return;
                }
                Message msg;
                int task = uiController.getSyncItem().getSyncType();
                switch (task) {
                    case -1:
                        // 16385 only refreshes the local count in UiMessageHandler.
                        msg = uiHandler.obtainMessage(16385);
                        uiHandler.sendMessage(msg);
                        if (callback != null) {
                            callback.onAllowed();
                        }
                        break;
                    case 16:
                        // Both outcomes record that the check happened (callLogPermissionChecked =
                        // 1) and refresh the counts with 1245186. The flag is set before the
                        // caller's callback runs, so restoreCallLog's callback and the 1245185
                        // handler already see the final value.
                        new PermissionRequestBuilder()
                                .with(OtherDataSyncActivity.this)
                                .permissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG)
                                .callback(new IPermissionRequestCallback() {
                                    @Override
                                    public void onAllowed() {
                                        callLogPermissionGranted = true;
                                        callLogPermissionChecked = 1;
                                        Message msg = uiHandler.obtainMessage(1245186);
                                        uiHandler.sendMessage(msg);

                                        if (callback != null) {
                                            callback.onAllowed();
                                        }
                                    }

                                    @Override
                                    public void onDenied(List<String> deniedPermissions) {
                                        FileLog.logInfo(TAG, "CallLog Permission is forbidden");
                                        callLogPermissionGranted = false;
                                        callLogPermissionChecked = 1;
                                        Message msg = uiHandler.obtainMessage(1245186);
                                        uiHandler.sendMessage(msg);

                                        if (callback != null) {
                                            callback.onDenied(deniedPermissions);
                                        }
                                    }
                                })
                                .rationaleTips(R.string.rationale_calllog)
                                .build()
                                .request();
                        break;
                    case 4:
                        new PermissionRequestBuilder()
                                .with(OtherDataSyncActivity.this)
                                .permissions(Manifest.permission.READ_SMS)
                                .callback(new IPermissionRequestCallback() {
                                    @Override
                                    public void onAllowed() {
                                        FileLog.logInfo(TAG + "    PERMISSION", "onAllowed");
                                        FileLog.logInfo(TAG, "Sms Permission is not forbidden");
                                        // 20482 refreshes the local count. It is sent for grant
                                        // and denial alike, since either way the readable count
                                        // may differ.
                                        Message msg = uiHandler.obtainMessage(20482);
                                        uiHandler.sendMessage(msg);

                                        if (callback != null) {
                                            callback.onAllowed();
                                        }
                                    }

                                    @Override
                                    public void onDenied(List<String> deniedPermissions) {
                                        FileLog.logInfo(TAG + "    PERMISSION", "onDenied : " + deniedPermissions);
                                        FileLog.logInfo(TAG, "Sms Permission is forbidden");
                                        Message msg = uiHandler.obtainMessage(20482);
                                        uiHandler.sendMessage(msg);

                                        if (callback != null) {
                                            callback.onDenied(deniedPermissions);
                                        }
                                    }
                                })
                                .rationaleTips(R.string.rationale_sms)
                                .build()
                                .request();
                        // Checked right after request() returns, not inside the callback. Once an
                        // SMS backup or restore has been pressed in this visit, 20481 closes the
                        // loading dialog and resumes the SMS task stored in UiTaskManager.
                        if (smsPermissionChecked == 1 || smsRestoreRequested == 1) {
                            Message message = uiHandler.obtainMessage(20481);
                            uiHandler.sendMessage(message);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 当远程启动的另一个Activity返回数据时触发此回调方法.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 103, 104 and 105 come back from login for backup, restore and software management,
        // and act only if the account is now logged in. 101 and 102 are the SMS backup and restore
        // screens, 100 is the password check, 0 is authorisation, and 22 is the default-SMS
        // request.
        FileLog.logInfo(TAG, "onActivityResult," + "requestCode = " + requestCode + "," + "resultCode = "
                + resultCode);
        // The login result code is ignored; only the account's logged-in state decides whether
        // backup continues.
        if (103 == requestCode && AccountApiProvider.getAccount().isLogined()) {
            doBackup2();
        } else if (104 == requestCode && AccountApiProvider.getAccount().isLogined()) {
            // Shows loading, then queries the server count off the UI thread. proceedAfterSync
            // later dismisses the loading dialog and decides between dialog 23 and a restore.
            showCancellingDialog(R.string.loading);
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (OtherDataSyncActivity.this.uiController != null) {
                        OtherDataSyncActivity.this.uiController.queryServerCount();
                        proceedAfterSync();
                    }
                }
            });
        } else if (105 == requestCode && AccountApiProvider.getAccount().isLogined()) {
            Intent intent = new Intent();
            intent.setClass(this, ObterelManageSoftFragmentActivity.class);
            startActivity(intent);
        } else if (101 == requestCode) {
            // Continues the sync layer's task with handleDirtyTask(false) only when the SMS backup
            // screen returned OK and the layer still exists.
            if (RESULT_OK == resultCode && businessLogic != null) {
                FileLog.logInfo(TAG, "onActivityResult," + "mBusinessLogic is not null");
                businessLogic.handleDirtyTask(false);
            }
        } else if (102 == requestCode) {
            if (RESULT_OK == resultCode) {
                // After an OK from the SMS restore screen, a sync task of kind 1 starts. Any other
                // result clears the SMS-sync flag and lets a pending notification post.
                businessLogic.startSyncTask((short) 1, false, false, null);
            } else {
                mUserSyncingSMS = false;
                showSmsNotification();
            }
        } else if (requestCode == 100) {
            FileLog.logInfo(TAG, "onActivityResult," + "REQUESTCODE_TIMEMACHINE_ROLLBACK_NEED_PSW");

            // An OK from the password screen continues the task through handleDirtyTask(false);
            // any other result undoes it through abortTask.
            if (resultCode == RESULT_OK) {
                if (null != businessLogic) {
                    businessLogic.handleDirtyTask(false);
                }
            } else {
                abortTask();
            }

        } else if (requestCode == 0) {
            FileLog.logInfo(TAG, "onActivityResult," + "AuthorizationActivity.AUTHOR_INTENT_REQUEST_CODE");
            // Same handling as the password result: OK continues through handleDirtyTask(false),
            // anything else calls abortTask.
            if (resultCode == RESULT_OK) {
                if (null != businessLogic) {
                    FileLog.logInfo(TAG, "onActivityResult," + "mBusinessLogic is not null");
                    businessLogic.handleDirtyTask(false);
                }
            } else {
                abortTask();
            }

        } else if (requestCode == 22) {
            // RESULT_OK means this app became the default SMS app, and the screen then closes. Any
            // other result leaves it open.
            boolean isDefault = false;
            if (resultCode == RESULT_OK) {
                isDefault = true;
            }
            FileLog.logInfo(TAG, "SMSPermissionForKitKat.SMS_SYSTEM_REQUESTCODE isDefault = " + isDefault);
            if (isDefault) {
                finish();
            }
        }
        // super is called last, so the base class sees every result after this class has handled
        // it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 授权后继续
     */
    private void proceedAfterSync() {
        // Runs on the UI thread after the server count query. A count of 0 shows dialog 23. With
        // the default-SMS flag up on the SMS screen, the default-app check runs before restoring;
        // every other case restores at once. Exceptions are printed rather than rethrown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    dismissWaitingDialog();
                    if (uiController != null && uiController.getSyncItem().getServerCount() == 0) {
                        showDialog(23);
                    } else if (smsPermissionGranted) {
                        if ("activity_type_sms".equals(activityType)) {
                            checkSmsPermissionForRestore();
                        } else {
                            startRestore();
                        }
                    } else {
                        startRestore();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Called when the password or authorisation screen is declined. It hides the progress dialog,
     * re-enables restore and drops the task UiTaskManager was holding.
     */
    private void abortTask() {
        dismissProgressDialog();
        uiController.setRestoreEnabled(true);
        FileLog.logError(TAG, "removeTask 这里");
        UiTaskManager.removeTask();
    }

    /**
     * 同步进度变化消息
     */
    @SuppressWarnings({"unchecked"})
    private void onProgressMessage(PMessage msg) {
        // Only 8192, 8195 and 8216 act. 8192 marks the running state, 8195 moves the progress bar,
        // and 8216 clears the running state and handles the results. 8213 to 8215 are only logged,
        // and ids not listed are ignored.
        FileLog.logInfo(TAG, "uiProgressChanged():id=" + msg.msgId + ",arg1 = "
                + msg.arg1);

        switch (msg.msgId) {
            case 8192: {
                FileLog.logInfo(TAG, "ESTATE_SYNC_ALL_BEGIN");
                RunningState.setRunning(true);
                break;
            }
            case 8195: {
                FileLog.logInfo(TAG, "ESTATE_SYNC_PROGRESS_CHANGED");
                onSyncProgressChanged(msg);
                break;
            }
            case 8213: {
                FileLog.logInfo(TAG, "ESTATE_SYNC_DATA_REARRANGEMENT_BEGIN");
                break;
            }
            case 8214: {
                FileLog.logInfo(TAG, "ESTATE_SYNC_DATA_REARRANGEMENT_FINISHED");
                break;
            }
            case 8215: {
                FileLog.logInfo(TAG, "ESTATE_SYNC_DATASYNC_ALL_FINISHED");
                break;
            }
            case 8216: {
                FileLog.logInfo(TAG, "ESTATE_SYNC_ALL_FINISHED");
                RunningState.setRunning(false);
                onSyncAllFinished(msg);
                break;
            }
        }

    }

    /**
     * 当同步进度变化时触发此回调函数.
     */
    private void onSyncProgressChanged(PMessage msg) {
        FileLog.logInfo(TAG, "syncProgressChanged()");

        // arg1 is passed straight to the dialog as the progress value. With no dialog, the update
        // is dropped.
        if (null != progressDialog) {
            progressDialog.setProgress(msg.arg1);
        }
    }

    private void showSmsNotification() {
        // Posts the SMS notification at most once per raised NotificationHelper.notifying. It
        // needs KitKat or later and no SMS sync running, and it clears the flag before posting.
        if (PlatformInfo.getSdkVersion() >= Build.VERSION_CODES.KITKAT && !OtherDataSyncActivity.mUserSyncingSMS && NotificationHelper.notifying) {
            NotificationHelper.notifying = false;
            NotificationHelper.showNotification(getString(R.string.str_sms_notification_text),
                    getString(R.string.str_sms_notification_title), getString(R.string.str_sms_notification_text));
        }
    }

    /**
     * 当同步完成时触发此方法.
     */
    private void onSyncAllFinished(PMessage msg) {
        FileLog.logInfo(TAG, "syncAllFinished()");
        // The SMS-sync flag is cleared before showSmsNotification, so the notification can post
        // when the sync ends.
        OtherDataSyncActivity.mUserSyncingSMS = false;
        showSmsNotification();
        // 清除窗口标志.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // onDestroy may already have nulled the presenter, so it and the dialog helper are rebuilt
        // here rather than returning early, and the counts and dialogs below still run.
        if (null == uiController) {
            FileLog.logInfo(TAG, "null == mUIController");

            uiController =
                    new OtherDataSyncPresenter(this, this);

            dialogFactory = new BackupResultDialogHelper(this, businessLogic);
            activityType = uiController.getDataType();
        }
        uiController.setRestoreEnabled(true);

        // Fills the bar to 100 before the per-result step dismisses the dialog.
        if (null != progressDialog) {
            progressDialog.setProgress(100);
        }

        // 更新同步数量显示
        uiController.loadCounts();
        // Local counts are reloaded together with the displayed counts because a restore changes
        // the device data.
        uiController.queryLocalCount();
        dismissWaitingDialog();
        FileLog.logError(TAG, "removeTask 这里");
        // The task recorded before login or probing is dropped because this sync has ended.
        UiTaskManager.removeTask();

        List<ProtocolConfig> resultList = null;
        // A null message, or one without obj1, stops here after the UI reset above, and no result
        // dialog is shown.
        if (null == msg) {
            FileLog.logInfo(TAG, "null == msg");
            return;
        } else if (null != msg.obj1) {
            FileLog.logInfo(TAG, "null != msg.obj1");
            // obj1 is taken to be a List of ProtocolConfig; any other type fails this unchecked
            // cast only when an element is read.
            resultList = (List<ProtocolConfig>) msg.obj1;
        }

        if (null == resultList) {
            FileLog.logInfo(TAG, "syncAllFinished():resultList == null");
            return;
        }

        // Each result first sets the helper's host and then picks a dialog. A null entry ends the
        // whole method, so later results are skipped. With several results, every
        // showDialogOrDefer call runs, and while the activity is stopped only the last id is kept.
        for (int i = 0, size = resultList.size(); i < size; i++) {
            ProtocolConfig result = resultList.get(i);
            if (null == result) {
                FileLog.logError(TAG, "syncAllFinished():result == null");
                return;
            }

            dialogFactory.setHost(result);

            FileLog.logInfo(TAG, "syncAllFinished():" + result.getState());
            //上报&结束
			if (result.getState() == 0) {
				// State 0 calls finishWithCode with the protocol id; any other state calls
				// handleResult with the id and its retry count.
				UseStateTracker.getInstance().finishWithCode(result.getProtocolId());
			} else {
				UseStateTracker.getInstance().handleResult(result.getProtocolId(), result.getRetries());
			}
            // Maps the state to a dialog: 0→9, 1→12, 2→13, 3→14, 4→24, 5→10, 6→15. Other states
            // only close the progress dialog. For example, state 6 closes progress and shows
            // dialog 15 unless the activity is stopped.
            switch (result.getState()) {
                case 0: {
                    resetSmsState();
                    dismissProgressDialog();
                    // Since showDialog reuses the cached dialog for an id, removing 9 first makes
                    // onCreateDialog rebuild it with the current mode and flag.
                    removeDialog(9);
                    showDialogOrDefer(9);
                    break;
                }
                case 1: {
                    dismissProgressDialog();
                    showDialogOrDefer(12);
                    break;
                }
                case 2: {
                    dismissProgressDialog();
                    showDialogOrDefer(13);
                    break;
                }
                case 3: {
                    dismissProgressDialog();
                    showDialogOrDefer(14);
                    break;
                }
                case 4: {
                    // The only state that leaves the progress dialog open.
                    showDialogOrDefer(24);
                    break;
                }
                case 5: {
                    dismissProgressDialog();
                    showDialogOrDefer(10);
                    break;
                }
                case 6: {
                    dismissProgressDialog();
                    showDialogOrDefer(15);
                    break;
                }
                default: {
                    dismissProgressDialog();
                    break;
                }
            }
        }
    }

    private void resetSmsState() {
        // Only plays the sync sound through SoundPlayer, and is called only for a result in state
        // 0.
        SoundPlayer.playSync();
    }

    /**
     * There are three outcomes. When stopped, the id is kept for onRestart; when running and not
     * finishing, the dialog shows now; when finishing, it is dropped. For example, state 1
     * arriving while the user is in another app stores 12, which appears on return.
     */
    private void showDialogOrDefer(int dialogId) {
        if (isStopped) {
            pendingDialogShow = true;
            pendingDialogId = dialogId;
        } else if (!isFinishing()) {
            showDialog(dialogId);
        }
    }

    /**
     * 显示进度条.
     */
    private void showProgressDialog() {
        // Sync modes 4 to 7 pick matching title and message resources. Any other mode leaves both
        // ids at 0.
        int dialogTitleId = 0;
        int dialogMsgId = 0;
        final int syncMode = SyncInitProcessor.getSyncMode();
        switch (syncMode) {
            case 4: {
                dialogTitleId = R.string.backuping_sms_dialog_title;
                dialogMsgId = R.string.sms_backup_dialog_title;
                break;
            }
            case 5: {
                dialogTitleId = R.string.restoring_sms_dialog_title;
                dialogMsgId = R.string.sms_recover_dialog_title;
                break;
            }
            case 6: {
                dialogTitleId = R.string.backuping_calllog_dialog_title;
                dialogMsgId = R.string.calllog_backup_dialog_title;
                break;
            }
            case 7: {
                dialogTitleId = R.string.restoring_calllog_dialog_title;
                dialogMsgId = R.string.calllog_recover_dialog_title;
                break;
            }
            default:
                break;
        }

        // Keeps the screen on for the whole sync; onSyncAllFinished clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Any earlier dialog is dismissed before a new one replaces it, so only one progress
        // dialog is attached at a time.
        if (progressDialog != null && progressDialog.isShowing()) {
            FileLog.logInfo(TAG, "progressTccSyncDialogCreate is showing");
            FileLog.logInfo(TAG, "dismiss");
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDisplayDialog(this, new DialogParams());
        // Registers this activity as the observer with type 1. With its buttons hidden and cancel
        // turned off, the back key cannot close it; onUserStop is the way out.
        progressDialog.setObserverAndType(this, 1);
        progressDialog.hideBtns();
        progressDialog.setTitleRes(dialogTitleId, dialogMsgId);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
    }

    /**
     * Reached through showCustomDialog type 2. The result comes back under request code 100, where
     * OK continues the task and any other result aborts it.
     */
    private void startPasswordVerify() {
        if (this.isFinishing()) {
            return;
        }

        dismissProgressDialog();
        Intent intent = new Intent();
        intent.setClass(this, PimPwdDialogActivity.class);
        startActivityForResult(intent, 100);
    }

    private void showCancellingDialog(final int messageId) {
        FileLog.logInfo(TAG, "showCancellingDialog");
        // The showing check runs on the calling thread, but creation is posted to the UI thread,
        // so background runnables can call this. A non-showing old dialog is simply replaced.
        if (cancellingDialog != null && cancellingDialog.isShowing()) {
            return;
        } else {
            FileLog.logInfo(TAG, "showCancellingDialog do");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogBuilder builder = new DialogBuilder(OtherDataSyncActivity.this,
                            OtherDataSyncActivity.class);
                    builder.setMessageRes(messageId).setCancelable(false);
                    cancellingDialog = builder.create(3);
                    cancellingDialog.show();
                }
            });
        }
    }

    private void dismissWaitingDialog() {
        FileLog.logInfo(TAG, "dismissWaitingDialog");
        // Dismissal is posted to the UI thread because callers may be on a background thread. The
        // reference is kept, so a later showCancellingDialog check sees a non-showing dialog and
        // creates a new one.
        if (cancellingDialog != null && cancellingDialog.isShowing()) {
            FileLog.logInfo(TAG, "dismissWaitingDialog do");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancellingDialog.dismiss();
                }
            });
        }
    }

    /**
     * 短信/软件/通话记录 备份按钮事件.
     */
    @Override
    public void onBackupBtnClicked() {
        FileLog.logInfo(TAG, "onBackupBtnClicked() start to backup");

        // All work below runs inside the permission callback. For software it arrives on the
        // executor thread, which is why the dialogs further down are posted to the main thread.
        requestPermissionsThen(new IPermissionRequestCallback() {
            @Override
            public void onAllowed() {
                if (uiController == null || uiController.getSyncItem() == null) {
                    return;
                }
                int task = uiController.getSyncItem().getSyncType();
                // The direction is stored on the item before branching, so later steps and dialogs
                // read it from there.
                uiController.getSyncItem().setBackup(true);
                uiController.getSyncItem().setRestore(false);
                switch (task) {
                    case 4: {
                        // An SMS backup with zero local messages may only mean the read permission
                        // is missing. Task 8 is stored, a refresh and 20481 are posted from the
                        // executor, and loading is shown. The 20481 handler then either opens the
                        // deny page or repeats the network and login checks before doBackup2.
                        int smsCount = uiController.getSyncItem().getLocalCount();
                        // Marks the SMS check as done, so later requestPermissionsThen calls in
                        // this visit also post 20481.
                        smsPermissionChecked = 1;
                        if (smsCount == 0) {
                            UiTaskManager.setTask(8);
                            BackgroundExecutor.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    if (com.tencent.belnonor.ui.SmsPermissionHelper.hasReadSmsPermission()) {
                                        Message msg = uiHandler.obtainMessage(20482);
                                        uiHandler.sendMessage(msg);
                                        FileLog.logInfo(TAG, "Sms Permission is not forbidden");
                                    } else {
                                        Message msg = uiHandler.obtainMessage(20482);
                                        uiHandler.sendMessage(msg);
                                        FileLog.logInfo(TAG, "Sms Permission is forbidden");
                                    }
                                    Message message = uiHandler.obtainMessage(20481);
                                    uiHandler.sendMessage(message);
                                }
                            });
                            showCancellingDialog(R.string.loading);
                            return;
                        }
                        break;
                    }
                    // A call-log backup with zero local entries waits for the permission answer.
                    // Before any answer, task 10 is stored and loading is shown. After a denial,
                    // the listed models run a write-and-delete probe and other devices open the
                    // deny page. A non-zero count goes straight on to the network check.
                    case 16: {
                        int callLogCount = uiController.getSyncItem().getLocalCount();
                        callLogBackupRequested = 1;
                        if (callLogCount == 0) {
                            if (callLogPermissionChecked != 1) {
                                UiTaskManager.setTask(10);
                                showCancellingDialog(R.string.loading);
                                return;
                            }
                            if (!callLogPermissionGranted) {
                                String model = PlatformInfo.getModel();
                                // Only these model strings get the write probe. On any other
                                // device a denied permission goes straight to the tips page.
                                if (model.contains("MX3") || model.contains("M351") || model.contains("M353") ||
                                        model.contains("M355") || model.contains("M356")) {
                                    UiTaskManager.setTask(10);
                                    BackgroundExecutor.getInstance().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            // addAndDel's result alone sets the granted flag. Both
                                            // branches refresh the counts and mark the check as
                                            // done.
                                            if (SYSCallLogDaoV2.getIDao(AppContext.context).addAndDel()) {
                                                Message msg = uiHandler.obtainMessage(1245186);
                                                uiHandler.sendMessage(msg);
                                                FileLog.logInfo(TAG, "CallLog Permission is not forbidden");
                                                callLogPermissionGranted = true;
                                                callLogPermissionChecked = 1;
                                            } else {
                                                Message msg = uiHandler.obtainMessage(1245186);
                                                uiHandler.sendMessage(msg);
                                                FileLog.logInfo(TAG, "CallLog Permission is forbidden");
                                                callLogPermissionGranted = false;
                                                callLogPermissionChecked = 1;
                                            }
                                        }
                                    });
                                    showCancellingDialog(R.string.loading);
                                } else {
                                    showBackupDenyTips();
                                }
                                return;
                            }
                        }
                        break;
                    }
                    /** 软件 不用检测权限*/
                    default:
                        break;
                }

                // After the type-specific checks the order is network, then login, then backup.
                // The network dialog is shown on the main thread only while the activity is
                // neither finishing nor destroyed.
                if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                    UseStateTracker.getInstance().onUpload();
                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!OtherDataSyncActivity.this.isFinishing() && !OtherDataSyncActivity.this.isDestroyed()) {
                                showDialog(7);
                            }
                        }
                    });
                } else if (!AccountApiProvider.getAccount().isLogined()) {
                    UseStateTracker.getInstance().pause();
                    // Stores 1, 10 or 8 for software, call log or SMS, so the flow can resume.
                    // Login returns with code 103, and onActivityResult then calls doBackup2.
                    UiTaskManager.setTask(resolveBackupType(uiController.getSyncItem().getSyncType(), true));
                    // All three handled types log in with request code 103; any other type does
                    // not start a login.
                    if (task == 4) {
                        LoginHelper.getInstance().login(OtherDataSyncActivity.this,
                                103, new ReturnOkAndFinishTask());
                    } else if (task == 16) {
                        LoginHelper.getInstance().login(OtherDataSyncActivity.this,
                                103, new ReturnOkAndFinishTask());
                    } else if (task == -1) {
                        LoginHelper.getInstance().login(OtherDataSyncActivity.this,
                                103, new ReturnOkAndFinishTask());
                    }
                } else {
                    doBackup2();
                }
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                // The toast is posted to the UI thread because the callback may arrive on a
                // background thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(OtherDataSyncActivity.this, R.string.cannot_use_without_permission, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void showBackupDenyTips() {
        // Opens the permission tips page with the backup title and 8 for SMS or 9 for call log.
        // Any other type opens nothing.
        if (uiController.getSyncItem().getSyncType() == 4) {
            PermissionTipsActivity.jump2Me(this, getString(R.string.backuping_sms_dialog_title), 8);
        } else if (uiController.getSyncItem().getSyncType() == 16) {
            PermissionTipsActivity.jump2Me(this, getString(R.string.backuping_calllog_dialog_title), 9);
        }
    }

    public void showRestoreDenyDialog() {
        // Same as showBackupDenyTips, but with the restore titles. Any other type opens nothing.
        if (uiController.getSyncItem().getSyncType() == 4) {
            PermissionTipsActivity.jump2Me(this, getString(R.string.restoring_sms_dialog_title), 8);
        } else if (uiController.getSyncItem().getSyncType() == 16) {
            PermissionTipsActivity.jump2Me(this, getString(R.string.restoring_calllog_dialog_title), 9);
        }
    }

    /**
     * Final backup step once permission, network and login have passed. Software opens the backup
     * screen and reports usage. SMS goes through backupSms. Call log shows dialog 6 when empty, or
     * else starts sync kind 2 with the backup flag set to true.
     */
    private void doBackup2() {
        FileLog.logInfo(TAG, "doBackup()");

        switch (uiController.getSyncItem().getSyncType()) {
            case -1:
                FileLog.logInfo(TAG, "softBackup()");
                Intent intent = new Intent();
                intent.setClass(this, SoftBackupActivity.class);
                startActivity(intent);
                SoftUseUploadController.reportCount(30259, false);
                break;
            case 4:
                backupSms();
                break;
            case 16:
                if (uiController.getSyncItem().getLocalCount() == 0) {
                    // Posted to the UI thread because doBackup2 can be reached from the permission
                    // callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDialog(6);
                        }
                    });
                } else {
                    businessLogic.startSyncTask((short) 2, true, false, null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onOpenQQSecurePrivateSms() {
        FileLog.logInfo(TAG, "onOpenQQSecurePrivateSms()");
        showCancellingDialog(R.string.loading);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (!isQQSecureInstalled()) {
                    FileLog.logInfo(TAG, "QQSecure no install");
                    PrivateSmsReport.reportPageOpen();
                    uiHandler.sendEmptyMessage(106);
                } else {
                    FileLog.logInfo(TAG, "QQSecure has install");
                    PrivateSmsReport.reportEnabled();
                    uiHandler.sendEmptyMessage(107);
                }
            }
        });
    }

    @Override
    public void onOpenSmsCLean() {
        // Opens SMS cleanup only after the permission step allows it; jump_from_tool marks where
        // the launch came from.
        requestPermissionsThen(new IPermissionRequestCallback() {
            @Override
            public void onAllowed() {
                Intent intent = new Intent(OtherDataSyncActivity.this, SmsCleanupFragmentActivity.class);
                intent.putExtra("jump_from_tool", true);
                startActivity(intent);
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(OtherDataSyncActivity.this, R.string.cannot_use_without_permission, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Returns true only when the package exists with versionCode 1018 or higher. A missing package
     * makes getPackageInfo throw; the message is logged and the result stays false.
     */
    private boolean isQQSecureInstalled() {
        boolean installed = false;
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo("com.tencent.qqpimsecure",
                    0);
        } catch (Exception e) {
            FileLog.logInfo(TAG, e.getMessage());
        }

        if (null != packageInfo) {
            FileLog.logInfo(TAG, "versionCode = " + packageInfo.versionCode);
            if (packageInfo.versionCode >= 1018) {
                installed = true;
            }
        }
        return installed;
    }

    private void openPrivateSmsInstall() {

        Intent intent = new Intent();
        intent.setClass(this, PrivateSmsInstallActivity.class);
        startActivity(intent);
    }

    private void showPrivateSmsOpenTips() {

        // Shows the tip toast before jumping, so the user sees it as the other screen opens.
        ToastUtil.showToastByResId(R.string.private_sms_open_tips, Toast.LENGTH_SHORT);
        JumpEntryController.jumpToQQSecurePrivateSms(OtherDataSyncActivity.this);
    }

    /**
     * 短信/软件/通话记录 恢复按钮事件.
     */
    @Override
    public void onRestoreBtnClicked() {

        requestPermissionsThen(new IPermissionRequestCallback() {
            @Override
            public void onAllowed() {
                // The presenter or item may be gone once the screen is destroyed, and then the
                // press is ignored.
                if (uiController == null || uiController.getSyncItem() == null) {
                    return;
                }
                // Marks the restore direction, then checks in order: a server count of 0 shows
                // dialog 23, no network shows 7, no login starts login with 104, and otherwise the
                // restore runs. On an unsupported device the SMS screen does nothing at that last
                // step.
                uiController.getSyncItem().setBackup(false);
                uiController.getSyncItem().setRestore(true);
                if (uiController.getSyncItem().getServerCount() == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDialog(23);
                        }
                    });
                } else if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                    UseStateTracker.getInstance().onUpload();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDialog(7);
                        }
                    });
                } else if (!AccountApiProvider.getAccount().isLogined()) {
                    UseStateTracker.getInstance().pause();
                    final int task = uiController.getSyncItem().getSyncType();
                    // Stores 11, 9 or 2 as the resume task. After login, request code 104
                    // re-queries the server count and continues through proceedAfterSync.
                    UiTaskManager.setTask(resolveBackupType(task, false));
                    switch (task) {
                        case 16:
                            LoginHelper.getInstance().login(OtherDataSyncActivity.this,
                                    104, new ReturnOkAndFinishTask());
                            break;
                        case 4:
                            LoginHelper.getInstance().login(OtherDataSyncActivity.this,
                                    104, new ReturnOkAndFinishTask());
                            break;
                        case -1:
                            LoginHelper.getInstance().login(OtherDataSyncActivity.this,
                                    104, new ReturnOkAndFinishTask());
                            break;
                        default:
                            break;
                    }
                } else {
                    // On the SMS screen an unsupported device stops here without a restore or
                    // message.
                    if (!DeviceCompat.isDeviceSupported(OtherDataSyncActivity.this) && "activity_type_sms".equals(activityType)) {
                        return;
                    }
                    startRestore();
                }
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(OtherDataSyncActivity.this, R.string.cannot_use_without_permission, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    public void onDelSoftBtnClicked() {
        // Software management needs both network and login. Reporting happens only once the
        // network is up.
        if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
            UseStateTracker.getInstance().onUpload();
            showDialog(7);
        } else {
            SoftUseUploadController.reportCount(30261, false);
            if (!AccountApiProvider.getAccount().isLogined()) {
                UseStateTracker.getInstance().pause();
                int task = uiController.getSyncItem().getSyncType();
                // For software, resolveBackupType(-1, false) gives 2. Login returns with 105,
                // which opens the management screen.
                UiTaskManager.setTask(resolveBackupType(task, false));
                LoginHelper.getInstance().login(OtherDataSyncActivity.this,
                        105, new ReturnOkAndFinishTask());
            } else {
                Intent intent = new Intent();
                intent.setClass(this, ObterelManageSoftFragmentActivity.class);
                startActivity(intent);

            }
        }
    }

    private void checkSmsPermissionForRestore() {
        // On supported devices a restore needs this app as the default SMS app. Without that role,
        // the listed models restore anyway and other devices get a prompt whose button requests
        // the role. Unsupported devices restore directly.
        if (DeviceCompat.isDeviceSupported(this)) {
            if (null == mSMSPermission) {
                mSMSPermission = new SmsPermissionHelper(this);
            }
            if (mSMSPermission.isDefaultSmsApp()) {
                startRestore();
            } else {
                String model = PlatformInfo.getModel();
                if (model.contains("MX3") || model.contains("M351") || model.contains("M353") || model.contains("M355")
                        || model.contains("M356")) {
                    startRestore();
                } else {
                    Dialog dialog = createSmsRequestDialog(R.string.str_sms_request_permission_wording,
                            R.string.str_sms_request_permission_confirm);
                    if (!this.isFinishing() && dialog != null) {
                        // Back cancels the prompt, but a touch outside it does not.
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                }
            }
        } else {
            startRestore();
        }
    }

    /**
     * Single-button dialog of type 8 with the SMS icon; rightIdId is the button label. The button
     * asks to become the default SMS app and then dismisses the dialog.
     */
    private Dialog createSmsRequestDialog(int messageId, int rightIdId) {
        DialogBuilder builder = new DialogBuilder(this, OtherDataSyncActivity.class);

        builder
                .setTitleRes(R.string.str_sms_request_permission_title)
                .setMessageRes(messageId)
                .setIconRes(R.drawable.sms_dialog_img)
                .setSingleButton(true)
                .setPositiveButtonRes(rightIdId, new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null == mSMSPermission) {
                            mSMSPermission = new SmsPermissionHelper(OtherDataSyncActivity.this);
                        }
                        mSMSPermission.requestDefaultSmsApp();
                        dialog.dismiss();
                    }
                });

        return builder.create(8);
    }

    /**
     * Same layout as createSmsRequestDialog, but the button hands the default SMS role back
     * through requestSmsPermission.
     */
    private Dialog createSmsRecoverDialog(int messageId, int rightIdId) {
        DialogBuilder builder = new DialogBuilder(this, OtherDataSyncActivity.class);

        builder
                .setTitleRes(R.string.str_sms_request_permission_title)
                .setMessageRes(messageId)
                .setIconRes(R.drawable.sms_dialog_img)
                .setSingleButton(true)
                .setPositiveButtonRes(rightIdId, new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestSmsPermission();
                        dialog.dismiss();
                    }
                });

        return builder.create(8);
    }

    private void requestSmsPermission() {
        // Unsupported devices do nothing. On supported ones the helper is created if needed and
        // given this activity for the result.
        if (DeviceCompat.isDeviceSupported(this)) {
            if (null == mSMSPermission) {
                mSMSPermission = new SmsPermissionHelper(this);
            }
            mSMSPermission.restoreDefaultSmsAppForResult(this);
        }
    }

    private void startRestore() {
        // Sets the SMS-sync flag when the default-SMS flag is up on KitKat or later. It then
        // dispatches by type with the current local count. Software opens the software box and
        // reports usage, and other types do nothing.
        int task = uiController.getSyncItem().getSyncType();
        int localCount = 0;
        if (smsPermissionGranted && PlatformInfo.getSdkVersion() >= Build.VERSION_CODES.KITKAT) {
            OtherDataSyncActivity.mUserSyncingSMS = true;
        }
        localCount = uiController.getSyncItem().getLocalCount();
        FileLog.logInfo(TAG, "localCount = " + localCount);
        switch (task) {
            case 16:
                restoreCallLog(localCount);
                break;
            case 4:
                restoreSms(localCount);
                break;
            case -1:
                FileLog.logInfo(TAG, "softRestore()");
                SoftwareBoxActivityV3.jump2Me(this, ObterelEntryScene.MIUI_SOFT);
                SoftUseUploadController.reportCount(30260, false);
                break;
        }
    }

    private void restoreSms(int count) {
        // Marked before any branch, so requestPermissionsThen can later post 20481 and resume this
        // restore.
        smsRestoreRequested = 1;
        // Zero messages on an unsupported device: the listed models probe write access behind
        // loading under task 9, and other devices open the deny page. Every other case stores task
        // 9 and opens the SMS restore screen for result 102.
        if (count == 0 && !DeviceCompat.isDeviceSupported(this)) {
            String model = PlatformInfo.getModel();
            if (model.contains("MX3") || model.contains("M351") || model.contains("M353") || model.contains("M355")
                    || model.contains("M356")) {
                UiTaskManager.setTask(9);
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (com.tencent.belnonor.ui.SmsPermissionHelper.hasWriteSmsPermission()) {
                            Message msg = uiHandler.obtainMessage(20482);
                            uiHandler.sendMessage(msg);
                            FileLog.logInfo(TAG, "Sms Permission is not forbidden");
                        } else {
                            Message msg = uiHandler.obtainMessage(20482);
                            uiHandler.sendMessage(msg);
                            FileLog.logInfo(TAG, "Sms Permission is forbidden");
                        }
                        Message message = uiHandler.obtainMessage(20481);
                        uiHandler.sendMessage(message);
                    }
                });
                showCancellingDialog(R.string.loading);
            } else {
                showRestoreDenyDialog();
                return;
            }
        } else {
            Intent intent = new Intent();
            intent.putExtra("INTENT_EXTRA_SMS_UITYPE", true);
            intent.setClass(this, SmsBackupAndRestoreFragmentActivity.class);
            UiTaskManager.setTask(9);
            startActivityForResult(intent, 102);
        }
    }

    private void restoreCallLog(int count) {
        // With entries present, sync kind 2 starts at once with the backup flag set to false. With
        // none, the permission state decides what comes first.
        callLogRestoreRequested = 1;
        if (count == 0) {
            if (callLogPermissionChecked != 1) {
                UiTaskManager.setTask(11);
                showCancellingDialog(R.string.loading);
                // The outcome is ignored here. 1245185 reads callLogPermissionGranted, which the
                // prompt callback in requestPermissionsThen has already set before this callback
                // runs.
                requestPermissionsThen(new IPermissionRequestCallback() {
                    @Override
                    public void onAllowed() {
                        uiHandler.sendEmptyMessage(1245185);
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        uiHandler.sendEmptyMessage(1245185);
                    }
                });
                return;
            }
            if (!callLogPermissionGranted) {
                String model = PlatformInfo.getModel();
                // The same model list as the backup path. Without a match, a denial opens the
                // restore deny page.
                if (model.contains("MX3") || model.contains("M351") || model.contains("M353") ||
                        model.contains("M355") || model.contains("M356")) {
                    UiTaskManager.setTask(11);
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (SYSCallLogDaoV2.getIDao(AppContext.context).addAndDel()) {
                                Message msg = uiHandler.obtainMessage(1245186);
                                uiHandler.sendMessage(msg);
                                FileLog.logInfo(TAG, "CallLog Permission is not forbidden");
                                callLogPermissionGranted = true;
                                callLogPermissionChecked = 1;
                            } else {
                                Message msg = uiHandler.obtainMessage(1245186);
                                uiHandler.sendMessage(msg);
                                FileLog.logInfo(TAG, "CallLog Permission is forbidden");
                                callLogPermissionGranted = false;
                                callLogPermissionChecked = 1;
                            }
                        }
                    });
                    showCancellingDialog(R.string.loading);
                } else {
                    showRestoreDenyDialog();
                }
                return;
            }
        }
        // Reached with a non-zero count, or with zero entries and a granted, already checked
        // permission.
        businessLogic.startSyncTask((short) 2, false, false, null);
    }

    /**
     * 软件热点更多(进入推荐中心页)
     */
    public void onHotSoftBtnClicked() {
        FileLog.logInfo(TAG, "softCheckHot()");
        // Usage is reported before the network check, so the count is sent even when dialog 7 is
        // shown.
        SoftUseUploadController.reportCount(30370, false);
        if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
            showDialog(7);
        } else {
            Intent intent = new Intent();
            intent.setClass(this, SoftwareBoxActivityV3.class);
            startActivity(intent);
        }
    }

    /**
     * 备份短信时检查权限
     */
    private void backupSms() {
        // With no local messages, a held read permission means there is really nothing to back up,
        // so dialog 6 shows; otherwise the permission-error flow runs. With messages, task 14 is
        // stored and the SMS backup screen opens for result 101.
        if (uiController.getSyncItem().getLocalCount() <= 0) {
            Log.i(TAG, "hasReadSmsPerm: " + com.tencent.belnonor.ui.SmsPermissionHelper.hasReadSmsPermission());
            if (com.tencent.belnonor.ui.SmsPermissionHelper.hasReadSmsPermission()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialog(6);
                    }
                });
            } else {
                handlePermissionError();
            }
        } else {
            Intent intent = new Intent();
            intent.setClass(this, SmsBackupAndRestoreFragmentActivity.class);
            intent.putExtra("INTENT_EXTRA_SMS_UITYPE", false);
            UiTaskManager.setTask(14);
            startActivityForResult(intent, 101);
        }
    }

    private void handlePermissionError() {
        // Passes 4 and 13 with empty callbacks, so nothing in this activity reacts once the
        // guidance finishes.
        PermissionEntrance.handle33003Error(this, new CheckSolutionCallback() {
            @Override
            public void onAccessibilityCallback() {

            }

            @Override
            public void onGuideCallback() {

            }
        }, 4, 13);
    }

    @Override
    public void showCustomDialog(int type, int customArgument) {
        switch (type) {
            case 1:
                showDialog(7);
                break;

            case 2:
                startPasswordVerify();
                break;

            default:
                break;
        }
    }

    /**
     * Static and holding the activity weakly, so queued messages do not keep a finished activity
     * alive. Messages that arrive after it has been collected are dropped.
     */
    private static final class UiMessageHandler extends Handler {

        private WeakReference<OtherDataSyncActivity> activityRef;

        public UiMessageHandler(OtherDataSyncActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            if (activityRef == null) {
                return;
            }

            OtherDataSyncActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            Intent intent;
            switch (msg.what) {
                case 106:
                    // The loading dialog from onOpenQQSecurePrivateSms is closed before either
                    // follow-up screen opens.
                    activity.dismissWaitingDialog();
                    activity.openPrivateSmsInstall();
                    break;
                case 107:
                    activity.dismissWaitingDialog();
                    activity.showPrivateSmsOpenTips();
                    break;
                case 1245186:
                    try {
                        // A presenter already nulled by onDestroy throws here; the exception is
                        // logged instead of crashing the handler.
                        activity.uiController.queryLocalCount();
                    } catch (Exception e) {
                        FileLog.logInfo(TAG, "refresh local data error：" + e.toString());
                    }
                    break;
                // Ends the loading step begun by an SMS permission probe. On an unsupported
                // device, the recorded task picks the deny page: 8 for backup, 9 for restore. On a
                // supported device the same task decides: 8 reruns the network and login checks
                // before backing up, and 9 opens the SMS restore screen with request code 102.
                case 20481:
                    // Dismissed and forgotten directly, because this handler is created on the
                    // activity's thread and runs there.
                    if (activity.cancellingDialog != null && activity.cancellingDialog.isShowing()) {
                        activity.cancellingDialog.dismiss();
                        activity.cancellingDialog = null;
                    }
                    if (!DeviceCompat.isDeviceSupported(activity)) {
                        int task = UiTaskManager.getNormalTask();
                        switch (task) {
                            case 8:
                                activity.showBackupDenyTips();
                                break;
                            case 9:
                                activity.showRestoreDenyDialog();
                                break;
                            default:
                                break;
                        }
                    } else {
                        int mode = UiTaskManager.getNormalTask();
                        switch (mode) {
                            case 8:
                                if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                                    UseStateTracker.getInstance().onUpload();
                                    activity.showDialog(7);
                                } else if (!AccountApiProvider.getAccount()
                                        .isLogined()) {
                                    UseStateTracker.getInstance().pause();
                                    UiTaskManager.setTask(activity.resolveBackupType(activity.uiController.getSyncItem()
                                            .getSyncType(), true));
                                    LoginHelper.getInstance().login(activity,
                                            103, new ReturnOkAndFinishTask());
                                } else {
                                    activity.doBackup2();
                                }
                                break;
                            case 9:
                                intent = new Intent();
                                intent.putExtra("INTENT_EXTRA_SMS_UITYPE", true);
                                intent.setClass(activity, SmsBackupAndRestoreFragmentActivity.class);
                                UiTaskManager.setTask(9);
                                activity.startActivityForResult(intent,
                                        102);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                // Ends the call-log wait. If permission was denied, the task picks the deny page:
                // 10 for backup, 11 for restore. If it was granted, task 11 starts the restore
                // sync, and task 10 checks the network and login again.
                case 1245185:
                    if (activity.cancellingDialog != null && activity.cancellingDialog.isShowing()) {
                        activity.cancellingDialog.dismiss();
                        activity.cancellingDialog = null;
                    }
                    if (!activity.callLogPermissionGranted) {
                        int task = UiTaskManager.getNormalTask();
                        switch (task) {
                            case 10:
                                activity.showBackupDenyTips();
                                break;
                            case 11:
                                activity.showRestoreDenyDialog();
                                break;
                            default:
                                break;
                        }
                    } else {
                        int task = UiTaskManager.getNormalTask();
                        switch (task) {
                            case 10:
                                if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                                    UseStateTracker.getInstance().onUpload();
                                    activity.showDialog(7);
                                } else if (!AccountApiProvider.getAccount()
                                        .isLogined()) {
                                    UseStateTracker.getInstance().pause();
                                    UiTaskManager.setTask(activity.resolveBackupType(activity.uiController.getSyncItem()
                                            .getSyncType(), true));
                                    LoginHelper.getInstance().login(activity,
                                            103, new ReturnOkAndFinishTask());
                                }
                                break;
                            case 11:
                                activity.businessLogic.startSyncTask((short) 2, false, false, null);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 20482:
                case 16385:
                    try {
                        // Both ids only refresh the local count, and failures are logged.
                        activity.uiController.queryLocalCount();
                    } catch (Exception e) {
                        FileLog.logInfo(TAG, "refresh local data error：" + e.toString());
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 业务逻辑处理Handler.
     *
     */
    private static final class LogicMessageHandler extends Handler {

        private WeakReference<OtherDataSyncActivity> activityRef;

        LogicMessageHandler(OtherDataSyncActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            OtherDataSyncActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // 4 opens the progress dialog, 1 carries a PMessage progress event, 2 closes progress,
            // 3 passes a log string, 65537 hands the init result to the sync layer, and 65547
            // closes the loading dialog.
            switch (msg.what) {
                case 4:
                    activity.showProgressDialog();
                    break;

                case 1:
                    FileLog.logInfo(TAG, "MainUIBusinessLogic.HANDLER_PROGRESS_CHANGED");
                    activity.onProgressMessage((PMessage) msg.obj);
                    break;
                case 3: {
                    // obj must be a PMessage whose obj1 is a String; anything else fails the cast.
                    activity.onLogMessage((String) ((PMessage) msg.obj).obj1);
                    break;
                }
                case 2:
                    activity.dismissProgressDialog();
                    break;
                case 65537:
                    FileLog.logInfo(TAG, "MsgDef.MSG_SECURITY_INIT_FINISH");
                    if (activity.businessLogic != null) {
                        // arg1 and arg2 are the message id and error code that getUserIdFinished
                        // packed into the message.
                        activity.businessLogic.handleInitResult(msg.arg1, msg.arg2);
                    }
                    break;
                case 65547:
                    activity.dismissWaitingDialog();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 取得进度信息.
     */
    @Override
    public void logicSyncProgressChanged(int msgID, int arg1, int arg2) {
        // Each overload re-posts to logicHandler, so events raised on sync threads are handled on
        // the activity's thread.
        final Message msg = logicHandler.obtainMessage(msgID, arg1, arg2);
        logicHandler.sendMessage(msg);
    }

    @Override
    public void logicSyncProgressChanged(int msgID, PMessage pmsg) {
        final Message msg = logicHandler.obtainMessage(msgID, pmsg);
        logicHandler.sendMessage(msg);
    }

    /**
     * 取得进度信息.
     */
    public void logicSyncProgressChanged(int msgID, int arg1, Object obj) {
        // arg2 is always 0 for this overload, and obj travels as the message object.
        final Message msg = logicHandler.obtainMessage(msgID, arg1, 0, obj);
        logicHandler.sendMessage(msg);
    }

    /**
     * 初始化信息反馈
     *
     */
    @Override
    public void getUserIdFinished(int msgID, int initUnkonwErrorCode) {
        FileLog.logInfo(TAG, "getUserIdFinished() msgID / initUnkonwErrorCode = " + msgID + " / "
                + initUnkonwErrorCode);
        // Passed on as message 65537, which runs handleInitResult only if the sync layer still
        // exists.
        logicHandler.sendMessage(logicHandler.obtainMessage(65537, msgID,
                initUnkonwErrorCode));
    }

    /**
     * 用户手动取消
     */
    @Override
    public void onUserCancel(int msgID, boolean keepNet) {
        // Only logs which notice applies; no dialog is shown.
        if (keepNet) {
            FileLog.logError(TAG, getString(R.string.dialog_keep_net));
        } else {
            FileLog.logError(TAG, getString(R.string.dialog_progress_state));
        }
    }

    /**
     * pause or stop
     */
    @Override
    public void onUserStop(int msgID) {
        // Progress is hidden but the reference is kept. The cancelling dialog then shows until
        // message 65547 or the end of the sync dismisses it.
        if (progressDialog != null && progressDialog.isShowing()) {
            FileLog.logInfo(TAG, "dismiss");
            progressDialog.dismiss();
        }
        showCancellingDialog(R.string.str_CANCELING);
        businessLogic.pauseSync();
        FileLog.logInfo(TAG, "user cancel sync");
    }

    private void onLogMessage(String msg) {

    }

    /**
     * Maps a sync type and direction to a UiTaskManager task id: software gives 1 or 2, call log
     * 10 or 11, SMS 8 or 9, and anything else 0. Backup paths pass true; restore and software
     * management pass false. For example, (4, false) gives 9, which the 20481 handler treats as an
     * SMS restore.
     */
    private int resolveBackupType(int syncType, boolean checkPermission) {
        switch (syncType) {
            case -1:
                return checkPermission ? 1 : 2;
            case 16:
                return checkPermission ? 10 : 11;
            case 4:
                return checkPermission ? 8 : 9;
            default:
                return 0;
        }
    }
}
