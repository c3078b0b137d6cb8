/*
 * Hosts a two-page screen for backing up and restoring SMS messages (page 0) and call logs (page
 * 1), built on a ViewPager that holds two fragments. Button callbacks from the fragments first
 * request runtime permissions on a background executor. They then check the local or server item
 * count, network and login, and either start a sync through SyncAccessLayer or launch a helper
 * activity whose result comes back through onActivityResult. Progress from the sync layer is
 * marshalled onto the main thread through SyncEventHandler, and internal follow-up steps go
 * through UiEventHandler. The pending operation is kept in UiTaskManager so that later handler
 * messages and login results know which flow to resume.
 */
package com.tencent.belnonor.ui;

import app.ui.util.DeviceCompat;
import app.ui.util.SettingsLauncher;
import app.ui.util.SmsPermissionHelper;
import app.ui.util.SoundPlayer;
import app.ui.util.UiTaskManager;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import account.AccountApiProvider;
import login.LoginHelper;
import executor.BackgroundExecutor;
import common.display.ScreenUtil;
import common.display.StatusBarUtil2;
import app.AppContext;
import app.postlogin.ReturnOkAndFinishTask;
import network.NetworkChecker;
import app.config4.ProtocolConfig;
import app.report2.SoftUseUploadController;
import doctor.stats.RunningState;
import app.sync.SyncInitProcessor;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.permissionguidance.ui.PermissionTipsActivity;
import com.tencent.belnonor.apps.privatesms.PrivateSmsInstallActivity;
import com.tencent.belnonor.apps.smscleanup.SmsCleanupFragmentActivity;
import com.tencent.belnonor.apps.obterel.functionmodule.update.ui.ObterelManageSoftFragmentActivity;
import com.tencent.belnonor.dao.calllog.SYSCallLogDaoV2;
import com.tencent.belnonor.jumpcontroller.JumpEntryController;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.taiji.CheckSolutionCallback;
import com.tencent.belnonor.permission.utils.PermissionEntrance;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.UseStateTracker;
import com.tencent.belnonor.ui.accesslayer.CustomDialogListener;
import com.tencent.belnonor.ui.accesslayer.SyncAccessLayer;
import com.tencent.belnonor.ui.accesslayer.SyncProgressListener;
import com.tencent.belnonor.ui.components.AlignLeftNavView;
import com.tencent.belnonor.ui.components.NotificationHelper;
import com.tencent.belnonor.ui.components.viewpager.PageInfo;
import com.tencent.belnonor.ui.components.viewpager.ScrollControlViewPager;
import com.tencent.belnonor.ui.components.viewpager.ViewPagerFragmentAdapter;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.DialogParams;
import com.tencent.belnonor.ui.dialog.ProgressDisplayDialog;
import com.tencent.belnonor.ui.fragment.EmailPageFragment;
import com.tencent.qqpim.ui.fragment.PhonePageFragment;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.util4.MainThread2;

/**
 * The activity is the listener for the sync access layer, the progress dialog and both page
 * fragments, so the dialogs, handlers and permission checks of both pages meet here and share
 * fields such as currentPage and the call-log permission flags.
 */
public class EmailPhoneActivity extends FragmentActivity implements CustomDialogListener, SyncProgressListener,
        ProgressDisplayDialog.ProgressObserver, EmailPageFragment.SmsActionListener, PhonePageFragment.PhoneActionListener {

    /**
     * Static, so it is shared by every instance of this activity. startRestore sets it while an
     * SMS restore runs as default SMS app on KitKat or later, and showSyncNotification posts
     * nothing while it is true. It is cleared in onDestroy, in onSyncAllFinished and when the
     * restore screen returns without RESULT_OK.
     */
    public static boolean mUserSyncingSMS = false;
    private String activityType = "activity_type_sms";
    /**
     * Created lazily wherever it is first needed (onResume, handleBackPress,
     * checkSmsPermissionForRestore, the confirm dialog), so every use first checks it for null.
     */
    public SmsPermissionHelper mSMSPermission = null;
    /**
     * Static, so only one recover dialog exists across instances. handleBackPress refuses to open
     * a second one while it is showing, and onDestroy dismisses it and clears the reference.
     */
    public static Dialog recoverDialog = null;
    /**
     * Static and initially false. Within this class it is only ever set to true, in onResume when
     * this app is the default SMS app on a supported device. After that it routes restores through
     * checkSmsPermissionForRestore and is passed to the success dialog.
     */
    private static boolean smsReadable = false;
    private SyncAccessLayer businessLogic = null;
    private BackupResultDialogHelper dialogManager = null;
    /**
     * While this is true, showDialogOrDefer stores the dialog id in pendingDialogId and sets
     * pendingDialogShown instead of showing the dialog.
     */
    private boolean dialogDeferred = false;
    private boolean pendingDialogShown = false;
    private int pendingDialogId = -1;
    private static final String TAG = "EmailPhoneActivity";
    // header

    private View topBarView;
    private AlignLeftNavView navView;
    protected ArrayList<PageInfo> pageList;
    private ViewPagerFragmentAdapter pagerAdapter;
    private ScrollControlViewPager viewPager;
    private EmailPageFragment emailPageFragment;
    private PhonePageFragment phonePageFragment;

    // dialog
    private ProgressDisplayDialog progressDialog;

    private Dialog loadingDialog;

    /**
     * Both handlers are created during construction with the no-argument Handler constructor, so
     * they bind to the looper of the thread that builds the activity. Messages sent from
     * background runnables or sync callbacks are therefore handled there.
     */
    private final Handler uiHandler = new UiEventHandler(this);
    private final Handler syncHandler = new SyncEventHandler(this);

    /**
     * Holds the activity only weakly, so a message still queued after the activity is gone does
     * not keep it alive. Such a message is simply dropped once the reference has cleared.
     */
    private static final class UiEventHandler extends Handler {

        private WeakReference<EmailPhoneActivity> activityRef;

        public UiEventHandler(EmailPhoneActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            if (activityRef == null) {
                return;
            }
            EmailPhoneActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Background probes and permission callbacks post message ids here. 20482 and 1245186
            // reload the local SMS or call-log count, and 20481 and 1245185 resume the task stored
            // in UiTaskManager after a probe has finished.
            switch (msg.what) {
                // Resumes an SMS task after the loading dialog. Task 8 is the backup that
                // onSmsBackupBtnClicked stored, and task 9 is the restore that startSmsSync
                // stored. The loading dialog is nulled here, unlike in dismissLoadingDialog, so
                // that the next showLoadingDialog call builds a fresh one.
                case 20481:
                    if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                        activity.loadingDialog.dismiss();
                        activity.loadingDialog = null;
                    }
                    // On a device DeviceCompat reports as unsupported, the task only leads to a
                    // permission-tips screen. For example, task 9 set by startSmsSync ends in
                    // showRestoreDenyDialog for the current page.
                    if (!DeviceCompat.isDeviceSupported(activity)) {
                        int task = UiTaskManager.getNormalTask();
                        switch (task) {
                            case 8: {
                                activity.showBackupPermissionTips();
                                break;
                            }
                            case 9: {
                                activity.showRestoreDenyDialog();
                                break;
                            }
                            default:
                                break;
                        }
                    } else {
                        // On supported devices the pending work is also taken from UiTaskManager.
                        // The same 8/9 values select backup or restore here.
                        int syncMode = UiTaskManager.getNormalTask();
                        switch (syncMode) {
                            case 8:
                                // Repeats the checks from onSmsBackupBtnClicked in the same order:
                                // network first, then login, and only then the backup itself. The
                                // login uses request code 103, so onActivityResult resumes with
                                // proceedWithBackup.
                                if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                                    UseStateTracker.getInstance().onUpload();
                                    activity.showDialog(7);
                                } else if (!AccountApiProvider.getAccount().isLogined()) {
                                    UseStateTracker.getInstance().pause();
                                    UiTaskManager.setTask(8);
                                    LoginHelper.getInstance().login(activity, 103, new ReturnOkAndFinishTask());
                                } else {
                                    activity.proceedWithBackup();
                                }
                                // The return leaves handleMessage immediately; it has the same
                                // effect as the break at the end of the outer case.
                                return;
                            // Restore on a supported device opens the SMS restore screen in
                            // restore mode. Request code 102 makes onActivityResult start sync
                            // type 1 on RESULT_OK.
                            case 9:
                                Intent intent = new Intent();
                                intent.putExtra("INTENT_EXTRA_SMS_UITYPE", true);
                                intent.setClass(activity, SmsBackupAndRestoreFragmentActivity.class);
                                UiTaskManager.setTask(9);
                                activity.startActivityForResult(intent, 102);
                                break;
                            default:
                                break;
                        }

                    }
                    break;
                // Any exception from reloading the fragment's local count is only logged, so a
                // fragment that is not ready cannot crash the handler.
                case 20482:
                    try {
                        activity.emailPageFragment.loadLocalNumberInBackground();
                    } catch (Exception e) {
                        FileLog.logInfo(TAG, "refresh local data error：" + e.toString());
                    }
                    break;
                // The call-log counterpart of 20481. It reads callLogAllowed, which the permission
                // callback or the call-log probe has set, and task 10 stands for backup and task
                // 11 for restore.
                case 1245185:
                    if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                        activity.loadingDialog.dismiss();
                        activity.loadingDialog = null;
                    }
                    if (!activity.callLogAllowed) {
                        int task = UiTaskManager.getNormalTask();
                        switch (task) {
                            case 10: {
                                activity.showBackupPermissionTips();
                                break;
                            }
                            case 11: {
                                activity.showRestoreDenyDialog();
                                break;
                            }
                            default:
                                break;
                        }
                    } else {
                        int task = UiTaskManager.getNormalTask();
                        switch (task) {
                            case 10: {
                                // Each failed check returns at once. With network and login both
                                // present, case 10 ends at the break that follows.
                                if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                                    UseStateTracker.getInstance().onUpload();
                                    activity.showDialog(7);
                                    return;
                                } else if (!AccountApiProvider.getAccount().isLogined()) {
                                    UseStateTracker.getInstance().pause();
                                    UiTaskManager.setTask(10);
                                    LoginHelper.getInstance().login(activity, 103, new ReturnOkAndFinishTask());
                                    return;
                                }
                                break;
                            }
                            // A call-log restore whose permission check passed goes straight to
                            // the sync layer with sync type 2 and both boolean flags false, the
                            // same call startCallLogSync makes.
                            case 11:
                                activity.businessLogic.startSyncTask((short) 2, false, false,
                                        null);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 1245186:
                    try {
                        activity.phonePageFragment.loadLocalCallLogNum();
                    } catch (Exception e) {
                        FileLog.logInfo(TAG, "refresh local data error：" + e.toString());
                    }
                    break;
                // Messages 106 and 107 close the loading dialog before opening the private-SMS
                // install screen or showing its tips.
                case 106:
                    activity.dismissLoadingDialog();
                    activity.openPrivateSmsInstall();
                    break;
                case 107:
                    activity.dismissLoadingDialog();
                    activity.showPrivateSmsOpenTips();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The order matters here. initViewPager creates the fragments and sets currentPage to
     * PAGE_EMAIL, and initBusinessLogic builds the sync layer. Both have to exist before the
     * intent extra picks the page and before any permission request reads emailPageFragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_eamil_phone);
        StatusBarUtil2.setStatusBarBackground(this, R.drawable.email_phone_blue_gradient_bg);
        FileLog.logInfo(TAG, "in onCreate!!!");
        initTopBar();
        initViewPager();
        initBusinessLogic();
        
        // A DATA_TYPE extra of "activity_type_calllog" opens the call-log page, and any other
        // value, or none, opens the SMS page. Without an intent, currentPage keeps the PAGE_EMAIL
        // value set by initViewPager.
        Intent intent = getIntent();
        if (intent != null) {
            // 提供通过传入参数选择所显示的备份sheet
            String type = intent.getStringExtra("DATA_TYPE");
            if ("activity_type_calllog".equals(type)) {
                currentPage = PAGE_PHONE;
            } else {
                currentPage = PAGE_EMAIL;
            }
            // Switching to the phone page here goes through the page-change listener set in
            // initViewPager, which requests that page's permission itself. That is why only the
            // SMS page asks for permission below.
            viewPager.setCurrentItem(currentPage);
        }
        
        // Counts which page the screen opened on, using report id 38303 for the SMS page and 38307
        // for the call-log page. The page listener uses the same ids.
        if (currentPage == PAGE_EMAIL) {
            SoftUseUploadController.reportCount(38303, false);
        } else {
            SoftUseUploadController.reportCount(38307, false);
        }
        
        // 打开页面即请求当前页权限，不要等到tab切换
        if (currentPage == PAGE_EMAIL) {
            // 默认进邮件页，才需要立即请求权限；其他情况，会在tab切换的时候请求权限
            requestPagePermission();
        }
    }
    
    /**
     * SyncAccessLayer receives this activity as its dialog and progress listener, and
     * BackupResultDialogHelper shares that layer to build the result dialogs that onCreateDialog
     * returns.
     */
    private void initBusinessLogic() {
        businessLogic = new SyncAccessLayer(this, this);
        businessLogic.setSyncCallback(this);
        dialogManager = new BackupResultDialogHelper(this, businessLogic);
    }
    
    /**
     * The request is posted to the decor view, so it runs on the main thread after the current
     * setup work and the window attachment have finished. A null callback means only the
     * count-refresh messages are sent and no button flow follows.
     */
    private void requestPagePermission() {
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (currentPage == PAGE_EMAIL) {
                    requestSmsPermission(null);
                } else if (currentPage == PAGE_PHONE) {
                    requestCallLogPermission(null);
                }
            }
        });
    }

    /**
     * Reloads both server counts each time the screen comes back, for example after the login or
     * restore screens, so the button checks see fresh numbers.
     */
    @Override
    protected void onResume() {
        super.onResume();
        emailPageFragment.loadServerNumberInBackground();
        phonePageFragment.loadServerPhoneNumAsync();
        // On a supported device that has made this app the default SMS app, smsReadable becomes
        // true for every later restore, because it is static and nothing here resets it.
        if (DeviceCompat.isDeviceSupported(this)) {
            if (mSMSPermission == null) {
                mSMSPermission = new SmsPermissionHelper(this);
            }
            if (mSMSPermission.isDefaultSmsApp()) {
                smsReadable = true;
            }
        }
        // When a restore that took over the default SMS app is still marked as running,
        // finishRestore closes it. If hasDefaultSmsChanged then reports a change, a one-button tip
        // dialog asks the user to recover.
        if (PlatformInfo.getSdkVersion() >= Build.VERSION_CODES.KITKAT) {
            if (mSMSPermission == null) {
                mSMSPermission = new SmsPermissionHelper(this);
            }
            if (mSMSPermission.isRestoring()) {
                mSMSPermission.finishRestore();
                if (mSMSPermission.hasDefaultSmsChanged()) {
                    DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(EmailPhoneActivity.this,
                            EmailPhoneActivity.class);
                    builder.setSecondaryMessageRes(
                            R.string.str_sms_tip_request_recover)
                            .setMessageRes(R.string.str_warmtip_title)
                            .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    Dialog dialog = builder.create(1);
                    dialog.show();
                }
            }
        }
    }
    
    /**
     * Backup flow for the SMS page. Its decision order is empty local data, then network, then
     * login, and only then the normal backup. The runnables make the dialogs show on the main
     * thread, whichever thread delivers the permission callback.
     */
    @Override
    public void onSmsBackupBtnClicked() {
        requestSmsPermission(new PermissionRequest.IPermissionRequestCallback() {
            
            @Override
            public void onDenied(List<String> deniedPermissions) {
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        Toast.makeText(EmailPhoneActivity.this, R.string.cannot_use_without_permission, Toast.LENGTH_SHORT)
                                .show();
                    }
                });
                
            }
            
            @Override
            public void onAllowed() {
                if (emailPageFragment == null) {
                    return;
                }

                int localSmsNum = emailPageFragment.getLocalNumber();

                smsBackupFlag = 1;
                // 如果本地短信为空
                if (0 == localSmsNum) {
                    // With zero local messages the count is reloaded before deciding. Task 8 is
                    // stored, the runnable posts 20482 (reload) and then 20481 (resume), and the
                    // same handler processes them in that order while the loading dialog shows.
                    UiTaskManager.setTask(8);
                    BackgroundExecutor.getInstance().execute(new Runnable() {

                        @Override
                        public void run() {
                            if (com.tencent.belnonor.ui.SmsPermissionHelper.hasReadSmsPermission()) {
                                Message m = uiHandler.obtainMessage(20482);
                                uiHandler.sendMessage(m);
                            } else {
                                Message m = uiHandler.obtainMessage(20482);
                                uiHandler.sendMessage(m);
                            }
                            Message m2 = uiHandler.obtainMessage(20481);
                            uiHandler.sendMessage(m2);
                        }
                    });
                    showLoadingDialog(R.string.loading);
                } else if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                    UseStateTracker.getInstance().onUpload();
                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing() && !isDestroyed()) {
                                showDialog(7);
                            }
                        }
                    });
                } else if (!AccountApiProvider.getAccount().isLogined()) {
                    // 要求登录
                    UseStateTracker.getInstance().pause();
                    UiTaskManager.setTask(8);
                    // Request code 103 ties the login result back to this flow: onActivityResult
                    // calls proceedWithBackup once the account reports logged in.
                    LoginHelper.getInstance().login(EmailPhoneActivity.this, 103, new ReturnOkAndFinishTask());
                    return;
                } else {
                    //普通备份流程
                    proceedWithBackup();
                }
            }
        });
    }
    
    /**
     * Restore flow for the SMS page. Zero messages on the server shows dialog 23, no network shows
     * dialog 7, and a missing login stores task 9 and logs in with request code 104. Only on a
     * supported device does a logged-in user go on to startRestore.
     */
    @Override
    public void onSmsRestoreBtnClicked() {
        requestSmsPermission(new PermissionRequest.IPermissionRequestCallback() {
            
            @Override
            public void onDenied(List<String> deniedPermissions) {
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        Toast.makeText(EmailPhoneActivity.this, R.string.cannot_use_without_permission, Toast.LENGTH_SHORT)
                                .show();
                    }
                });
                
            }
            
            @Override
            public void onAllowed() {
                if (emailPageFragment == null) {
                    return;
                }

                int serverSmsNum = emailPageFragment.getServerNumber();

                // 服务器端短信为空
                if (0 == serverSmsNum) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showDialog(23);
                        }
                    });
                } else if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                    UseStateTracker.getInstance().onUpload();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showDialog(7);
                        }
                    });
                } else if (!AccountApiProvider.getAccount().isLogined()) {
                    // 要求登录
                    UseStateTracker.getInstance().pause();
                    UiTaskManager.setTask(9);
                    // Request code 104 makes onActivityResult query the server count again in the
                    // background and then continue through afterRollbackCheck.
                    LoginHelper.getInstance().login(EmailPhoneActivity.this, 104, new ReturnOkAndFinishTask());
                    return;
                } else if (DeviceCompat.isDeviceSupported(EmailPhoneActivity.this)) {
                    startRestore();
                }
            }
        });
    }
    
    /**
     * Opens the SMS cleanup screen only after READ_SMS is granted, with an extra marking that the
     * jump came from the tool.
     */
    @Override
    public void onSmsOpenSmsCLean() {
        requestSmsPermission(new PermissionRequest.IPermissionRequestCallback() {
            
            @Override
            public void onDenied(List<String> deniedPermissions) {
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        Toast.makeText(EmailPhoneActivity.this, R.string.cannot_use_without_permission, Toast.LENGTH_SHORT)
                                .show();
                    }
                });
                
            }
            
            @Override
            public void onAllowed() {
                Intent intent = new Intent(EmailPhoneActivity.this, SmsCleanupFragmentActivity.class);
                intent.putExtra("jump_from_tool", true);
                startActivity(intent);
            }
        });
    }
    
    /**
     * Clears the static syncing flag before showSyncNotification, so a pending SMS notification
     * can still be posted as the screen closes.
     */
    @Override
    protected void onDestroy() {
        mUserSyncingSMS = false;
        showSyncNotification();
        FileLog.logInfo(TAG, "onDestroy()");
        super.onDestroy();
        // Dismisses every dialog that DialogManager registered under this activity class, then the
        // static recover dialog, and releases the sync layer and dialog helper. Their fields
        // become null, which is what the null checks in onActivityResult and SyncEventHandler
        // guard against.
        DialogManager.dismissAll(EmailPhoneActivity.class);
        if (recoverDialog != null && recoverDialog.isShowing()) {
            recoverDialog.dismiss();
        }
        recoverDialog = null;
        businessLogic.release();
        businessLogic = null;
        dialogManager.release();
        dialogManager = null;
        progressDialog = null;
        loadingDialog = null;
    }

    /**
     * Request codes map to the flows that launched them: 103 backup after login, 104 restore after
     * login, 105 soft manager after login, 101 SMS backup screen, 102 SMS restore screen, 100
     * password screen, 22 default-SMS request. Codes 103 to 105 only act when the account is
     * logged in, and otherwise nothing happens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        boolean isDefault = false;
        FileLog.logInfo(TAG, "onActivityResult,requestCode = " + requestCode + ",resultCode = " + resultCode);

        // 登录后的回调
        if (103 == requestCode && account.AccountApiProvider.getAccount().isLogined()) {
            proceedWithBackup();
        } else if (104 == requestCode && account.AccountApiProvider.getAccount().isLogined()) {
            // 服务器侧不能没有数据
            showLoadingDialog(R.string.loading);
            // The server count is queried on a background thread because queryServerNumber is
            // called directly rather than through its async loader. afterRollbackCheck then hops
            // back to the UI thread.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (emailPageFragment != null) {
                        emailPageFragment.queryServerNumber();
                        afterRollbackCheck();
                    }
                }
            });
        } else if (105 == requestCode && account.AccountApiProvider.getAccount().isLogined()) {
            Intent softmanagerIntent = new Intent();
            softmanagerIntent.setClass(this, ObterelManageSoftFragmentActivity.class);
            startActivity(softmanagerIntent);
        } else if (101 == requestCode) {
            // After the SMS backup screen returns RESULT_OK, handleDirtyTask(false) passes the
            // local changes since the last backup to the sync layer.
            if (RESULT_OK == resultCode && businessLogic != null) {
                // 处理上次备份后本地的变化
                businessLogic.handleDirtyTask(false);
            }
        } else if (102 == requestCode) {
            // RESULT_OK from the restore screen starts sync type 1. Any other result ends the
            // restore attempt, so the static syncing flag is cleared and the held-back
            // notification may be posted.
            if (RESULT_OK == resultCode) {
                // 开始同步
                businessLogic.startSyncTask((short) 1, false, false, null);
            } else {
                mUserSyncingSMS = false;
                showSyncNotification();
            }
        } else if (100 == requestCode) {
            // 请输入密码
            FileLog.logInfo(TAG, "onActivityResult,REQUESTCODE_TIMEMACHINE_ROLLBACK_NEED_PSW");
            // RESULT_OK from the password screen resumes the pending work with
            // handleDirtyTask(false). Any other result drops the task through finishTask.
            if (resultCode == RESULT_OK) {
                if (businessLogic != null) {
                    businessLogic.handleDirtyTask(false);
                }
            } else {
                finishTask();
            }
        }

        else if (0 == requestCode) {
            FileLog.logInfo(TAG, "onActivityResult,AuthorizationActivity.AUTHOR_INTENT_REQUEST_CODE");
            if (resultCode == RESULT_OK) {
                if (businessLogic != null) {
                    FileLog.logInfo(TAG, "onActivityResult,mBusinessLogic is not null");
                    businessLogic.handleDirtyTask(false);
                }
            } else {
                finishTask();
            }

        }

        else if (22 == requestCode) {

            // Only when the default-SMS request for code 22 returns RESULT_OK does the activity
            // finish.
            if (RESULT_OK == resultCode) {
                isDefault = true;
            }
            FileLog.logInfo(TAG, "SMSPermissionForKitKat.SMS_SYSTEM_REQUESTCODE isDefault = " + isDefault);
            if (isDefault) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Called from the background runnable started for request code 104. A server count of 0 shows
     * dialog 23; otherwise a user whose smsReadable is true goes through the default-SMS check,
     * and others go straight to startRestore.
     */
    private void afterRollbackCheck() {
        // UI回调
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dismissLoadingDialog();
                    if (emailPageFragment != null && emailPageFragment.getServerNumber() == 0) {
                        showDialog(23);
                    } else {
                        if (smsReadable) {
                            checkSmsPermissionForRestore();
                        } else {
                            startRestore();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Ends an aborted sync by closing the progress dialog and removing the pending task from
     * UiTaskManager.
     */
    private void finishTask() {
        dismissSyncProgressDialog();
        FileLog.logError(TAG, "removeTask 这里");
        UiTaskManager.removeTask();
    }

    /**
     * Called when the user stops the sync from the progress dialog. A cancelling loading dialog
     * replaces it until message 65547 or onSyncAllFinished closes the loading dialog.
     */
    @Override
    public void onUserStop(int syncType) {
        if (progressDialog != null && progressDialog.isShowing()) {
            FileLog.logInfo(TAG, "dismiss");
            progressDialog.dismiss();
        }
        showLoadingDialog(R.string.str_CANCELING);
        businessLogic.pauseSync();
        FileLog.logInfo(TAG, "user cancel sync");
    }

    @Override
    public void onUserCancel(int syncType, boolean cancelled) {
    }

    /**
     * Receives PMessage progress events relayed by SyncEventHandler. 8192 marks RunningState as
     * running and 8216 clears it, so the running flag spans the whole sync; 8195 forwards arg1 as
     * the percentage.
     */
    private void handleSyncMessage(PMessage msg) {
        FileLog.logInfo(TAG, "uiProgressChanged():id=" + msg.msgId + ",arg1 = " + msg.arg1);
        switch (msg.msgId) {
            case 8192:// 同步开始
                FileLog.logInfo(TAG, "ESTATE_SYNC_ALL_BEGIN");
                RunningState.setRunning(true);
                break;
            case 8195:
                FileLog.logInfo(TAG, "ESTATE_SYNC_PROGRESS_CHANGED");
                updateSyncProgress(msg);
                break;
            case 8213:
                FileLog.logInfo(TAG, "ESTATE_SYNC_DATA_REARRANGEMENT_BEGIN");
                break;
            case 8214:
                FileLog.logInfo(TAG, "ESTATE_SYNC_DATA_REARRANGEMENT_FINISHED");
                break;
            case 8215:
                FileLog.logInfo(TAG, "ESTATE_SYNC_DATASYNC_ALL_FINISHED");
                break;
            case 8216:
                FileLog.logInfo(TAG, "ESTATE_SYNC_ALL_FINISHED");
                RunningState.setRunning(false);
                // The final result is skipped when the activity is already finishing, so no result
                // dialog is shown on a closing window.
                if (!isFinishing()) {
                    onSyncAllFinished(msg);
                }
                break;
            default:
                break;
        }
    }

    private void updateSyncProgress(PMessage msg) {
        FileLog.logInfo(TAG, "syncProgressChanged()");
        if (progressDialog != null)
            progressDialog.setProgress(msg.arg1);
    }
    /**
     * Only on KitKat or later, only when no SMS restore is marked as running, and only if
     * NotificationHelper.notifying was set. The flag is cleared first, so the notification is
     * posted once per set.
     */
    private void showSyncNotification() {
        if (PlatformInfo.getSdkVersion() >= Build.VERSION_CODES.KITKAT) {
            if (!mUserSyncingSMS && NotificationHelper.notifying) {
                NotificationHelper.notifying = false;
                NotificationHelper.showNotification(
                        getString(R.string.str_sms_notification_text), getString(R.string.str_sms_notification_title),
                        getString(R.string.str_sms_notification_text));
            }
        }
    }

    /**
     * Used through the platform showDialog/removeDialog API, which caches each dialog by id after
     * its first creation. Ids 6, 7, 17, 18, 19, 23, 24 and 25 are one-button tips, the rest come
     * from BackupResultDialogHelper, and any other id gets an empty Dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case 15:
                dialog = dialogManager.buildSyncTimeoutDialog();
                break;
            case 6: // 本地数据为空
                DialogManager.DialogBuilder emptyBuilder = new DialogManager.DialogBuilder(EmailPhoneActivity.this, EmailPhoneActivity.class);
                emptyBuilder.setSecondaryMessageRes(R.string.dialog_local_data_null)
                        .setMessageRes(R.string.str_warmtip_title).setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog = emptyBuilder.create(1);
                break;
            case 7: // 网络不可用
                DialogManager.DialogBuilder noNetworkBuilder = new DialogManager.DialogBuilder(EmailPhoneActivity.this,
                        EmailPhoneActivity.class);
                noNetworkBuilder.setSecondaryMessageRes(R.string.dialog_net_access_err).setMessageRes(R.string.str_warmtip_title)
                        .setIconRes(android.R.drawable.ic_dialog_alert)
                        .setPositiveButtonRes(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SettingsLauncher.openSettings(EmailPhoneActivity.this);
                            }
                        });
                dialog = noNetworkBuilder.create(1);
                break;
            case 23: // 服务器数据为空
                DialogManager.DialogBuilder recoverEmptyBuilder = new DialogManager.DialogBuilder(EmailPhoneActivity.this,
                        EmailPhoneActivity.class);
                recoverEmptyBuilder.setSecondaryMessageRes(R.string.dialog_server_data_null).setMessageRes(R.string.str_warmtip_title)
                        .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog = recoverEmptyBuilder.create(1);
                break;
            case 18:
                DialogManager.DialogBuilder initVersionBuilder = new DialogManager.DialogBuilder(EmailPhoneActivity.this,
                        EmailPhoneActivity.class);
                initVersionBuilder.setSecondaryMessageRes(R.string.str_init_version_limit)
                        .setMessageRes(R.string.str_warmtip_title).setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog = initVersionBuilder.create(1);
                break;
            case 17:
                DialogManager.DialogBuilder initServiceBuilder = new DialogManager.DialogBuilder(EmailPhoneActivity.this,
                        EmailPhoneActivity.class);
                initServiceBuilder.setSecondaryMessageRes(R.string.str_init_service_maintain)
                        .setMessageRes(R.string.str_warmtip_title).setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog = initServiceBuilder.create(1);
                break;
            case 25:
                DialogManager.DialogBuilder initArgumentBuilder = new DialogManager.DialogBuilder(EmailPhoneActivity.this,
                        EmailPhoneActivity.class);
                initArgumentBuilder.setSecondaryMessageRes(R.string.str_init_argument_err).setMessageRes(R.string.str_warmtip_title)
                        .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog = initArgumentBuilder.create(1);
                break;
            case 19:
                DialogManager.DialogBuilder unknowErrBuilder = new DialogManager.DialogBuilder(EmailPhoneActivity.this,
                        EmailPhoneActivity.class);
                unknowErrBuilder.setSecondaryMessageRes(R.string.str_init_unkonw_err).setMessageRes(R.string.str_warmtip_title)
                        .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog = unknowErrBuilder.create(1);
                break;
            case 24:
                DialogManager.DialogBuilder syncCancelErr = new DialogManager.DialogBuilder(EmailPhoneActivity.this, EmailPhoneActivity.class);
                syncCancelErr.setSecondaryMessageRes(R.string.str_sync_cancel).setMessageRes(R.string.str_warmtip_title)
                        .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog = syncCancelErr.create(1);
                break;
            case 21:
                dialog = dialogManager.buildLocalChangedDialog();
                break;
            case 10:
                dialog = dialogManager.buildLockedDialog();
                break;
            case 9: // 同步成功
                // The success dialog captures the sync mode and smsReadable when it is built.
                // onSyncAllFinished therefore calls removeDialog(9) before showing it, so each
                // success rebuilds it with current values.
                dialog = dialogManager.buildSuccessDialog(SyncInitProcessor.getSyncMode(), smsReadable, false);
                break;
            case 14:
                dialog = dialogManager.buildServerErrorDialog();
                break;
            case 13:
                dialog = dialogManager.buildClientErrorDialog();
                break;
            case 12:
                dialog = dialogManager.buildSyncErrorDialog();
                break;
            default:
                dialog = new Dialog(this);
                break;
        }
        return dialog;
    }

    /**
     * Runs when the sync reports 8216. It resets the syncing state, refreshes all four counts and
     * removes the pending task, then maps each result's state to a result dialog.
     * FLAG_KEEP_SCREEN_ON, added by showSyncProgressDialog, is cleared here.
     */
    private void onSyncAllFinished(final PMessage msg) {
        FileLog.logInfo(TAG, "syncAllFinished()");
        mUserSyncingSMS = false;
        showSyncNotification();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // If the fragments are gone, new instances and a new dialog helper are created so the
        // count reloads below have targets; the new fragments are not added to the pager.
        if (emailPageFragment == null) {
            emailPageFragment = EmailPageFragment.newInstance(this, this);
            phonePageFragment = PhonePageFragment.newInstance(this, this);
            dialogManager = new BackupResultDialogHelper(EmailPhoneActivity.this, businessLogic);
        }
        if (progressDialog != null) {
            progressDialog.setProgress(100);
        }
        emailPageFragment.loadServerNumberInBackground();
        emailPageFragment.loadLocalNumberInBackground();
        phonePageFragment.loadServerPhoneNumAsync();
      	phonePageFragment.loadLocalCallLogNum();
        dismissLoadingDialog();
        FileLog.logError(TAG, "removeTask 这里");
        UiTaskManager.removeTask();

        // A null message or a null obj1 ends the method here, after cleanup but before any result
        // dialog. obj1 is expected to hold a List of ProtocolConfig.
        if (null == msg) {
            FileLog.logInfo(TAG, "null == msg");
            return;
        }

        List<ProtocolConfig> resultList = null;
        if (null != msg.obj1) {
            FileLog.logInfo(TAG, "null != msg.obj1");
            resultList = (List<ProtocolConfig>) msg.obj1;
        }

        if (null == resultList) {
            FileLog.logInfo(TAG, "syncAllFinished():resultList == null");
            return;
        }

        int size = resultList.size();
        for (int i = 0; i < size; i++) {
            ProtocolConfig result = resultList.get(i);
            // A null entry stops the loop, so results after it get neither tracking nor a dialog.
            if (null == result) {
                FileLog.logError(TAG, "syncAllFinished():result == null");
                return;
            }
            // Each result is handed to the dialog helper before the switch, so the dialog shown
            // for it reads that result.
            dialogManager.setHost(result);
            FileLog.logInfo(TAG, "syncAllFinished():" + result.getState());
			// State 0 counts as success for the usage tracker; any other state reports the
			// protocol id with its retry count.
			if (result.getState() == 0) {
				UseStateTracker.getInstance().finishWithCode(result.getProtocolId());
            } else {
				UseStateTracker.getInstance().handleResult(result.getProtocolId(), result.getRetries());
            }
            // States map to dialog ids: 0 success (9), 1 sync error (12), 2 client error (13), 3
            // server error (14), 5 locked (10), 6 timeout (15), 4 cancelled (24). State 4 keeps
            // the progress dialog open, and unknown states only close it.
            switch (result.getState()) {
                case 0:
                    clearSyncState();
                    dismissSyncProgressDialog();
                    removeDialog(9);
                    showDialogOrDefer(9);
                    break;
                case 1:
                    dismissSyncProgressDialog();
                    showDialogOrDefer(12);
                    break;
                case 2:
                    dismissSyncProgressDialog();
                    showDialogOrDefer(13);
                    break;
                case 5:
                    dismissSyncProgressDialog();
                    showDialogOrDefer(10);
                    break;
                case 3:
                    dismissSyncProgressDialog();
                    showDialogOrDefer(14);
                    break;
                case 6:
                    dismissSyncProgressDialog();
                    showDialogOrDefer(15);
                    break;
                case 4:
                    showDialogOrDefer(24);
                    break;
                default:
                    dismissSyncProgressDialog();
                    break;
            }

        }

    }

    private void clearSyncState() {
        SoundPlayer.playSync();
    }
    
    /**
     * While dialogDeferred is set, only the last id is kept: a second call overwrites
     * pendingDialogId.
     */
    private void showDialogOrDefer(int dialogId) {
        if (dialogDeferred) {
            pendingDialogShown = true;
            pendingDialogId = dialogId;
        } else {
            if (!isFinishing())
                showDialog(dialogId);
        }
    }

    /**
     * 显示进度对话框
     */
    private void showSyncProgressDialog() {

        // Titles depend on the sync mode: 4 SMS backup, 5 SMS restore, 6 call-log backup, 7
        // call-log restore. Any other mode leaves both title resources at 0.
        int title = 0, title_sub = 0;
        switch (SyncInitProcessor.getSyncMode()) {
            case 4:
                title = R.string.backuping_sms_dialog_title;
                title_sub = R.string.sms_backup_dialog_title;
                break;
            case 5:
                title = R.string.restoring_sms_dialog_title;
                title_sub = R.string.sms_recover_dialog_title;
                break;
            case 6:
                title = R.string.backuping_calllog_dialog_title;
                title_sub = R.string.calllog_backup_dialog_title;
                break;
            case 7:
                title = R.string.restoring_calllog_dialog_title;
                title_sub = R.string.calllog_recover_dialog_title;
                break;
            default:
                break;
        }
        // Keeps the screen on for the length of the sync; onSyncAllFinished clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // An old progress dialog is closed before the new one is built, so only one progress
        // dialog is ever referenced.
        if (progressDialog != null && progressDialog.isShowing()) {
            FileLog.logInfo(TAG, "progressTccSyncDialogCreate is showing");
            FileLog.logInfo(TAG, "dismiss");
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDisplayDialog(EmailPhoneActivity.this, new DialogParams());
        // Registers this activity as observer, which is how onUserStop is reached from the dialog.
        // It is not cancelable, so only that observer path can interrupt it.
        progressDialog.setObserverAndType(this, 1);
        progressDialog.hideBtns();
        progressDialog.setTitleRes(title, title_sub);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);

        progressDialog.show();
    }

    /**
     * The sync layer's callbacks only post to syncHandler; category becomes msg.what, so the
     * switch in SyncEventHandler picks the action on the main thread.
     */
    @Override
    public void logicSyncProgressChanged(int category, int industryType, int syncAction) {
        Message msg = syncHandler.obtainMessage(category, industryType, syncAction);
        syncHandler.sendMessage(msg);
    }

    @Override
    public void logicSyncProgressChanged(int category, PMessage msg) {
        Message msg2 = syncHandler.obtainMessage(category, msg);
        syncHandler.sendMessage(msg2);
    }

    public void logicSyncProgressChanged(int category, int industryType, Object obj) {
        Message msg2 = syncHandler.obtainMessage(category, industryType, 0, obj);
        syncHandler.sendMessage(msg2);
    }

    /**
     * Uses message id 65537 with the sync type in arg1 and the error code in arg2, which
     * SyncEventHandler passes on to handleInitResult.
     */
    @Override
    public void getUserIdFinished(int syncType, int errorCode) {
        syncHandler.sendMessage(syncHandler.obtainMessage(65537, syncType, errorCode));
    }

    /**
     * Main-thread side of the sync callbacks, weakly referencing the activity like UiEventHandler.
     */
    private static final class SyncEventHandler extends Handler {

        private WeakReference<EmailPhoneActivity> activityRef;

        SyncEventHandler(EmailPhoneActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            EmailPhoneActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case 1: // 同步进度变化
                    activity.handleSyncMessage((PMessage) (msg.obj));
                    break;

                case 4: // 显示进度对话框
                    activity.showSyncProgressDialog();
                    break;

                case 2: // 关闭进度对话框
                    activity.dismissSyncProgressDialog();
                    break;

                // Case 3 expects a PMessage whose obj1 is a String and passes it to onSyncMessage.
                case 3:
                    activity.onSyncMessage((String) (((PMessage) msg.obj).obj1));
                    break;

                // The init result is dropped when businessLogic has already been released by
                // onDestroy.
                case 65537: // 获取用户ID完成
                    if (activity.businessLogic != null) {
                        activity.businessLogic.handleInitResult(msg.arg1, msg.arg2);
                    }
                    break;
                // There is no break, so execution falls into default, which only breaks.
                case 65547: // 关闭加载框
                    activity.dismissLoadingDialog();
                default:
                    break;
            }
        }
    }

    private void onSyncMessage(String resultMsg) {

    }

    /**
     * Called by the sync layer: code 1 shows the network-error dialog and code 2 opens the
     * password screen; other codes are ignored.
     */
    @Override
    public void showCustomDialog(int code, int errcode) {
        switch (code) {
            case 1:
                showDialog(7);
                break;
            case 2:
                startPasswordCheck();
                break;
            default:
                break;
        }
    }
    
    private void dismissSyncProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            FileLog.logInfo(TAG, "dismiss");
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Opens the password screen with request code 100 after closing the progress dialog;
     * onActivityResult then resumes or abandons the task.
     */
    private void startPasswordCheck() {
        if (isFinishing()) {
            return;
        }
        dismissSyncProgressDialog();
        Intent intent = new Intent();
        intent.setClass(this, PimPwdDialogActivity.class);
        startActivityForResult(intent, 100);
    }

    /**
     * Returns early if a loading dialog is already visible. Otherwise it builds the dialog on the
     * UI thread, so it may be called from background callbacks.
     */
    private void showLoadingDialog(final int messageRes) {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(EmailPhoneActivity.this, EmailPhoneActivity.class);
                builder.setSecondaryMessageRes(messageRes).setCancelable(false);
                loadingDialog = builder.create(3);
                loadingDialog.show();
            }
        });
    }

    /**
     * Dismisses on the UI thread but keeps the reference. isShowing then turns false, so
     * showLoadingDialog will build a new one next time.
     */
    private void dismissLoadingDialog() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                }
            });
        }
    }

    /**
     * 点击备份按钮执行的逻辑
     * */
    private void proceedWithBackup() {
        // Called after all checks have passed. For SMS it hands off to startSmsBackupFlow; for
        // call logs, a local count of 0 shows the local-data-empty dialog 6, and otherwise sync
        // type 2 starts with the second argument true.
        switch (currentPage) {
            // 备份短信
            case PAGE_EMAIL:
                startSmsBackupFlow();
                break;
            // 通话记录备份
            case PAGE_PHONE:
                int localCallLogNum = phonePageFragment.getLocalCallLogNum();
                if (0 == localCallLogNum) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showDialog(6);
                        }
                    });
                    break;
                }
                businessLogic.startSyncTask((short) 2, true, false, null);
                break;
            default:
                break;
        }
    }

    /**
     * These values must match the page indices given in initPages, because the ViewPager index is
     * stored straight into currentPage.
     */
    public static final int PAGE_EMAIL = 0;
    public static final int PAGE_PHONE = 1;
    /**
     * -1 until initViewPager sets PAGE_EMAIL. It is volatile because background runnables and
     * permission callbacks read it.
     */
    private volatile int currentPage = -1;
    
    /**
     * Set by requestCallLogPermission and by the call-log probe. callLogChecked stays 0 until one
     * of them has run, and the zero-count call-log branches read it to decide whether a result
     * exists yet.
     */
    private volatile boolean callLogAllowed = true;
    private volatile int callLogChecked = 0;
    /**
     * These four flags are set to 1 when the matching flow starts.
     */
    private volatile int smsBackupFlag = 0;
    private volatile int phoneBackupFlag = 0;
    private volatile int smsRestoreFlag = 0;
    private volatile int callLogRestoreFlag = 0;

    
    
    /**
     * Backup flow for the call-log page. Unlike SMS, a zero local count depends on the recorded
     * permission result before the network and login checks apply.
     */
    @Override
    public void onPhoneBackupBtnClicked() {
        requestCallLogPermission(new PermissionRequest.IPermissionRequestCallback() {
            
            @Override
            public void onDenied(List<String> deniedPermissions) {
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        Toast.makeText(EmailPhoneActivity.this, R.string.cannot_use_without_permission, Toast.LENGTH_SHORT)
                                .show();
                    }
                });
                
            }
            
            @Override
            public void onAllowed() {
                if (phonePageFragment == null) {
                    return;
                }

                final int localCallLogNum = phonePageFragment.getLocalCallLogNum();

                phoneBackupFlag = 1;
                // Example: with 0 local entries, callLogChecked 1 and callLogAllowed true, none of
                // the early returns fire. If online and logged in, the user reaches
                // proceedWithBackup, which shows dialog 6 for empty local data.
                if (0 == localCallLogNum) {
                    // Before any permission result is recorded, task 10 is stored and only the
                    // loading dialog is shown.
                    if (callLogChecked != 1) {
                        UiTaskManager.setTask(10);
                        showLoadingDialog(R.string.loading);
                        return;
                    } else if (!callLogAllowed) {
                        // When permission is recorded as denied and the model string contains one
                        // of the listed substrings, a write/delete probe on the call log decides
                        // instead. Other models go straight to the permission tips screen.
                        String model = PlatformInfo.getModel();
                        // 对部分机型放行
                        if (model.contains("MX3") || model.contains("M351") || model.contains("M353")
                                || model.contains("M355") || model.contains("M356")) {
                            UiTaskManager.setTask(10);
                            BackgroundExecutor.getInstance().execute(new Runnable() {

                                @Override
                                public void run() {

                                    // The probe result updates callLogAllowed and marks it
                                    // checked. Message 1245186 reloads the local call-log count in
                                    // either case.
                                    if (SYSCallLogDaoV2.getIDao(AppContext.context).addAndDel()) {
                                        Message m = uiHandler.obtainMessage(1245186);
                                        uiHandler.sendMessage(m);
                                        FileLog.logInfo(TAG, "CallLog Permission is not forbidden");
                                        callLogAllowed = true;
                                        callLogChecked = 1;
                                    } else {
                                        Message m = uiHandler.obtainMessage(1245186);
                                        uiHandler.sendMessage(m);
                                        FileLog.logInfo(TAG, "CallLog Permission is forbidden");
                                        callLogAllowed = false;
                                        callLogChecked = 1;
                                    }
                                }
                            });
                            showLoadingDialog(R.string.loading);
                            return;
                        } else {
                            showBackupPermissionTips();
                            return;
                        }
                    }
                }
                // Same network, then login, then backup order as the SMS flow. Task 10 and request
                // code 103 let the login result resume via proceedWithBackup.
                if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                    UseStateTracker.getInstance().onUpload();
                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing() && !isDestroyed()) {
                                showDialog(7);
                            }
                        }
                    });
                } else if (!AccountApiProvider.getAccount().isLogined()) {
                    // 要求登录
                    UseStateTracker.getInstance().pause();
                    UiTaskManager.setTask(10);
                    LoginHelper.getInstance().login(EmailPhoneActivity.this, 103, new ReturnOkAndFinishTask());
                    return;
                } else {
                    //普通备份流程
                    proceedWithBackup();
                }
            }
        });
    }

    /**
     * Restore flow for the call-log page, mirroring the SMS one. Zero server entries shows dialog
     * 23, no network shows dialog 7, and a missing login stores task 11 and uses request code 104.
     */
    @Override
    public void onPhoneRestoreBtnClicked() {
        requestCallLogPermission(new PermissionRequest.IPermissionRequestCallback() {
            
            @Override
            public void onDenied(List<String> deniedPermissions) {
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        Toast.makeText(EmailPhoneActivity.this, R.string.cannot_use_without_permission, Toast.LENGTH_SHORT)
                                .show();
                    }
                });
                
            }
            
            @Override
            public void onAllowed() {
                if (phonePageFragment == null) {
                    return;
                }
                // 服务器侧不能没有数据
                if (phonePageFragment.getServerPhoneNum() == 0) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showDialog(23);
                        }
                    });
                } else if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                    UseStateTracker.getInstance().onUpload();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showDialog(7);
                        }
                    });
                } else if (!AccountApiProvider.getAccount().isLogined()) {
                    // 要求登录
                    UseStateTracker.getInstance().pause();
                    UiTaskManager.setTask(11);
                    LoginHelper.getInstance().login(EmailPhoneActivity.this, 104, new ReturnOkAndFinishTask());
                    return;
                } else if (DeviceCompat.isDeviceSupported(EmailPhoneActivity.this)) {
                    startRestore();
                }
            }
        });
    }
    
    /**
     * Opens the permission tips screen titled for the current page, passing 8 for the SMS page and
     * 9 for the call-log page. A currentPage of -1 does nothing.
     */
    private void showBackupPermissionTips() {
        if (currentPage == PAGE_EMAIL) {
            PermissionTipsActivity.jump2Me(EmailPhoneActivity.this, getString(R.string.backuping_sms_dialog_title), 8);
        } else if (currentPage == PAGE_PHONE) {
            PermissionTipsActivity.jump2Me(EmailPhoneActivity.this, getString(R.string.backuping_calllog_dialog_title), 9);
        }
    }
    
    /**
     * Same as showBackupPermissionTips but with the restore titles.
     */
    public void showRestoreDenyDialog() {
        if (currentPage == PAGE_EMAIL) {
            PermissionTipsActivity.jump2Me(EmailPhoneActivity.this, getString(R.string.restoring_sms_dialog_title), 8);
        } else if (currentPage == PAGE_PHONE) {
            PermissionTipsActivity.jump2Me(EmailPhoneActivity.this, getString(R.string.restoring_calllog_dialog_title), 9);
        }
    }
    
    /**
     * Runs the request from the background executor. If emailPageFragment is null it returns
     * without calling the callback, so a button flow then silently stops.
     */
    private void requestSmsPermission(final PermissionRequest.IPermissionRequestCallback callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FileLog.logInfo(TAG, "has check permission");
                if (emailPageFragment == null) {
                    return;
                }
                new PermissionRequest.PermissionRequestBuilder().with(EmailPhoneActivity.this)
                .permissions(Manifest.permission.READ_SMS)
                .callback(new PermissionRequest.IPermissionRequestCallback() {

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        // Either outcome first posts 20482, so the SMS page reloads its local
                        // count now that access may have changed, and then forwards the outcome to
                        // the optional callback.
                        Message m = uiHandler.obtainMessage(20482);
                        uiHandler.sendMessage(m);
                        if (callback != null) {
                            callback.onDenied(deniedPermissions);
                        }
                    }
                    
                    @Override
                    public void onAllowed() {
                        Message m = uiHandler.obtainMessage(20482);
                        uiHandler.sendMessage(m);
                        if (callback != null) {
                            callback.onAllowed();
                        }
                    }
                }).rationaleTips(R.string.rationale_sms).build().request();
            }
        });
    }
    
    /**
     * Asks for both read and write call-log permissions in one request.
     */
    private void requestCallLogPermission(final PermissionRequest.IPermissionRequestCallback callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                new PermissionRequest.PermissionRequestBuilder().with(EmailPhoneActivity.this)
                .permissions(Manifest.permission.READ_CALL_LOG,Manifest.permission.WRITE_CALL_LOG)
                .callback(new PermissionRequest.IPermissionRequestCallback() {
                    
                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        FileLog.logInfo(TAG, "CallLog Permission is forbidden");
                        // The flags are written before the callback runs, so the button flows see
                        // this result when they read callLogChecked and callLogAllowed.
                        callLogAllowed = false;
                        callLogChecked = 1;
                        Message m = uiHandler.obtainMessage(1245186);
                        uiHandler.sendMessage(m);
                        if (callback != null) {
                            callback.onDenied(deniedPermissions);
                        }
                    }
                    
                    @Override
                    public void onAllowed() {
                        callLogAllowed = true;
                        callLogChecked = 1;
                        Message m = uiHandler.obtainMessage(1245186);
                        uiHandler.sendMessage(m);
                        if (callback != null) {
                            callback.onAllowed();
                        }
                    }
                }).rationaleTips(R.string.rationale_calllog).build().request();
            }
        });
    }
    
    /**
     * A count of 0 or below with READ_SMS granted means the inbox really is empty, so dialog 6 is
     * shown. Without that permission, PermissionEntrance handles it instead.
     */
    private void startSmsBackupFlow() {
        int localSmsNum = emailPageFragment.getLocalNumber();
        if (localSmsNum <= 0) {
            // 短信为空，若有短信读取权限，则提示
            Log.i(TAG, "hasReadSmsPerm: " + com.tencent.belnonor.ui.SmsPermissionHelper.hasReadSmsPermission());
            if (com.tencent.belnonor.ui.SmsPermissionHelper.hasReadSmsPermission()) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showDialog(6);
                    }
                });
                return;
            }
            handleSecurityError();
            return;
        }
        Intent intent = new Intent();
        intent.setClass(EmailPhoneActivity.this, SmsBackupAndRestoreFragmentActivity.class);
        intent.putExtra("INTENT_EXTRA_SMS_UITYPE", false);
        // Task 14 is stored and the SMS screen opens in backup mode (UITYPE false) with request
        // code 101, whose RESULT_OK triggers handleDirtyTask.
        UiTaskManager.setTask(14);
        startActivityForResult(intent, 101);
    }
    
    /**
     * Hands the missing-SMS-access case to PermissionEntrance with the fixed arguments 4 and 13;
     * both callbacks do nothing here.
     */
    private void handleSecurityError() {
        PermissionEntrance.handle33003Error(this, new CheckSolutionCallback() {

            @Override
            public void onGuideCallback() {

            }

            @Override
            public void onAccessibilityCallback() {

            }
        }, 4, 13);
    }

    /**
     * Restore proceeds at once when this app is the default SMS app, when the model string
     * contains a listed substring, or when DeviceCompat reports the device as unsupported.
     * Otherwise a confirm dialog asks the user to make this app the default SMS app.
     */
    private void checkSmsPermissionForRestore() {
        if (DeviceCompat.isDeviceSupported(EmailPhoneActivity.this)) {
            if (mSMSPermission == null) {
                mSMSPermission = new SmsPermissionHelper(this);
            }
            if (mSMSPermission.isDefaultSmsApp()) {
                startRestore();
            } else {
                String model = PlatformInfo.getModel();
                // 对部分机型放行
                if (model.contains("MX3") || model.contains("M351") || model.contains("M353") || model.contains("M355") || model.contains("M356")) {
                    startRestore();
                } else {
                    // The dialog can be cancelled with back but not by touching outside it, and it
                    // is not shown while the activity is finishing.
                    Dialog dialog = createConfirmDialog(R.string.str_sms_request_permission_wording, R.string.str_sms_request_permission_confirm);
                    if (!isFinishing() && dialog != null) {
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
     * The title is always the SMS permission title; messageRes and btnRes only change the body
     * text and the button label. The button creates the helper if needed and calls
     * requestDefaultSmsApp.
     */
    private Dialog createConfirmDialog(int messageRes, int btnRes) {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(EmailPhoneActivity.this, EmailPhoneActivity.class);
        builder.setMessageRes(R.string.str_sms_request_permission_title)
                .setSecondaryMessageRes(messageRes).setMaxHeight(R.drawable.sms_dialog_img)
                .setOutlined(true)
                .setPositiveButtonRes(btnRes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mSMSPermission == null) {
                                    mSMSPermission = new SmsPermissionHelper(EmailPhoneActivity.this);
                                }
                                mSMSPermission.requestDefaultSmsApp();
                                dialog.dismiss();
                            }
                        });
        return builder.create(8);
    }
    
    /**
     * Marks an SMS-capable restore as running before dispatching by page, so the held notification
     * stays suppressed for the sync. A currentPage other than 0 or 1 starts nothing.
     */
    private void startRestore() {

        if (smsReadable && PlatformInfo.getSdkVersion() >= Build.VERSION_CODES.KITKAT) {
            mUserSyncingSMS = true;
        }

        int localnum = 0;

        switch (currentPage) {
            case PAGE_EMAIL:
                localnum = emailPageFragment.getLocalNumber();
                startSmsSync(localnum);
                break;
            case PAGE_PHONE:
                localnum = phonePageFragment.getLocalCallLogNum();
                startCallLogSync(localnum);
                break;
            default:
                break;
        }
        
    }

    private void startSmsSync(int localSmsNum) {

        smsRestoreFlag = 1;
        // Only a zero local count on an unsupported device takes this branch. A matching model is
        // probed in the background and continues through 20482 and 20481; other models get the
        // restore deny screen.
        if (0 == localSmsNum && !DeviceCompat.isDeviceSupported(this)) {
            String model = PlatformInfo.getModel();
            // 对部分机型放行
            if (model.contains("MX3") || model.contains("M351") || model.contains("M353") || model.contains("M355") || model.contains("M356")) {
                UiTaskManager.setTask(9);
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    
                    @Override
                    public void run() {
                        if (com.tencent.belnonor.ui.SmsPermissionHelper.hasWriteSmsPermission()) {
                            Message m = uiHandler.obtainMessage(20482);
                            uiHandler.sendMessage(m);
                            FileLog.logInfo(TAG, "Sms Permission is not forbidden");
                        } else {
                            Message m = uiHandler.obtainMessage(20482);
                            uiHandler.sendMessage(m);
                            FileLog.logInfo(TAG, "Sms Permission is forbidden");
                        }
                        // 20481 is posted after 20482 on the same handler, so the count reload is
                        // handled first. 20481 then routes task 9: on a device still reported as
                        // unsupported, it ends in showRestoreDenyDialog.
                        Message m2 = uiHandler.obtainMessage(20481);
                        uiHandler.sendMessage(m2);
                    }
                });
                showLoadingDialog(R.string.loading);
            } else {

                showRestoreDenyDialog();
                return;
            }
        } else {
            // Opens the SMS screen in restore mode with request code 102; its RESULT_OK starts
            // sync type 1.
            Intent intent = new Intent();
            intent.putExtra("INTENT_EXTRA_SMS_UITYPE", true);
            intent.setClass(EmailPhoneActivity.this, SmsBackupAndRestoreFragmentActivity.class);
            UiTaskManager.setTask(9);
            startActivityForResult(intent, 102);
        }
    }

    /**
     * Mirrors startSmsSync for call logs but uses task 11 and the recorded permission flags. When
     * the count is above 0, or permission is recorded as allowed, it starts sync type 2 directly.
     */
    private void startCallLogSync(int localCallNum) {
        callLogRestoreFlag = 1;
        if (0 == localCallNum) {
            if (callLogChecked != 1) {
                UiTaskManager.setTask(11);
                showLoadingDialog(R.string.loading);
                return;
            } else if (!callLogAllowed) {
                String model = PlatformInfo.getModel();
                // 对部分机型放行
                if (model.contains("MX3") || model.contains("M351") || model.contains("M353") || model.contains("M355") || model.contains("M356")) {
                    UiTaskManager.setTask(11);
                    BackgroundExecutor.getInstance().execute(new Runnable() {

                        @Override
                        public void run() {
                            if (SYSCallLogDaoV2.getIDao(AppContext.context).addAndDel()) {
                                Message m = uiHandler.obtainMessage(1245186);
                                uiHandler.sendMessage(m);
                                FileLog.logInfo(TAG, "CallLog Permission is not forbidden");
                                callLogAllowed = true;
                                callLogChecked = 1;
                            } else {
                                Message m = uiHandler.obtainMessage(1245186);
                                uiHandler.sendMessage(m);
                                FileLog.logInfo(TAG, "CallLog Permission is forbidden");
                                callLogAllowed = false;
                                callLogChecked = 1;
                            }
                        }
                    });
                    showLoadingDialog(R.string.loading);
                    return;
                } else {
                    showRestoreDenyDialog();
                    return;
                }
            }
        }
        businessLogic.startSyncTask((short) 2, false, false, null);
    }
    
    /**
     * The message 106 path: opens the private-SMS install screen.
     */
    private void openPrivateSmsInstall() {
        Intent installIntent = new Intent();
        installIntent.setClass(this, PrivateSmsInstallActivity.class);
        startActivity(installIntent);
    }
    
    /**
     * The message 107 path: shows a short tip and then hands off through JumpEntryController.
     */
    private void showPrivateSmsOpenTips() {
        ToastUtil.showToastByResId(R.string.private_sms_open_tips, Toast.LENGTH_SHORT);
        JumpEntryController.jumpToQQSecurePrivateSms(this);
    }
    
    private void initTopBar() {
        // header
        topBarView = (TextView) findViewById(R.id.email_phone_top_bar);
        // The top bar behaves like the back key, so both go through the same default-SMS check.
        topBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPress();
            }
        });
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /**
     * When this app is the default SMS app on a supported device, back does not leave the screen.
     * It shows the recover dialog so the user can give the default role back; otherwise the
     * activity finishes. activityType keeps its initial SMS value in this class.
     */
    private void handleBackPress() {
        FileLog.logInfo(TAG, "click back");
        if (DeviceCompat.isDeviceSupported(this) && "activity_type_sms".equals(activityType)) {
            if (mSMSPermission == null) {
                mSMSPermission = new SmsPermissionHelper(this);
            }
            if (mSMSPermission.isDefaultSmsApp()) {
                if ("activity_type_sms".equals(activityType)) {
                    if (mSMSPermission == null) {
                        mSMSPermission = new SmsPermissionHelper(this);
                    }
                    if (mSMSPermission != null) {
                        // A second back press while the recover dialog is showing does nothing, so
                        // dialogs are not stacked.
                        if (recoverDialog != null && recoverDialog.isShowing())
                            return;
                        recoverDialog = createRecoverDialog(R.string.str_sms_recover_permission_wording);
                        if (recoverDialog != null) {
                            recoverDialog.show();
                        }
                    }
                } else {
                    finish();
                }

            } else {
                finish();
            }
        } else {
            finish();
        }
    }
    
    /**
     * The dialog is owned by getClass() rather than the literal class used elsewhere; for this
     * class both name the same type.
     */
    private Dialog createRecoverDialog(int messageRes) {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(EmailPhoneActivity.this, getClass());
        builder.setMessageRes(R.string.str_sms_request_permission_title)
                .setSecondaryMessageRes(messageRes).setMaxHeight(R.drawable.sms_dialog_img)
                .setOutlined(true)
                .setPositiveButtonRes(R.string.str_sms_request_permission_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // mSMSPermission is already non-null here, because handleBackPress
                                // creates it before building this dialog.
                                mSMSPermission.restoreDefaultSmsApp();
                                dialog.dismiss();
                            }
                        });
        return builder.create(8);
    }
    
    /**
     * The pager must exist before initPages, and the nav titles are added in the same order as the
     * pages (SMS, then call log), so tab index and page index match.
     */
    private void initViewPager() {
        viewPager = (ScrollControlViewPager) findViewById(R.id.email_phone_view_pager);

        // init pages
        initPages();
        pagerAdapter = new ViewPagerFragmentAdapter(this, getSupportFragmentManager(), pageList);

        viewPager.setAdapter(pagerAdapter);

        // AlignLeftNavView
        navView = (AlignLeftNavView) findViewById(R.id.email_phone_nav_view);
        ArrayList<String> navTitleList = new ArrayList<String>();
        navTitleList.add(getString(R.string.sms_title));
        navTitleList.add(getString(R.string.calllog_title));
        // Tabs are 90 design-width units wide, converted to pixels. Selecting a tab scrolls the
        // pager smoothly, and the pager listener below moves the tab back in step.
        navView.setTitles(navTitleList).setTabWidth(ScreenUtil.designWidthToPx(90.0F))
                .setOnTabSelectListener(new AlignLeftNavView.OnTabSelectListener() {
                    @Override
                    public void onTabSelected(int index) {
                        if (viewPager != null) {
                            viewPager.setCurrentItem(index, true);
                        }
                    }
                }).buildTabsWithIndicator(R.drawable.pimui_nav_indicator_white_bg);
        navView.clickTab(0);
        currentPage = PAGE_EMAIL;
        // Each page change updates currentPage, reports the page count and requests that page's
        // permission, so moving to the call-log page triggers its permission request.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageSelected(int index) {
                if (navView != null) {
                    navView.clickTab(index);
                    currentPage = index;
                } else {
                    // Without a nav view the page is set to -1, which the page-based methods treat
                    // as no page.
                    currentPage = -1;
                }
                
                if (currentPage == PAGE_EMAIL) {
                    SoftUseUploadController.reportCount(38303, false);
                } else {
                    SoftUseUploadController.reportCount(38307, false);
                }
                requestPagePermission();
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });
    }

    /**
     * Creates the two fragments that the rest of the activity calls into. Their list positions 0
     * and 1 must stay aligned with PAGE_EMAIL and PAGE_PHONE.
     */
    private void initPages() {
        pageList = new ArrayList<PageInfo>();
        emailPageFragment = EmailPageFragment.newInstance(this, this);
        phonePageFragment = PhonePageFragment.newInstance(this, this);
        pageList.add(new PageInfo(0, getString(R.string.sms_title), emailPageFragment));
        pageList.add(new PageInfo(1, getString(R.string.calllog_title), phonePageFragment));
    }

}
