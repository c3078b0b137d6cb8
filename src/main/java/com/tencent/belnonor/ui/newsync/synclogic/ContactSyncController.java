/*
 * Runs one sync pass that does contacts first, then the call log, then software, and reports each
 * precondition check and stage as SyncMessage objects offered to a SyncMessageQueue. startSync
 * runs blocking checks (network, login, settings file, then contact permission, init need, both
 * ends empty, PIM, preview and large deletion). All but the settings-file check can be skipped
 * through per-event entries in syncParams. Completion comes back through notifyState and
 * onDetailedResult, which post to SyncHandler; the handler starts the next stage, and
 * finishAllSync finally sends the resultBundle collected across stages and clears it. syncFlags
 * and timeMachineVersions record whether anything changed and whether a time-machine entry newer
 * than syncStartTime exists, and callers read them through getters. Several checks block the
 * calling thread on CountDownLatch waits for asynchronous callbacks.
 */
package com.tencent.belnonor.ui.newsync.synclogic;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.tencent.beacon.event.UserAction;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.accesslayer.SyncLogMgrFactory;
import com.tencent.belnonor.sdk.accesslayer.TimeMachineFactory;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.def.TimeMachineVersionInfo;
import com.tencent.belnonor.sdk.accesslayer.interfaces.timemachine.ITimeMachine;
import com.tencent.belnonor.sdk.utils.ContactPermissionCheckUtil;
import com.tencent.belnonor.ui.accesslayer.SoftLogicPresenter;
import com.tencent.belnonor.ui.newsync.syncmain.compoment.syncinfoblock.SyncTimeRecorder;
import com.tencent.wscl.wslib.platform.FileLog;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import account.AccountApiProvider;
import account.AccountInfo2;
import account.AccountInfoApi;
import app.AppContext;
import app.transfer.BackupItem;
import android.Manifest;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import app.callback.ErrorCallback;
import app.config4.LogFilterConfig;
import app.config4.ProtocolConfig;
import contactchange.ui.ContactChangePreviewLauncher;
import app.contacts2.ContactCache;
import executor.BackgroundExecutor;
import app.report2.SoftUseUploadController;
import app.factory.ProcessorFactory;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import account.login2.ContactRecordCounter;
import account.login2.UserIdentityProcessor;
import network.NetworkChecker;
import prefs.SharedPrefsSettings;
import app.login.api.LoginProcessor;
import settings2.SettingFileManager;
import sync.SyncManager;
import sync2.SeqNoHolder;
import sync2.ServerCodeUtil;
import app.ui.util.SyncInitUtil;
import app.sync.SyncStateListener;
import app.startup.task.ContactChangeRefreshTask;

/**
 * Receives the software-stage result through onDetailedResult and the protocol progress and
 * completion events through notifyState; each run's mutable state lives in the fields below and is
 * shared between the calling thread, callback threads and the handler thread.
 */
public class ContactSyncController implements SoftLogicPresenter.DetailedResultCallback, SyncStateListener {
    private static final String TAG = "b";

    /**
     * Handler message codes that mark the end of a stage. arg1 carries that stage's result code,
     * which SyncHandler turns into the matching *SyncSucceeded flag.
     */
    private static final int HANDLE_SYNC_CONTACT_OVER = 0;
    private static final int HANDLE_SYNC_CALLLOG_OVER = 1;
    private static final int HANDLE_SYNC_SOFTWARE_OVER = 2;

    /**
     * Replaced by doContactSync and by syncByType for data types 1 and 2, then configured by
     * beginSync. Its cancelled state aborts the next doContactSync.
     */
    private LoginProcessor syncTask = null;
    /**
     * Read once in the constructor. Every sync entry point checks it for null and aborts when it
     * is null.
     */
    private AccountInfoApi accountInfo = null;

    private Activity activity;

    /**
     * Holds the flags SYNC_HAD_CHANGE, SYNC_HAD_TIMEMACHINE_CREATE and SYNC_SUCCESS. It is
     * null-checked before each use, and getSyncFlags hands out this same instance.
     */
    private Bundle syncFlags = new Bundle();
    /**
     * Replaced in full whenever a time-machine listing arrives and cleared when contact sync
     * starts; getTimeMachineVersions returns this live list.
     */
    private List<TimeMachineVersionInfo> timeMachineVersions = new ArrayList<>();


    // 同步结果集合
    private volatile Bundle resultBundle;

    // 同步logic根据步骤传入的参数
    private volatile Bundle syncParams;

    private boolean initDone;

    private volatile int retryCount = 0;

    /**
     * A value of -1 means the local-change callback in checkDelMuchContacts has not answered yet;
     * it works as the timeout sentinel there.
     */
    private volatile int delMuchContactCount = 0;

    /**
     * True from doTwoWaySync until notifyState sees the contact stage finish; progress events are
     * reported only while it is set.
     */
    private volatile boolean syncing = false;

    //联系人同步失败原因
    private int failReason = 0;

    //同步类型
    private int syncType = 200;

    //本地和云端的本地联系人增删改变更人数
    private int cloudAddCount = 0;
    /**
     * These six counts are filled by uploadContactChangeNum. If a callback fails or the wait times
     * out, a count keeps its earlier value (0 at first), and that value is still uploaded.
     */
    private int cloudDelCount = 0;
    private int cloudModifyCount = 0;
    private int localAddCount = 0;
    private int localDelCount = 0;
    private int localModifyCount = 0;

    //通讯录权限是否被禁用
    private boolean contactPermissionDenied = false;

    //通讯录同步结果
    private volatile boolean syncResult = false;

    //检查登陆身份是否成功
    private volatile boolean loginSucceeded;

    //检查登陆身份是否完成
    private volatile boolean loginCallbackReceived;

    //同步启动时间
    private long syncStartTime;

    //联系人同步结果
    private boolean contactSyncSucceeded;

    //软件同步结果
    private boolean softwareSyncSucceeded;

    //通话记录同步结果
    private boolean callLogSyncSucceeded;

    /**
     * In the calls shown, the first SyncMessage argument is 1 for precondition checks, 2 for sync
     * stages and 3 for the final result; the third is 1 when the check or stage passed and 0 when
     * it failed.
     */
    private SyncMessageQueue syncReporter;

    /**
     * Chains the stages on the looper of the thread that built the controller, because Handler's
     * no-argument constructor binds to that looper. The weak reference lets a queued message not
     * keep the controller alive.
     */
    private static class SyncHandler extends Handler {

        private WeakReference<ContactSyncController> ownerRef;

        private SyncHandler(ContactSyncController owner) {
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            ContactSyncController owner = ownerRef.get();
            // Once the controller has been collected, late stage messages are dropped and the
            // chain stops.
            if (owner == null) {
                return;
            }
            switch (msg.what) {
                // Contact stage done, where arg1 0 means success. The call-log stage starts at
                // once and the time-machine list is fetched alongside it, so
                // SYNC_HAD_TIMEMACHINE_CREATE may still be unset when the call-log stage finishes.
                case HANDLE_SYNC_CONTACT_OVER:
                    // 联系人同步完成
                    owner.contactSyncSucceeded = msg.arg1 == 0;
                    owner.syncReporter.offer(new SyncMessage(2, 19, 1));
                    FileLog.logInfo(TAG, "HANDLE_SYNC_SOFTWARE_OVER");
                    owner.runCallLogSync();
                    FileLog.logInfo("SyncBaseFragment", "联系人同步完拉取时光机：");
                    owner.loadTimeMachines();
                    break;
                case HANDLE_SYNC_CALLLOG_OVER:
                    owner.callLogSyncSucceeded = msg.arg1 == 0;
                    owner.syncReporter.offer(new SyncMessage(2, 21, 1));
                    FileLog.logInfo(TAG, "HANDLE_SYNC_CALLLOG_OVER");
                    if (owner.syncFlags == null) {
                        owner.syncFlags = new Bundle();
                    }
                    // Fetches the time-machine list again only when the contact stage changed data
                    // and no entry newer than the sync start has been seen yet.
                    if (owner.syncFlags.getBoolean("SYNC_HAD_CHANGE", false)) {
                        if (!owner.syncFlags.getBoolean("SYNC_HAD_TIMEMACHINE_CREATE", false)) {
                            FileLog.logInfo("SyncBaseFragment", "通话记录完拉取时光机：");
                            owner.loadTimeMachines();
                        }
                    }
                    owner.runSoftwareSync();
                    break;
                case HANDLE_SYNC_SOFTWARE_OVER:
                    // Only these two codes count as success; for example arg1 99992 gives true and
                    // 0 gives false. The final verdict also fails on SOFT_RESULT_CODE 99991
                    // because isSyncResultOk is called with true.
                    owner.softwareSyncSucceeded = msg.arg1 == 99993 || msg.arg1 == 99992;
                    owner.syncReporter.offer(new SyncMessage(2, 23, 1));
                    FileLog.logInfo(TAG, "HANDLE_SYNC_SOFTWARE_OVER");
                    owner.finishAllSync(owner.isSyncResultOk(true));
                    break;
            }
        }
    }

    private SyncHandler handler;

    /**
     * The handler is created here, so the constructor must run on a thread that has a Looper.
     */
    public ContactSyncController(SyncMessageQueue syncReporter, Activity activity) {
        this.syncReporter = syncReporter;
        this.activity = activity;
        this.accountInfo = AccountApiProvider.getAccount();
        handler = new SyncHandler(this);
    }

    /**
     * Skips the real sync. It fills resultBundle with fixed all-pass values (contact code 0,
     * software error code 99992) and finishes as successful.
     */
    private void reportAllDefault() {
        syncReporter.offer(new SyncMessage(1, 10, 1));
        syncReporter.offer(new SyncMessage(2, 19, 1));
        //联系人同步结果为默认一致的结果
        resultBundle = new Bundle();
        //设置各项同步结果标识
        resultBundle.putInt("CONTACT_RESULT_CODE", 0);
        resultBundle.putInt("CONTACT_ERROR_CODE", 0);
        resultBundle.putInt("CONTACT_SERVER_NUMBER", 21);

        resultBundle.putInt("RESYNC", 0);
        resultBundle.putBoolean("IS_MIUI_BACKUP", false);
        resultBundle.putInt("SOFT_RESULT_CODE", 0);
        resultBundle.putInt("SOFT_NUM", 33);
        //默认软件同步结果一致
        resultBundle.putInt("SOFT_ERROR_CODE", 99992);
        resultBundle.putInt("SOFT_CLOUD_NUMBER", 33);

        finishAllSync(true);
    }

    /**
     * Copies the caller's bundle before reporting, so the caller can reuse its own. Clearing the
     * field afterwards makes any later stage callback skip its bundle writes.
     */
    public void sendSyncResult(@NonNull Bundle resultBundle, boolean fromWireless) {
        this.resultBundle = new Bundle();
        this.resultBundle.putAll(resultBundle);
        SyncMessage resultMessage = new SyncMessage(3, 32, fromWireless ? 1 : 0);
        resultMessage.setResultRecords(this.resultBundle);
        syncReporter.offer(resultMessage);
        refreshAllData();
        this.resultBundle = null;
    }

    public void startSync(Bundle syncData, int syncType) {
        FileLog.logInfo(TAG, "syncStart");

        // When initDone is true, the whole run is replaced by the default all-pass report.
        if (initDone) {
            reportAllDefault();
            return;
        }

        // A null syncData keeps the syncParams from the previous run, so its skip and retry
        // entries still apply.
        if (syncData != null) {
            this.syncParams = syncData;
        }
        // The failing check has already reported its SyncMessage, so the run just stops here and
        // no final result message is sent.
        if (!initSync()) {
            return;
        }

        this.syncType = syncType;
        syncReporter.putSyncType(this.syncType);
        // Each run gets a fresh result bundle. Stage callbacks write into it until finishAllSync
        // or sendSyncResult clears it.
        this.resultBundle = new Bundle();
        resultBundle.putInt("RESYNC", 0);
        resultBundle.putBoolean("IS_MIUI_BACKUP", false);
        failReason = 0;
        // Runs the remaining checks and starts the contact task on this same thread, so startSync
        // blocks until those finish.
        runContactSync();
    }

    /**
     * Asks for the cloud and local contact change counts at the same time and waits up to 3
     * seconds for both, then uploads them as one analytics event. If interrupted, nothing is
     * uploaded.
     */
    private void uploadContactChangeNum(){
        FileLog.logInfo(TAG, "uploadContactChangeNum");
        final CountDownLatch latch = new CountDownLatch(2);
        ContactCache.getInstance().getCloudContactNumAndChange(new ContactCache.CloudChangeCallback() {
            @Override
            public void onChangeGot(int cloudTotal, int mDel, int mAdd, int mModify) {
                FileLog.logInfo(TAG, "onCloudContactChangeNumGot :  mDel = " + mDel + "  mAdd = " + mAdd + "  mModify = " + mModify);
                cloudAddCount = mAdd;
                cloudDelCount = mDel;
                cloudModifyCount = mModify;
                latch.countDown();
            }

            @Override
            public void onFail5() {
                FileLog.logInfo(TAG, "onCloudContactChangeNumGot fail");
                latch.countDown();
            }
        });
        ContactCache.getInstance().getLocalContactChangeNum(new ContactCache.LocalChangeCallback() {
            @Override
            public void onChangeNumGot(int numDel, int numAdd, int numModify) {
                FileLog.logInfo(TAG, "onLocalContactNumGot :  mDel = " + numDel + "  mAdd = " + numAdd + "  mModify = " + numModify);
                localAddCount = numAdd;
                localDelCount = numDel;
                localModifyCount = numModify;
                latch.countDown();
            }

            @Override
            public void onFail7() {
                FileLog.logInfo(TAG, "onLocalContactNumGot fail");
                latch.countDown();
            }
        });
        try {
            // The await result is ignored, so a timeout still uploads whatever counts have
            // arrived. For example, cloud add 3 and del 2 give cloud_add_and_del "5".
            latch.await(3, TimeUnit.SECONDS);
            FileLog.logInfo(TAG, "upload");
            Map<String, String> m = new HashMap<>();
            m.put("cloud_add", Integer.toString(cloudAddCount));
            m.put("cloud_del", Integer.toString(cloudDelCount));
            m.put("cloud_modify", Integer.toString(cloudModifyCount));
            m.put("cloud_add_and_del", Integer.toString(cloudAddCount + cloudDelCount));
            m.put("local_add", Integer.toString(localAddCount));
            m.put("local_del", Integer.toString(localDelCount));
            m.put("local_modify", Integer.toString(localModifyCount));
            UserAction.onUserAction("BelnoNor_MAIN_SYNC_CONTACT_CHANGE_NUM", true, -1, -1, m, true);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private boolean initSync() {
        FileLog.logInfo(TAG, "SyncInit");

        // The && short-circuits: the first failing check ends the chain, and the checks after it
        // neither run nor report.
        return (checkNetworkConnected() && checkLoginState() && checkSettingFile());
    }

    /**
     * Runs checks 1 to 5 without short-circuiting, so each one reports its own SyncMessage even
     * after an earlier one has failed. The run continues only if all six pass.
     */
    private boolean runChecks() {
        long startTime = System.currentTimeMillis();
        boolean step1 = checkContactPermission();
        long endTime1 = System.currentTimeMillis();
        boolean step2 = checkNotNeedInit();
        long endTime2 = System.currentTimeMillis();
        boolean step3 = checkBothEndContactNull();
        long endTime3 = System.currentTimeMillis();
        boolean step4 = checkNeedNotPimPwd();
        long endTime4 = System.currentTimeMillis();
        FileLog.logInfo(TAG, "check1耗时" + (endTime1 - startTime));
        FileLog.logInfo(TAG, "check2耗时" + (endTime2 - endTime1));
        FileLog.logInfo(TAG, "check3耗时" + (endTime3 - endTime2));
        boolean step5 = checkSyncDetailWarning();
        // The change counts are uploaded only when permission, init, both-ends and PIM checks all
        // passed; this upload can add up to 3 seconds.
        if (step1 && step2 && step3 && step4) {
            uploadContactChangeNum();
        }
        // When the preview should show, the large-deletion check is skipped and step6 is true;
        // step5 has then already failed unless event 9 was skipped.
        boolean step6 = ContactChangePreviewLauncher.shouldShowPreview() || checkDelMuchContacts();
        FileLog.logInfo(TAG, "permissionGranted  = " + step1 + "  needNotInit = " + step2 + "  bothNotNull = " + step3
                + "\n notNeedPimPwd = " + step4 + " needNotShowSyncDetailAndSyncTypeWarning = " + step5 + "  notShowDelMuchContacts = " + step6);
        return step1 && step2 && step3 && step4 && step5 && step6;
    }

    private boolean isContactPermissionDenied() {
        // Waits without a timeout for the background permission check. If interrupted, it returns
        // whatever value contactPermissionDenied last held.
        final CountDownLatch latch = new CountDownLatch(1);
        ContactPermissionCheckUtil.checkContactPermissionDenyInBackground(new ContactPermissionCheckUtil.ContactDenyCallback() {
            @Override
            public void onResult(boolean isDenied) {
                contactPermissionDenied = isDenied;
                latch.countDown();
            }
        }, false);
        try {
            latch.await();
        } catch (Exception e) {
            FileLog.logError(TAG, e.toString());
        }
        return contactPermissionDenied;
    }

    /**
     * 检查通讯录权限是否被禁用
     */
    private boolean checkContactPermission() {
        // Event 3 gates only this check; checkNeedNotPimPwd has its own event 7.
        if (!checkSyncStep(3)) {
            return true;
        }

        // A denied permission reports event 3 with 0 and stops the run through runChecks.
        if (!isContactPermissionDenied()) {
            syncReporter.offer(new SyncMessage(1, 3, 1));
            FileLog.logInfo(TAG, "checkContactPermission : true");
            return true;
        } else {
            syncReporter.offer(new SyncMessage(1, 3, 0));
            FileLog.logInfo(TAG, "checkContactPermission : false");
            return false;
        }
    }

    /**
     * 连接网络，检查登陆身份是否成功
     */
    private boolean checkLoginState() {
        // Event 1 can be skipped through syncParams, and then the login is assumed to be valid.
        if (!checkSyncStep(1)) {
            return true;
        }
        // A local not-logged-in state fails at once with extra code 201 and makes no network
        // request.
        if (!accountInfo.isLogined()) {
            FileLog.logInfo(TAG, "checkLoginState :  !isLogined false");
            SyncMessage msg = new SyncMessage(1, 1, 0);
            msg.putExtraInt("CHECK_LOGIN_FAIL_ERROR_CODE", 201);
            syncReporter.offer(msg);
            return false;
        } else {
            //检查登陆状态是否为成功，登陆状态最多10秒检查时间
            synchronized (this) {
                // Both flags are reset under the lock so that the previous run's values cannot
                // leak into this check.
                loginSucceeded = false;
                loginCallbackReceived = false;
            }
            final CountDownLatch latch = new CountDownLatch(1);
            try {
                // The guid and identity calls run on the background executor, so this thread can
                // stop waiting after the timeout below.
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                            @Override
                            public void onGuid(final String guid) {
                                UserIdentityProcessor.getInstance().getUserIdentity3(guid, new UserIdentityProcessor.ResultListener() {
                                    @Override
                                    public void onResult(int result) {
                                        synchronized (ContactSyncController.this) {
                                            // loginCallbackReceived marks whoever claims the
                                            // result first. If the timeout path below already set
                                            // it, this late callback returns without reporting and
                                            // without counting down.
                                            if (loginCallbackReceived) {
                                                return;
                                            }
                                            loginCallbackReceived = true;
                                        }

                                        FileLog.logInfo(TAG, "getUserIdentity ret:guid = " + result + ":" + guid);
                                        // Result 0 passes. Result 2 fails with extra code 202. Any
                                        // other value is sent as the failure code itself; for
                                        // example result 5 becomes CHECK_LOGIN_FAIL_ERROR_CODE 5.
                                        switch (result) {
                                            case 0: {
                                                //请求成功
                                                FileLog.logInfo(TAG, "MSG_INIT_PROTOCOL_SUCC RESULT_SUCC");
                                                FileLog.logInfo(TAG, "checkLoginState :  succcess");
                                                syncReporter.offer(new SyncMessage(1, 1, 1));
                                                synchronized (this) {
                                                    loginSucceeded = true;
                                                }
                                                break;
                                            }
                                            case 2: {
                                                synchronized (this) {
                                                    loginSucceeded = false;
                                                }
                                                SyncMessage msg = new SyncMessage(1, 1, 0);
                                                msg.putExtraInt("CHECK_LOGIN_FAIL_ERROR_CODE", 202);
                                                syncReporter.offer(msg);
                                                break;
                                            }
                                            default: {
                                                //请求失败，上报返回码
                                                synchronized (this) {
                                                    loginSucceeded = false;
                                                }
                                                SyncMessage msg = new SyncMessage(1, 1, 0);
                                                msg.putExtraInt("CHECK_LOGIN_FAIL_ERROR_CODE", result);
                                                syncReporter.offer(msg);
                                                break;
                                            }
                                        }
                                        FileLog.logInfo(TAG, "checkLoginState GoOn");
                                        latch.countDown();
                                    }
                                });
                            }
                        });
                    }
                });

                FileLog.logInfo(TAG, "checkLoginState AWAIT");

                // Waits up to 10 seconds and ignores the boolean result; the flag check below
                // decides whether the wait timed out.
                latch.await(10, TimeUnit.SECONDS);

                boolean timedOut;
                // Deciding the timeout and claiming the result in one locked step means only one
                // of this thread and the callback ever reports.
                synchronized (this) {
                    timedOut = !loginCallbackReceived;
                    loginCallbackReceived = true;
                }
                // A timeout is reported as event 0 with TIME_OUT_ERROR_CODE 107, not as a login
                // failure.
                if (timedOut) {
                    FileLog.logInfo(TAG, "CHECKED LOGIN IDENTITY TIMEOUT ");

                    SyncMessage msg = new SyncMessage(1, 0, 0);
                    msg.putExtraInt("TIME_OUT_ERROR_CODE", 107);
                    syncReporter.offer(msg);
                    return false;
                }
                // At this point the callback has claimed the result but may still be reporting.
                // Waiting until it counts down ensures loginSucceeded is read only after the
                // callback has written it.
                latch.await();
            } catch (InterruptedException e) {
                synchronized (this) {
                    loginSucceeded = false;
                }
                syncReporter.offer(new SyncMessage(1, 1, 0));
                e.printStackTrace();
            }

            return loginSucceeded;
        }
    }

    /**
     * 检查设置文件是否有效
     */
    private boolean checkSettingFile() {
        // Not gated by checkSyncStep. An invalid settings file is passed to the manager's handler
        // first, and then event 8 fails.
        if (!SettingFileManager.isSettingFileValid()) {
            FileLog.logInfo(TAG, "SettingFileCheck  doSyncContactLogicTwoWay  MainUIBusinessLogic ");
            SettingFileManager.handleInvalidSettingFile();

            syncReporter.offer(new SyncMessage(1, 8, 0));
            return false;
        } else {
            syncReporter.offer(new SyncMessage(1, 8, 1));
            return true;
        }
    }

    /**
     * 检查是否需要显示详细信息
     */
    private boolean checkSyncDetailWarning() {
        // Both outcomes are marked retryDo, so when such a message is passed back in syncParams,
        // checkSyncStep lets this check run again.
        if (!checkSyncStep(9)) {
            return true;
        }
        //需要展示界面的同步类型检测
        if (ContactChangePreviewLauncher.shouldShowPreview()) {
            SyncMessage m = new SyncMessage(1, 9, 0);
            m.setRetryDo(true);
            syncReporter.offer(m);
            return false;
        } else {
            SyncMessage m = new SyncMessage(1, 9, 1);
            m.setRetryDo(true);
            syncReporter.offer(m);
            return true;
        }
    }

    /**
     * 是否需要Init同步
     */
    private boolean checkNotNeedInit() {
        FileLog.logInfo(TAG, "checkNeedNotRunInitSync");
        if (!checkSyncStep(4)) {
            return true;
        }
        // Fails when either an init sync or a reflow is required; SyncInitUtil makes both
        // decisions.
        boolean needInitOrReflow = SyncInitUtil.isNeedRunInitSync() || SyncInitUtil.shouldRunReflow();

        if (!needInitOrReflow) {
            syncReporter.offer(new SyncMessage(1, 4, 1));
            return true;
        } else {
            syncReporter.offer(new SyncMessage(1, 4, 0));
        }
        return false;
    }


    /**
     * 检查是否有网络
     */
    private boolean checkNetworkConnected() {
        // Event 2 can be skipped, and then the network is assumed to be available.
        if (!checkSyncStep(2)) {
            return true;
        }

        if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
            FileLog.logInfo(TAG, "checkNetworkConnected : true");
            syncReporter.offer(new SyncMessage(1, 2, 1));
            return true;
        } else {
            FileLog.logInfo(TAG, "checkNetworkConnected : false");
            syncReporter.offer(new SyncMessage(1, 2, 0));
            return false;
        }
    }

    /**
     * 检查是否有大量删除联系人,删除联系人小于10继续，反之中断
     */
    private boolean checkDelMuchContacts() {
        FileLog.logInfo(TAG, "checkDelMuchContacts");
        if (!checkSyncStep(6)) {
            return true;
        }
        final CountDownLatch latch = new CountDownLatch(1);
        // Set before the callback is registered, so a value of -1 after the wait can only mean the
        // callback never answered.
        delMuchContactCount = -1;

        int serverContactNum = ContactRecordCounter.getServerContactNum();
        // For example, 2 local contacts, or a server count of 0, passes without asking for the
        // change counts. The result is marked retryDo false.
        if (StatisticsFactory.getStatisticsUtil().getLocalContactNum(activity) <= 2 || serverContactNum == 0) {
            // 本地联系人个数小于等于2，或服务器联系人个数为0时，不会出现大量删除情况，直接跳过此步检测
            SyncMessage m = new SyncMessage(1, 6, 1);
            m.setRetryDo(false);
            syncReporter.offer(m);
            return true;
        } else {
            ContactCache.getInstance().getLocalContactChangeNum(new ContactCache.LocalChangeCallback() {
                @Override
                public void onChangeNumGot(int numDel, int numAdd, int numModify) {
                    synchronized (this) {
                        // A -1 from the callback is mapped to 0 so that it cannot be mistaken for
                        // the timeout sentinel.
                        delMuchContactCount = numDel == -1 ? 0 : numDel;
                    }
                    latch.countDown();
                    FileLog.logInfo(TAG, "onLocalContactNumGot , countDown");
                }

                @Override
                public void onFail7() {
                    synchronized (this) {
                        delMuchContactCount = 0;
                    }
                    latch.countDown();
                    FileLog.logInfo(TAG, "onFail , countDown");
                }
            });

            try {
                FileLog.logInfo(TAG, "await");
                // Waits up to 10 seconds. If the sentinel is still -1 afterwards, event 0 is
                // reported with TIME_OUT_ERROR_CODE 100 and the run stops.
                latch.await(10, TimeUnit.SECONDS);
                if (delMuchContactCount == -1) {
                    FileLog.logInfo(TAG, "CHECKED DEL MUCH CONTACT TIMEOUT ");

                    SyncMessage msg = new SyncMessage(1, 0, 0);
                    msg.putExtraInt("TIME_OUT_ERROR_CODE", 100);
                    syncReporter.offer(msg);
                    return false;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // For example, 12 local deletions fail event 6 and 9 deletions pass.
            if (delMuchContactCount >= 10) {
                SyncMessage m = new SyncMessage(1, 6, 0);
                m.setRetryDo(false);
                syncReporter.offer(m);
                return false;
            } else {
                SyncMessage m = new SyncMessage(1, 6, 1);
                m.setRetryDo(false);
                syncReporter.offer(m);
                return true;
            }
        }
    }

    /**
     * 不需要输入PIM密码
     */
    private boolean checkNeedNotPimPwd() {
        FileLog.logInfo(TAG, "checkNeedNotPimPwd");
        if (!checkSyncStep(7)) {
            return true;
        }
        // When the identity processor says a PIM password is needed, event 7 fails.
        boolean needPimLogin = UserIdentityProcessor.getInstance().getCheckPim();

        if (!needPimLogin) {
            syncReporter.offer(new SyncMessage(1, 7, 1));
            return true;
        } else {
            syncReporter.offer(new SyncMessage(1, 7, 0));
            return false;
        }
    }

    /**
     * 检查两端联系人个数是否同时为0
     */
    private boolean checkBothEndContactNull() {
        FileLog.logInfo(TAG, "checkBothEndContactNull");

        if (!checkSyncStep(5)) {
            return true;
        }

        // The local count is always passed to SyncManager.setPendingCode. The server count is read
        // only when the local count is 0, and the check fails only when both are 0.
        int localContactNum = StatisticsFactory.getStatisticsUtil().getLocalContactNum(activity);
        SyncManager.setPendingCode(localContactNum);
        if (localContactNum != 0) {
            syncReporter.offer(new SyncMessage(1, 5, 1));
            return true;
        } else if (ContactRecordCounter.getServerContactNum() != 0) {
            syncReporter.offer(new SyncMessage(1, 5, 1));
            return true;
        } else {
            syncReporter.offer(new SyncMessage(1, 5, 0));
            return false;
        }
    }

    /**
     * 检测当前操作是否需要执行
     */
    private boolean checkSyncStep(int eventId) {
        // Returns true (the check should run) when there are no params or no message stored under
        // the event id as a decimal string, such as "6". It also returns true when the stored
        // message's getSyncEvent() is 0 or when the message is marked retryDo. A stored message
        // that is not retryDo also registers the event id with setRetryEvent.
        if (syncParams == null) {
            return true;
        }

        SyncMessage syncMessage = syncParams.getParcelable(Integer.toString(eventId));
        if (syncMessage == null) {
            return true;
        }

        if (!syncMessage.isRetryDo()) {
            syncReporter.setRetryEvent(eventId);
        }

        // For example, a message stored under "6" with retryDo false and a nonzero getSyncEvent()
        // registers retry event 6 and returns false. checkDelMuchContacts then passes without
        // checking.
        return syncMessage.getSyncEvent() == 0 || syncMessage.isRetryDo();
    }

    /**
     * 运行通讯录同步
     */
    private void runContactSync() {
        FileLog.logInfo(TAG, "operateContact()");
        // Failed checks end the run here with no stage or final result message; each check has
        // already reported its own outcome.
        if (!runChecks()) {
            return;
        }
        syncReporter.offer(new SyncMessage(1, 10, 1));
        syncReporter.offer(new SyncMessage(2, 16, 1));
        SoftUseUploadController.reportCount(33346, false);

        // 同步联系人
        FileLog.logInfo(TAG + "EMID", "_EMID_BELNONOR_Sync");

        uploadReflowCondition();

        // Stored in milliseconds; time-machine timestamps are multiplied by 1000 before being
        // compared against it.
        syncStartTime = System.currentTimeMillis();
        if (syncFlags == null) {
            syncFlags = new Bundle();
        }
        // Resets the time-machine state of the previous run, so the chained handler steps fetch
        // the list again for this run.
        syncFlags.putBoolean("SYNC_HAD_TIMEMACHINE_CREATE", false);
        timeMachineVersions.clear();
        // A true result means the task was configured; the contact stage then ends later through
        // notifyState. A false result means it never started.
        boolean interrupted = !doContactSync(false);
        if (interrupted) {
            //cancel or init failed
            FileLog.logInfo(TAG, "INTERRUPT !!!!!");
            final CountDownLatch latch = new CountDownLatch(1);
            // Waits without a timeout for the cloud total. Only a successful answer fills the
            // failure fields; onFail5 leaves the bundle as it was.
            ContactCache.getInstance().getCloudContactNumAndChange(new ContactCache.CloudChangeCallback() {
                @Override
                public void onChangeGot(int cloudTotal, int mDel, int mAdd, int mModify) {
                    latch.countDown();
                    if (resultBundle != null) {
                        resultBundle.putInt("CONTACT_RESULT_CODE", 8);
                        // The error code is the converted base code plus failReason; for example
                        // failReason 3 (an exception while creating the task) adds 3 to
                        // toCode8000000(13000).
                        resultBundle.putInt("CONTACT_ERROR_CODE", ServerCodeUtil.toCode8000000(13000) + failReason);
                        resultBundle.putInt("CONTACT_SERVER_NUMBER", cloudTotal);
                    }
                }

                @Override
                public void onFail5() {
                    latch.countDown();
                }
            });
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
                resultBundle.putInt("CONTACT_RESULT_CODE", 8);
                resultBundle.putInt("CONTACT_ERROR_CODE", ServerCodeUtil.toCode8000000(13000) + failReason);
                resultBundle.putInt("CONTACT_SERVER_NUMBER", 0);
            }
            Message m = Message.obtain();
            m.what = HANDLE_SYNC_CONTACT_OVER;
            // A non-zero arg1 makes the handler record the contact stage as failed, yet the
            // call-log and software stages still run.
            m.arg1 = 2;
            handler.sendMessage(m);
        }
    }

    /**
     * 同步通话记录
     */
    private void runCallLogSync() {
        FileLog.logInfo(TAG, "operateCallog()");
        // Requires the READ_CALL_LOG permission. Without it the call-log stage is skipped and the
        // software stage starts straight away.
        if (isCallLogSyncEnabled()) {
            syncReporter.offer(new SyncMessage(2, 20, 1));
            // Starts a two-way call-log sync with the init limit of 200 entries. It ends with a
            // HANDLE_SYNC_CALLLOG_OVER message from notifyState or checkIdentityThenSync.
            syncByType((short) 2, true, true);
        } else {
            runSoftwareSync();
        }
    }

    /**
     * 上报Reflow回流条件记录
     */
    private void uploadReflowCondition() {
        FileLog.logInfo("REFLOW" + TAG, "reflowConditionUpload");

        // Reports usage count 35664 when the sync log has no entry for the current account;
        // otherwise it only logs how many entries there are.
        List syncInfos = SyncLogMgrFactory.getSyncLogMgr().getNewestSyncLogEntity(AccountApiProvider.getAccount().getAccount());
        if (syncInfos == null || syncInfos.size() == 0) {
            FileLog.logError("REFLOW" + TAG, "no sync records ");
            SoftUseUploadController.reportCount(35664, false);
        } else {
            FileLog.logError("REFLOW" + TAG, " sync records :  " + syncInfos.size());
        }
    }

    /**
     * 同步软件，先检测用户设置
     */
    private void runSoftwareSync() {
        FileLog.logInfo(TAG, "operateSoftware()");

        // Disabled software sync finishes the run with isSyncResultOk(false), which ignores the
        // software result code.
        if (isSoftwareSyncEnabled()) {
            syncReporter.offer(new SyncMessage(2, 22, 1));
            SoftLogicPresenter softLogicPresenter = new SoftLogicPresenter(this);
            // Continues asynchronously; the presenter reports back through onDetailedResult with
            // this controller as callback.
            softLogicPresenter.handleSoftLogicAsync(isSoftwareSyncEnabled());
        } else {
            finishAllSync(isSyncResultOk(false));
        }
    }

    /**
     * 执行联系人同步逻辑
     */
    private boolean doContactSync(boolean isMiuiSoftRestore) {
        // failReason records why the task did not start: 1 when the previous task was cancelled, 2
        // when there is no account, 3 when creation or setup threw. runContactSync passes false.
        FileLog.logInfo(TAG, "operateContact() " + isMiuiSoftRestore);

        if (syncTask != null && syncTask.isCancelled()) {
            failReason = 1;
            return false;
        }

        // Locking on the class object makes concurrent controllers create and configure their
        // tasks one after another.
        synchronized (ContactSyncController.class) {
            if (accountInfo == null) {
                failReason = 2;
                return false;
            }

            try {
                syncTask = ProcessorFactory.create(activity,
                        this,
                        accountInfo.getAccountType(),
                        accountInfo.getAccount(),
                        accountInfo.getLoginKey());

                if (isMiuiSoftRestore) {
                    syncTask.setState(12);
                } else {
                    //根据同步类型设置同步状态
                    FileLog.logInfo(TAG, "mSyncType : " + Integer.toString(syncType));
                    // For example syncType 200 gives state 3, 201 gives 12, -213 gives 14 and 215
                    // gives 15, and any other value also gives 3.
                    switch (syncType) {
                        case -213:
                            syncTask.setState(14);
                            break;
                        case 215:
                            syncTask.setState(15);
                            break;
                        case 200:
                            syncTask.setState(3);
                            break;
                        case 201:
                            syncTask.setState(12);
                            break;
                        default:
                            syncTask.setState(3);
                            break;
                    }
                }
                syncTask.setMode(0);
                return doTwoWaySync();
            } catch (Exception e) {
                FileLog.logException(TAG, e.getCause());
                failReason = 3;
                return false;
            }
        }
    }

    /**
     * 启动联系人同步
     */
    private boolean doTwoWaySync() {
        // Setting syncing before the server handshake lets progress events from the task be
        // reported. syncResult starts as true and the identity callback overwrites it.
        synchronized (this) {
            syncing = true;
        }
        FileLog.logInfo(TAG, "doSyncContactLogicTwoWay()");
        syncResult = true;
        synchronized (ContactSyncController.class) {
            // failReason 4 marks an account that became null between doContactSync and this point.
            if (accountInfo == null) {
                failReason = 4;
                return false;
            }
            //同步前对Seqno进行初始化
            SeqNoHolder.setSeqNo(0);

            //连接服务器,使用CountDownLatch监听获取回调
            final CountDownLatch latch = new CountDownLatch(1);

            // The sequence number is reset to 0 before the handshake, and beginSync sets it to 1
            // once the identity call succeeds.
            SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                @Override
                public void onGuid(String guid) {
                    UserIdentityProcessor.getInstance().getUserIdentity3(guid, new UserIdentityProcessor.ResultListener() {
                        @Override
                        public void onResult(int result) {
                            FileLog.logInfo(TAG, "doSyncContactLogicTwoWay() onCallback()");
                            // A failed identity result sets failReason to result + 60; for example
                            // result 3 gives 63.
                            if (!isSyncSuccess(result)) {
                                // 连接服务器失败
                                synchronized (this) {
                                    syncResult = false;
                                    failReason = result + 60;
                                }
                            } else {
                                // 连接服务器成功
                                synchronized (this) {
                                    // On success, syncResult becomes whether beginSync could
                                    // configure the task.
                                    syncResult = beginSync();
                                }
                            }

                            latch.countDown();
                        }
                    });
                }
            });
            try {
                // Waits without a timeout for the identity callback. An interrupt fails the stage
                // with failReason 7.
                latch.await();
            } catch (InterruptedException e) {
                failReason = 7;
                return false;
            }
        }
        return syncResult;
    }

    /**
     * 连接到服务器请求
     */
    private boolean beginSync() {
        // Sets the sequence number to 1 and hands the login data and the activity context to the
        // current task. failReason 8 means there was no task.
        FileLog.logInfo(TAG, "beginSync()");

        if (syncTask != null) {
            // 设置seqno
            SeqNoHolder.setSeqNo(1);

            // 用户身份初始化成功后，设置用户信息
            if (syncTask != null) {
                syncTask.setLoginResult(accountInfo.getAccountType(), accountInfo.getAccount(), accountInfo.getLoginKey());
            }

            if (syncTask != null) {
                // 设置上下文
                syncTask.setContext(activity);
                return true;
            } else {
                failReason = 9;
            }
        } else {
            failReason = 8;
        }
        return false;
    }

    /**
     * 按数据类型创建同步任务并在登录后启动同步
     */
    public void syncByType(short dataType, boolean isTwoWaySync, boolean isInitSync) {

        // With no account it returns without posting any stage-end message.
        final boolean netWorkStatus = NetworkChecker.isNetworkAvailable(AppContext.context);
        if (accountInfo == null) {
            // 用户未登录,禁止同步....
            return;
        }

        // Only data types 1 and 2 create a new task; any other type configures the existing
        // syncTask.
        if (dataType == 1 || dataType == 2) {
            syncTask = ProcessorFactory.create(activity,
                    this,
                    accountInfo.getAccountType(),
                    accountInfo.getAccount(),
                    accountInfo.getLoginKey());
        }

        syncTask.setFlag(dataType, isTwoWaySync);
        syncTask.setCallback((ErrorCallback) null);

        // Type 1 uses mode 1. Type 2 uses mode 2 with an all-call-log filter.
        if (dataType == 1) {
            syncTask.setMode(1);
        } else if (dataType == 2) {
            LogFilterConfig config = new LogFilterConfig();
            config.filterType = BackupItem.FilterType.FILTER_CALLlOG_ALL;
            // An init sync limits the call-log filter to 200 entries; otherwise maxCount is 0.
            if (isInitSync)
                config.maxCount = 200;
            else
                config.maxCount = 0;
            syncTask.setFilterConfig(config);
            syncTask.setMode(2);
        }

        // The identity check and sync start only when the account reports that it is logged in.
        if (accountInfo.isLogined()) {
            this.checkIdentityThenSync(dataType, isTwoWaySync, null);
        }
    }

    /**
     * 获取用户身份后启动同步
     */
    private void checkIdentityThenSync(final short dataType, final boolean isTwoWaySync, final ErrorCallback errorCallback) {
        // Fetches the guid and the user identity on the background executor. On success it
        // configures the task through beginSync and ignores its result.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {

                    @Override
                    public void onGuid(final String guid) {
                        UserIdentityProcessor.getInstance().getUserIdentity3(guid, new UserIdentityProcessor.ResultListener() {
                            @Override
                            public void onResult(int result) {
                                FileLog.logInfo(TAG, "getUserIdentity ret:guid = " + result + ":" + guid);
                                // A failed identity result ends the stage by posting the
                                // call-log-over message with that result as arg1, which the
                                // handler records as a failure when it is non-zero.
                                if (!isSyncSuccess(result)) {
                                    // wait connection failed
                                    handler.obtainMessage(HANDLE_SYNC_CALLLOG_OVER, result, 0).sendToTarget();
                                } else {
                                    // wait connection success
                                    beginSync();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 同步状态回调
     */
    @Override
    public void notifyState(PMessage msg) {
        // Event 8195 carries progress in arg1. Event 8216 carries a ProtocolConfig list whose
        // first entry's getVersion() picks the data type: 1 for contacts and 16 for the call log.
        FileLog.logInfo(TAG, Integer.toHexString(msg.msgId));
        //进度发生变化
        if (msg.msgId == 8195) {
            if (syncing) {
                FileLog.logInfo(TAG, "PROGRESS_CHANGED :" + Integer.toString(msg.arg1) + "%" + "  当前同步：" + Integer.toString(msg.arg2) + "  总同步："
                        + Integer.toString(msg.arg3));
                SyncMessage report = new SyncMessage(2, 18, 1);
                report.setArgs(msg.arg1);
                syncReporter.offer(report);
            }
        } else if (msg.msgId == 8216) {
            if (msg.obj1 != null) {
                List<ProtocolConfig> list = (List<ProtocolConfig>) msg.obj1;
                if (list.size() > 0) {
                    ProtocolConfig contactConfig = list.get(0);
                    if (contactConfig.getVersion() == 1) {
                        FileLog.logInfo(TAG, "ESTATE_SYNC_ALL_FINISHED,  type : SYNC_DATA_CONTACT");
                        FileLog.logInfo(TAG, "同步联系人结果=========");
                        FileLog.logInfo(TAG, "getClientAdd:" + contactConfig.getReadTimeout());
                        FileLog.logInfo(TAG, "getClientDel:" + contactConfig.getMaxPacket());
                        FileLog.logInfo(TAG, "getClientModify:" + contactConfig.getWriteTimeout());
                        FileLog.logInfo(TAG, "getServerAdd:" + contactConfig.getWindow());
                        FileLog.logInfo(TAG, "getServerDel:" + contactConfig.getLimit());
                        FileLog.logInfo(TAG, "getServerModify:" + contactConfig.getThreshold());
                        if (syncFlags == null) {
                            syncFlags = new Bundle();
                        }
                        // Sums the six counts logged above; for example 2 + 0 + 1 + 0 + 0 + 0 = 3
                        // sets SYNC_HAD_CHANGE to true, and only all zeros sets it to false.
                        int syncCount = contactConfig.getReadTimeout() + contactConfig.getMaxPacket() + contactConfig.getWriteTimeout()
                                + contactConfig.getWindow() + contactConfig.getLimit() + contactConfig.getThreshold();
                        syncFlags.putBoolean("SYNC_HAD_CHANGE", syncCount != 0 );
                        // When the run's bundle has already been cleared, syncing stays set and no
                        // handler message is posted, so the later stages do not start.
                        if (resultBundle == null) {
                            return;
                        }
                        // getState() is both the contact result code and the handler arg1, so 0
                        // means success for the stage and for isSyncResultOk.
                        resultBundle.putInt("CONTACT_RESULT_CODE", contactConfig.getState());
                        resultBundle.putInt("CONTACT_ERROR_CODE", contactConfig.getRetries());
                        resultBundle.putInt("CONTACT_SERVER_NUMBER", contactConfig.getChannel());
                        resultBundle.putInt("CONTACT_LOCAL_DEL", contactConfig.getMaxPacket());
                        resultBundle.putInt("CONTACT_LOCAL_NUMBER", StatisticsFactory.getStatisticsUtil().getLocalContactNum(AppContext.context));
                        resultBundle.putInt("SYNC_TYPE", contactConfig.getProtocolId());
                        resultBundle.putInt("RESYNC", 0);
                        resultBundle.putBoolean("IS_MIUI_BACKUP", false);
                        synchronized (this) {
                            syncing = false;
                        }
                        Message m = Message.obtain();
                        m.what = HANDLE_SYNC_CONTACT_OVER;
                        m.arg1 = contactConfig.getState();
                        handler.sendMessage(m);
                    } else if (contactConfig.getVersion() == 16) {
                        FileLog.logInfo(TAG, "ESTATE_SYNC_ALL_FINISHED,  type : SYNC_DATA_CALLLOG");
                        // sendEmptyMessage leaves arg1 at 0, so a finished call-log sync is always
                        // recorded as successful.
                        handler.sendEmptyMessage(HANDLE_SYNC_CALLLOG_OVER);
                    }
                }
            }
        }
    }

    /**
     * 判断是否需要同步通话记录
     */
    private boolean isCallLogSyncEnabled() {
        // The call-log stage depends only on this permission being granted.
        return PermissionChecker.checkPermission(Manifest.permission.READ_CALL_LOG);
    }

    /**
     * 判断是否需要同步APK软件
     */
    private boolean isSoftwareSyncEnabled() {
        // Reads the setting "N_B_S", which defaults to true when it is absent.
        return SharedPrefsSettings.getInstance().getBoolean("N_B_S", true);
    }

    @Override
    public void onDetailedResult(int softwareCount, int cloudSoftCount, int softwareManagerRet, final int ret) {
        FileLog.logInfo(TAG, "backup software Finish()");

        SharedPrefsSettings.getInstance().putLong("L_T_S_S_A_A_A", System.currentTimeMillis());

        if (syncFlags == null) {
            syncFlags = new Bundle();
        }
        if (syncFlags.getBoolean("SYNC_HAD_CHANGE", false) && !syncFlags.getBoolean("SYNC_HAD_TIMEMACHINE_CREATE", false)) {
            FileLog.logInfo("SyncBaseFragment", "软件同步完拉取时光机：");
            ITimeMachine timeMachine = TimeMachineFactory.getTimeMachineProcessor(AppContext.context, null);
            timeMachine.getTimeMachines(new ITimeMachine.IGetTimeMachinesListener() {
                @Override
                public void result(PMessage msg) {
                    FileLog.logInfo(TAG, "通过软件回调获取");
                    FileLog.logInfo("SyncBaseFragment", "通过软件回调获取");
                    if (msg.obj1 != null) {
                        List<TimeMachineVersionInfo> list = (List<TimeMachineVersionInfo>) msg.obj1;
                        timeMachineVersions.clear();
                        timeMachineVersions.addAll(list);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.ddHH:mm:ss");
                        String dateTime = sdf.format(new Date(syncStartTime));
                        FileLog.logInfo(TAG, "开始同步的时间：" + dateTime);
                        FileLog.logInfo("SyncBaseFragment", "开始同步的时间：" + dateTime);
                        if (syncFlags == null) {
                            syncFlags = new Bundle();
                        }
                        for (TimeMachineVersionInfo versionInfo : list) {
                            // Timestamps are in seconds and syncStartTime is in milliseconds; for
                            // example a timestamp of 5000 becomes 5,000,000 ms, which marks a new
                            // entry when syncStartTime is smaller.
                            if (versionInfo.getTimestamp() * 1000L > syncStartTime) {
                                FileLog.logInfo(TAG, "有生成新的时光机");
                                syncFlags.putBoolean("SYNC_HAD_TIMEMACHINE_CREATE", true);
                            }
                            dateTime = sdf.format(new Date(versionInfo.getTimestamp() * 1000L));
                            FileLog.logInfo(TAG, "时光机时间：" + dateTime);
                            FileLog.logInfo("SyncBaseFragment", "时光机时间：" + dateTime);
                        }
                        FileLog.logInfo(TAG, "总的时光机个数:" + list.size());
                        FileLog.logInfo(TAG, "GetTimeMachineThread run end");
                    }
                    // The result is recorded and the handler posted only inside this callback, so
                    // the run does not finish until getTimeMachines answers.
                    if (resultBundle != null) {
                        resultBundle.putInt("SOFT_RESULT_CODE", ret);
                        resultBundle.putInt("SOFT_NUM", softwareCount);
                        // SOFT_ERROR_CODE is always written as 99992, whatever the software
                        // result.
                        resultBundle.putInt("SOFT_ERROR_CODE", 99992);
                        resultBundle.putInt("SOFT_CLOUD_NUMBER", cloudSoftCount);
                    }
                    Message m = Message.obtain();
                    m.what = HANDLE_SYNC_SOFTWARE_OVER;
                    m.arg1 = ret;
                    handler.sendMessage(m);
                }
            });
        } else {
            // If there was no change, or a new time-machine entry was already seen, the result is
            // posted at once without fetching the list.
            if (resultBundle != null) {
                resultBundle.putInt("SOFT_RESULT_CODE", ret);
                resultBundle.putInt("SOFT_NUM", softwareCount);
                resultBundle.putInt("SOFT_ERROR_CODE", 99992);
                resultBundle.putInt("SOFT_CLOUD_NUMBER", cloudSoftCount);
            }
            Message m = Message.obtain();
            m.what = HANDLE_SYNC_SOFTWARE_OVER;
            m.arg1 = ret;
            handler.sendMessage(m);
        }
    }

    /**
     * Ends a run. It records SYNC_SUCCESS, reports event 24 and the final result message with the
     * current resultBundle, refreshes stored data, and then drops the bundle.
     */
    private void finishAllSync(boolean succeeded) {
        if (syncFlags == null) {
            syncFlags = new Bundle();
        }
        syncFlags.putBoolean("SYNC_SUCCESS", succeeded);
        syncReporter.offer(new SyncMessage(2, 24, succeeded ? 1 : 0));
        SyncMessage resultMessage = new SyncMessage(3, 32, succeeded ? 1 : 0);
        resultMessage.setResultRecords(resultBundle);
        syncReporter.offer(resultMessage);
        refreshAllData();
        // After this, later callbacks skip their bundle writes and isSyncResultOk returns true.
        resultBundle = null;
    }

    /**
     * Returns the live bundle, which later stages and callbacks keep changing.
     */
    public Bundle getSyncFlags() {
        return syncFlags;
    }

    /**
     * Returns the live list; time-machine callbacks clear and refill it in place.
     */
    public List<TimeMachineVersionInfo> getTimeMachineVersions() {
        return timeMachineVersions;
    }

    /**
     * 同步结束后进行数据更新操作
     */
    private void refreshAllData() {
        FileLog.logInfo(TAG, "handleAllFinishDataRefresh");

        // Records the sync time for the account from AccountInfo2, then refreshes contact-change
        // data on the background executor.
        SyncTimeRecorder.recordSync(AccountInfo2.getInstance().getAccount());

        BackgroundExecutor.getInstance().execute(new ContactChangeRefreshTask());
    }

    /**
     * 拉取时光机列表
     */
    private void loadTimeMachines() {
        // Runs asynchronously and posts no handler message; it only refreshes timeMachineVersions
        // and may set SYNC_HAD_TIMEMACHINE_CREATE. A null obj1 leaves both unchanged.
        ITimeMachine timeMachine = TimeMachineFactory.getTimeMachineProcessor(AppContext.context, null);
        timeMachine.getTimeMachines(new ITimeMachine.IGetTimeMachinesListener() {
            @Override
            public void result(PMessage msg) {
                if (msg.obj1 != null) {
                    List<TimeMachineVersionInfo> list = (List<TimeMachineVersionInfo>) msg.obj1;
                    timeMachineVersions.clear();
                    timeMachineVersions.addAll(list);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.ddHH:mm:ss");
                    String dateTime = sdf.format(new Date(syncStartTime));
                    FileLog.logInfo(TAG, "开始同步的时间：" + dateTime);
                    FileLog.logInfo("SyncBaseFragment", "开始同步的时间：" + dateTime);
                    if (syncFlags == null) {
                        syncFlags = new Bundle();
                    }
                    for (TimeMachineVersionInfo versionInfo : list) {
                        if (versionInfo.getTimestamp() * 1000L > syncStartTime) {
                            FileLog.logInfo(TAG, "有生成新的时光机");
                            syncFlags.putBoolean("SYNC_HAD_TIMEMACHINE_CREATE", true);
                        }
                        dateTime = sdf.format(new Date(versionInfo.getTimestamp() * 1000L));
                        FileLog.logInfo(TAG, "时光机时间：" + dateTime);
                    }
                    FileLog.logInfo(TAG, "总的时光机个数:" + list.size());
                    FileLog.logInfo(TAG, "GetTimeMachineThread run end");
                }
            }
        });
    }

    /**
     * 根据resultBundle判断同步结果是否成功
     */
    private boolean isSyncResultOk(boolean softCloudRestore) {
        // A cleared bundle counts as success. A missing contact code reads as -1 and fails the
        // run. For example, contact code 0 with software code 99991 passes only when
        // softCloudRestore is false.
        if (resultBundle == null) {
            return true;
        }
        int contactResultCode = resultBundle.getInt("CONTACT_RESULT_CODE", -1);
        if (contactResultCode != 0) {
            return false;
        }

        if (softCloudRestore) {
            int softResultCode = resultBundle.getInt("SOFT_RESULT_CODE", -1);
            if (softResultCode == 99991) {
                return false;
            }
        }

        return true;
    }

    /**
     * 检查获取用户身份的返回码，不是成功就直接返回失败
     */
    public boolean isSyncSuccess(int resultCode) {
        // Only code 0 is a success; codes 1 to 7 and every other value give false.
        switch (resultCode) {
            case 0: {
                return true;
            }
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                return false;
        }
        return false;
    }
}
