/*
 * Drives a screen that backs up, restores or manages one kind of data, picked by the controller's
 * feature value: software (-1), SMS (4) or call log (16). User actions arrive through onDone,
 * onRestore and onDelete. Each checks local or server counts, network and login, starts a login
 * screen with request code 103, 104 or 105 when needed, and resumes in onActivityResult. onStart
 * launches a background probe of SMS or call-log access; its answer and any user action already
 * waiting for it meet in workHandler through the volatile check flags. Sync progress and results
 * come in through onStatus, onMessage and onResult, are posted to uiHandler, and end in
 * onSyncAllFinished, which shows a result dialog or defers it while the activity is stopped. On
 * API 19 and later the SMS path also hands the default SMS app role over and back through
 * SmsPermissionKitKat, tracked by public static flags.
 */
package com.tencent.qqpim.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.doctor.RunningStateChecker;
import com.tencent.qqpim.apps.privatesms.PrivateSmsInstallActivity;
import com.tencent.qqpim.apps.privatesms.PrivateSmsStats;
import com.tencent.belnonor.apps.recommamd.AppRecommendActivity;
import com.tencent.qqpim.apps.softbox.functionmodule.historyandrecommend.ui.ObteRelHistoryAndRecommendActivity;
import com.tencent.belnonor.apps.obterel.functionmodule.update.ui.ObterelManageSoftFragmentActivity;
import com.tencent.qqpim.bll.sync.SyncLogic;
import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.qqpim.jumpcontroller.HyperlinkJumper;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.config.ProgressDispatcher;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.belnonor.sdk.defines.DataSyncResult;
import com.tencent.qqpim.sdk.h.usage.SyncFlowCollector;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpim.sdk.sync.calllog.SYSCallLogDaoV2;
import com.tencent.belnonor.sdk.sync.sms.SYSSmsDaoV2;
import com.tencent.qqpim.sdk.util.AppOpsHelper;
import com.tencent.qqpim.sdk.util.env.EnvironmentUtil;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.ui.account.AccountIntents;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.qqpim.ui.components.SmsNotification;
import com.tencent.qqpim.ui.controller.MainUIBusinessLogic;
import com.tencent.belnonor.ui.controller.MessageCallback;
import com.tencent.qqpim.ui.controller.OtherDataSyncUIController;
import com.tencent.belnonor.ui.controller.ProgressCallback;
import com.tencent.belnonor.ui.software.backup.SoftBackupActivity;
import com.tencent.belnonor.ui.util.SmsPermissionHelper;
import com.tencent.belnonor.ui.util.SmsPermissionKitKat;
import com.tencent.belnonor.ui.util.SoundPlayer;
import com.tencent.qqpim.ui.util.ToastUtil;
import com.tencent.qqpim.ui.util.UITaskManager;
import com.tencent.qqpim.ui.util.WirelessSettingsUtil;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.qqpim.ui.util.dialog.SyncProgressDialog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.List;

/**
 * Serves as the progress, message and cancel callback for MainUIBusinessLogic and
 * SyncProgressDialog, and as the action listener for OtherDataSyncUIController. Each of them is
 * given this same instance, in initData, initViews and showProgressDialog.
 */
public class OtherDataSyncActivity extends PimBaseActivity implements ProgressCallback, MessageCallback,
        OtherDataSyncUIController.OnSyncActionListener, SyncProgressDialog.CancelCallback
{
    private static final String LOG_TAG = "OtherDataSyncActivity";

    /**
     * Compared with the type that OtherDataSyncUIController reports. Only this type takes the
     * default-SMS-app path in initViews and onRestore, and it skips the button resizing in
     * onWindowFocusChanged.
     */
    private static final String ACTIVITY_TYPE_SMS = "activity_type_sms";

    // 页面功能：软件、短信、通话记录
    private static final int FEATURE_SOFT = -1;

    /**
     * Feature codes are compared with getDataInfo().getFeature(). mapToDialogCode turns each one
     * into a pair of UITaskManager task numbers; for example 4 becomes 8 for backup and 9 for
     * restore.
     */
    private static final int FEATURE_SMS = 4;

    /**
     * Call-log feature; mapToDialogCode maps it to task 10 for backup and 11 for restore.
     */
    private static final int FEATURE_CALLLOG = 16;

    /**
     * Static, so it is not tied to one instance. startRestore sets it on API 19+ while an SMS
     * switch is pending. onDestroy, onSyncAllFinished and a non-OK result for request 102 clear
     * it. cancelTaskAndCleanup posts its notification only while it is false.
     */
    public static boolean syncInProgress = false;
    
    /**当前是否需要弹出权限窗*/
    public static boolean smsPermissionPending = false;

    //安卓4.4系统权限弹窗
    public static Dialog permissionDialog = null;
    
    /**
     * Filled by measureScreen and used only for the 320 by 480 small-screen test in
     * onWindowFocusChanged.
     */
    private int screenWidth, screenHeight;
    
    /**
     * The sync progress dialog. It is created in showProgressDialog when uiHandler receives what
     * 4, and updated from the state messages in handleEstateMessage.
     */
    private SyncProgressDialog progressDialog;
    
    /**
     * The loading or cancelling spinner. showCancellingDialog keeps at most one on screen, and the
     * workHandler continuations dismiss it and set it to null.
     */
    private Dialog waitingDialog; 
    
    /**
     * Created in initViews and set to null in onDestroy. Most code here dereferences it without a
     * check; only the reload thread in onActivityResult and onSyncAllFinished test it for null
     * first.
     */
    private OtherDataSyncUIController dataManager = null;
    
    /**
     * Runs the sync operations (operateInfo2, cancelSync, handleActivityResult, onInitResult).
     * Created in initData and released and nulled in onDestroy.
     */
    private MainUIBusinessLogic businessLogic = null;
    
    /**
     * Builds the result dialogs for ids 9, 10, 12 to 15 and 21 in onCreateDialog, and holds the
     * DataSyncResult most recently passed in by onSyncAllFinished.
     */
    private OtherDataSyncDialogs dialogFactory = null;
    
    /**
     * Source of the no-permission confirm dialogs; its openForwardPage is the positive action of
     * both permission tip dialogs.
     */
    private ContactSyncDialogs permissionHelper = null;
    
    /**
     * True from onStop until onRestart. While it is true, showDialogOrDefer parks a result dialog
     * id instead of showing it.
     */
    private boolean stopped = false;
    
    /**
     * Together with pendingDialogId this is a single slot. If a second result arrives while
     * stopped, it overwrites the first id before onRestart shows it.
     */
    private boolean pendingDialogFlag = false;
    
    private int pendingDialogId = -1;
    
    /**
     * Created lazily wherever it is needed. initViews and the top-bar branch of onResume replace
     * it with a new instance before calling saveDefaultSmsApp.
     */
    public SmsPermissionKitKat smsHelper = null;
    
    /**
     * Defaults to the SMS type until initViews copies the controller's value, so the Back and
     * restore checks treat the screen as SMS until then.
     */
    private String activityType = ACTIVITY_TYPE_SMS;
    
    /**
     * The boolean returned by AppOpsHelper.grantBackgroundAppOps in initViews. When true,
     * onRestore starts the restore without the default-app check.
     */
    private boolean hasSmsPermission = false;
    
    /**
     * Creates the business logic before initViews needs it, because OtherDataSyncDialogs is built
     * there with this object.
     */
    @Override
    protected void initData()
    {
        Logger.d(LOG_TAG, "initData()");
        
        // This activity is passed in both constructor slots and also set as callback, so progress,
        // status and result reports all come back to the methods near the end of the class.
        businessLogic = new MainUIBusinessLogic(this, this);
        businessLogic.setCallback(this);
        
        // The returned instance is not kept; the call is made only for its effect on the shared
        // player, which onSyncAllFinished later uses through playSync.
        SoundPlayer.getInstance(getApplicationContext());
    }
    
    @Override
    protected void initViews()
    {
        Logger.d(LOG_TAG, "initUI()");
        // Sends the stored value under this preference key, or -1 if it was never stored, to
        // ProgressDispatcher. onResume reads the same key again.
        ProgressDispatcher.notifyProgress(PreferenceStore.getInstance().getInt("LGA_S_4_3", -1));
        // The order matters: OtherDataSyncDialogs takes both businessLogic and this controller, so
        // the controller must exist first and initData must already have run.
        dataManager = new OtherDataSyncUIController(this, this);
        dialogFactory = new OtherDataSyncDialogs(this, businessLogic, dataManager);
        permissionHelper = new ContactSyncDialogs(this, null);
        
        // When the type is not SMS, or SmsPermissionHelper reports no support, none of the
        // default-app state is touched and smsPermissionPending keeps its current static value.
        activityType = dataManager.getActivityType();
        if (ACTIVITY_TYPE_SMS.equals(activityType)
                && SmsPermissionHelper.isSupported(this)) {
            if (smsHelper == null) {
                smsHelper = new SmsPermissionKitKat(this);
            }
            // Both values are read before the branch, and the app-ops result is also kept in
            // hasSmsPermission for onRestore.
            boolean isDefaultSmsApp = smsHelper.isDefaultSmsApp();
            hasSmsPermission = AppOpsHelper.grantBackgroundAppOps(this);
            // The switch is marked pending when this app is already the default SMS app, or when
            // the app-ops result is false. A fresh helper then records the current default through
            // saveDefaultSmsApp.
            if (isDefaultSmsApp || !hasSmsPermission) {
                smsPermissionPending = true;
                smsHelper = new SmsPermissionKitKat(this);
                smsHelper.saveDefaultSmsApp();
            }
        }
    }
    
    @Override
    protected void onUIInitFinished()
    {
        Logger.d(LOG_TAG, "onUIInitFinished()");
    }
    
    /**
     * Clears stopped first, so that a result dialog parked by showDialogOrDefer while stopped is
     * shown now and not parked again.
     */
    @Override
    protected void onRestart()
    {
        Logger.d(LOG_TAG, "onRestart()");
        super.onRestart();
        this.stopped = false;
        
        if (pendingDialogFlag == true)
        {
            // Only the most recently parked id is shown; the flag is reset after showing, so the
            // dialog appears once.
            showDialog(pendingDialogId);
            pendingDialogFlag = false;
        }
    }
    
    /**
     * Runs again on every return to this screen, including returns from login, the SMS screens and
     * the system default-app chooser. This is where the default-SMS-app requests are followed up.
     */
    @Override
    protected void onResume()
    {
        Logger.d(LOG_TAG, "onResume()");
        super.onResume();

        int sosoLocationOpenState = PreferenceStore.getInstance().getInt("LGA_S_4_3", -1);
        if (EnvironmentUtil.isEnabled() && sosoLocationOpenState != 1)
        {
        }
        
        // Refreshes the controller's view of the data before any prompt below can start a restore.
        dataManager.refresh();
        // While this app holds the default SMS role, the pending flag is forced on. The follow-up
        // checks below and the Back handling in onKeyDown therefore stay active.
        if (SmsPermissionHelper.isSupported(this)) {
            if (smsHelper == null) {
                smsHelper = new SmsPermissionKitKat(this);
            }
            if (smsHelper.isDefaultSmsApp()) {
                smsPermissionPending = true;
            }
        }
        if (smsPermissionPending) {
            if (PlatformInfo.getSdkVersion() >= 19) {
                if (smsHelper == null) {
                    smsHelper = new SmsPermissionKitKat(this);
                }
                // A request for the default role was started from createRequestPermissionDialog.
                // The flag is cleared first, so each request is followed up once. If the role was
                // granted the restore starts; if not, the user can still continue the restore or
                // stop.
                if (smsHelper.isRequestingDefault()) {
                    smsHelper.clearRequestingDefault();
                    if (smsHelper.isDefaultSmsApp()) {
                        startRestore();
                    } else {
                        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this,
                                OtherDataSyncActivity.class);
                        builder.setTitle(R.string.str_warmtip_title)
                                .setMessage(R.string.str_sms_tip_request_permission)
                                .setPositiveButton(R.string.str_sms_tip_request_permission_continue,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                startRestore();
                                                dialog.dismiss();
                                            }
                                        })
                                .setNegativeButton(R.string.str_sms_tip_request_permission_break,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                        builder.create(2).show();
                    }
                }
                // The hand-back request from confirmSmsRequest. If SmsPermissionKitKat still
                // reports that the old default needs restoring, a notice is shown; otherwise the
                // activity finishes.
                if (smsHelper.isRestoringDefault()) {
                    smsHelper.clearRestoringDefault();
                    if (smsHelper.needsRestoreDefaultSmsApp()) {
                        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this,
                                OtherDataSyncActivity.class);
                        builder.setMessage(R.string.str_sms_tip_request_recover)
                                .setTitle(R.string.str_warmtip_title)
                                .setPositiveButton(R.string.str_OK, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create(1).show();
                    } else {
                        finish();
                    }
                }
            }
        }

        // Set by onNewIntent when the intent carries ISTOPBAR. It is cleared at once, so one such
        // entry causes one check.
        if (dataManager.isFromTopBar()) {
            dataManager.setFromTopBar(false);
            // Without a helper yet, this entry also marks the switch pending and records the
            // current default, as initViews does.
            if (smsHelper == null) {
                smsPermissionPending = true;
                smsHelper = new SmsPermissionKitKat(this);
                smsHelper.saveDefaultSmsApp();
            }
            if (!smsHelper.isDefaultSmsApp()) {
                // Builds a new recover dialog unless the shared static one is already showing, so
                // repeated resumes do not stack copies. Showing is skipped while the activity is
                // finishing.
                if (permissionDialog == null || OtherDataSyncActivity.this == null || isFinishing()
                        || !permissionDialog.isShowing()) {
                    permissionDialog = createRecoverDialog(R.string.str_sms_recover_permission_wording,
                            R.string.str_sms_recover_permission_confirm);
                    if (permissionDialog != null && OtherDataSyncActivity.this != null && !isFinishing()) {
                        permissionDialog.show();
                    }
                }
            }
        }
    }

    /**
     * setIntent makes later getIntent calls return this intent. Only the ISTOPBAR extra is acted
     * on, through the flag that onResume consumes.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.getBooleanExtra("ISTOPBAR", false)) {
            dataManager.setFromTopBar(true);
        }
    }
    
    /**
     * Back is consumed (true returned) when an SMS switch is pending on the SMS screen of a
     * supported device and SmsPermissionKitKat says the old default still needs restoring; the
     * recover dialog is shown instead of leaving. Other keys, and Back in any other state, go to
     * the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (smsPermissionPending && SmsPermissionHelper.isSupported(this)
                    && ACTIVITY_TYPE_SMS.equals(activityType)) {
                if (smsHelper == null) {
                    smsHelper = new SmsPermissionKitKat(this);
                }
                if (smsHelper.needsRestoreDefaultSmsApp()) {
                    if (permissionDialog == null || OtherDataSyncActivity.this == null || isFinishing()
                            || !permissionDialog.isShowing()) {
                        permissionDialog = createRecoverDialog(R.string.str_sms_recover_permission_wording,
                                R.string.str_sms_recover_permission_confirm);
                        if (permissionDialog != null && OtherDataSyncActivity.this != null && !isFinishing()) {
                            permissionDialog.show();// 返回的时候弹出恢复的权限
                        }
                    }
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Sets stopped after the superclass call; from now until onRestart, result dialogs are parked.
     */
    @Override
    protected void onStop()
    {
        Logger.d(LOG_TAG, "onStop()");
        super.onStop();
        this.stopped = true;
    }
    
    /**
     * syncInProgress is reset before cancelTaskAndCleanup so the SMS notification may be posted on
     * exit. Dialogs registered under this class are then dismissed before the helpers are released
     * and the references dropped.
     */
    @Override
    protected void onDestroy()
    {
        syncInProgress = false;
        cancelTaskAndCleanup();

        Logger.d(LOG_TAG, "onDestroy()");
        super.onDestroy();
        DialogManager.dismissAll(OtherDataSyncActivity.class);
        
        businessLogic.release();
        businessLogic = null;
        dialogFactory.releaseReferences();
        dialogFactory = null;
        dataManager = null;
        progressDialog = null;
        waitingDialog = null;
    }
    
    /**
     * The platform calls this the first time showDialog is used with an id, then keeps and reuses
     * the returned dialog until removeDialog is called for that id. Ids 6, 7, 17 to 19 and 23 to
     * 25 are plain notices built here, the other listed ids come from dialogFactory, and an
     * unlisted id gets an empty Dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Logger.d(LOG_TAG, "onCreateDialog():id = " + id);
        Dialog result = null;
        switch (id)
        {
            case 6:
            {
                // Shown by performBackup and openSmsRestoreActivity when the local count is 0, so
                // there is nothing to back up.
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, OtherDataSyncActivity.class);
                builder.setMessage(R.string.dialog_local_data_null)
                        .setTitle(R.string.str_warmtip_title)
                        .setPositiveButton(R.string.str_OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                result = builder.create(1);
            }
                break;
            case 7:
            {
                // Shown for a missing network by onDone, onRestore, onDelete, the workHandler
                // continuations and onProgress(1). Its only button opens the wireless settings and
                // does not dismiss the dialog.
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, OtherDataSyncActivity.class);
                builder.setMessage(R.string.dialog_net_access_err)
                        .setTitle(R.string.str_warmtip_title)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                WirelessSettingsUtil.openWirelessSettings(OtherDataSyncActivity.this);
                            }
                        });
                result = builder.create(1);
            }
                break;
            case 9:
                // The platform caches this dialog, so onSyncAllFinished calls removeDialog(9)
                // before each success. The sync type and the pending flag are therefore read fresh
                // every time.
                result = dialogFactory.createSyncSuccessDialog(SyncLogic.getSyncType(), smsPermissionPending, false);
                break;
            // Ids 10 and 12 to 15 are shown by onSyncAllFinished for result codes 5, 1, 2, 3 and
            // 6, using the result stored in dialogFactory just before.
            case 10:
                result = dialogFactory.createStorageLimitDialog();
                break;
            case 12:
                result = dialogFactory.createStorageFullDialog();
                break;
            case 13:
                result = dialogFactory.createSyncErrorDialog();
                break;
            case 14:
                result = dialogFactory.createSyncFinishedDialog();
                break;
            case 15:
                result = dialogFactory.createAbortDialog();
                break;
            // A plain notice whose OK button only dismisses it; 18, 19 and 25 below follow the
            // same pattern with other messages.
            case 17:
            {
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, OtherDataSyncActivity.class);
                builder.setMessage(R.string.str_init_service_maintain)
                        .setTitle(R.string.str_warmtip_title)
                        .setPositiveButton(R.string.str_OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                result = builder.create(1);
            }
                break;
            case 18:
            {
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, OtherDataSyncActivity.class);
                builder.setMessage(R.string.str_init_version_limit)
                        .setTitle(R.string.str_warmtip_title)
                        .setPositiveButton(R.string.str_OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                result = builder.create(1);
            }
                break;
            case 19:
            {
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, OtherDataSyncActivity.class);
                builder.setMessage(R.string.str_init_unkonw_err)
                        .setTitle(R.string.str_warmtip_title)
                        .setPositiveButton(R.string.str_OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                result = builder.create(1);
            }
                break;
            case 21:
                result = dialogFactory.createNoServerDataDialog();
                break;
            // Shown by onRestore and refreshAfterLoad when the server count is 0; in onRestore
            // this check comes before the network and login checks.
            case 23:
            {
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, OtherDataSyncActivity.class);
                builder.setMessage(R.string.dialog_server_data_null)
                        .setTitle(R.string.str_warmtip_title)
                        .setPositiveButton(R.string.str_OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                result = builder.create(1);
            }
                break;
            // Shown by onSyncAllFinished for result code 4.
            case 24:
            {
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, OtherDataSyncActivity.class);
                builder.setMessage(R.string.str_sync_cancel)
                        .setTitle(R.string.str_warmtip_title)
                        .setPositiveButton(R.string.str_OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                result = builder.create(1);
            }
                break;
            case 25:
            {
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, OtherDataSyncActivity.class);
                builder.setMessage(R.string.str_init_argument_err)
                        .setTitle(R.string.str_warmtip_title)
                        .setPositiveButton(R.string.str_OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                result = builder.create(1);
            }
                break;
            default:
                // An id with no case still gets a non-null Dialog, with no content set here.
                result = new Dialog(this);
                break;
        }
        return result;
    }
    
    /**
     * The field is set to null only when the dialog was showing. A dialog that is already hidden
     * stays referenced until the next showProgressDialog overwrites it.
     */
    private void dismissProgressDialog()
    {
        if (progressDialog != null)
        {
            if (progressDialog.isShowing())
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }
    
    private void onMessageText(String text)
    {
    }

    /**
     * These flags are written by probe threads and read on the main thread, hence volatile. A
     * CheckState of 1 means the probe has finished. A CheckDone or RetryFlag of 1 means onDone or
     * startRestore has already run for that data type, so a probe finishing later knows to post
     * the continuation message.
     */
    private volatile int smsCheckState = 0;// 云备份短信恢复没权限处理,0是默认，1是检测过了

    private volatile int callLogCheckState = 0;// 云备份通话记录没权限处理,0是默认，1是检测过了

    private volatile int smsCheckDone = 0;// 短信备份已请求标志

    private volatile int callLogCheckDone = 0;// 通话记录备份已请求标志

    private volatile int smsRetryFlag = 0;// 短信恢复已请求标志

    private volatile int callLogRetryFlag = 0;// 通话记录恢复已请求标志

    /**
     * Defaults to true, so code that runs before the probe ends treats access as granted. Only a
     * finished probe (state 1) that returned false leads to the no-permission handling.
     */
    private volatile boolean smsPermissionOk = true;

    private volatile boolean callLogPermissionOk = true;

    /**
     * Every probe and request flag is reset before a new probe starts. Each start of the activity
     * therefore checks access again and forgets earlier user requests.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // 一些初始化
        smsPermissionOk = true;
        callLogPermissionOk = true;
        smsCheckState = 0;
        callLogCheckState = 0;
        smsCheckDone = 0;
        callLogCheckDone = 0;
        smsRetryFlag = 0;
        callLogRetryFlag = 0;

        // The probe runs on a plain thread, and every result is handed back through workHandler,
        // whose handler runs on the main thread. The thread reads dataManager, which initViews has
        // already created.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 在这里检测权限
                Logger.i(LOG_TAG, "has check permission");
                int feature = dataManager.getDataInfo().getFeature();// 根据界面判断要做什么
                switch (feature)
                {
                    // Software has no access probe; the local count is simply recomputed.
                    case FEATURE_SOFT:
                    {
                        Message msg16385 = workHandler.obtainMessage(MSG_16385);
                        workHandler.sendMessage(msg16385);
                        break;
                    }
                    case FEATURE_SMS:
                        // The boolean from addAndDel is taken as whether SMS access works. In both
                        // branches the flags are written before MSG_20482 asks the main thread to
                        // recount.
                        if (SYSSmsDaoV2.getIDao(ContextHolder.context).addAndDel())// 短信权限验证开关
                        {
                            Logger.i(LOG_TAG, "Sms Permission is not forbidden");
                            smsPermissionOk = true;
                            smsCheckState = 1;
                            Message msg20482 = workHandler.obtainMessage(MSG_20482);
                            workHandler.sendMessage(msg20482);
                        } else 
                        {
                            Logger.i(LOG_TAG, "Sms Permission is forbidden");
                            smsPermissionOk = false;
                            smsCheckState = 1;
                            Message msg20482 = workHandler.obtainMessage(MSG_20482);
                            workHandler.sendMessage(msg20482);
                        }
                        // 保证检测答案和回调各自执行后才去查看结果
                        if (smsCheckDone == 1 || smsRetryFlag == 1) {
                            Message msg20481 = workHandler.obtainMessage(MSG_20481);
                            workHandler.sendMessage(msg20481);
                        }
                        break;
                    case FEATURE_CALLLOG:
                        // Same pattern as the SMS case, using the call-log DAO, MSG_1245186 for
                        // the recount and MSG_1245185 for the continuation.
                        if (SYSCallLogDaoV2.getIDao(ContextHolder.context)
                                .addAndDel())// 通话记录权限验证开关
                        {
                            Logger.i(LOG_TAG, "CallLog Permission is not forbidden");
                            callLogPermissionOk = true;
                            callLogCheckState = 1;
                            Message msg1245186 = workHandler.obtainMessage(MSG_1245186);
                            workHandler.sendMessage(msg1245186);
                        } else
                        {
                            Logger.i(LOG_TAG, "CallLog Permission is forbidden");
                            callLogPermissionOk = false;
                            callLogCheckState = 1;
                            Message msg1245186 = workHandler.obtainMessage(MSG_1245186);
                            workHandler.sendMessage(msg1245186);
                        }
                        // 保证检测答案和回调各自执行后才去查看结果
                        if (callLogCheckDone == 1 || callLogRetryFlag == 1) {
                            Message msg1245185 = workHandler.obtainMessage(MSG_1245185);
                            workHandler.sendMessage(msg1245185);
                        }
                        break;
                    default:
                        break;
                }
            }
        }).start();

        Logger.i(LOG_TAG, "onStart()");
    }
    
    /**
     * Request codes 103, 104 and 105 come back from the login screen started for backup, restore
     * and manage. For these the result code is ignored and only the current login state decides.
     * 101 and 102 return from the SMS backup and restore screens, 100 from the password screen,
     * and 0 is logged as the authorization request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        Logger.d(LOG_TAG, "onActivityResult,requestCode = " + requestCode + ",resultCode = " + resultCode);
        if (103 == requestCode && AccountInfoFactory.getAccountInfo().isLogined())
        {
            // Login for a backup succeeded, so the backup runs directly; performBackup does not
            // read the task that was stored before login.
            performBackup();
        }
        else if (104 == requestCode && AccountInfoFactory.getAccountInfo().isLogined())
        {
            // After login the server data is reloaded on a worker thread while a non-cancelable
            // loading dialog shows. refreshAfterLoad then switches back to the main thread to
            // decide the next step.
            showCancellingDialog(R.string.loading);
            new Thread(new Runnable() {
                public void run() {
                    if (dataManager != null)
                    {
                        dataManager.loadServerData();
                        refreshAfterLoad();
                    }
                }
            }).start();
        }
        else if (105 == requestCode && AccountInfoFactory.getAccountInfo().isLogined())
        {
            Intent intentToManage = new Intent();
            intentToManage.setClass(this, ObterelManageSoftFragmentActivity.class);
            startActivity(intentToManage);
        }
        else if (101 == requestCode)
        {
            // Result of the SMS backup screen opened by openSmsRestoreActivity with task 14. Only
            // RESULT_OK is passed on to businessLogic.
            if (resultCode == RESULT_OK && businessLogic != null)
            {
                Logger.d(LOG_TAG, "onActivityResult,mBusinessLogic is not null");
                businessLogic.handleActivityResult(false);
            }
        }
        else if (102 == requestCode)
        {
            // Result of the SMS restore screen. RESULT_OK continues with operateInfo2 code 1.
            // Anything else ends the restore: syncInProgress is cleared and cancelTaskAndCleanup
            // may post the SMS notification.
            if (resultCode == RESULT_OK) {
                businessLogic.operateInfo2((short) 1, false);
            } else {
                syncInProgress = false;
                cancelTaskAndCleanup();
            }
        }
        else if (requestCode == 100)
        {
            Logger.d(LOG_TAG, "onActivityResult,REQUESTCODE_TIMEMACHINE_ROLLBACK_NEED_PSW");
            // After the password screen, RESULT_OK lets businessLogic continue. A cancel hides
            // progress, re-enables the buttons and removes the pending task through
            // clearSoftCache; request 0 below does the same.
            if (resultCode == RESULT_OK)
            {
                if (businessLogic != null)
                {
                    businessLogic.handleActivityResult(false);
                }
            }
            else
            {
                clearSoftCache();
            }
        }
        else if (requestCode == 0)
        {
            Logger.d(LOG_TAG, "onActivityResult,AuthorizationActivity.AUTHOR_INTENT_REQUEST_CODE");
            if (resultCode == RESULT_OK)
            {
                if (businessLogic != null)
                {
                    Logger.d(LOG_TAG, "onActivityResult,mBusinessLogic is not null");
                    businessLogic.handleActivityResult(false);
                }
            }
            else
            {
                clearSoftCache();
            }
        }
        // The superclass is called after this handling, for every request code.
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
    /**
     * Runs on the main thread once the reload finishes. A server count of 0 shows notice 23. A
     * pending SMS switch goes through openSmsRestore, which may ask for the default role first.
     * Otherwise startRestore runs. Exceptions are printed and not rethrown.
     */
    private void refreshAfterLoad()
    {
        this.runOnUiThread(new Runnable() {
            public void run()
            {
                try
                {
                    // The loading dialog from onActivityResult is closed before any of the three
                    // outcomes.
                    dismissWaitingDialog();

                    if (dataManager.getDataInfo().getServerCount() == 0)
                    {
                        showDialog(23);
                    }
                    else if (smsPermissionPending)
                    {
                        openSmsRestore();
                    }
                    else
                    {
                        startRestore();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Rolls back a started operation after a cancel: the progress dialog goes, the controller's
     * buttons are enabled again, and the current UITaskManager task is removed.
     */
    private void clearSoftCache()
    {
        dismissProgressDialog();
        this.dataManager.setButtonsEnabled(true);
        Logger.e(LOG_TAG, "removeTask 这里");
        UITaskManager.removeTask();
    }
    
    /**
     * Handles the sync-state messages that uiHandler receives with what 1. msgId 8192 and 8216
     * mark the start and end of the run for RunningStateChecker, 8195 carries progress in arg1,
     * and the other logged ids need no action here.
     */
    private void handleEstateMessage(PMessage pMsg) {
        Logger.i(LOG_TAG,
                "uiProgressChanged():id=" + pMsg.msgId + ",arg1 = " + pMsg.arg1);
        switch (pMsg.msgId) {
            case 8192:
                Logger.d(LOG_TAG, "ESTATE_SYNC_ALL_BEGIN");
                RunningStateChecker.setRunning(true);
                break;
            case 8195:
                Logger.d(LOG_TAG, "ESTATE_SYNC_PROGRESS_CHANGED");
                updateProgress(pMsg);
                break;
            case 8216:
                Logger.d(LOG_TAG, "ESTATE_SYNC_ALL_FINISHED");
                RunningStateChecker.setRunning(false);
                onSyncAllFinished(pMsg);
                break;
            case 8213:
                // 数据重组开始
                Logger.d(LOG_TAG, "ESTATE_SYNC_DATA_REARRANGEMENT_BEGIN");
                break;
            case 8214:
                // 数据重组完成
                Logger.d(LOG_TAG, "ESTATE_SYNC_DATA_REARRANGEMENT_FINISHED");
                break;
            case 8215:
                // 数据同步所有流程完毕
                Logger.d(LOG_TAG, "ESTATE_SYNC_DATASYNC_ALL_FINISHED");
                break;
            default:
                break;
        }
    }
    
    /**
     * arg1 is passed unchanged to setProgress; onSyncAllFinished sets 100 at the end. Nothing
     * happens when no progress dialog exists.
     */
    private void updateProgress(PMessage pMsg) {
        if (progressDialog != null) {
            this.progressDialog.setProgress(pMsg.arg1);
        }
    }

    // 4.4及以上系统，未在同步时显示短信通知
    private void cancelTaskAndCleanup() {
        // shouldNotify is cleared before showing, so each time it is set produces one
        // notification. The text resource is passed as both the first and the third argument.
        if (PlatformInfo.getSdkVersion() >= 19 && !syncInProgress && SmsNotification.shouldNotify) {
            SmsNotification.shouldNotify = false;
            SmsNotification.show(getString(R.string.str_sms_notification_text), getString(R.string.str_sms_notification_title), getString(R.string.str_sms_notification_text));
        }
    }
    
    /**
     * Called for msgId 8216 with a list of DataSyncResult in obj1. It first ends the run (flags,
     * keep-screen-on, buttons, recount, waiting dialog, task). Then, for each result, it stores
     * the result in dialogFactory, reports success or failure to SyncFlowCollector and picks a
     * dialog by result code.
     */
    private void onSyncAllFinished(PMessage pMsg) {
        syncInProgress = false;
        cancelTaskAndCleanup();
        // Removes the keep-screen-on flag that showProgressDialog added at the start of the sync.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (dataManager != null) {
            dataManager.setButtonsEnabled(true);
            
            if (progressDialog != null) {
                progressDialog.setProgress(100);
            }
            dataManager.refresh();
            // Recounts local items so the screen reflects what a restore wrote.
            dataManager.countLocalData();

            dismissWaitingDialog();
            Logger.e(LOG_TAG, "removeTask 这里");
            // Removes the UITaskManager task now that the run has ended, before any result is
            // read.
            UITaskManager.removeTask();

            if (pMsg != null) {
                @SuppressWarnings("unchecked")
                List<DataSyncResult> resultList = (List<DataSyncResult>) pMsg.obj1;
                if (resultList != null) {
                    int len = resultList.size();
                    for (int i = 0; i < len; i++) {
                        DataSyncResult result = resultList.get(i);
                        // A null entry stops the loop at once; later results get no dialog and
                        // PerfStatsDelegate.stopTiming is not reached.
                        if (result == null) {
                            Logger.e(LOG_TAG, "syncAllFinished():result == null");
                            return;
                        }
                        // Stored before the dialog is chosen, because the dialogs for ids 9, 10
                        // and 12 to 15 come from dialogFactory, which holds this result.
                        dialogFactory.setSyncResult(result);
                        Logger.d(LOG_TAG,
                                "syncAllFinished():" + result.getResult());
                        if (result.getResult() == 0) {
                            // 同步成功
                            SyncFlowCollector.getInstance().onSyncSucc(result.getSyncType());
                        } else {
                            // 同步失败
                            SyncFlowCollector.getInstance().onSyncFail(result.getSyncType(),
                                    result.getServerMerge2());
                        }
                        // 根据结果显示弹窗
                        switch (result.getResult()) {
                            // Example: a single result with code 0 plays the sync sound, hides
                            // progress, drops the cached dialog 9 and shows a fresh one, or parks
                            // it when stopped. Codes 1, 2, 3, 5 and 6 show 12, 13, 14, 10 and 15.
                            // Code 4 shows 24 and leaves the progress dialog as it is. Any other
                            // code only hides progress.
                            case 0:
                                // 播放同步提示音
                                SoundPlayer.playSync();
                                dismissProgressDialog();
                                removeDialog(9);
                                showDialogOrDefer(9);
                                break;
                            case 1:
                                dismissProgressDialog();
                                showDialogOrDefer(12);
                                break;
                            case 2:
                                dismissProgressDialog();
                                showDialogOrDefer(13);
                                break;
                            case 3:
                                dismissProgressDialog();
                                showDialogOrDefer(14);
                                break;
                            case 4:
                                showDialogOrDefer(24);
                                break;
                            case 5:
                                dismissProgressDialog();
                                showDialogOrDefer(10);
                                break;
                            case 6:
                                dismissProgressDialog();
                                showDialogOrDefer(15);
                                break;
                            default:
                                dismissProgressDialog();
                                break;
                        }
                    }
                    PerfStatsDelegate.stopTiming();
                } else {
                    Logger.w(LOG_TAG, "syncAllFinished():resultList == null");
                }
            }
        }
    }
    
    /**
     * While stopped, the id is parked for onRestart, and a later call before then replaces it.
     * When not stopped, nothing is shown if the activity is finishing.
     */
    private void showDialogOrDefer(int dialogId) {
        if (this.stopped) {
            this.pendingDialogFlag = true;
            this.pendingDialogId = dialogId;
        } else {
            if (!isFinishing()) {
                showDialog(dialogId);
            }
        }
    }

    /**
     * Triggered by uiHandler what 4. Sync types 4 to 7 select the SMS backup, SMS restore,
     * call-log backup and call-log restore titles; any other type leaves both resource ids at 0.
     */
    private void showProgressDialog() {
        
        int titleResId, messageResId;
        titleResId = 0;
        messageResId = 0;
        
        switch (SyncLogic.getSyncType())
        {
            case 4:
                titleResId = R.string.backuping_sms_dialog_title;
                messageResId = R.string.sms_backup_dialog_title;
                break;
            case 5:
                titleResId = R.string.restoring_sms_dialog_title;
                messageResId = R.string.sms_recover_dialog_title;
                break;
            case 6:
                titleResId = R.string.backuping_calllog_dialog_title;
                messageResId = R.string.calllog_backup_dialog_title;
                break;
            case 7:
                titleResId = R.string.restoring_calllog_dialog_title;
                messageResId = R.string.calllog_recover_dialog_title;
                break;
            default:
                break;
        }
        // Keeps the screen on for the whole sync; onSyncAllFinished clears the flag.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A progress dialog that is already showing is dismissed and replaced, not reused.
        if (progressDialog != null)
        {
            if (progressDialog.isShowing())
            {
                Logger.i(LOG_TAG, "progressTccSyncDialogCreate is showing");
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
        
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, OtherDataSyncActivity.class);
        // create(4) has to return a SyncProgressDialog, or this cast throws ClassCastException.
        progressDialog = (SyncProgressDialog) builder.create(4);
        // Registers this activity as the cancel callback, which leads to onUserCancelSync. Because
        // setCancelable(false) follows, Back and outside touches cannot close the dialog
        // themselves.
        progressDialog.setCallback(this, 1);
        progressDialog.showSubtipOnly();
        progressDialog.setTitleResIds(titleResId, messageResId);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
    }
    
    /**
     * Started by onProgress(2). It hides progress and opens the password screen with request 100,
     * unless the activity is finishing.
     */
    private void startPwdVerify()
    {
        if (!isFinishing())
        {
            dismissProgressDialog();
            Intent intent = new Intent();
            intent.setClass(this, PimPwdDialogActivity.class);
            startActivityForResult(intent, 100);
        }
    }
    
    /**
     * Only one waiting dialog shows at a time. If one is already visible this returns, and that
     * dialog keeps its old text even when a different textId was asked for.
     */
    private void showCancellingDialog(int textId)
    {
        Logger.i(LOG_TAG, "showCancellingDialog");
        if (waitingDialog != null)
        {
            if (waitingDialog.isShowing())
            {
                return;
            }
        }
        Logger.i(LOG_TAG, "showCancellingDialog do");
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, OtherDataSyncActivity.class);
        // Not cancelable, so it stays until dismissWaitingDialog or a workHandler continuation
        // closes it.
        builder.setMessage(textId).setCancelable(false);
        waitingDialog = builder.create(3);
        waitingDialog.show();
    }
    
    /**
     * Unlike the workHandler continuations, this keeps the field set after dismissing, so
     * showCancellingDialog later sees a hidden dialog and builds a new one.
     */
    private void dismissWaitingDialog()
    {
        Logger.i(LOG_TAG, "dismissWaitingDialog");
        if (waitingDialog != null)
        {
            if (waitingDialog.isShowing())
            {
                Logger.i(LOG_TAG, "dismissWaitingDialog do");
                waitingDialog.dismiss();
            }
        }
    }
    
    // 通话记录权限检测完成后继续操作
    private static final int         MSG_1245185                 = 0x00130001;

    // 通话记录权限检测完成
    private static final int         MSG_1245186                 = 0x00130002;
    
    /**
     * workHandler message codes. The hex values match the decimal names: 0x00005001 is 20481 and
     * 0x00130001 is 1245185. They are only used inside this class.
     */
    private static final int         MSG_16385                   = 0x00004001;
    
    // 短信权限检测完成后继续操作
    private static final int         MSG_20481                   = 0x00005001;
    
    // 短信权限检测完成
    private static final int         MSG_20482                   = 0x00005002;

    /**
     * Created with the no-argument Handler constructor while the activity is constructed, so it is
     * bound to that thread's Looper, the main thread. onStatus, onMessage and onResult post here
     * so their work runs on the UI thread. For what 1 and 3, obj carries a PMessage.
     */
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    handleEstateMessage((PMessage) msg.obj);
                    break;
                case 2:
                    dismissProgressDialog();
                    break;
                case 3:
                    onMessageText((String) ((PMessage) msg.obj).obj1);
                    break;
                case 4:
                    showProgressDialog();
                    break;
                // Posted by onResult; arg1 and arg2 are the result and error code passed on to
                // businessLogic.onInitResult, which is skipped after onDestroy has nulled
                // businessLogic.
                case 65537:
                    if (businessLogic != null) {
                        businessLogic.onInitResult(msg.arg1, msg.arg2);
                    }
                    break;
                case 65547:
                    dismissWaitingDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Also bound to the main thread. It receives the probe recounts, the continuation messages and
     * the installed-package answer (106 or 107) from worker threads.
     */
    private final Handler workHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // 106 means the package check failed, so the install screen opens. 107 means it
                // passed, so a toast is shown and control jumps out. Both close the loading dialog
                // first.
                case 106:
                    dismissWaitingDialog();
                    openPrivateSmsInstall();
                    break;
                case 107:
                    dismissWaitingDialog();
                    showPrivateSmsOpened();
                    break;
                // Continuation after a call-log probe. The loading dialog is closed and cleared.
                // If access is still denied, task 10 (backup) or 11 (restore) gets the matching
                // tip. Otherwise the saved task runs: 10 checks network and login and then calls
                // performBackup, and 11 starts the restore with operateInfo2 code 2.
                case MSG_1245185:// 云备份通话记录，没权限的处理
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                        waitingDialog = null;
                    }

                    if (!callLogPermissionOk) {// 还是没有权限
                        // 显示没有权限窗口
                        switch (UITaskManager.getTask()) {
                            case 10:
                                showPermissionTipDialog();
                                break;
                            case 11:
                                showRestorePermissionDialog();
                                break;
                            default:
                                break;
                        }
                        return;
                    }

                    switch (UITaskManager.getTask()) {
                        case 10:
                            if (!NetworkUtil.isNetworkAvailable()) {
                                SyncFlowCollector.getInstance().onNetNotOpen();
                                showDialog(7);
                            } else {
                                if (!AccountInfoFactory.getAccountInfo().isLogined()) {
                                    SyncFlowCollector.getInstance().onLoginBegin();
                                    Intent intent = AccountIntents.loginIntentNoJump(OtherDataSyncActivity.this);
                                    // Stores the backup task for the current feature before the
                                    // login screen, as onDone's own login branch does. The login
                                    // result returns as request 103.
                                    UITaskManager.setTask(mapToDialogCode(dataManager.getDataInfo().getFeature(), true));// 设置任务，授权完成后，要接着操作完成任务
                                    startActivityForResult(intent, 103);
                                }else {
                                    performBackup();
                                }
                            }
                            break;
                        case 11:
                            // 立即恢复
                            businessLogic.operateInfo2((short) 2, false);
                            break;
                        default:
                            break;
                    }
                    break;
                // SMS counterpart of the call-log continuation, using task 8 for backup and 9 for
                // restore.
                case MSG_20481:// 云备份短信，没权限的处理
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                        waitingDialog = null;
                    }

                    if (!smsPermissionOk) {// 还是没有权限
                        // 显示没有权限窗口
                        switch (UITaskManager.getTask()) {
                            case 8:
                                showPermissionTipDialog();
                                break;
                            case 9:
                                showRestorePermissionDialog();
                                break;
                            default:
                                break;
                        }
                        return;
                    }

                    // This case continues based on UITaskManager.getTask(). Task 8 runs the backup
                    // after the network and login checks. Task 9 opens the SMS restore screen with
                    // request code 102. Any other task does nothing.
                    switch (UITaskManager.getTask()) {
                        case 8:
                            if (!NetworkUtil.isNetworkAvailable()) {
                                SyncFlowCollector.getInstance().onNetNotOpen();
                                showDialog(7);
                            } else {
                                if (!AccountInfoFactory.getAccountInfo().isLogined()) {
                                    SyncFlowCollector.getInstance().onLoginBegin();
                                    Intent intent = AccountIntents.loginIntentNoJump(OtherDataSyncActivity.this);
                                    UITaskManager
                                            .setTask(mapToDialogCode(dataManager.getDataInfo().getFeature(), true));// 设置任务，授权完成后，要接着操作完成任务
                                    startActivityForResult(intent, 103);
                                } else {
                                    performBackup();
                                }
                            }
                            break;
                        case 9:
                        {
                            Intent intent = new Intent();
                            // true selects the restore UI of the SMS screen;
                            // openSmsRestoreActivity passes false for backup.
                            intent.putExtra("INTENT_EXTRA_SMS_UITYPE", true);
                            intent.setClass(OtherDataSyncActivity.this, SmsBackupAndRestoreFragmentActivity.class);
                            UITaskManager.setTask(9);
                            startActivityForResult(intent, 102);
                            break;
                        }
                        default:
                            break;
                    }
                    break;

                // The probe finished. Local items are recounted on the main thread, and an
                // exception from the count is only logged; the SMS and software cases below do the
                // same.
                case MSG_1245186:
                    try {
                        dataManager.countLocalData();
                    } catch (Exception e) {
                        Logger.i(LOG_TAG,"refresh local data error："+e.toString());
                    }
                    break;
                case MSG_20482:
                    try {
                        dataManager.countLocalData();
                    } catch (Exception e) {
                        Logger.i(LOG_TAG,"refresh local data error："+e.toString());
                    }
                    break;
                case MSG_16385:
                    try {
                        dataManager.countLocalData();
                    } catch (Exception e) {
                        Logger.i(LOG_TAG,"refresh local data error："+e.toString());
                    }
                    break;
                default:
                    break;
            }

        }
    };
    
    /**
     * Backup action from the controller. For SMS or call log with 0 local items, the zero may come
     * from denied access, so the probe result is checked first. If there is no result yet, the
     * backup task is stored and the code waits behind a loading dialog. A denied result either
     * probes again on listed models or shows the tip. A granted result, or any non-zero count,
     * falls through to the network and login checks.
     */
    @Override
    public void onDone()
    {
        // 需要授权的，跳转到授权界面
        int feature = dataManager.getDataInfo().getFeature();
        switch (feature)
        {
            case FEATURE_CALLLOG:
            {
                int count = dataManager.getDataInfo().getLocalCount();
                // Records that the user asked, so a probe still running posts MSG_1245185 when it
                // finishes.
                callLogCheckDone = 1;
                if (count == 0) {
                    if (callLogCheckState == 1) {
                        if (!callLogPermissionOk) {// 没有权限的处理
                            // 白名单内机型重新检测权限，其他机型提示用户
                            if (PlatformInfo.getModel().contains("MX3")
                                    || PlatformInfo.getModel().contains("M351")
                                    || PlatformInfo.getModel().contains("M353")
                                    || PlatformInfo.getModel().contains("M355")
                                    || PlatformInfo.getModel().contains("M356")) {
                                // On devices whose model contains one of the listed substrings,
                                // access is probed again on a new thread while a loading dialog
                                // shows, and MSG_1245185 follows. MSG_1245186 is sent before the
                                // flags are written, but its handler only recounts.
                                UITaskManager.setTask(10);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (SYSCallLogDaoV2.getIDao(ContextHolder.context)
                                                .addAndDel()) {
                                            Message msg1245186 = workHandler
                                                    .obtainMessage(MSG_1245186);
                                            workHandler.sendMessage(msg1245186);
                                            Logger.i(LOG_TAG, "CallLog Permission is not forbidden");
                                            callLogPermissionOk = true;
                                            callLogCheckState = 1;
                                        } else {
                                            Message msg1245186 = workHandler
                                                    .obtainMessage(MSG_1245186);
                                            workHandler.sendMessage(msg1245186);
                                            Logger.i(LOG_TAG, "CallLog Permission is forbidden");
                                            callLogPermissionOk = false;
                                            callLogCheckState = 1;
                                        }
                                        Message msg1245185 = workHandler
                                                .obtainMessage(MSG_1245185);
                                        workHandler.sendMessage(msg1245185);
                                    }
                                }).start();
                                showCancellingDialog(R.string.loading);// 在页面弹出正在加载
                            } else {
                                showPermissionTipDialog();
                            }
                            return;
                        }
                    } else {
                        // The probe has not finished: task 10 is stored and loading is shown. The
                        // probe thread sees callLogCheckDone set to 1 and posts the continuation.
                        UITaskManager.setTask(10);
                        showCancellingDialog(R.string.loading);
                        return;
                    }
                }
            }
                break;
            case FEATURE_SMS:
            {
                int count = dataManager.getDataInfo().getLocalCount();
                // Same role as callLogCheckDone: a probe still running will post MSG_20481 for
                // this request.
                smsCheckDone = 1;
                if (count == 0) {
                    if (smsCheckState == 1) {
                        if (!smsPermissionOk) {// 没有权限的处理
                            // 白名单内机型重新检测权限，其他机型提示用户
                            if (PlatformInfo.getModel().contains("MX3")
                                    || PlatformInfo.getModel().contains("M351")
                                    || PlatformInfo.getModel().contains("M353")
                                    || PlatformInfo.getModel().contains("M355")
                                    || PlatformInfo.getModel().contains("M356")) {
                                // SMS version of the re-probe for listed models, storing task 8 so
                                // the continuation runs the backup.
                                UITaskManager.setTask(8);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (SYSSmsDaoV2.getIDao(ContextHolder.context)
                                                .addAndDel()) {
                                            Message msg20482 = workHandler
                                                    .obtainMessage(MSG_20482);
                                            workHandler.sendMessage(msg20482);
                                            Logger.i(LOG_TAG, "Sms Permission is not forbidden");
                                            smsPermissionOk = true;
                                            smsCheckState = 1;
                                        } else 
                                        {
                                            Message msg20482 = workHandler
                                                    .obtainMessage(MSG_20482);
                                            workHandler.sendMessage(msg20482);
                                            Logger.i(LOG_TAG, "Sms Permission is forbidden");
                                            smsPermissionOk = false;
                                            smsCheckState = 1;
                                        }
                                        Message msg20481 = workHandler
                                                .obtainMessage(MSG_20481);
                                        workHandler.sendMessage(msg20481);
                                    }
                                }).start();
                                showCancellingDialog(R.string.loading);// 在页面弹出正在加载
                            } else {
                                showPermissionTipDialog();
                            }
                            return;
                        }
                    } else {
                        // The SMS probe has not finished: task 8 is stored, and the probe thread
                        // later posts MSG_20481.
                        UITaskManager.setTask(8);
                        showCancellingDialog(R.string.loading);
                        return;
                    }
                }
            }

                break;
            default:
                break;
        }

        // Reached for software, for any non-zero count, and for SMS or call log once access is
        // known to be granted.
        if (!NetworkUtil.isNetworkAvailable())
        {
            SyncFlowCollector.getInstance().onNetNotOpen();
            showDialog(7);
        }
        else
        {
            if (!AccountInfoFactory.getAccountInfo().isLogined())
            {
                SyncFlowCollector.getInstance().onLoginBegin();
                Intent intent = AccountIntents.loginIntentNoJump(this);
                // The task comes from mapToDialogCode with isBackup true, for example 8 for SMS.
                // The login result returns as request 103.
                UITaskManager.setTask(mapToDialogCode(dataManager.getDataInfo().getFeature(), true));// 设置任务，授权完成后，要接着操作完成任务
                startActivityForResult(intent, 103);
            }
            else
            {
                performBackup();
            }
        }
    }

    /**
     * Picks the tip by feature; anything that is neither SMS nor call log gets the software text.
     * The positive button hands over to permissionHelper.openForwardPage, and the dialog is not
     * kept in a field.
     */
    private void showPermissionTipDialog() {
        String tip = "";
        if (dataManager.getDataInfo().getFeature() == FEATURE_SMS) {// 短信无权限的提示
            tip = getString(R.string.sms_permission_tips);
        } else if (dataManager.getDataInfo().getFeature() == FEATURE_CALLLOG) {
            tip = getString(R.string.callog_permission_tips);
        }else
        {
        	tip = getString(R.string.soft_permission_tips);
        }
        Dialog dialog = permissionHelper.createConfirmDialog(tip, getString(R.string.sms_permission_ok),
                getString(R.string.sms_permission_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        permissionHelper.openForwardPage();
                    }
                },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Restore counterpart of showPermissionTipDialog with restore wording. It is reached from the
     * continuations and from startRestore when access is still denied.
     */
    public void showRestorePermissionDialog() {
        String tip = "";
        if (dataManager.getDataInfo().getFeature() == FEATURE_SMS) {
            tip = getString(R.string.sms_permission_restore_tips);
        } else if (dataManager.getDataInfo().getFeature() == FEATURE_CALLLOG) {
            tip = getString(R.string.callog_permission_restore_tips);
        }else
        {
        	tip = getString(R.string.soft_permission_tips);
        }

        Dialog dialog = permissionHelper.createConfirmDialog(tip, getString(R.string.sms_permission_ok),
                getString(R.string.sms_permission_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        permissionHelper.openForwardPage();
                    }
                }, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        if (!isFinishing()) {
            dialog.show();
        }
    }

    // 页面功能对应的任务：软件 1/2，短信 8/9，通话记录 10/11（备份/恢复）
    private int mapToDialogCode(int src, boolean isBackup)
    {
        // Unknown features give 0. Example: FEATURE_CALLLOG (16) with isBackup false gives 11, and
        // FEATURE_SOFT (-1) with true gives 1.
        int task = 0;
        switch (src)
        {
            case FEATURE_SOFT:
                task = isBackup ? 1 : 2;
                break;
            case FEATURE_SMS:
                task = isBackup ? 8 : 9;
                break;
            case FEATURE_CALLLOG:
                task = isBackup ? 10 : 11;
                break;
            default:
                break;
        }
        return task;
    }
    
    /**
     * Runs once network and login are settled, from onDone, a workHandler continuation or request
     * 103. Software opens its backup screen without expecting a result. SMS goes to
     * openSmsRestoreActivity, which opens the SMS screen in backup mode. Call log with 0 items
     * shows notice 6; otherwise it calls operateInfo2 with code 2 and true.
     */
    private void performBackup()
    {
        int feature = dataManager.getDataInfo().getFeature();// 获取页面
        switch (feature)
        {
            case FEATURE_SOFT: {// 软件管理
                Logger.d(LOG_TAG, "softBackup()");
                Intent intentToBackup = new Intent();
                intentToBackup.setClass(this, SoftBackupActivity.class);
                startActivity(intentToBackup);
                PerfStatsDelegate.recordCount(30259);
                break;
            }
            case FEATURE_SMS:
                openSmsRestoreActivity();
                break;
            case FEATURE_CALLLOG: {
                if (dataManager.getDataInfo().getLocalCount() == 0) {
                    this.showDialog(6);
                } else {
                    businessLogic.operateInfo2((short) 2, true);
                }
            }
                break;
            default:
                break;
        }
    }
    
    /**
     * Shows loading, then checks the installed package on the shared thread pool. The answer is
     * posted to workHandler as 106 (missing or too old) or 107 (usable), where the loading dialog
     * is closed.
     */
    @Override
    public void onOpenQQSecurePrivateSms() {
        Logger.i(LOG_TAG, "onOpenQQSecurePrivateSms()");
        showCancellingDialog(R.string.loading);
        ThreadPoolManager.getInstance().postNormal(new Runnable() {
            @Override
            public void run() {
                if (!isQQSecureInstalled()) {
                    Logger.i(LOG_TAG, "QQSecure no install");
                    PrivateSmsStats.reportPageShow();
                    workHandler.sendEmptyMessage(106);
                } else {
                    Logger.i(LOG_TAG, "QQSecure has install");
                    PrivateSmsStats.reportRootInstallFail();
                    workHandler.sendEmptyMessage(107);
                }
            }
        });
    }
    
    /**
     * getPackageInfo throws PackageManager.NameNotFoundException when the package is absent. The
     * exception is caught and leaves packageInfo null, which gives false. A present package counts
     * only with versionCode 1018 or higher, so 1017 returns false.
     */
    private boolean isQQSecureInstalled() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo("com.tencent.qqpimsecure", 0);
        } catch (Exception ex) {
            Logger.i(LOG_TAG, ex.getMessage());
        }
        if (packageInfo != null) {
            Logger.i(LOG_TAG, "versionCode = " + packageInfo.versionCode);
            if (packageInfo.versionCode >= 1018) {
                return true;
            }
        }
        return false;
    }
    
    private void openPrivateSmsInstall() {
        Intent intent = new Intent();
        intent.setClass(this, PrivateSmsInstallActivity.class);
        startActivity(intent);
    }
    
    private void showPrivateSmsOpened() {
        // Runs on the main thread through workHandler 107: a short toast, then HyperlinkJumper
        // leaves this screen.
        ToastUtil.showToastRes(R.string.private_sms_open_tips, Toast.LENGTH_SHORT);
        HyperlinkJumper.jumpToQQSecure(this);
    }
    
    /**
     * Checks in this order: server count 0 (notice 23, even before the network check), network,
     * login (restore task stored, request 104, server data reloaded on return), then the SMS
     * default-app decision. Every other screen goes straight to startRestore.
     */
    @Override
    public void onRestore()
    {
        // 如果无数据或者未登录，需要先备份或登录
        if (dataManager.getDataInfo().getServerCount() == 0) {
            showDialog(23);
        }else if (!NetworkUtil.isNetworkAvailable())
        {
            SyncFlowCollector.getInstance().onNetNotOpen();
            showDialog(7);
        }
        else if (!AccountInfoFactory.getAccountInfo().isLogined())
        {
            SyncFlowCollector.getInstance().onLoginBegin();
            Intent intent = AccountIntents.loginIntentNoJump(this);
            UITaskManager.setTask(mapToDialogCode(dataManager.getDataInfo().getFeature(), false));// 设置任务，授权完成后，要接着操作完成任务
            startActivityForResult(intent, 104);
        }
        else if (SmsPermissionHelper.isSupported(this) && ACTIVITY_TYPE_SMS.equals(activityType)) {
            // A true app-ops result from initViews skips the default-app check. Otherwise the
            // restore starts only if this app is already the default SMS app; if not,
            // openSmsRestore asks for the role.
            if (hasSmsPermission) {
                startRestore();
            } else {
                if (smsHelper == null) {
                    smsHelper = new SmsPermissionKitKat(this);
                }
                if (smsHelper.isDefaultSmsApp()) {
                    startRestore();
                } else {
                    openSmsRestore();
                }
            }
        } else {
            startRestore();
        }
    }
    
    /**
     * Manage action. After the network check and a usage count, a logged-out user goes to login
     * with request 105, whose return opens the same management screen as the logged-in branch.
     */
    @Override
    public void onDelete()
    {
        if (!NetworkUtil.isNetworkAvailable())
        {
            SyncFlowCollector.getInstance().onNetNotOpen();
            showDialog(7);
        }
        else
        {
            PerfStatsDelegate.recordCount(30261);

            if (!AccountInfoFactory.getAccountInfo().isLogined())
            {
                SyncFlowCollector.getInstance().onLoginBegin();
                Intent intent = AccountIntents.loginIntentNoJump(this);
                UITaskManager.setTask(mapToDialogCode(dataManager.getDataInfo().getFeature(), false));// 设置任务，授权完成后，要接着操作完成任务
                startActivityForResult(intent, 105);
            }
            else
            {
                Intent intent = new Intent();
                intent.setClass(this, ObterelManageSoftFragmentActivity.class);
                startActivity(intent);
            }
        }
    }
    
    /**
     * On supported devices where this app is not the default SMS app: models matching none of the
     * listed substrings first get the request dialog, whose button calls requestDefaultSmsApp, and
     * onResume then resumes the restore. Listed models start the restore at once. Unsupported
     * devices also restore directly.
     */
    private void openSmsRestore()
    {
        if (SmsPermissionHelper.isSupported(this)) {
            if (smsHelper == null) {
                smsHelper = new SmsPermissionKitKat(this);
            }
            if (smsHelper.isDefaultSmsApp()) {
                startRestore();
            } else {
                // 白名单外机型，先弹出申请权限窗口
                if (!PlatformInfo.getModel().contains("MX3")
                        && !PlatformInfo.getModel().contains("M351")
                        && !PlatformInfo.getModel().contains("M353")
                        && !PlatformInfo.getModel().contains("M355")
                        && !PlatformInfo.getModel().contains("M356")
                        ) {
                    Dialog dialog = createRequestPermissionDialog(R.string.str_sms_request_permission_wording,
                            R.string.str_sms_request_permission_confirm);
                    if (OtherDataSyncActivity.this != null && !isFinishing() && dialog != null) {
                        // Back can close it, but a touch outside cannot.
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                } else {
                    startRestore();
                }
            }
        } else {
            startRestore();
        }
    }
    
    /**
     * Public builder for the ask-for-default dialog; a missing helper is created when the button
     * is clicked. The only button dismisses after calling requestDefaultSmsApp, and onResume
     * checks isRequestingDefault when the user returns.
     */
    public Dialog createRequestPermissionDialog(int id, int positiveId) {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, OtherDataSyncActivity.class);
        builder.setTitle(R.string.str_sms_request_permission_title).setMessage(id).setImage(R.drawable.sms_request_permission)
                .setImageVisible(true).setPositiveButton(positiveId, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (smsHelper == null) {
                            smsHelper = new SmsPermissionKitKat(OtherDataSyncActivity.this);
                        }
                        smsHelper.requestDefaultSmsApp();
                        dialog.dismiss();
                    }
                });

        return builder.create(8);
    }
    
    /**
     * 创建恢复二次提示弹窗
     * 
     * @return
     */
    public Dialog createRecoverDialog(int id, int positiveId) {
        // The positive button runs confirmSmsRequest, which calls restoreDefaultSmsApp, and
        // onResume then checks isRestoringDefault. onResume and onKeyDown keep the result in the
        // static permissionDialog.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, OtherDataSyncActivity.class);
        builder.setTitle(R.string.str_sms_request_permission_title).setMessage(id).setImage(R.drawable.sms_request_permission)
                .setImageVisible(true).setPositiveButton(positiveId, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        confirmSmsRequest();
                        dialog.dismiss();
                    }
                });

        return builder.create(8);
    }
    
    /**
     * 确认申请权限之后，跳转系统申请页
     */
    private void confirmSmsRequest() {
        // Does nothing on devices where SmsPermissionHelper reports no support.
        if (SmsPermissionHelper.isSupported(this)) {
            if (smsHelper == null) {
                smsHelper = new SmsPermissionKitKat(this);
            }
            smsHelper.restoreDefaultSmsApp();
        }
    }
    
    /**
     * Restore action once server data, network and login are settled. On API 19+ with a pending
     * switch it marks syncInProgress, which holds back the notification. SMS and call log repeat
     * onDone's zero-count probe logic with restore tasks 9 and 11 and the restore tip. When access
     * is fine or the count is non-zero, SMS opens its restore screen with request 102 and call log
     * calls operateInfo2 with code 2 and false.
     */
    private void startRestore() {
        int feature = dataManager.getDataInfo().getFeature();
        if (smsPermissionPending && PlatformInfo.getSdkVersion() >= 19) {
            syncInProgress = true;
        }
        int count = dataManager.getDataInfo().getLocalCount();
        switch (feature) {
            case FEATURE_SOFT:
                Logger.d(LOG_TAG, "softRestore()");
                ObteRelHistoryAndRecommendActivity.launch(this,
                        AppRecommendActivity.Origin.MIUI_SOFT);
                PerfStatsDelegate.recordCount(30260);
                break;
            case FEATURE_SMS:// 带返回值的恢复短信
            {
                // Set before the checks, so a probe still running will post MSG_20481 even if this
                // method returns early.
                smsRetryFlag = 1;
                if (count == 0) {
                    if (smsCheckState == 1)
                    {
                        if (!smsPermissionOk) {// 没有权限的处理
                            // 白名单内机型重新检测权限，其他机型提示用户
                            if (PlatformInfo.getModel().contains("MX3")
                                    || PlatformInfo.getModel().contains("M351")
                                    || PlatformInfo.getModel().contains("M353")
                                    || PlatformInfo.getModel().contains("M355")
                                    || PlatformInfo.getModel().contains("M356")
                            ) {
                                // Listed models probe again on a new thread with task 9 stored;
                                // MSG_20481 then opens the restore screen from workHandler if
                                // access turns out to be granted.
                                UITaskManager.setTask(9);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (SYSSmsDaoV2.getIDao(ContextHolder.context)
                                                .addAndDel()) {
                                            Message msg20482 = workHandler
                                                    .obtainMessage(MSG_20482);
                                            workHandler.sendMessage(msg20482);
                                            Logger.i(LOG_TAG, "Sms Permission is not forbidden");
                                            smsPermissionOk = true;
                                            smsCheckState = 1;
                                        } else 
                                        {
                                            Message msg20482 = workHandler
                                                    .obtainMessage(MSG_20482);
                                            workHandler.sendMessage(msg20482);
                                            Logger.i(LOG_TAG, "Sms Permission is forbidden");
                                            smsPermissionOk = false;
                                            smsCheckState = 1;
                                        }
                                        Message msg20481 = workHandler
                                                .obtainMessage(MSG_20481);
                                        workHandler.sendMessage(msg20481);
                                    }
                                }).start();
                                showCancellingDialog(R.string.loading);
                            } else {
                                showRestorePermissionDialog();
                            }
                            return;
                        }
                    } else {
                        // The probe is still running: task 9 is stored and the code waits behind
                        // loading; MSG_20481 then continues from workHandler.
                        UITaskManager.setTask(9);
                        showCancellingDialog(R.string.loading);
                        return;
                    }
                }
                // Same intent as the task-9 continuation in workHandler: restore UI flag true,
                // task 9, request 102.
                Intent intent = new Intent();
                intent.putExtra("INTENT_EXTRA_SMS_UITYPE", true);
                intent.setClass(this, SmsBackupAndRestoreFragmentActivity.class);
                UITaskManager.setTask(9);
                startActivityForResult(intent, 102);
            }
            break;
            case FEATURE_CALLLOG:// 带返回值的恢复通话记录
            {
                // Records the request so a call-log probe still running posts MSG_1245185 when it
                // ends.
                callLogRetryFlag = 1;
                if (count == 0) {
                    if (callLogCheckState == 1) {
                        if (!callLogPermissionOk) {
                            // 白名单内机型重新检测权限，其他机型提示用户
                            if (PlatformInfo.getModel().contains("MX3")
                                    || PlatformInfo.getModel().contains("M351")
                                    || PlatformInfo.getModel().contains("M353")
                                    || PlatformInfo.getModel().contains("M355")
                                    || PlatformInfo.getModel().contains("M356")
                            ) {
                                UITaskManager.setTask(11);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (SYSCallLogDaoV2.getIDao(ContextHolder.context)
                                                .addAndDel()) {
                                            Message msg1245186 = workHandler
                                                    .obtainMessage(MSG_1245186);
                                            workHandler.sendMessage(msg1245186);
                                            Logger.i(LOG_TAG, "CallLog Permission is not forbidden");
                                            callLogPermissionOk = true;
                                            callLogCheckState = 1;
                                        } else
                                        {
                                            Message msg1245186 = workHandler
                                                    .obtainMessage(MSG_1245186);
                                            workHandler.sendMessage(msg1245186);
                                            Logger.i(LOG_TAG, "CallLog Permission is forbidden");
                                            callLogPermissionOk = false;
                                            callLogCheckState = 1;
                                        }
                                        Message msg1245185 = workHandler
                                                .obtainMessage(MSG_1245185);
                                        workHandler.sendMessage(msg1245185);
                                    }
                                }).start();
                                showCancellingDialog(R.string.loading);
                            } else {
                                showRestorePermissionDialog();
                            }
                            return;
                        }
                    } else {
                        // The call-log probe is still running: task 11 is stored and loading is
                        // shown until the continuation arrives.
                        UITaskManager.setTask(11);
                        showCancellingDialog(R.string.loading);
                        return;
                    }
                }
                businessLogic.operateInfo2((short) 2, false);
            }
            break;
            default:
                break;
        }
    }

    /**
     * 打开短信备份还原界面
     */
    private void openSmsRestoreActivity() {
        // Zero local SMS shows notice 6. Otherwise the SMS screen opens in backup mode (flag
        // false) with task 14, and request 101 comes back to onActivityResult.
        if (dataManager.getDataInfo().getLocalCount() == 0) {
            this.showDialog(6);
        } else {
            Intent intent = new Intent();
            intent.setClass(this, SmsBackupAndRestoreFragmentActivity.class);
            intent.putExtra("INTENT_EXTRA_SMS_UITYPE", false);
            UITaskManager.setTask(14);
            startActivityForResult(intent, 101);
        }
    }
    
    @Override
    public void onProgress(int progress, int netSpeed)
    {
        // progress is a signal here, not a percentage: 1 shows the network dialog and 2 opens
        // password verification. Any other value is ignored.
        switch (progress)
        {
            case 1:
                showDialog(7);
                break;
            case 2:
                startPwdVerify();
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onStatus(int status, int info, int curState)
    {
        // Posts instead of acting directly so the work runs on uiHandler's thread. status becomes
        // msg.what, info arg1 and curState arg2, so status values must match uiHandler's cases,
        // for example 2 to hide progress and 4 to show it.
        if (uiHandler != null)
        {
            Message msg = uiHandler.obtainMessage(status, info, curState);
            uiHandler.sendMessage(msg);
        }
    }
    
    @Override
    public void onMessage(int type, PMessage message)
    {
        // type becomes msg.what and the PMessage goes into obj; type 1 leads to
        // handleEstateMessage, and type 3 reads obj1 as a String.
        if (uiHandler != null)
        {
            Message msg = uiHandler.obtainMessage(type, message);
            uiHandler.sendMessage(msg);
        }
    }
    
    @Override
    public void onResult(int result, int errCode)
    {
        // Always posted as what 65537, with result in arg1 and errCode in arg2.
        uiHandler.sendMessage(uiHandler.obtainMessage(65537, result, errCode));
    }
    
    @Override
    public void showSyncNotice(int taskType, boolean keepNet)
    {
        // Only logs one of two strings; nothing is shown to the user.
        if (keepNet)
        {
            Logger.e(LOG_TAG, this.getString(R.string.dialog_keep_net));
        }
        else
        {
            Logger.e(LOG_TAG, this.getString(R.string.dialog_progress_state));
        }
    }
    
    @Override
    public void onUserCancelSync(int state)
    {
        // Cancel from the progress dialog. The dialog is hidden but its field is kept, a
        // non-cancelable cancelling dialog appears, and businessLogic.cancelSync is asked to stop.
        // The final state message later closes the waiting dialog in onSyncAllFinished.
        if (progressDialog != null)
        {
            if (progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }
        showCancellingDialog(R.string.str_CANCELING);
        businessLogic.cancelSync();
        Logger.i(LOG_TAG, "user cancel sync");
    }
    
    private void measureScreen()
    {
        // Reads the full display size through the application-wide context; the values are only
        // used for the 320 by 480 small-screen test.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowService = (WindowManager) ContextHolder.context.getSystemService(WINDOW_SERVICE);
        windowService.getDefaultDisplay().getMetrics(dm);
        
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Runs on every focus change, gained or lost, once the layouts have sizes. The SMS screen
        // keeps its layout sizes; other screens get button heights set as a fraction of the
        // visible button panel's height.
        if (activityType.equals(ACTIVITY_TYPE_SMS)) {// 短信恢复不做优化
            Logger.i(LOG_TAG, "Sms not onWindowFocusChange()");
        } else {
            measureScreen();

            LinearLayout relLayout = (LinearLayout) findViewById(R.id.relative_bottom);
            // Two-button panel. With a 1010 px panel the height is (int)(1010 ×
            // 0.22857142857142856) = 230, and the restore button's top margin is 1010 × 3 / 35 =
            // 86 in integer arithmetic. On screens up to 320 by 480 the height becomes 346.
            if (relLayout.getVisibility() == View.VISIBLE) {
                // 根据屏幕大小找出备份、恢复两个按钮的合适大小
                double buttonHeightPercent = 0.22857142857142856;
                // 非常非常小的屏幕
                if (screenWidth <= 320 && screenHeight <= 480) {
                    buttonHeightPercent = 0.34285714285714286;
                }

                Button buttonBackup = (Button) findViewById(R.id.other_data_sync_btn_backup);
                LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) buttonBackup
                        .getLayoutParams();
                params.height = (int) (relLayout.getHeight() * buttonHeightPercent);
                buttonBackup.setLayoutParams(params);

                Button buttonRestore = (Button) findViewById(R.id.other_data_sync_btn_restore);
                LinearLayout.LayoutParams params1 = (android.widget.LinearLayout.LayoutParams) buttonRestore
                        .getLayoutParams();
                params1.height = (int) (relLayout.getHeight() * buttonHeightPercent);
                // The multiplication runs before the division, left to right; dividing first would
                // give 3 / 35 = 0 in integer arithmetic.
                params1.topMargin = (int) (relLayout.getHeight() * 3 / 35);
                buttonRestore.setLayoutParams(params1);
            }
            else 
            {
                // 根据屏幕大小找出备份、恢复、删除三个按钮的合适大小
                double buttonHeightPercent = 0.24;
                // 非常非常小的屏幕
                if (screenWidth <= 320 && screenHeight <= 480) {
                    buttonHeightPercent = 0.28;
                }
                
                // Three-button panel, used when the two-button one is not visible. For a 1010 px
                // panel the heights are (int)(1010 × 0.24) = 242, or 282 on small screens, and the
                // restore and delete top margins are 1010 × 2 / 50 = 40.
                LinearLayout relSoftLayout = (LinearLayout) findViewById(R.id.relative_bottom_soft);
                Button buttonBackup = (Button) findViewById(R.id.other_data_sync_btn_backup_soft);
                LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) buttonBackup
                        .getLayoutParams();
                params.height = (int) (relSoftLayout.getHeight() * buttonHeightPercent);
                buttonBackup.setLayoutParams(params);

                Button buttonRestore = (Button) findViewById(R.id.other_data_sync_btn_restore_soft);
                LinearLayout.LayoutParams params1 = (android.widget.LinearLayout.LayoutParams) buttonRestore
                        .getLayoutParams();
                params1.height = (int) (relSoftLayout.getHeight() * buttonHeightPercent);
                params1.topMargin = (int) (relSoftLayout.getHeight() * 2 / 50);
                buttonRestore.setLayoutParams(params1);
                
                Button buttonDel = (Button) findViewById(R.id.other_data_sync_btn_del_soft);
                LinearLayout.LayoutParams delParams = (android.widget.LinearLayout.LayoutParams) buttonDel
                		.getLayoutParams();
                delParams.topMargin = (int) (relSoftLayout.getHeight() * 2 / 50);
                delParams.height = (int) (relSoftLayout.getHeight() * buttonHeightPercent);
                buttonDel.setLayoutParams(delParams);
            }
        }
    }
}
