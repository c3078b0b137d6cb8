/*
 * Coordinates the main screen's cloud operations: contact backup and two-way sync, SMS and
 * call-log backup or restore, and the software backup and history screens. Each public entry point
 * builds a SyncProcessor into syncLogic through SyncProcessorFactory2. When the user is not logged
 * in, it stores a task code in UITaskManager and opens the login screen, and handleActivityResult
 * later reads that code and resumes the same operation. When logged in, a background thread checks
 * the settings file and runs the user identity check, then reports the result through
 * uiCallback.onResult; handleInitResult turns an init result code into the next step. Results from
 * worker threads reach the UI through the two Handler fields. Methods that read activity or
 * accountInfo must run before release().
 */
package com.tencent.qqpim.ui.controller;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.tencent.qqpim.R;
import com.tencent.belnonor.apps.recommamd.AppRecommendActivity;
import com.tencent.qqpim.apps.softbox.functionmodule.historyandrecommend.ui.ObteRelHistoryAndRecommendActivity;
import com.tencent.qqpim.apps.obterel.functionmodule.update.ui.ObterelPreviewActivity;
import com.tencent.belnonor.bll.cloud.DiffListener;
import com.tencent.belnonor.bll.facade.SyncProcessorFactory2;
import com.tencent.belnonor.bll.account.SyncProcessor;
import com.tencent.qqpim.bll.account.SyncProcessor.SyncTarget;
import com.tencent.qqpim.bll.sync.PMessageListener;
import com.tencent.qqpim.bll.sync.SyncRequestStore;
import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.qqpim.sdk.accesslayer.interfaces.IAccountInfo;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IGetRecordNumObserver;
import com.tencent.qqpim.sdk.apps.RecordNumProcessor;
import com.tencent.qqpim.sdk.apps.UserIdentityProcessor;
import com.tencent.qqpim.sdk.apps.sync.SyncTaskRunner;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.belnonor.sdk.contract.SettingsStore;
import com.tencent.qqpim.sdk.model.LocalChangeStore;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.qqpim.sdk.setting.SettingFileChecker;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpim.sdk.h.usage.SyncFlowCollector;
import com.tencent.qqpim.sdk.syncmodel.DbChangeSet;
import com.tencent.qqpim.service.BelnoNorBackgroundService;
import com.tencent.belnonor.ui.ContactSyncDialogs;
import com.tencent.belnonor.ui.account.AccountIntents;
import com.tencent.belnonor.ui.object.TimeFilter;
import com.tencent.qqpim.ui.securtauthorization.AuthorizationActivity;
import com.tencent.belnonor.ui.software.backup.SoftBackupActivity;
import app.ui.util.MiuiJumpUtil;
import com.tencent.qqpim.ui.util.SyncEntryHelper;
import com.tencent.qqpim.ui.util.UITaskManager;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * Acts as the listener for three sources: handlePMessage receives sync progress messages,
 * handleMessage2 receives diff results, and getRecordNumFinished receives the contact record
 * count.
 */
public class MainUIBusinessLogic implements DiffListener, PMessageListener, IGetRecordNumObserver {
    /**
     * Receives status codes, messages and identity-check results. Several paths call it without a
     * null check, so setCallback must run before any sync starts.
     */
    private MessageCallback uiCallback;
    /**
     * Used only by handleActivityResult, to resume or stop the two-way sync tasks with codes 7,
     * 18, 19, 21 and 22.
     */
    private ActionCallback taskCallback;
    /**
     * Stays null until bindBackgroundService runs, so unbindBackgroundService does nothing before
     * that call.
     */
    private ServiceConnection serviceConnection = null;
    private Activity activity = null;
    /**
     * Receives the dialog id and extra value from showCustomDialog2.
     */
    private ProgressCallback dialogHelper = null;
    private SettingsStore preferences = null;
    private IAccountInfo accountInfo = null;
    /**
     * The processor for the current operation. Each entry point replaces it. It is cleared when a
     * message with msgId 8216 arrives or when release() runs.
     */
    private SyncProcessor syncLogic = null;
    /**
     * Points at this object, so that the worker thread in fetchRecordNum can pass it to
     * RecordNumProcessor as the record-count observer.
     */
    private IGetRecordNumObserver recordNumObserver = null;
    private ContactSyncDialogs customDialog = null;

    /**
     * The preference store and account info are read once here. A few later branches call
     * AccountInfoFactory.getAccountInfo() again instead of using the field.
     */
    public MainUIBusinessLogic(Activity activity, ProgressCallback dialogHelper) {
        this.activity = activity;
        this.preferences = PreferenceStore.getInstance();
        this.accountInfo = AccountInfoFactory.getAccountInfo();
        this.dialogHelper = dialogHelper;
        this.recordNumObserver = this;
        this.customDialog = new ContactSyncDialogs(this.activity, null);
    }

    /**
     * Must be set before any sync path runs, because onStatus and onResult are called on it
     * directly in several places.
     */
    public void setCallback(MessageCallback uiCallback) {
        this.uiCallback = uiCallback;
    }

    public void setTaskCallback(ActionCallback taskCallback) {
        this.taskCallback = taskCallback;
    }

    /**
     * 由页面的onActivityResult()事件转过来的跳转
     *
     * @param loginResult 登录返回
     */
    public void handleActivityResult(boolean loginResult) {
        Logger.i("MainUIBusinessLogic", "onActivityResult()");
        int task = 0;
        // The pending task code is read and removed together under this object's lock. The switch
        // then works on a local copy, and a second result cannot pick up the same code.
        synchronized (this) {
            task = UITaskManager.getTask();
            Logger.e("MainUIBusinessLogic", "removeTask 这里");
            UITaskManager.removeTask();
        }
        Logger.i("MainUIBusinessLogic", "the dirty task is " + task);
        // The codes come from addTask and addTaskForType before login: 7 from the contact sync
        // paths, 18 and 19 from the login-time sync, and 8 to 11 for SMS or call-log work.
        // Example: an SMS restore started while logged out stores 9, and after login case 9 calls
        // syncInfo(1, false).
        switch (task) {
            case 1:
                Logger.d("MainUIBusinessLogic", "REQUESTCODE_SOFT_BACKUP");
                //软件备份
                openSoftBackup();
                Logger.e("MainUIBusinessLogic", "removeTask 这里");
                UITaskManager.removeTask();
                return;
            case 2:
                Logger.d("MainUIBusinessLogic", "REQUESTCODE_SOFT_RESTORE");
                openObteRelHistory();
                Logger.e("MainUIBusinessLogic", "removeTask 这里");
                UITaskManager.removeTask();
                return;

            case 7:
                Logger.d("MainUIBusinessLogic", "REQUESTCODE_CONTACT_TWO_WAY_SYNC");
                taskCallback.onStart2();
                return;
            case 8:
                Logger.d("MainUIBusinessLogic", "REQUESTCODE_SMS_BACKUP");
                //短信备份
                syncInfo((short) 1, true);
                return;
            case 9:
                Logger.d("MainUIBusinessLogic", "REQUESTCODE_SMS_RESTORE");
                //短信恢复
                syncInfo((short) 1, false);
                return;
            case 10:
                Logger.d("MainUIBusinessLogic", "REQUESTCODE_CALLLOG_BACKUP");
                //通话记录备份
                syncInfo((short) 2, true);
                return;
            case 11:
                Logger.d("MainUIBusinessLogic", "REQUESTCODE_CALLLOG_RESTORE");
                //通话记录恢复
                syncInfo((short) 2, false);
                return;
            case 14:
                Logger.d("MainUIBusinessLogic", "REQUESTCODE_SMS_BACKUP_SELECT");
                //短信选登界面
                handleSmsSelectReturn();
                return;
            case 15:
                Logger.d("MainUIBusinessLogic", "REQUESTCODE_CONTACT_BACKUP_ONLY_CHANGED_FROM_MERGEACTIVITY");
                // When login succeeded, case 15 runs the login-time two-way sync (type 13).
                // Otherwise it resets the stored sync type and starts a plain one-way contact
                // backup.
                if (loginResult) {
                    syncContactsOnLogin(true);
                } else {
                    SyncTaskRunner.resetSyncType();
                    startSync();
                }
                return;
            case 18:
                // The code was removed at the top of this method, so it is stored again here and
                // stays pending while taskCallback.onStart2 runs.
                UITaskManager.setTask(18);
                taskCallback.onStart2();
                return;
            case 19:
                UITaskManager.setTask(19);
                taskCallback.onStart2();
                return;
            case 21:
                taskCallback.onPause2();
                return;
            case 22:
                Logger.d("MainUIBusinessLogic", "REQUESTCODE_CONTACT_TWO_WAY_SYNC");
                taskCallback.onStop2();
                return;
            case 31:
                // Cases 31 and 32 open their screens only for a logged-in account. Otherwise they
                // do nothing.
                if (AccountInfoFactory.getAccountInfo().isLogined()) {
                    activity.startActivity(new Intent(activity,
                            ObterelPreviewActivity.class));
                }
                return;
            case 32:
                if (AccountInfoFactory.getAccountInfo().isLogined()) {
                    // On MIUI the count 30991 is recorded and the history screen gets the
                    // MIUI_MAIN origin; everywhere else it gets MAINUI.
                    if (MiuiJumpUtil.isMiuiVersion()) {
                        PerfStatsDelegate.recordCount(30991);
                        ObteRelHistoryAndRecommendActivity.launch(activity, AppRecommendActivity.Origin.MIUI_MAIN);
                    } else {
                        ObteRelHistoryAndRecommendActivity.launch(activity, AppRecommendActivity.Origin.MAINUI);
                    }
                }
                // Unlike the other cases, this one breaks instead of returning, so it also reaches
                // the log line after the switch.
                break;
            default:
                break;
        }
        Logger.d("MainUIBusinessLogic", "onActivityResult():default");
    }

    /**
     * 在短信多选后返回
     */
    private void handleSmsSelectReturn() {
        Logger.d("MainUIBusinessLogic", "returnFromSMSSelect()");
        // Only result code 1 continues into an SMS backup. operateInfo2 then picks up the time
        // filter the selection screen left in UITaskManager.
        int result = UITaskManager.getResultCode();
        if (1 == result) {
            operateInfo2((short) 1, true);
        }
    }

    // 展示提示信息、dialog
    private void showLoading() {
        // This helper and the two after it do nothing while no callback is set. Status 2 and
        // status 4 carry zeros as their extra values.
        if (uiCallback != null) {
            uiCallback.onStatus(2, 0, 0);
        }
    }

    private void postMessageToUi(String info) {
        if (uiCallback != null) {
            // The text travels in obj1 of a new PMessage, sent with message code 3.
            PMessage message = new PMessage();
            message.obj1 = info;
            uiCallback.onMessage(3, message);
        }
    }

    private void notifyStartSync() {
        if (uiCallback != null) {
            uiCallback.onStatus(4, 0, 0);
        }
    }

    /**
     * 本地数据发生变更的通知，交由主线程处理
     */
    private final Handler localDataHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 32769:
                    handleLocalDataChanged((DbChangeSet) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    private void handleLocalDataChanged(DbChangeSet aChangedList) {
        Logger.i("MainUIBusinessLogic", "handleLocalDataChanged");

        // The change check continues only when the preference DATA_CHANGE_CHECK_SWITCH is true,
        // and it defaults to false. If preferences is null, as after release(), the method also
        // returns early.
        if (preferences != null) {
            if (preferences.getBoolean("DATA_CHANGE_CHECK_SWITCH", false)) {

            } else {
                Logger.i("MainUIBusinessLogic", "handleLocalDataChanged switch off");
                return;
            }
        } else {
            return;
        }

        // A non-empty change set is always stored as the current one. Only when it also carries an
        // account key is the change counter reset and dialog 3 shown.
        if (aChangedList != null && aChangedList.hasChanges()) {
            // 将变更保存起来
            LocalChangeStore.setCurrent(aChangedList);
            if (aChangedList.getAccountKey() != null) {
                // 重置counter
                LocalChangeStore.resetChanges();
                showDialogAndCloseTask(3);
            }
        } else {
            Logger.i("MainUIBusinessLogic", "handleLocalDataChanged no changed, changedList = "
                    + aChangedList);
        }
    }

    /**
     * 协议初始化的返回结果
     */
    public void handleInitResult(int result, int resultNum) {
        Logger.d("MainUIBusinessLogic", "initResultHandle:result = " + result);
        // Result 0 shows dialog 2 when the account flag is set, and otherwise starts the account
        // sync. Result 1 opens authorization for a result, and 2 opens login. Results 3 to 7 clear
        // the pending task, send the loading status and show a dialog; only result 6 passes
        // resultNum along, as showCustomDialog2(8, resultNum). Any other code is recorded as -99
        // and sends status 11.
        switch (result) {
            case 0:
                Logger.i("MainUIBusinessLogic", "MSG_INIT_PROTOCOL_SUCC");

                if (UserIdentityProcessor.getInstance().isAccountFlag()) {
                    SyncFlowCollector.getInstance().onPimPwBegin();
                    showDialogAndCloseTask(2);
                } else {
                    SyncFlowCollector.getInstance().onLoginKeyVerifySucc();
                    startAccountSync();
                }
                break;
            case 1:
                Logger.i("MainUIBusinessLogic", "MSG_INIT_RESULT_DEVICE_LIMIT");

                SyncFlowCollector.getInstance().onIdentityVerifyBegin();

                // 授权
                openAuthorization();
                break;
            case 2:
                Logger.i("MainUIBusinessLogic", "MSG_INIT_RESULT_LOGINKEY_EXPIRED");

                SyncFlowCollector.getInstance().onLoginKeyVerifyLostEfficacy();
                SyncFlowCollector.getInstance().onLoginBegin();
                openAccountLogin();
                break;
            case 3:
                Logger.i("MainUIBusinessLogic", "MSG_INIT_RESULT_SERVER_MAINTANCE");

                SyncFlowCollector.getInstance().onLoginKeyVerifyFail(result);
                Logger.e("MainUIBusinessLogic", "removeTask 这里");
                UITaskManager.removeTask();
                showLoading();
                showDialogAndCloseTask(4);
                break;
            case 4:
                Logger.i("MainUIBusinessLogic", "MSG_INIT_RESULT_VERSION_LIMIT");

                SyncFlowCollector.getInstance().onLoginKeyVerifyFail(result);
                Logger.e("MainUIBusinessLogic", "removeTask 这里");
                UITaskManager.removeTask();
                showLoading();
                showDialogAndCloseTask(6);
                break;
            case 5:
                Logger.i("MainUIBusinessLogic", "MSG_INIT_RESULT_ERR_NET");

                SyncFlowCollector.getInstance().onLoginKeyVerifyFail(result);
                Logger.e("MainUIBusinessLogic", "removeTask 这里");
                UITaskManager.removeTask();
                showLoading();
                showDialogAndCloseTask(1);
                break;
            case 6:
                Logger.i("MainUIBusinessLogic", "MSG_INIT_RESULT_INIT_UNKNOW");

                SyncFlowCollector.getInstance().onLoginKeyVerifyFail(result);
                Logger.e("MainUIBusinessLogic", "removeTask 这里");
                UITaskManager.removeTask();
                showLoading();
                showCustomDialog2(8, resultNum);
                break;
            case 7:
                Logger.i("MainUIBusinessLogic", "MSG_INIT_RESULT_ARGUMENT_ERROR");

                SyncFlowCollector.getInstance().onLoginKeyVerifyFail(result);
                Logger.e("MainUIBusinessLogic", "removeTask 这里");
                UITaskManager.removeTask();
                showLoading();
                showDialogAndCloseTask(7);
                break;
            default:
                Logger.e("MainUIBusinessLogic", "initResultHandle default what=" + result);

                SyncFlowCollector.getInstance().onLoginKeyVerifyFail(-99);
                uiCallback.onStatus(11, 0, 0);
                Logger.e("MainUIBusinessLogic", "removeTask 这里");
                UITaskManager.removeTask();
                showLoading();
                break;
        }
    }

    /**
     * 打开登录界面
     */
    private void openAccountLogin() {
        // The login screen is started with startActivity, not startActivityForResult, while
        // authorization below requests a result with request code 0.
        showLoading();
        if (activity != null) {
            Intent intent = AccountIntents.loginIntentNoJump(activity);
            activity.startActivity(intent);
        }
    }

    /**
     * 开启授权界面
     */
    private void openAuthorization() {
        showLoading();
        if (activity != null) {
            Intent intent = new Intent(activity, AuthorizationActivity.class);
            activity.startActivityForResult(intent, 0);
        }
    }

    /**
     * 获取联系人总数
     */
    private void checkLocalContacts() {
        // Three cases. A record count of -1 means the count is not known yet, so it is fetched
        // first. A sync type of -1 means the local count must be computed first. Otherwise sync
        // init starts at once. Example: recordNum 120 with syncType -1 goes to
        // updateContactNumAsync(120); if 85 local contacts are found, 85 is stored as the sync
        // type and startSyncInit(85, 120) runs.
        int syncType = SyncTaskRunner.getSyncType();
        int recordNum = RecordNumProcessor.getContactNum();
        if (recordNum == -1) {
            fetchRecordNum();
        } else if (syncType == -1) {
            updateContactNumAsync(recordNum);
        } else {
            SyncFlowCollector.getInstance().onSyncInitBegin();
            SyncEntryHelper.startSyncInit(syncType, recordNum, activity);
        }
    }

    /**
     * 联系人总数未获取到的情况下，重新获取
     */
    private void fetchRecordNum() {
        // Runs on its own thread. It fills in the sync type with the local contact count if that
        // is unset, then requests the record count with this object as observer. The result comes
        // back through getRecordNumFinished and recordNumHandler, where code 0 runs
        // checkLocalContacts again.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if (SyncTaskRunner.getSyncType() == -1) {
                    SyncTaskRunner.setSyncType(StatisticsFactory.getStatisticsUtil().getLocalContactNum(activity));
                }
                RecordNumProcessor recordNumProcess = new RecordNumProcessor(recordNumObserver);
                recordNumProcess.requestRecordNum();
            }
        }, "thread_get_record_num");
        t.start();
    }

    /**
     * 统计本地联系人数后开始同步初始化
     *
     * @param recordNum int
     */
    private void updateContactNumAsync(final int recordNum) {
        // The local count is computed on a pool thread. The sync type is stored before
        // startSyncInit runs, so a later checkLocalContacts sees it as set.
        ThreadPoolManager.getInstance().postNormal(new Runnable() {
            public void run() {
                int localContactNum = StatisticsFactory.getStatisticsUtil().getLocalContactNum(activity);
                SyncTaskRunner.setSyncType(localContactNum);
                SyncEntryHelper.startSyncInit(localContactNum, recordNum, activity);
            }
        });
    }

    /**
     * 设置账户信息并启动同步
     */
    private void startAccountSync() {
        // Does nothing when no processor exists. The current account type, account and login key
        // are applied before start. Any exception is only printed, so the UI gets no status for
        // it.
        try {
            if (syncLogic != null) {

                SyncFlowCollector.getInstance().onSyncBegin();
                syncLogic.setAccount(accountInfo.getAccountType(),
                        accountInfo.getAccount(), accountInfo.getLoginKey());
                syncLogic.start(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 向UITaskManager中添加task
     *
     * @param task
     */
    private void addTask(int task) {
        UITaskManager.setTask(task);
    }

    /**
     * 依据操作类型为短信或通话记录添加新的同步task
     *
     * @param type
     * @param isBackup
     */
    private void addTaskForType(short type, boolean isBackup) {
        // Type 1 (SMS) maps to task 8 for backup or 9 for restore. Type 2 (call log) maps to 10 or
        // 11. Any other type stores nothing. These are the codes handleActivityResult resumes with
        // syncInfo.
        switch (type) {
            case 1:
                if (isBackup) {
                    //短信备份task
                    UITaskManager.setTask(8);
                } else {
                    //短信恢复task
                    UITaskManager.setTask(9);
                }
                break;
            case 2:
                if (isBackup) {
                    //通话记录备份task
                    UITaskManager.setTask(10);
                } else {
                    //通话记录恢复task
                    UITaskManager.setTask(11);
                }
                break;
            default:
        }
    }


    /**
     * 触发同步逻辑前的必要操作方法；包括是否再安全验证、此次是否需要登录等逻辑准备；
     *
     * @param needTwoWay 是否需要二向同步
     */
    public void syncContacts(boolean needTwoWay) {
        // A running sync blocks a new one; the conflict is recorded and the call returns.
        // Otherwise a new processor is built: sync type 12 for two-way, 3 for backup only. If
        // creating it throws, the method logs the cause and stops before any login or sync step.
        if (syncLogic != null && syncLogic.isSyncing()) {
            Logger.i("MainUIBusinessLogic", "mSyncLogic != null && mSyncLogic.isSyncing()");
            SyncFlowCollector.getInstance().onSyncingConflict();
            return;
        }

        try {
            syncLogic = SyncProcessorFactory2.createProcessor(activity, this,
                    accountInfo.getAccountType(), accountInfo.getAccount(),
                    accountInfo.getLoginKey());
            if (needTwoWay) {
                syncLogic.setSyncType(12);
            } else {
                syncLogic.setSyncType(3);
            }
            syncLogic.setSyncTarget(SyncTarget.CONTACTS);
        } catch (Exception e) {
            Logger.e("MainUIBusinessLogic", e.getCause());
            return;
        }

        // When logged out, task 7 is stored so that handleActivityResult can call
        // taskCallback.onStart2 once the login screen returns.
        if (accountInfo.isLogined()) {
            syncContactLogic2(needTwoWay);
        } else {
            SyncFlowCollector.getInstance().onLoginBegin();

            addTask(7);
            openAccountLogin();
        }
    }

    /**
     * 备份联系人
     */
    public void startSync() {
        syncContacts(false);
    }

    /**
     * 登录后，一键同步
     *
     * @param needTwoWay 是否需要二向同步
     */
    public void syncContactsOnLogin(boolean needTwoWay) {
        // Same guard and construction as syncContacts, but with sync types 13 and 2. When logged
        // out it stores task 18 for two-way or 19 for one-way before opening login.
        if (syncLogic != null && syncLogic.isSyncing()) {
            Logger.i("MainUIBusinessLogic", "mSyncLogic != null && mSyncLogic.isSyncing()");
            SyncFlowCollector.getInstance().onSyncingConflict();
            return;
        }

        try {
            syncLogic = SyncProcessorFactory2.createProcessor(activity, this,
                    accountInfo.getAccountType(), accountInfo.getAccount(),
                    accountInfo.getLoginKey());
            if (needTwoWay) {
                syncLogic.setSyncType(13);
            } else {
                syncLogic.setSyncType(2);
            }
            syncLogic.setSyncTarget(SyncTarget.CONTACTS);
        } catch (Exception e) {
            Logger.e("MainUIBusinessLogic", e.getCause());
            return;
        }

        if (accountInfo.isLogined()) {
            startDataSync(needTwoWay);
        } else {
            SyncFlowCollector.getInstance().onLoginBegin();

            if (needTwoWay) {
                addTask(18);
            } else {
                addTask(19);
            }
            openAccountLogin();
        }
    }

    /**
     * 执行数据的同步.
     *
     * @param needTwoWay boolean
     */
    public void startDataSync(boolean needTwoWay) {
        // A default backup processor (type 3) is created only when none exists.
        // startSyncWithUserId replaces it anyway with type 13 or 2.
        if (syncLogic == null) {
            syncLogic = SyncProcessorFactory2.createProcessor(activity, this,
                    accountInfo.getAccountType(), accountInfo.getAccount(),
                    accountInfo.getLoginKey());
            syncLogic.setSyncType(3);
            syncLogic.setSyncTarget(SyncTarget.CONTACTS);
        }
        // With no network, status 9 is sent and dialog 1 is shown. Otherwise status 8 is sent
        // before the identity check starts.
        if (!NetworkUtil.isNetworkAvailable()) {
            SyncFlowCollector.getInstance().onNetNotOpen();
            uiCallback.onStatus(9, 0, 0);
            showDialogAndCloseTask(1);
        } else {
            uiCallback.onStatus(8, 0, 0);
            startSyncWithUserId(needTwoWay);
        }
    }

    /**
     * 短信、通话记录备份和恢复的处理逻辑
     *
     * @param type
     * @param isBackup true: 备份 false:恢复
     */
    public void operateInfo2(short type, boolean isBackup) {
        Logger.i("MainUIBusinessLogic", "operateInfo()");
        // The network is checked first, so no processor is created while offline. Type 1 uses the
        // regular processor, and any other type uses the other-info processor.
        if (!NetworkUtil.isNetworkAvailable()) {
            showDialogAndCloseTask(1);
        } else {
            if (type == 1) {
                syncLogic = SyncProcessorFactory2.createProcessor(activity,
                        this, accountInfo.getAccountType(), accountInfo
                                .getAccount(), accountInfo.getLoginKey());
            } else {
                syncLogic = SyncProcessorFactory2.createOtherInfoProcessor(
                        activity, this, accountInfo.getAccountType(),
                        accountInfo.getAccount(), accountInfo.getLoginKey());
            }
            syncLogic.setOperation(type, isBackup);
            // For SMS, the time filter stored by the selection screen is attached and then cleared
            // from UITaskManager, so it applies to this one operation only.
            if (type == 1) {
                TimeFilter timefilter = UITaskManager.getCurrentItem();
                syncLogic.setTimeFilter(timefilter);
                UITaskManager.clearCurrentItem();
            }
            syncLogic.setSyncTarget(SyncTarget.OTHERINFO);
            // 如果已经登录
            if (accountInfo.isLogined()) {
                syncInfo(type, isBackup);
            } else {
                Logger.d("MainUIBusinessLogic", "operateInfo():noLogin");
                SyncFlowCollector.getInstance().onLoginBegin();
                // Stores the 8 to 11 task code for the type and direction, so the operation can
                // resume through handleActivityResult after login.
                addTaskForType(type, isBackup);
                openAccountLogin();
            }
        }
    }

    /**
     * 已登录时检查联系人数或网络，再进行安全验证并同步
     *
     * @param isOneKeySync 是否需要二向同步
     */
    public void syncContactLogic2(boolean isOneKeySync) {
        // When logged out, this sends status 9 and drops the pending task instead of opening
        // login.
        if (!accountInfo.isLogined()) {
            Logger.i("MainUIBusinessLogic", "syncContactLogic():!mAccountInfo.isLogined()");
            uiCallback.onStatus(9, 0, 0);
            // 没有登录，清除任务
            Logger.e("MainUIBusinessLogic", "removeTask 这里");
            UITaskManager.removeTask();
            return;
        }
        if (syncLogic == null) {
            syncLogic = SyncProcessorFactory2.createProcessor(activity,
                    this, accountInfo.getAccountType(), accountInfo
                            .getAccount(), accountInfo.getLoginKey());
            syncLogic.setSyncType(3);
            syncLogic.setSyncTarget(SyncTarget.CONTACTS);
        }
        // A ready processor with sync init pending goes to checkLocalContacts without checking the
        // network. Otherwise no network gives status 9 and dialog 1, and a network gives status 8
        // and the safety check.
        if (syncLogic.isReady() && SyncEntryHelper.shouldShowSyncInit()) {
            checkLocalContacts();
        } else if (!NetworkUtil.isNetworkAvailable()) {
            SyncFlowCollector.getInstance().onNetNotOpen();
            uiCallback.onStatus(9, 0, 0);
            showDialogAndCloseTask(1);
        } else {
            uiCallback.onStatus(8, 0, 0);
            checkSafetyAndSync(isOneKeySync);
        }
    }

    /**
     * 进行安全验证并执行同步
     *
     * @param needTwoWay 是否需要二向同步
     */
    private void checkSafetyAndSync(final boolean needTwoWay) {

        // Always builds a fresh processor, replacing the one syncContactLogic2 may have made: type
        // 12 for two-way, 3 otherwise. Task 7 is stored before the check runs.
        if (accountInfo != null) {
            syncLogic = SyncProcessorFactory2.createProcessor(activity, this,
                    accountInfo.getAccountType(), accountInfo.getAccount(),
                    accountInfo.getLoginKey());
            if (needTwoWay) {
                syncLogic.setSyncType(12);
            } else {
                syncLogic.setSyncType(3);
            }
            syncLogic.setSyncTarget(SyncTarget.CONTACTS);
            addTask(7);

            // On a pool thread: an invalid settings file is refreshed and reported as result 2.
            // Otherwise getUserIdentity2 gives the result. onResult is therefore called on the
            // worker thread, not the main thread.
            ThreadPoolManager.getInstance().postNormal(new Runnable() {

                @Override
                public void run() {
                    if (!SettingFileChecker.checkSettingsValid()) {
                        SettingFileChecker.refreshSettings();
                        uiCallback.onResult(2, 0);
                    } else {
                        SyncFlowCollector.getInstance().onLoginKeyVerifyBegin();
                        int result = UserIdentityProcessor.getInstance().getUserIdentity2();
                        uiCallback.onResult(result, 0);
                    }
                }
            });
            // The checking message is posted after the job is queued, so the worker's onResult may
            // arrive before or after it.
            postMessageToUi(activity.getResources().getString(R.string.str_safety_checking));
        }
    }

    /**
     * 启动安全验证并依据验证的结果继续同步
     */
    private void startSyncWithUserId(final boolean needTwoway) {
        // Same sequence as checkSafetyAndSync, but with sync type 13 or 2 and task 18 or 19, which
        // match the codes syncContactsOnLogin stores.
        notifyStartSync();
        syncLogic = SyncProcessorFactory2.createProcessor(activity, this,
                accountInfo.getAccountType(), accountInfo.getAccount(),
                accountInfo.getLoginKey());
        if (needTwoway) {
            syncLogic.setSyncType(13);
        } else {
            syncLogic.setSyncType(2);
        }
        syncLogic.setSyncTarget(SyncTarget.CONTACTS);

        if (needTwoway) {
            addTask(18);
        } else {
            addTask(19);
        }
        ThreadPoolManager.getInstance().postNormal(new Runnable() {

            @Override
            public void run() {
            }
        });

        // The identity check runs on a dedicated thread named thread_get_user_id and reports
        // through uiCallback.onResult from that thread.
        Thread t = new Thread(new Runnable() {

            public void run() {
                if (!SettingFileChecker.checkSettingsValid()) {
                    SettingFileChecker.refreshSettings();
                    uiCallback.onResult(2, 0);
                } else {
                    SyncFlowCollector.getInstance().onLoginKeyVerifyBegin();
                    int result = UserIdentityProcessor.getInstance().getUserIdentity2();
                    uiCallback.onResult(result, 0);
                }
            }
        }, "thread_get_user_id");
        t.start();

        postMessageToUi(activity.getResources().getString(R.string.str_safety_checking));
    }

    /**
     * When logged out, this only drops the pending task. When logged in, it sends status 4 and
     * stores the 8 to 11 task code, then runs the same settings and identity check on a new
     * thread.
     */
    public void syncInfo(final short type, final boolean isBackup) {
        Logger.d("MainUIBusinessLogic", "syncInfoLogic(" + type + ", " + isBackup);
        if (!accountInfo.isLogined()) {
            Logger.e("MainUIBusinessLogic", "removeTask 这里");
            UITaskManager.removeTask();
        } else {
            notifyStartSync();
            addTaskForType(type, isBackup);

            Thread t = new Thread(new Runnable() {

                public void run() {
                    if (!SettingFileChecker.checkSettingsValid()) {
                        SettingFileChecker.refreshSettings();
                        uiCallback.onResult(2, 0);
                    } else {
                        SyncFlowCollector.getInstance().onLoginKeyVerifyBegin();
                        int result = UserIdentityProcessor.getInstance().getUserIdentity2();
                        uiCallback.onResult(result, 0);
                    }
                }
            });
            t.start();
            postMessageToUi(activity.getResources().getString(R.string.str_safety_checking));
        }
    }

    /**
     * 取消网络同步操作
     */
    public void cancelSync() {
        // Cancels the current processor if there is one. The network flag is set to true in every
        // case.
        if (syncLogic != null) {
            syncLogic.cancel();
        }
        NetworkUtil.setNetworkFlag(true);
    }

    public void bindBackgroundService() {
        Intent intent = new Intent();
        intent.setClass(activity, BelnoNorBackgroundService.class);
        // Both callbacks are empty, so the binding is used only to keep the service running. With
        // BIND_AUTO_CREATE the service is created if needed and stays up while bound.
        serviceConnection = new ServiceConnection() {
            public void onServiceDisconnected(ComponentName name) {
            }

            public void onServiceConnected(ComponentName name, IBinder service) {
            }
        };
        // unbindBackgroundService has to run before release(), because release clears
        // serviceConnection and the unbind call then does nothing.
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void openObteRelHistory() {
        // Opens the history screen only for a logged-in account. Otherwise the call does nothing.
        if (accountInfo.isLogined()) {
            Intent intent = new Intent();
            intent.setClass(activity, ObteRelHistoryAndRecommendActivity.class);
            activity.startActivity(intent);
        }
    }

    public void openSoftBackup() {
        if (accountInfo.isLogined()) {
            Intent intent = new Intent();
            intent.setClass(activity, SoftBackupActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * 依据待处理的同步类型触发对应的同步
     */
    public void handleSyncRequest() {
        // Pending code 2 starts the one-way login-time sync and 13 the two-way one, and 3 starts a
        // backup. Codes 4 to 7 map to SMS backup, SMS restore, call-log backup and call-log
        // restore. Example: 6 becomes operateInfo2(2, true). Other codes are ignored.
        switch (SyncRequestStore.getPendingSyncType()) {
            case 2:
                syncContactsOnLogin(false);
                break;
            case 3:
                startSync();
                break;
            case 4:
                operateInfo2((short) 1, true);
                break;
            case 5:
                operateInfo2((short) 1, false);
                break;
            case 6:
                operateInfo2((short) 2, true);
                break;
            case 7:
                operateInfo2((short) 2, false);
                break;
            case 13:
                syncContactsOnLogin(true);
                break;
            default:
                break;
        }
    }

    public void unbindBackgroundService() {
        if (serviceConnection != null) {
            activity.unbindService(serviceConnection);
        }
    }

    private void showDialogAndCloseTask(int dialogId) {
        showCustomDialog2(dialogId, 0);
    }

    private void showCustomDialog2(int id, int msg) {
        Logger.i("MainUIBusinessLogic", "showCustomDialog():id = " + id);
        // No dialog is shown after release() has cleared activity, or while the activity is
        // finishing.
        if (activity != null && !activity.isFinishing()) {
            dialogHelper.onProgress(id, msg);
        }
    }

    /**
     * Drops the references to the activity, the service connection, the preferences, the account
     * and the processor. Later calls that dereference activity or accountInfo fail.
     */
    public void release() {
        activity = null;
        serviceConnection = null;
        preferences = null;
        accountInfo = null;
        syncLogic = null;
    }

    @Override
    public void handlePMessage(PMessage message) {
        // Every progress message is forwarded with code 1. Message 8216 also clears syncLogic, so
        // the isSyncing guard no longer blocks the next sync.
        uiCallback.onMessage(1, message);
        if (message.msgId == 8216) {
            syncLogic = null;
        }
    }

    @Override
    public void handleMessage2(Message message) {
        // Diff results are only logged here.
        Logger.e("MainUIBusinessLogic", "" + message.arg1);
        Logger.e("MainUIBusinessLogic", "" + message.arg2);
        Logger.e("MainUIBusinessLogic", "" + message.obj);
        Logger.e("MainUIBusinessLogic", "getCloudDataFinish finished");
    }

    /**
     * 获取联系人总数的结果交由主线程处理
     */
    private final Handler recordNumHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            // Only code 13 is handled. getRecordNumFinished rewrites incoming messages to that
            // code before posting them.
            switch (msg.what) {
                case 13:
                    handleRecordNumResult(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };
    private void handleRecordNumResult(int arg1) {
        // Code 0 runs checkLocalContacts again. Code 2 clears the account data but keeps the
        // account, then reopens login. Codes 601 and 602 show dialogs 7 and 1. Any other code
        // shows dialog 8 with that code, so 605 gives showCustomDialog2(8, 605).
        switch (arg1) {
            case 0:
                // 获取成功
                checkLocalContacts();
                break;
            case 2:
                AccountInfoFactory.getAccountInfo().clearAndRetainAccount();
                //重新登录
                openAccountLogin();
                break;
            case 601:
                showDialogAndCloseTask(7);
                break;
            case 602:
                // 没有网络
                showDialogAndCloseTask(1);
                break;
            default:
                Logger.e("MainUIBusinessLogic", "ger record number return msg.arg1=" + arg1);
                // 其他错误码
                showCustomDialog2(8, arg1);
                break;
        }
    }

    /**
     * 获取联系人总数的异步回调方法
     */
    @Override
    public void getRecordNumFinished(Message msg) {
        // Runs on the thread that reports the count. Only what == 1 is forwarded; it is relabelled
        // 13, and the same Message is posted to recordNumHandler so that the result is handled on
        // the handler's thread.
        if (msg.what == 1 && recordNumHandler != null) {
            msg.what = 13;
            recordNumHandler.sendMessage(msg);
        }
    }

}
