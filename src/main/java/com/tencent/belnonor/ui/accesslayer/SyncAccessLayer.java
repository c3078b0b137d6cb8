/*
 * Runs the contact, call-log and login-time sync flows for one activity. The public entry points
 * are startContactOperation, startLoginSync, startSyncTask and dispatchPendingAction. Each builds
 * a LoginProcessor through ProcessorFactory, and when the account is not logged in it records a
 * numeric task in UiTaskManager and starts a login; handleDirtyTask later reads that task back and
 * resumes the matching flow. A logged-in flow moves to BackgroundExecutor, checks the setting
 * file, fetches a GUID and asks UserIdentityProcessor for the user identity, then reports the
 * result to SyncProgressListener. The handshake outcome comes back through handleInitResult, which
 * starts the sync, shows a dialog through CustomDialogListener, opens authorization or logs in
 * again. Record counts arrive through getRecordNumFinished and are routed through a Handler to
 * handleSyncResult, and release() clears the shared fields under the same class lock the
 * background steps hold.
 */
package com.tencent.belnonor.ui.accesslayer;

import account.AccountApiProvider;
import account.AccountInfoApi;
import app.AppContext;
import app.transfer.BackupItem;
import app.config4.LogFilterConfig;
import app.cloud.CloudDataObserver;
import app.callback.ErrorCallback;
import executor.BackgroundExecutor;
import app.factory.ProcessorFactory;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import account.login2.ContactRecordCounter;
import account.login2.UserIdentityProcessor;
import app.login.api.LoginProcessor;
import login.LoginHelper;
import network.NetworkChecker;
import app.postlogin.MiuiFixTask;
import app.postlogin.ReturnOkAndFinishTask;
import sync2.SeqNoHolder;
import settings2.SettingFileManager;
import app.report2.SoftUseUploadController;
import sync.SyncManager;
import app.sync.SyncInitProcessor;
import app.sync.SyncStateListener;
import app.ui.util.MiuiJumpUtil;
import app.ui.util.SyncInitUtil;
import app.ui.util.UiTaskManager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.v3.SoftwareBoxActivityV3;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IGetRecordNumObserver;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.UseStateTracker;
import com.tencent.qqpim.service.BelnoNorBackgroundService;
import com.tencent.belnonor.ui.object.TimeRangeFilter;
import com.tencent.belnonor.ui.securtauthorization.AuthorizationActivity;
import com.tencent.belnonor.ui.software.backup.SoftBackupActivity;
import com.tencent.wscl.wslib.platform.FileLog;

import java.lang.ref.WeakReference;

/**
 * 同步流程交互类。 该类主要处理登录后的界面交互工作。
 */
public class SyncAccessLayer implements IGetRecordNumObserver, CloudDataObserver, SyncStateListener {
    /**
     * Tag passed to every FileLog call in this class.
     */
    private static final String TAG = "l";

    /**
     * Used to open screens, bind the service, read string resources and give processors a context;
     * release() sets it to null.
     */
    private Activity activity = null;
    /**
     * Receives every dialog request as showCustomDialog(type, errCode), always posted to the UI
     * thread by showDialogWithArg.
     */
    private CustomDialogListener dialogHost = null;

    /**
     * Account snapshot taken in the constructor; release() nulls it, and the background runnables
     * check for null before using it and stop if it is gone.
     */
    private AccountInfoApi account = null;
    /**
     * Current processor, replaced by each flow that calls ProcessorFactory.create; cancelSyncTask,
     * release and notifyState (message id 8216) set it to null, and both the main thread and
     * executor threads read it.
     */
    private LoginProcessor syncTask = null;

    /**
     * The constructor sets this to the object itself, so counts started by backfillContactCount
     * come back to getRecordNumFinished.
     */
    private IGetRecordNumObserver recordNumObserver = null;

    /**
     * Receives progress codes through logicSyncProgressChanged and identity results through
     * getUserIdFinished; only the notifySync helpers check it for null, so it must be set before
     * any flow starts.
     */
    private SyncProgressListener syncCallback;
    /**
     * Used only by handleDirtyTask to hand control back after a login, and called there without a
     * null check.
     */
    private LoginSyncCallback loginCallback;

    /**
     * Built with the Looper of the constructing thread, so handleSyncResult runs on that thread;
     * SyncHandler holds this object only weakly, so queued messages do not keep it alive.
     */
    private final Handler handler = new SyncHandler(this);

    /**
     * Error callback of the latest runSyncTask call; cancelSyncTask reports code 8 to it.
     */
    private ErrorCallback callback = null;

    /**
     * The account is read once here, so a later login is seen through the same object's
     * isLogined().
     */
    public SyncAccessLayer(Activity activity, CustomDialogListener activityType) {
        this.activity = activity;
        account = AccountApiProvider.getAccount();
        dialogHost = activityType;
        recordNumObserver = this;
    }

    public void setSyncCallback(SyncProgressListener syncCallback) {
        this.syncCallback = syncCallback;
    }

    public void setLoginCallback(LoginSyncCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    /**
     * 处理RESULT_OK的情况
     * 
     * @param bUseHandler
     */
    public void handleDirtyTask(boolean bUseHandler) {
        // Resumes whatever flow was recorded before a login or another screen returned. Cases 8 to
        // 11 are the reverse of markSyncTask: 8 is kind 1 two-way, 9 kind 1 one-way, 10 kind 2
        // two-way and 11 kind 2 one-way.
        int lastUiTask;
        // Reading and removing the task under one lock keeps two callers on this object from both
        // taking the same task; the background steps lock the class object instead, not this one.
        synchronized (this) {
            lastUiTask = UiTaskManager.getNormalTask();
            UiTaskManager.removeTask();
        }
        FileLog.logInfo(TAG, "the dirty task is " + lastUiTask);
        switch (lastUiTask) {
            // Cases 1 and 2 call removeTask a second time after opening their screen.
            case 1:
                // 打开软件备份列表界面
                openSoftBackup();
                UiTaskManager.removeTask();
                break;
            case 2:
                openMiuiObteRel();
                UiTaskManager.removeTask();
                break;
            // Task 7 is recorded by startContactSync just before it logs in.
            case 7:
                FileLog.logInfo(TAG, "REQUESTCODE_CONTACT_TWO_WAY_SYNC");
                loginCallback.loginReturnNeedSync();
                break;
            case 8:
                runSyncTask((short) 1, true, null);
                break;
            case 9:
                runSyncTask((short) 1, false, null);
                break;
            case 10:
                runSyncTask((short) 2, true, null);
                break;
            case 11:
                runSyncTask((short) 2, false, null);
                break;
            // Task 14 resumes a kind 1 two-way sync only when the extra task is 1.
            case 14:
                resumeTwoWaySync();
                break;
            case 15:
                FileLog.logInfo(TAG,
                        "REQUESTCODE_CONTACT_BACKUP_ONLY_CHANGED_FROM_MERGEACTIVITY " + bUseHandler);
                // With the handler path the backup screen is shown and a login sync starts in MIUI
                // mode (state 13); otherwise the pending contact count is reset and a plain
                // contact operation starts.
                if (bUseHandler) {
                    loginCallback.jumpToBackup();
                    startLoginSync(true);
                } else {
                    SyncManager.resetPendingCode();
                    startContactOperation();
                }
                break;
            // Tasks 18 and 19 are put back after the removal above, so later reads of
            // getNormalTask, such as in handleLoginKeyExpired, still find them.
            case 18:
                UiTaskManager.setTask(18);
                loginCallback.loginReturnNeedSync();
                break;
            case 19:
                UiTaskManager.setTask(19);
                loginCallback.loginReturnNeedSync();
                break;
            case 21:
                // 重新触发一次同步
                FileLog.logInfo(TAG, "UITaskManager.REQUESTCODE_RESYNC_CONTACT");
                loginCallback.requestResync();
                break;
            case 22:
                FileLog.logInfo(TAG, "REQUESTCODE_CONTACT_TWO_WAY_SYNC");
                loginCallback.doctorDetectLoginReturnNeedSync();
                break;
            // Cases 31 and 32 check login through a fresh AccountApiProvider lookup rather than
            // the stored account field.
            case 31:
                if ((AccountApiProvider.getAccount().isLogined())) {
                    Intent intent = new Intent(activity, SoftwareBoxActivityV3.class);
                    activity.startActivity(intent);
                }
                break;
            case 32:
                if ((AccountApiProvider.getAccount().isLogined())) {
                    // On MIUI a count is reported and the box opens with the MIUI_MAIN scene;
                    // elsewhere it opens with MAINUI.
                    if (MiuiJumpUtil.isMiuiVersion()) {
                        SoftUseUploadController.reportCount(30991, false);
                        SoftwareBoxActivityV3.jump2Me(activity, ObterelEntryScene.MIUI_MAIN);
                    } else {
                        SoftwareBoxActivityV3.jump2Me(activity, ObterelEntryScene.MAINUI);
                    }
                }
                break;
            // Any other task was already removed above and is only logged.
            default:
                FileLog.logInfo(TAG, "onActivityResult():default");
                break;
        }
    }

    /**
     * Continues only when the extra task is 1, then starts a kind 1 two-way sync with no mini view
     * and no callback, so any error goes to a dialog.
     */
    private void resumeTwoWaySync() {
        if (1 != UiTaskManager.getExtraTask()) {
            return;
        }
        startSyncTask((short) 1, true, false, null);
    }

    /**
     * Progress code 2 with zero arguments resets the caller's progress display; each notify helper
     * does nothing when no progress listener is set.
     */
    private void notifySyncReset() {
        if (null != syncCallback) {
            syncCallback.logicSyncProgressChanged(2, 0, 0);
        }
    }

    /**
     * Progress code 3 carries the notice text in the message's obj1.
     */
    private void notifySyncMessage(String noticeInfo) {
        if (null != syncCallback) {
            final PMessage msg = new PMessage();
            msg.obj1 = noticeInfo;
            syncCallback.logicSyncProgressChanged(3, msg);
        }
    }

    /**
     * Progress code 4 tells the listener a sync has started.
     */
    private void notifySyncStarted() {
        if (null != syncCallback) {
            syncCallback.logicSyncProgressChanged(4, 0, 0);
        }
    }

    /**
     * 处理同步操作启动前握手返回消息的回调函数
     * 
     * @param what
     * @param arg1
     */
    public void handleInitResult(int what, int arg1) {
        // Handles the handshake result code in what; arg1 is used only for the unknown-error
        // dialog.
        switch (what) {
            // Codes 2 and 12 both mean the login key expired: tracking is cleared and paused, then
            // handleLoginKeyExpired logs in again according to the recorded task.
            case 2:
            case 12:
                FileLog.logInfo(TAG, "MSG_INIT_RESULT_LOGINKEY_EXPIRED");
                UseStateTracker.getInstance().clearActive();
                UseStateTracker.getInstance().pause();
                handleLoginKeyExpired();
                break;
            case 0: // 打开绑定密码界面.
                // When UserIdentityProcessor asks for a check, a bind-password dialog is shown and
                // the sync waits; otherwise beginSync hands the credentials to the processor at
                // once.
                FileLog.logInfo(TAG, "MSG_INIT_PROTOCOL_SUCC RESULT_SUCC");
                if (UserIdentityProcessor.getInstance().getCheckPim()) { // pim绑定
                    FileLog.logInfo(TAG, "need 2 pwd");
                    UseStateTracker.getInstance().startRecording();
                    showDialog(DIALOG_TYPE_BIND_PWD);
                } else {
                    UseStateTracker.getInstance().deactivate();
                    beginSync();
                }
                break;
            case 1:
                // Code 1 sends the user to the authorization screen.
                FileLog.logInfo(TAG, "MSG_INIT_RESULT_DEVICE_LIMIT");
                UseStateTracker.getInstance().startWaiting();
                jumpToAuthorization();
                break;
            case 3:
                FileLog.logInfo(TAG, "RESULT_SERVER_MAINTANCE");
                // Codes 3 to 7 share one rule: with no processor, or one whose state is not 2, the
                // task is cleared, progress is reset and a dialog appears; a processor in state 2
                // (set by the non-MIUI login sync) is cancelled with no dialog, and code 8 goes to
                // the stored callback.
                if (syncTask == null || syncTask.getState() != 2) {
                    FileLog.logInfo(TAG, "MSG_INIT_RESULT_SERVER_MAINTANCE");
                    UseStateTracker.getInstance().deactivateWithCode(what);
                    UiTaskManager.removeTask();
                    notifySyncReset();
                    showDialog(DIALOG_TYPE_SERVER_MAINTANCE);
                } else {
                    cancelSyncTask();
                }
                break;
            case 4:
                FileLog.logInfo(TAG, "RESULT_VERSION_LIMIT");
                if (syncTask == null || syncTask.getState() != 2) {
                    UseStateTracker.getInstance().deactivateWithCode(what);
                    UiTaskManager.removeTask();
                    notifySyncReset();
                    showDialog(DIALOG_TYPE_VERSION_LIMIT);
                } else {
                    cancelSyncTask();
                }
                break;
            case 5:
                FileLog.logInfo(TAG, "RESULT_ERR_NET");
                if (syncTask == null || syncTask.getState() != 2) {
                    // 提示无线网络信息不存在
                    UseStateTracker.getInstance().deactivateWithCode(what);
                    UiTaskManager.removeTask();
                    notifySyncReset();
                    showDialog(DIALOG_TYPE_ERR_NET_DIALOG);
                } else {
                    cancelSyncTask();
                }
                break;
            case 6:
                FileLog.logInfo(TAG, "RESULT_INIT_UNKNOW");
                if (syncTask == null || syncTask.getState() != 2) {
                    UseStateTracker.getInstance().deactivateWithCode(what);
                    UiTaskManager.removeTask();
                    notifySyncReset();
                    // The raw arg1 value is passed on as the dialog's error code.
                    showDialogWithArg(DIALOG_TYPE_INIT_UNKNOW, arg1);
                } else {
                    cancelSyncTask();
                }
                break;
            case 7:
                FileLog.logInfo(TAG, "RESULT_ARGUMENT_ERROR");
                if (syncTask == null || syncTask.getState() != 2) {
                    UseStateTracker.getInstance().deactivateWithCode(what);
                    UiTaskManager.removeTask();
                    notifySyncReset();
                    showDialog(DIALOG_TYPE_ARGUMENT_ERROR);
                } else {
                    cancelSyncTask();
                }
                break;
            default:
                // Unknown codes report -99 to the tracker and send progress code 11 before the
                // reset.
                if (syncTask == null || syncTask.getState() != 2) {
                    FileLog.logError(TAG, "initResultHandle default what = " + what);
                    UseStateTracker.getInstance().deactivateWithCode(-99);
                    syncCallback.logicSyncProgressChanged(11, 0, 0);
                    UiTaskManager.removeTask();
                    notifySyncReset();
                } else {
                    FileLog.logError(TAG, "initResultHandle default what = " + what);
                    cancelSyncTask();
                }
                break;
        }
    }

    /**
     * loginkey已过期，需要重新登录
     */
    private void handleLoginKeyExpired() {
        // The task is read but not removed, so after this login handleDirtyTask can still resume
        // it. Task 7 logs in with MiuiFixTask; tasks 8 to 11, 18 and 19 use ReturnOkAndFinishTask;
        // any other task starts no login.
        int lastUiTask = UiTaskManager.getNormalTask();
        switch (lastUiTask) {
            case 7: {
                LoginHelper.getInstance().login(activity, new MiuiFixTask());
                break;
            }
            case 8:
            case 9: {
                LoginHelper.getInstance().login(activity, new ReturnOkAndFinishTask());
                break;
            }
            case 10:
            case 11: {
                LoginHelper.getInstance().login(activity, new ReturnOkAndFinishTask());
                break;
            }
            case 18: {
                LoginHelper.getInstance().login(activity, new ReturnOkAndFinishTask());
                break;
            }
            case 19: {
                LoginHelper.getInstance().login(activity, new ReturnOkAndFinishTask());
                break;
            }
            default: {
                break;
            }
        }
    }

    /*
     * 取消此次同步
     */
    private void cancelSyncTask() {
        // Clears the recorded task and progress first, then drops the processor so the running
        // guards no longer see it, and last reports error 8 to the callback from runSyncTask, if
        // there is one.
        UiTaskManager.removeTask();
        notifySyncReset();
        syncTask = null;
        if (callback != null) {
            callback.onError(8);
        }
    }

    /**
     * 跳转到授权界面
     */
    private void jumpToAuthorization() {
        // The progress reset is sent even when the activity is gone; the screen is opened with
        // request code 0.
        notifySyncReset();

        if (null == activity) {
            return;
        }
        Intent intent = new Intent(activity, AuthorizationActivity.class);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * 跳转到init
     */
    private void jumpToInitSync() {
        // Chooses the init step from the local count (pending code) and the server count, where -1
        // means unknown. Server -1: progress 19 and recount. Local -1, server 120: progress 19,
        // then a background count followed by init with 120. Both known, say 50 and 120:
        // startSyncInitSilently(50, 120) and progress 9.
        int localNum = SyncManager.getPendingCode();
        int netNum = ContactRecordCounter.getServerContactNum();

        FileLog.logInfo(TAG, "jumpToInitSyncActivity() loacalNum : netNum = " + localNum + " : " + netNum);
        if (-1 == netNum) {
            syncCallback.logicSyncProgressChanged(19, 0, 0);
            backfillContactCount();
        } else {
            if (-1 == localNum) {
                // 本地联系人数为-1
                syncCallback.logicSyncProgressChanged(19, 0, 0);
                uploadLocalContacts(netNum);
            } else {
                SyncInitUtil.startSyncInitSilently(localNum, netNum, activity);
                syncCallback.logicSyncProgressChanged(9, 0, 0);
            }
        }
    }

    /**
     * Fills in a missing local count on a background thread, then counts again through
     * ContactRecordCounter. Its result returns via getRecordNumFinished and the handler to
     * handleSyncResult, where result 0 calls jumpToInitSync again.
     */
    private void backfillContactCount() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 如果获取联系人数失败，重新获取
                if (-1 == SyncManager.getPendingCode()) {
                    SyncManager.setPendingCode(StatisticsFactory.getStatisticsUtil().getLocalContactNum(activity));
                }

                ContactRecordCounter countNum = new ContactRecordCounter(recordNumObserver);
                countNum.start();
            }
        });
    }

    /**
     * The fresh local count is stored as the pending code so later reads see it, then init starts
     * with the server count given by the caller.
     */
    private void uploadLocalContacts(final int netNum) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int localContactsNum = StatisticsFactory.getStatisticsUtil().getLocalContactNum(activity);
                SyncManager.setPendingCode(localContactsNum);
                SyncInitUtil.startSyncInitSilently(localContactsNum, netNum, activity);
            }
        });
    }

    /**
     * 握手成功后，进入同步阶段
     */
    private void beginSync() {
        // The recorded task is removed before the background work is queued, so a later
        // handleDirtyTask finds nothing to resume.
        FileLog.logInfo(TAG, "beginSync()");
        try {
            UiTaskManager.removeTask();
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Each null check reads syncTask again, since cancelSyncTask, release and
                    // notifyState can clear it while this runs; this step sets sequence number 1,
                    // while doTwoWaySync sets 0.
                    if (syncTask != null) {
                        UseStateTracker.getInstance().markFinished();
                        SeqNoHolder.setSeqNo(1);
                        if (syncTask != null) {
                            // The processor receives the account type, account and login key, then
                            // the activity as its context.
                            syncTask.setLoginResult(account.getAccountType(), account.getAccount(), account
                                    .getLoginKey());
                        }
                        if (syncTask != null) {
                            syncTask.setContext(activity);
                        } else {
                            // 异常情况
                            SoftUseUploadController.reportCount(33462, false);
                        }
                    } else {
                        SoftUseUploadController.reportCount(33462, false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录之前操作
     * 
     * @param what
     */
    private void recordDirtyTask(int what) {
        // Stores the task that handleDirtyTask or handleLoginKeyExpired reads back after a login.
        UiTaskManager.setTask(what);
    }

    /**
     * Kind 1 records 8 (two-way) or 9, kind 2 records 10 or 11, and any other kind records
     * nothing.
     */
    private void markSyncTask(short syncWhat, boolean twoWay) {
        switch (syncWhat) {
            case 1:
                if (twoWay) {
                    UiTaskManager.setTask(8);
                } else {
                    UiTaskManager.setTask(9);
                }
                break;
            case 2:
                if (twoWay) {
                    UiTaskManager.setTask(10);
                } else {
                    UiTaskManager.setTask(11);
                }
                break;
            default:
                break;
        }
    }

    private void startContactSync(final boolean useUpload) {
        FileLog.logInfo(TAG, "operateContact() " + useUpload);

        // A processor that is still running blocks a second start; the tracker is told to wait and
        // a count is reported.
        if (syncTask != null && syncTask.isRunning()) {
            UseStateTracker.getInstance().onWait();
            SoftUseUploadController.reportCount(33462, false);
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The class lock serializes this step with the other background steps and with
                // release().
                synchronized (SyncAccessLayer.class) {
                    if (null == account) {
                        // 异常情况
                        SoftUseUploadController.reportCount(33462, false);
                        return;
                    }
                    try {
                        // If the factory or a setter throws, only the exception's cause is logged,
                        // a count is reported and nothing is recorded.
                        syncTask = ProcessorFactory.create(activity, SyncAccessLayer.this, account.getAccountType(),
                                account.getAccount(), account.getLoginKey());
                        if (useUpload) {
                            // State 12 is used for upload and 3 otherwise. Task 7 is always
                            // recorded. After login, handleDirtyTask case 7 calls loginReturnNeedSync,
                            // and an expired key restarts MiuiFixTask.
                            syncTask.setState(12); // 联系人操作
                        } else {
                            syncTask.setState(3); // 联系人操作
                        }
                        syncTask.setMode(0);
                        recordDirtyTask(7);
                    } catch (Exception e) {
                        FileLog.logException(TAG, e.getCause());
                        SoftUseUploadController.reportCount(33462, false);
                        return;
                    }
                    // This branch runs on the executor thread while still holding the class lock;
                    // dialogs from checkSyncPreconditions are posted to the UI thread, and the
                    // runnable queued by doTwoWaySync waits for this lock.
                    if (account.isLogined()) {
                        FileLog.logInfo(TAG, "operateContact() isLogined()");
                        // 已经登录了，则继续。
                        checkSyncPreconditions();
                    } else {
                        // 暂停上传,进行登录
                        UseStateTracker.getInstance().pause();
                        LoginHelper.getInstance().login(activity, new MiuiFixTask());
                    }
                }
            }
        });
    }

    /**
     * Non-upload contact operation: the processor gets state 3.
     */
    public void startContactOperation() {
        FileLog.logInfo(TAG, "operateContact()");
        startContactSync(false);
    }

    public void startLoginSync(final boolean forMIUI) {
        // Same running guard as startContactSync, but nothing is reported.
        if (syncTask != null && syncTask.isRunning()) {
            FileLog.logInfo(TAG, "mSyncLogic != null && mSyncLogic.isSyncing()");
            UseStateTracker.getInstance().onWait();
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (SyncAccessLayer.class) {
                    if (null == account) {
                        return;
                    }
                    try {
                        syncTask = ProcessorFactory.create(activity, SyncAccessLayer.this, account.getAccountType(),
                                account.getAccount(), account.getLoginKey());
                        // MIUI mode uses state 13, the other mode state 2; handleInitResult treats
                        // state 2 differently for codes 3 to 7.
                        if (forMIUI) {
                            syncTask.setState(13);
                        } else {
                            syncTask.setState(2);
                        }
                        syncTask.setMode(0);
                    } catch (Exception e) {
                        FileLog.logException(TAG, e.getCause());
                        return;
                    }
                    if (account.isLogined()) {
                        // checkSafetyThenSync runs on this executor thread under the class lock.
                        checkSafetyThenSync(forMIUI);
                    } else {
                        // 暂停上传,进行登录
                        UseStateTracker.getInstance().pause();
                        // Records 18 or 19 so that, after login, handleDirtyTask puts the task back and
                        // asks for sync. handleLoginKeyExpired restarts the login for both 18 and
                        // 19.
                        if (forMIUI) {
                            recordDirtyTask(18);
                            LoginHelper.getInstance().login(activity, new ReturnOkAndFinishTask());
                        } else {
                            recordDirtyTask(19);
                            LoginHelper.getInstance().login(activity, new ReturnOkAndFinishTask());
                        }
                    }
                }
            }
        });
    }

    private void checkSafetyThenSync(boolean forMIUI) {
        // A state 3 processor is built only when none exists; doMiuiSync then builds its own and
        // replaces it.
        if (syncTask == null) {
            syncTask = ProcessorFactory.create(activity, this, account.getAccountType(),
                    account.getAccount(), account.getLoginKey());
            syncTask.setState(3);
            syncTask.setMode(0);
        }

        boolean netEnable = NetworkChecker.isNetworkAvailable(AppContext.context);
        // Without a network the tracker records an upload, progress 9 ends the flow and the
        // network dialog appears; with one, progress 8 is sent before the sync step.
        if (!netEnable) {
            UseStateTracker.getInstance().onUpload();
            syncCallback.logicSyncProgressChanged(9, 0, 0);
            showDialog(DIALOG_TYPE_ERR_NET_DIALOG);
            return;
        } else {
            syncCallback.logicSyncProgressChanged(8, 0, 0);
        }
        doMiuiSync(forMIUI);
    }

    /*
     * 主UI、miniview发起同步/备份/恢复操作
     */
    public void startSyncTask(short syncWhat, boolean twoWay, final boolean isMiniView,
            final ErrorCallback callback) {

        // Network is checked first: a caller-supplied callback gets error 1, otherwise the network
        // dialog appears.
        boolean bNetEnable = NetworkChecker.isNetworkAvailable(AppContext.context);
        if (!bNetEnable) {
            if (callback != null) {
                callback.onError(1);
            } else {
                showDialog(DIALOG_TYPE_ERR_NET_DIALOG);
            }
            return;
        }

        // After release() the account is null and nothing starts.
        if (null == account) {
            return;
        }

        // Only kinds 1 and 2 build a new processor; any other kind reuses syncTask, which must
        // already be set.
        if (syncWhat == 1 || syncWhat == 2) {
            syncTask = ProcessorFactory.create(activity, this, account.getAccountType(),
                    account.getAccount(), account.getLoginKey());
        }

        syncTask.setFlag(syncWhat, twoWay);

        // The processor gets the callback only in mini view; runSyncTask still stores it for
        // cancelSyncTask either way.
        if (isMiniView && null != callback) {
            syncTask.setCallback(callback);
        } else {
            syncTask.setCallback((ErrorCallback) null);
        }

        if (syncWhat == 1) {
            // Kind 1 consumes the current time-range filter from UiTaskManager, which is cleared
            // once the processor holds it.
            TimeRangeFilter timeRangeFilter = UiTaskManager.getCurrentTask();
            syncTask.setAccountInfo(timeRangeFilter);
            UiTaskManager.clearCurrentTask();
            syncTask.setMode(1);
        } else if (syncWhat == 2) {
            // Kind 2 sets a call-log filter for all entries, capped at 200 in mini view and 0
            // otherwise, and passes it to the processor through UiTaskManager's pending slot,
            // which is then cleared.
            LogFilterConfig config = new LogFilterConfig();
            config.filterType = BackupItem.FilterType.FILTER_CALLlOG_ALL;
            if (isMiniView) {
                config.maxCount = 200;
            } else {
                config.maxCount = 0;
            }
            UiTaskManager.setPendingCallback(config);
            LogFilterConfig tempConfig = UiTaskManager.getPendingCallback();
            syncTask.setFilterConfig(tempConfig);
            UiTaskManager.clearPendingCallback();
            syncTask.setMode(2);
        }

        if (account.isLogined()) {
            runSyncTask(syncWhat, twoWay, callback);
        } else { // 弹出登录框
            // 暂停上传,进行登录
            UseStateTracker.getInstance().pause();
            // Records task 8–11 so login resumes the right kind. For example, kind 2 one-way
            // records 11, showFollowUpDialog starts the login, and handleDirtyTask case 11
            // calls runSyncTask(2, false, null).
            markSyncTask(syncWhat, twoWay);
            showFollowUpDialog();
        }
    }

    private void showFollowUpDialog() {
        // Starts a login only for tasks 8 to 11; for any other recorded task no login begins.
        int taskId = UiTaskManager.getNormalTask();
        switch (taskId) {
            case 8:
            case 9: {
                LoginHelper.getInstance().login(activity, new ReturnOkAndFinishTask());
                break;
            }
            case 10:
            case 11: {
                LoginHelper.getInstance().login(activity, new ReturnOkAndFinishTask());
                break;
            }
            default: {
                break;
            }
        }
    }

    // 判断是否允许同步
    private void checkSyncPreconditions() {
        // Checks run in order: no account, then not logged in (progress 9 and task cleared), then
        // a running processor that needs init sync, then the network; only when all pass does
        // progress 8 lead to doTwoWaySync. syncTask must be set before this is called.
        if (null == account) {
            SoftUseUploadController.reportCount(33462, false);
            return;
        }
        if (!account.isLogined()) {
            syncCallback.logicSyncProgressChanged(9, 0, 0);
            UiTaskManager.removeTask();
            return;
        }

        // A processor that is running and needs init sync goes to jumpToInitSync instead of the
        // two-way sync.
        if (syncTask.isRunning() && SyncInitUtil.isNeedRunInitSync()) {
            jumpToInitSync();
            return;
        }

        boolean isNetEnable = NetworkChecker.isNetworkAvailable(AppContext.context);
        if (!isNetEnable) {
            // 提示无线网络信息不存在
            UseStateTracker.getInstance().onUpload();
            syncCallback.logicSyncProgressChanged(9, 0, 0);
            showDialog(DIALOG_TYPE_ERR_NET_DIALOG);
            return;
        } else {
            syncCallback.logicSyncProgressChanged(8, 0, 0);
        }

        doTwoWaySync();
    }

    private void doTwoWaySync() {
        if (null == account) {
            SoftUseUploadController.reportCount(33462, false);
            return;
        }
        FileLog.logInfo(TAG, "doSyncContactLogicTwoWay()");
        // The identity lookup is queued, and the safety-check notice below is sent right away on
        // the calling thread, so it appears before any result.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (SyncAccessLayer.class) {
                    if (null == account) {
                        // 异常情况
                        SoftUseUploadController.reportCount(33462, false);
                        return;
                    }
                    SeqNoHolder.setSeqNo(0);

                    // An invalid setting file is handled here and reported to the listener as
                    // result 2 with no lookup.
                    if (!SettingFileManager.isSettingFileValid()) {
                        FileLog.logInfo("SettingFileCheck", "SettingFileCheck  doSyncContactLogicTwoWay  MainUIBusinessLogic ");
                        SettingFileManager.handleInvalidSettingFile();
                        syncCallback.getUserIdFinished(2, 0);
                        return;
                    }
                    UseStateTracker.getInstance().activate();
                    // Once the GUID arrives, getUserIdentity3 looks up the identity and its result
                    // goes straight to getUserIdFinished.
                    SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                        @Override
                        public void onGuid(final String guid) {
                            UserIdentityProcessor.getInstance().getUserIdentity3(guid,
                                    new UserIdentityProcessor.ResultListener() {
                                        @Override
                                        public void onResult(int result) {
                                            FileLog.logInfo(TAG,
                                                    "doSyncContactLogicTwoWay() onCallback()");
                                            syncCallback.getUserIdFinished(result, 0);
                                        }
                                    });

                        }
                    });
                }
            }
        });
        final String noticeInfo = activity.getResources()
                .getString(R.string.str_safety_checking);
        notifySyncMessage(noticeInfo);
    }

    private void doMiuiSync(final boolean forMIUI) {
        // Sends progress 4 first, then builds a fresh processor (state 13 or 2) and records task
        // 18 or 19, so a key expiry during the lookup still logs in again through
        // handleLoginKeyExpired.
        notifySyncStarted();
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (SyncAccessLayer.class) {
                    if (null == account) {
                        return;
                    }
                    syncTask = ProcessorFactory.create(activity, SyncAccessLayer.this, account.getAccountType(),
                            account.getAccount(), account.getLoginKey());
                    if (forMIUI) {
                        syncTask.setState(13);
                    } else {
                        syncTask.setState(2);
                    }
                    syncTask.setMode(0);
                    if (forMIUI) {
                        recordDirtyTask(18);
                    } else {
                        recordDirtyTask(19);
                    }

                    // Same setting-file check as doTwoWaySync; this path leaves the sequence
                    // number unchanged.
                    if (!SettingFileManager.isSettingFileValid()) {
                        FileLog.logInfo(TAG, "SettingFileCheck  Btn Click  MainUIBusinessLogic  for Miui");

                        SettingFileManager.handleInvalidSettingFile();
                        syncCallback.getUserIdFinished(2, 0);
                        return;
                    }
                    UseStateTracker.getInstance().activate();
                    SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                        @Override
                        public void onGuid(final String guid) {
                            FileLog.logInfo(TAG, "doSyncContactLogicForMiui()");
                            UserIdentityProcessor.getInstance().getUserIdentity3(guid,
                                    new UserIdentityProcessor.ResultListener() {
                                        @Override
                                        public void onResult(int result) {
                                            syncCallback.getUserIdFinished(result, 0);
                                        }
                                    });
                        }
                    });
                }
            }
        });
        final String noticeInfo = activity.getResources()
                .getString(R.string.str_safety_checking);
        notifySyncMessage(noticeInfo);
    }

    private void runSyncTask(final short syncKind, final boolean twoWay, final ErrorCallback callback) {

        // Stored before the login check, so cancelSyncTask reports to this callback even if this
        // call stops early.
        this.callback = callback;

        // When not logged in, the task is cleared and the sync does not start.
        if (!account.isLogined()) {
            UiTaskManager.removeTask();
            return;
        }

        notifySyncStarted();
        // The task is recorded again so handleLoginKeyExpired can log in again for this kind if
        // the key expires during the lookup.
        markSyncTask(syncKind, twoWay);

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // This step runs without the class lock, unlike the other background steps.
                if (!SettingFileManager.isSettingFileValid()) {
                    FileLog.logInfo(TAG, "SettingFileCheck  Btn Click  MainUIBusinessLogic ");
                    SettingFileManager.handleInvalidSettingFile();
                    syncCallback.getUserIdFinished(2, 0);
                    return;
                }
                UseStateTracker.getInstance().activate();
                SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                    @Override
                    public void onGuid(final String guid) {
                        UserIdentityProcessor.getInstance().getUserIdentity3(guid,
                                new UserIdentityProcessor.ResultListener() {
                            @Override
                            public void onResult(int result) {
                                FileLog.logInfo(TAG, "getUserIdentity ret:guid = " + result + ":" + guid);
                                syncCallback.getUserIdFinished(result, 0);
                            }
                        });

                    }
                });
            }
        });

        // The safety-check notice is sent only when no callback was given.
        if (callback == null) {
            final String noticeInfo = activity.getResources()
                    .getString(R.string.str_safety_checking);
            notifySyncMessage(noticeInfo);
        }
    }

    public void pauseSync() {
        // Starts the current processor if one exists, then turns the proxy on through NetworkUtil.
        if (syncTask != null) {
            syncTask.start();
        }
        NetworkUtil.setProxyEnabled(true);
    }

    /**
     * Both connection callbacks are empty; the connection is kept so unbindBackgroundService can
     * undo the binding, and BIND_AUTO_CREATE creates the service if it is not running.
     */
    public void bindBackgroundService() {
        Intent intent = new Intent();
        intent.setClass(activity, BelnoNorBackgroundService.class);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName arg0) {
            }

            @Override
            public void onServiceConnected(ComponentName arg0, IBinder serviceBinder) {
            }
        };
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void openMiuiObteRel() {
        // Opens the box in the MIUI_SOFT scene only for a logged-in account.
        if (account.isLogined()) {
            SoftwareBoxActivityV3.jump2Me(activity, ObterelEntryScene.MIUI_SOFT);
        }
    }

    private void openSoftBackup() {
        // Opens the software backup list only for a logged-in account.
        if (account.isLogined()) {
            Intent intent = new Intent();
            intent.setClass(activity, SoftBackupActivity.class);
            activity.startActivity(intent);
        }
    }

    public void dispatchPendingAction() {
        // Maps the SyncInitProcessor mode to an entry point: 2 and 13 start the login sync (13 in
        // MIUI mode), 3 the contact operation, and 4 to 7 a kind 1 or kind 2 sync, two-way for
        // even numbers and one-way for odd; other modes do nothing.
        int pendingAction = SyncInitProcessor.getSyncMode();
        switch (pendingAction) {
            case 2: {
                startLoginSync(false);
                break;
            }
            case 3: {
                startContactOperation();
                break;
            }
            case 4: {
                startSyncTask((short) 1, true, false, null);
                break;
            }
            case 5: {
                startSyncTask((short) 1, false, false, null);
                break;
            }
            case 6: {
                startSyncTask((short) 2, true, false, null);
                break;
            }
            case 7: {
                startSyncTask((short) 2, false, false, null);
                break;
            }
            case 13: {
                startLoginSync(true);
                break;
            }
            default:
                break;
        }
    }

    /*
     * 解绑定BackgroundService
     */
    public void unbindBackgroundService() {
        // Unbinds only a connection made by bindBackgroundService on this object; release() nulls
        // it, so after release nothing is unbound.
        if (null != serviceConnection) {
            activity.unbindService(serviceConnection);
        }
    }

    /**
     * Dialog type codes passed to showCustomDialog as its first argument.
     */
    private static final int DIALOG_TYPE_ERR_NET_DIALOG = 1; // 提示网络信息不存在
    private static final int DIALOG_TYPE_BIND_PWD = 2; // 绑定密码
    private static final int DIALOG_TYPE_SERVER_MAINTANCE = 4; // 告知服务器维护
    private static final int DIALOG_TYPE_VERSION_LIMIT = 6; // 版本受限
    private static final int DIALOG_TYPE_ARGUMENT_ERROR = 7; // 告知服务器参数不合法
    private static final int DIALOG_TYPE_INIT_UNKNOW = 8; // 提示未知错误

    /**
     * Shows a dialog with error code 0.
     */
    private void showDialog(int type) {
        showDialogWithArg(type, 0);
    }

    /**
     * 根据错误类型展示相应的对话框
     * 
     * @param type 错误类型
     * @param errCode
     */
    private void showDialogWithArg(final int type, final int errCode) {
        // Nothing is shown once the activity is gone or finishing; otherwise the request is posted
        // to the UI thread, because many callers run on executor threads.
        if ((activity == null) || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialogHost.showCustomDialog(type, errCode);
            }
        });
    }

    /**
     * Set by bindBackgroundService and read by unbindBackgroundService.
     */
    private ServiceConnection serviceConnection = null;

    public void release() {
        // Taking the class lock makes this wait for any background step that holds it; steps that
        // run afterwards find a null account and stop.
        synchronized (SyncAccessLayer.class) {
            this.activity = null;
            this.serviceConnection = null;
            this.account = null;
            this.syncTask = null;
        }
    }

    /**
     * 用于显示同步进度
     * 
     * @param message
     */
    @Override
    public void notifyState(PMessage message) {
        // Every processor state goes to the listener as progress code 1.
        syncCallback.logicSyncProgressChanged(1, message);

        // Message id 8216 drops the processor, so the running guards in startContactSync and
        // startLoginSync stop seeing it.
        if (message.msgId == 8216) {
            this.syncTask = null;
        }
    }

    @Override
    public void getRecordNumFinished(Message outerMsg) {
        // Only what == 1 is handled; the same message is relabelled MSG_REFRESH_COUNT and sent to
        // the handler, which reads its arg1.
        if (outerMsg.what == 1 && handler != null) {
            outerMsg.what = MSG_REFRESH_COUNT;
            handler.sendMessage(outerMsg);
        }
    }

    /**
     * Runs handleSyncResult for refresh messages while the outer object is still reachable and
     * drops them after it has been collected.
     */
    private static final class SyncHandler extends Handler {
        private WeakReference<SyncAccessLayer> outer;

        public SyncHandler(SyncAccessLayer outerClass) {
            this.outer = new WeakReference<SyncAccessLayer>(outerClass);
        }

        @Override
        public void handleMessage(Message msg) {
            SyncAccessLayer outerClass = outer.get();

            if (outerClass == null) {
                return;
            }

            switch (msg.what) {
                case MSG_REFRESH_COUNT:
                    outerClass.handleSyncResult(msg.arg1);
                default:
                    break;
            }
        }
    }

    /**
     * Internal message code used between getRecordNumFinished and SyncHandler.
     */
    private static final int MSG_REFRESH_COUNT = 13;

    /**
     * Result 0 continues into jumpToInitSync; 2 logs out and logs in again with
     * ReturnOkAndFinishTask; 601 and 602 show the argument and network dialogs; any other value,
     * say 603, becomes showDialogWithArg(8, 603).
     */
    private void handleSyncResult(int num) {
        switch (num) {
            case 0:
                jumpToInitSync();
                break;
            case 2:
                // 需要重新登录
                AccountApiProvider.getAccount()
                        .logout();
                LoginHelper.getInstance().login(activity, new ReturnOkAndFinishTask());
                break;
            case 601:
                showDialog(DIALOG_TYPE_ARGUMENT_ERROR); // 参数错误
                break;
            case 602:
                showDialog(DIALOG_TYPE_ERR_NET_DIALOG);
                break;
            default:
                showDialogWithArg(DIALOG_TYPE_INIT_UNKNOW, num);
                break;
        }
    }

    /**
     * Cloud data results are ignored.
     */
    @Override
    public void getCloudDataFinish(Message msg) {
    }
}
