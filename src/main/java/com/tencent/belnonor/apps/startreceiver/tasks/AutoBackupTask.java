/*
 * Runs one automatic backup pass: it checks whether a backup may start, resolves a guid and the
 * user's identity asynchronously, and then starts contact and software backups in parallel on
 * BackgroundExecutor. Three static flags are shared by every instance and keep passes from
 * overlapping: sIsCheckRunning covers the checking and login phase, sContactRunning covers contact
 * sync plus the optional call-log sync chained after it, and sSoftRunning covers software backup.
 * When contact sync finishes, its observer schedules the next run through AutoBackupManager
 * alarms, updates the monthly success counters in SharedPrefsSettings and picks a dialog alarm or
 * a notification, timed by isShowTime and the random-time helpers. Each stage and outcome is
 * counted through SoftUseUploadController.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import android.content.Intent;

import com.tencent.belnonor.apps.autobackup.AutoBackupJobService;
import com.tencent.belnonor.apps.autobackup.AutoBackupManager;
import com.tencent.belnonor.apps.autobackup.SyncAutoBackupUpload;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.accesslayer.SyncProcessorFactory;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ISyncProcessor;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ISyncProcessorObsv;
import com.tencent.belnonor.ui.accesslayer.SoftLogicPresenter;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import account.AccountInfo3;
import account.AccountInfoApi;
import app.alarm2.AlarmController;
import app.alarm2.NotificationScheduler;
import app.AppContext;
import autobackup.report.AutoBackupReporter;
import crypto.DynamicKey;
import app.device.ConfigFacade;
import executor.BackgroundExecutor;
import account.login2.UserIdentityProcessor;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import prefs.SharedPrefsSettings;
import app.report2.SoftUseUploadController;
import app.config4.ConfigHolder;
import app.config4.ProtocolConfig;
import app.config4.RecordConfig;
import app.config4.ToggleConfig;
import app.defaults.TopActivityUtil;
import app.transfer.BackupItem;

import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Description:自动备份任务
 *
 */
public final class AutoBackupTask extends BgTaskBase {
    protected static final String TAG = "AutoBackupTask";

    /**
     * True from the moment contact backup is queued until the call-log observer sees sync finish,
     * or until the contact observer finds no call-log sync to run; static, so it blocks every
     * instance.
     */
    private static boolean sContactRunning = false;

    /**
     * True while software backup is queued or running; cleared by mSoftListListener, or by
     * backupSoft when software backup has been turned off in the meantime.
     */
    private static boolean sSoftRunning = false;

    /**
     * Set at the start of run and cleared by each early-return branch there, or when the identity
     * callback arrives; it covers the async gap before backup() sets the other two flags.
     */
    private static boolean sIsCheckRunning = false;

    /**
     * Boolean Intent extra key; when the job parameter is an Intent carrying true,
     * checkBackupConditions is told to ignore the last backup time.
     */
    public static final String IGNORE_LAST_BACKUP_TIME = "ILBT";

    private boolean mIgnoreLastBackupTime = false;

    // 开机
    private boolean mFromReboot = false;
    /**
     * Holds the most recently built processor; backupCallLog overwrites the contact processor
     * stored here once contact sync has finished.
     */
    private ISyncProcessor mSyncProcessor = null;

    /**
     * A Boolean job parameter is taken as the from-reboot flag and an Intent as the source of the
     * ignore-time extra; null or any other type leaves both flags false.
     */
    public AutoBackupTask(int what, Object jobParam) {
        super(what, jobParam);
        if (jobParam != null) {
            if (jobParam instanceof Boolean) {
                mFromReboot = (Boolean) jobParam;
            } else if (jobParam instanceof Intent) {
                mIgnoreLastBackupTime = ((Intent) jobParam).getBooleanExtra(IGNORE_LAST_BACKUP_TIME, false);
                if (mIgnoreLastBackupTime) {
                    FileLog.logInfo(TAG, "mIgnoreLastBackupTime true");
                    SoftUseUploadController.reportCount(32525, false);
                }
            }
        }
    }


    @Override
    public void run() {
        FileLog.logInfo(TAG, "----------------AutoBackupTask run---------------------");
        SoftUseUploadController.reportCount(32461, false);
        // Any active phase, whether check, contact or software, makes this run a no-op, so
        // overlapping triggers do not start a second pass.
        if (isBackup()) {
            return;
        }
        // Set before the checks so that a task started concurrently sees a pass in progress; every
        // failing case below clears it again before returning.
        sIsCheckRunning = true;
        // 检查时机
        if (mFromReboot) {
            SoftUseUploadController.reportCount(32463, false);
        }
        // Result 0 falls through to the guid fetch after recording timing stats; 1 and 5 cancel
        // all scheduling; 2 re-arms the regular alarm; 3 arms a retry; 4 shows the permission
        // notice. Any value outside 0 to 5 reaches the default case and proceeds like 0, but
        // without the stats.
        switch (AutoBackupManager.checkBackupConditions(mIgnoreLastBackupTime)) {
            case 0:
                FileLog.logInfo(TAG, "SUCC");
                SoftUseUploadController.reportCount(34924, false);
                if (AutoBackupManager.shouldRetryBackup()) {
                    SoftUseUploadController.reportCount(34932, false);
                }
                // Elapsed seconds are the current epoch seconds cast to int minus the stored time,
                // e.g. current 5000 and a last failure at 1400 report "3600".
                if (AutoBackupManager.hasLastBackupFailed()) {
                    SoftUseUploadController.reportStringParams(34933,
                            false, Integer.toString((int) (System.currentTimeMillis() / 1000) - AutoBackupManager.getLastFailBackupTime()));
                    FileLog.logInfo(TAG, "LAST FAIL : " + Integer.toString((int) (System.currentTimeMillis() / 1000) -
                            AutoBackupManager.getLastFailBackupTime()));

                } else {
                    SoftUseUploadController.reportStringParams(34934,
                            false, Integer.toString((int) (System.currentTimeMillis() / 1000) - AutoBackupManager.getLastSuccessBackupTime()));
                    FileLog.logInfo(TAG, "LAST SUCC : " + Integer.toString((int) (System.currentTimeMillis() / 1000) -
                            AutoBackupManager.getLastSuccessBackupTime()));

                }
                break;
            case 1:
                FileLog.logInfo(TAG, "FAIL_ON_CONDITION_AUTO_BACKUP_NOT_OPEN");
                SoftUseUploadController.reportCount(32462, false);
                FileLog.logInfo(TAG, "isAutoBackupOpen false");
                AlarmController.getInstance().cancelAlarm("com.tencent.belnonor.action.AUTO_BACKUP");
                // JobService scheduling exists only from API 21, so on older devices only the
                // alarm is cancelled.
                if (PlatformInfo.getSdkVersion() >= 21) {// JobService备份支持
                    AutoBackupJobService.cancelJob(AppContext.context);
                }
                sIsCheckRunning = false;
                return;
            case 2:
                FileLog.logInfo(TAG, "FAIL_ON_CONDITION_TIME_LIMIT");
                SoftUseUploadController.reportCount(32464, false);
                AlarmController.getInstance().resetAutoBackupAlarm();
                sIsCheckRunning = false;
                return;
            case 3:
                FileLog.logInfo(TAG, "FAIL_ON_CONDITION_NETWORK_LIMIT");
                SoftUseUploadController.reportCount(31472, false);
                SoftUseUploadController.reportCount(34929, false);
                AutoBackupManager.setRetryAndAlarm();
                sIsCheckRunning = false;
                return;
            case 4:
                FileLog.logInfo(TAG, "FAIL_ON_CONDITION_NO_CONTACT_PERMISSION");
                SoftUseUploadController.reportCount(32467, false);
                NotificationScheduler.showPermissionDenyNotice2();
                sIsCheckRunning = false;
                return;
            case 5:
                FileLog.logInfo(TAG, "FAIL_ON_CONDITION_NOT_LOGIN");
                SoftUseUploadController.reportCount(32466, false);
                AlarmController.getInstance().cancelAlarm("com.tencent.belnonor.action.AUTO_BACKUP");
                if (PlatformInfo.getSdkVersion() >= 21) {// JobService备份支持
                    AutoBackupJobService.cancelJob(AppContext.context);
                }
                sIsCheckRunning = false;
                return;
            default:
                ;

        }
        // 网络检测成功
        SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() { // 获取guid
            @Override
            public void onGuid(String guid) {
                SoftUseUploadController.reportCount(32470, false);
                UserIdentityProcessor.getInstance().getUserIdentity2(guid, new UserIdentityProcessor.ResultListener() {
                    @Override
                    public void onResult(int ret) {
                        //登陆
                        FileLog.logInfo(TAG, "getUserIdentity ret " + ret);
                        // Cleared before backup() is called, because backup() calls isBackup and
                        // would otherwise return at once while this flag is still set.
                        sIsCheckRunning = false;
                        if (ret == 0) {
                            FileLog.logInfo(TAG, "getUserIdentity SUCC");
                            backup();
                        } else if (ret == 2) {
                            AlarmController.getInstance().cancelAlarm("com.tencent.belnonor.action.AUTO_BACKUP");
                            if (PlatformInfo.getSdkVersion() >= 21) {// JobService备份支持
                                AutoBackupJobService.cancelJob(AppContext.context);
                            }
                            FileLog.logInfo(TAG, "getUserIdentity RESULT_LOGINKEY_EXPIRED");
                        } else if (ret == 12) {
                            AlarmController.getInstance().cancelAlarm("com.tencent.belnonor.action.AUTO_BACKUP");
                            if (PlatformInfo.getSdkVersion() >= 21) {// JobService备份支持
                                AutoBackupJobService.cancelJob(AppContext.context);
                            }
                        }
                        getUserIdentityStatusReport(ret);
                    }
                }, true);
            }
        });
    }

    /**
     * Each flag is set on the calling thread before its work is queued, so isBackup reports a busy
     * pass as soon as this method returns; the contact and software tasks then run concurrently on
     * the executor.
     */
    private void backup() {
        if (isBackup()) {
            return;
        }
        // 备份联系人
        if (AutoBackupManager.isContactBackupEnabled()) {
            sContactRunning = true;

            SoftUseUploadController.reportCount(32473, false);

            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    backupContact();
                }
            });
        } else {
            sContactRunning = false;
        }

        // 备份软件
        if (AutoBackupManager.isSmsBackupEnabled()) {
            sSoftRunning = true;

            SoftUseUploadController.reportCount(32468, false);
            SoftUseUploadController.reportCount(34779, false);

            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    backupSoft();
                }
            });
        } else {
            sSoftRunning = false;

            SoftUseUploadController.reportCount(34780, false);
        }
    }

    /**
     * Returns true if any of the three static phase flags is set, and logs the outcome.
     */
    private boolean isBackup() {
        boolean isRunning = false;
        if (sContactRunning || sSoftRunning || sIsCheckRunning) {
            isRunning = true;
        }
        FileLog.logInfo(TAG, " isRunning : " + isRunning);
        return isRunning;
    }

    /**
     * Builds a contact sync processor bound to mSyncContactObserver, passing the current local
     * contact count, and queues a single session (count 1, size -202). The finish is reported
     * through the observer when msgId is 8216. The method returns true on every path.
     */
    private boolean backupContact() {
        AccountInfoApi accountInfo = AccountInfo3.getInstance();
        int contactSize = StatisticsFactory.getStatisticsUtil().getLocalContactNum(AppContext.context);
        mSyncProcessor = SyncProcessorFactory.getSyncProcessor(AppContext.context, mSyncContactObserver, 2);
        mSyncProcessor.initSyncSettings(accountInfo.getAccountType(), accountInfo.getAccount(),
                accountInfo.getLoginKey(), DynamicKey.getKeyR2(),
                1, 0, contactSize, -1, true);
        ToggleConfig config = new ToggleConfig();
        config.setVerbose(true);
        config.setActive(ConfigFacade.isDefaultOptionEnabled());
        ConfigHolder sessionConfig = new ConfigHolder();
        sessionConfig.setConfig(config);
        sessionConfig.setCount(1);
        sessionConfig.setSize(-202);
        mSyncProcessor.addSyncTask(sessionConfig);
        mSyncProcessor.syncData(SharkNetworkManager.getInstance().getGuidLegacy()); // 同步通讯录
        return true;
    }

    /**
     * Runs only when the "A_B_CA" preference is true (default false); it returns false otherwise,
     * and the contact observer then clears sContactRunning itself. The call-log session uses a
     * depth of 200, count 16 and size 203, and reports to mSyncCalllogObserver.
     */
    private boolean backupCallLog() {
        boolean calllogOpen = SharedPrefsSettings.getInstance().getBoolean("A_B_CA", false);
        if (calllogOpen) {
            SoftUseUploadController.reportCount(32474, false);
            AccountInfoApi accountInfo = AccountInfo3.getInstance();
            mSyncProcessor = SyncProcessorFactory.getSyncProcessor(AppContext.context, mSyncCalllogObserver, 2);
            mSyncProcessor.initSyncSettings(accountInfo.getAccountType(), accountInfo.getAccount(), accountInfo.getLoginKey(), DynamicKey.getKeyR2(),
                    1, 0, -1, -1, true);
            RecordConfig config = new RecordConfig();
            config.setVerbose(true);
            config.setDepth(200);
            config.setFilterType(BackupItem.FilterType.FILTER_CALLlOG_ALL);
            ConfigHolder sessionConfig = new ConfigHolder();
            sessionConfig.setConfig(config);
            sessionConfig.setCount(16);
            sessionConfig.setSize(203);
            mSyncProcessor.addSyncTask(sessionConfig);
            mSyncProcessor.syncData(SharkNetworkManager.getInstance().getGuidLegacy()); // 同步通话记录
            return true;
        }
        return false;
    }

    /**
     * If SMS backup was turned off after backup() queued this task, no result callback will ever
     * clear the flag, so it is cleared here and false is returned.
     */
    private boolean backupSoft() {
        FileLog.logInfo(TAG, "backupSoft");
        if (AutoBackupManager.isSmsBackupEnabled()) {
            new SoftLogicPresenter(mSoftListListener).runSoftLogic();
            return true;
        }
        sSoftRunning = false;
        return false;
    }

    /**
     * Clears sSoftRunning, stores the count in mSoftAdd and reports the outcome (99992 success,
     * 99912 expired login key, anything else failure). It schedules the next run only when contact
     * backup is disabled, because otherwise the contact observer owns the alarm.
     */
    private final SoftLogicPresenter.SoftLogicResultCallback mSoftListListener = new SoftLogicPresenter.SoftLogicResultCallback() {
        @Override
        public void onResult(int results, int result) {
            FileLog.logInfo(TAG, "soft backup notifyFinish  result : " + result);
            sSoftRunning = false;

            // The contact path passes this value to its notices and dialog alarms. The two backups
            // run in parallel, so the contact path sees 0 until this callback has run.
            mSoftAdd = results;
            if (result == 99992) {
                FileLog.logInfo(TAG, "soft backup notifyFinish  result : SOFT_BACK_SUCCESS");
                SoftUseUploadController.reportCount(31474, false);
            } else if (result == 99912) {
                FileLog.logInfo(TAG, "soft backup notifyFinish  result : SOFT_BACK_LOGINKEY_EXPIRED");
                SoftUseUploadController.reportCount(32621, false);
            } else {
                FileLog.logInfo(TAG, "soft backup notifyFinish  result : FAIL");
                SoftUseUploadController.reportCount(32469, false);
            }
            if (!AutoBackupManager.isContactBackupEnabled()) {
                if (result == 99992) {
                    AutoBackupManager.setSuccessAlarm();
                    // Stores the time of the latest software-only success under "L_T_S_S_A_A_A".
                    SharedPrefsSettings.getInstance().putLong("L_T_S_S_A_A_A",
                            System.currentTimeMillis());
                } else {
                    SoftUseUploadController.reportCount(34930, false);

                    AutoBackupManager.setRetryAndAlarm();
                }
            }
        }
    };

    private int mSoftAdd;

    /**
     * Only the all-finished message (msgId 8216) is handled. It first updates counters and
     * notices, then uploads the first result, then schedules per result, and finally chains
     * call-log sync.
     */
    private ISyncProcessorObsv mSyncContactObserver = new ISyncProcessorObsv() {

        @Override
        @SuppressWarnings("unchecked")
        public void onSyncStateChanged(PMessage msg) {
            if (msg.msgId == 8216) {
                FileLog.logInfo(TAG, "contact finish ESTATE_SYNC_ALL_FINISHED");
                SoftUseUploadController.reportCount(31475, false);
                onBackupContactFinished(msg);
                uploadBackupResult(msg);
                List<ProtocolConfig> results = (List<ProtocolConfig>) msg.obj1;
                if (results != null) {
                    for (ProtocolConfig result : results) {
                        // Only non-null entries with version 1 are considered, and each matching
                        // entry sets its own success or retry alarm and report.
                        if (result == null || result.getVersion() != 1) {
                            continue;
                        }
                        if (result.getState() == 0) { // 备份联系人成功
                            FileLog.logInfo(TAG, "backup contacts succ ");
                            SoftUseUploadController.reportCount(34927, false);

                            if (AutoBackupManager.hasLastBackupFailed()) {
                                SoftUseUploadController.reportStringParams(34939,
                                        false, AutoBackupManager.getLastFailBackupTime() == 0 ? "0" :
                                                Long.toString((int) (System.currentTimeMillis() / 1000) - AutoBackupManager.getLastFailBackupTime()));
                                FileLog.logInfo(TAG, "CONTACT SUCC FROM LAST FAIL : " + Integer.toString((int) (System.currentTimeMillis() / 1000) -
                                        AutoBackupManager.getLastFailBackupTime()));
                            } else {
                                SoftUseUploadController.reportStringParams(34938,
                                        false, AutoBackupManager.getLastSuccessBackupTime() == 0 ? "0" :
                                                Long.toString((int) (System.currentTimeMillis() / 1000) - AutoBackupManager.getLastSuccessBackupTime()));
                                FileLog.logInfo(TAG, "CONTACT SUCC FROM LAST SUCC : " + Integer.toString((int) (System.currentTimeMillis() / 1000) -
                                        AutoBackupManager.getLastSuccessBackupTime()));
                            }
                            AutoBackupManager.setSuccessAlarm();

                            AutoBackupReporter.reportResult(4);
                        } else {
                            FileLog.logInfo(TAG, "backup contacts fail : " + result.getState());
                            SoftUseUploadController.reportCount(34928, false);

                            SoftUseUploadController.reportCount(34931, false);

                            AutoBackupManager.setRetryAndAlarm();

                            AutoBackupReporter.reportResult(5);
                        }
                    }
                }

                // When call-log sync starts, sContactRunning stays true until mSyncCalllogObserver
                // sees that sync finish.
                if (backupCallLog()) {
                    FileLog.logInfo(TAG, "backCallLog ret true");
                } else {
                    FileLog.logInfo(TAG, "sContactRunning = false");
                    sContactRunning = false;
                    AutoBackupManager.setSuccessAlarm();
                }
            }
        }

        /**
         * 备份上报
         */
        private void uploadBackupResult(PMessage msg) {
            // Only the first element of the result list is uploaded. Any exception, such as an
            // empty list or an unexpected element type, is caught and printed, so the observer
            // carries on.
            try {
                if (msg.obj1 != null) {
                    SyncAutoBackupUpload mUpload = new SyncAutoBackupUpload();
                    ProtocolConfig result = ((List<ProtocolConfig>) (msg.obj1)).get(0);
                    if (result != null) {
                        int errorCode = result.getState();
                        int retryTimes = result.getRetries();
                        int protocolID = result.getProtocolId();
                        mUpload.setErrorCode(retryTimes);
                        mUpload.setSuccessCode(errorCode);
                        mUpload.setSyncType(protocolID);
                        FileLog.logInfo(TAG, mUpload.toString());
                        mUpload.upload();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * 备份通讯录成功
         */
        private void onBackupContactFinished(PMessage msg) {
            FileLog.logInfo(TAG, "backupContactSuccess");
            long mLastModelSuccessTime = SharedPrefsSettings.getInstance().getLong("A_B_L_M_S_T", 0);
            long curTime = System.currentTimeMillis();
            // The counting and notice logic runs only when a positive timestamp lies before now;
            // otherwise the else branch resets all three values.
            if ((mLastModelSuccessTime != 0) && (mLastModelSuccessTime < curTime)) {

                Calendar now = Calendar.getInstance();
                int curYear = now.get(Calendar.YEAR);
                int curMonth = now.get(Calendar.MONTH);

                now.setTimeInMillis(mLastModelSuccessTime);
                int lastYear = now.get(Calendar.YEAR);
                int lastMonth = now.get(Calendar.MONTH);
                int savedBackUpCt = 0;

                if (curYear == lastYear && curMonth == lastMonth) {
                    savedBackUpCt = SharedPrefsSettings.getInstance().getInt("A_B_CO", 0);
                    SharedPrefsSettings.getInstance().putInt("A_B_CO", savedBackUpCt + 1);
                } else {
                    // 过去一个月
                    SharedPrefsSettings.getInstance().putLong("A_B_L_M_S_T",
                            curTime);
                    SharedPrefsSettings.getInstance().putInt("A_B_CO", 1);
                    savedBackUpCt = 0;
                }

                int multiBackupCt = SharedPrefsSettings.getInstance().getInt("A_B_CO_T", 0);

                SharedPrefsSettings.getInstance().putInt("A_B_CO_T", multiBackupCt + 1);

                // If "A_B_N" is false (default true), the counters are still updated above but no
                // notice or dialog is scheduled.
                if (!SharedPrefsSettings.getInstance().getBoolean("A_B_N", true)) {
                    SoftUseUploadController.reportCount(32482, false);
                    return;
                }

                List<ProtocolConfig> results = (List<ProtocolConfig>) msg.obj1;

                if (results == null) {
                    SoftUseUploadController.reportCount(32483, false);
                    FileLog.logError(TAG, "resunts null");
                    return;
                }

                // Takes the window of the first successful version-1 result whose window is
                // positive. If none is positive, it keeps the last such window seen, or 0 when no
                // successful version-1 result exists.
                int continT = 0;
                for (ProtocolConfig current : results) {
                    if (current == null) {
                        continue;
                    }
                    if (current.getState() == 0) {
                        if (current.getVersion() == 1) {
                            continT = current.getWindow();
                            if (continT > 0) {
                                break;
                            }
                        }
                    }
                }
                // When top-activity detection is available, a dialog alarm is set: immediately
                // timed at RIGHT_TIME, or at a random moment from getEarlyRandom or getLateRandom.
                if (TopActivityUtil.hasTopAbility(AppContext.context)) {
                    SoftUseUploadController.reportCount(32526, false);
                    FileLog.logInfo(TAG, "hasTopAbility true");
                    switch (isShowTime()) {
                        case EARLY:
                            FileLog.logInfo(TAG, "EARLY");
                            SoftUseUploadController.reportCount(32477, false);
                            AlarmController.getInstance().setDialogAdAlarm(continT, mSoftAdd, getEarlyRandom());
                            break;
                        case RIGHT_TIME:
                            FileLog.logInfo(TAG, "RIGHT_TIME");
                            SoftUseUploadController.reportCount(32476, false);
                            AlarmController.getInstance().setDialogAdAlarm(continT, mSoftAdd);
                            break;
                        case LATE:
                            FileLog.logInfo(TAG, "LATE");
                            SoftUseUploadController.reportCount(32475, false);
                            AlarmController.getInstance().setDialogAdAlarm(continT, mSoftAdd, getLateRandom());
                            break;
                        default:
                    }
                } else {
                    FileLog.logInfo(TAG, "hasTopAbility false");
                    SoftUseUploadController.reportCount(31706, false);
                    if (mLastModelSuccessTime >= curTime) {
                        FileLog.logInfo(TAG, "联系人无变更，或者无法检测栈顶，通知栏通知");

                        SoftUseUploadController.reportCount(32478, false);
                        NotificationScheduler.showAutoBackupNotice2(
                                1, continT, mSoftAdd);
                    } else {
                        // Compares against the timestamp read at entry rather than the value just
                        // written, so this repeats the earlier month test. In the same month the
                        // notice receives the count from before the increment, e.g. 3 while the
                        // stored count becomes 4.
                        now = Calendar.getInstance();
                        int curYear2 = now.get(Calendar.YEAR);
                        int curYear3 = now.get(Calendar.MONTH);

                        now.setTimeInMillis(mLastModelSuccessTime);
                        int lastYear2 = now.get(Calendar.YEAR);
                        int lastYear3 = now.get(Calendar.MONTH);
                        if (curYear2 == lastYear2 && curYear3 == lastYear3) {
                            FileLog.logInfo(TAG, "不超过一个月");
                            SoftUseUploadController.reportCount(32479, false);
                            NotificationScheduler.showAutoBackupNotice2(
                                    savedBackUpCt, continT, mSoftAdd);
                        } else {
                            FileLog.logInfo(TAG, "备份超过一个月");
                            SoftUseUploadController.reportCount(32480, false);
                            NotificationScheduler.showAutoBackupNotice2(
                                    1, continT, mSoftAdd);
                        }
                    }
                }
            } else {
                // A zero timestamp, meaning none recorded, is counted apart from one that is not
                // before the current time. Both reset the timestamp and set both counters to 1
                // without showing a notice.
                if (mLastModelSuccessTime == 0) {
                    SoftUseUploadController.reportCount(32622, false);
                } else {
                    SoftUseUploadController.reportCount(32481, false);
                }
                FileLog.logInfo(TAG, "没记录过，或者上次时间错误，或者这次错误，重新设置，不出通知");
                SharedPrefsSettings.getInstance().putLong("A_B_L_M_S_T",
                        curTime);
                SharedPrefsSettings.getInstance().putInt("A_B_CO", 1);
                SharedPrefsSettings.getInstance().putInt("A_B_CO_T", 1);
            }
        }

        @Override
        public byte[] onPostSyncData(String sys_id, byte[] so_data, AtomicInteger tag) {
            FileLog.logInfo(TAG, "onPostSyncData");
            return new byte[0];
        }

    };

    /**
     * 备份进度观察者
     */
    private ISyncProcessorObsv mSyncCalllogObserver = new ISyncProcessorObsv() {

        @Override
        @SuppressWarnings("unchecked")
        public void onSyncStateChanged(PMessage msg) {
            // Ends the contact phase by clearing sContactRunning; no alarm is set here, since the
            // contact observer has already scheduled.
            if (msg.msgId == 8216) {
                FileLog.logInfo(TAG, "calllog finish ESTATE_SYNC_ALL_FINISHED");
                sContactRunning = false;
                FileLog.logInfo(TAG, "sContactRunning = false");
                SoftUseUploadController.reportCount(31476, false);
            }
        }

        @Override
        public byte[] onPostSyncData(String sys_id, byte[] so_data, AtomicInteger tag) {
            FileLog.logInfo(TAG, "onPostSyncData");
            return new byte[0];
        }

    };

    /**
     * 展示时机，0代表早，1代表正常，2代表晚
     */
    static final int EARLY = 0;
    static final int RIGHT_TIME = 1;
    static final int LATE = 2;

    /**
     * A 90-minute window in seconds (5400), used as the random offset range after 8:30.
     */
    private static final int DURATION = 90 * 60; // 秒
    /**
     * Fifteen minutes in milliseconds.
     */
    private static final int FIFTEEN_MINUTES = 15 * 60 * 1000;


    /**
     * 判断当前时间的合理性
     */
    static int isShowTime() {
        Calendar now = Calendar.getInstance();
        int hours = now.get(Calendar.HOUR_OF_DAY);
        int minutes = now.get(Calendar.MINUTE);

        if (hours == 8) {
            if (minutes >= 30) {
                return RIGHT_TIME;
            }
            return EARLY;
        } else if (hours < 8) {
            return EARLY;
        }
        if (hours >= 10) {
            return LATE;
        } else {
            return RIGHT_TIME;
        }
    }

    /**
     * 随机的早展示时间
     */
    static long getEarlyRandom() {
        // Today at 8:30:00 plus a random 0 to 5399 seconds, so the result falls between 8:30 and
        // just before 10:00. The millisecond field is not reset and keeps its current value. For
        // example, a random 1200 gives 8:50:00.
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 8);
        now.set(Calendar.MINUTE, 30);
        now.set(Calendar.SECOND, 0);
        return now.getTimeInMillis() + (1000 * new Random().nextInt(DURATION));
    }

    /**
     * 随机的晚展示时间
     */
    static long getLateRandom() {
        Calendar now = Calendar.getInstance();
        // Adds one to the day of the month; Calendar is lenient by default, so day 31 plus one
        // rolls into the next month. The result is then set to 8:30 tomorrow with the same random
        // 90-minute offset as getEarlyRandom.
        now.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH) + 1);
        now.set(Calendar.HOUR_OF_DAY, 8);
        now.set(Calendar.MINUTE, 30);
        now.set(Calendar.SECOND, 0);
        return now.getTimeInMillis() + (1000 * new Random().nextInt(DURATION));
    }

    /**
     * 展示时间
     */
    static long delay15Minutes() {
        // Returns the time 15 minutes from now if that is no later than 10:00:00 today, and 0
        // otherwise. For example, at 9:00 it returns 9:15, and at 9:50 the candidate 10:05 is past
        // 10:00, so it returns 0.
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 10);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);

        long delay = System.currentTimeMillis() + FIFTEEN_MINUTES;
        return delay > now.getTimeInMillis() ? 0 : delay;
    }

    /**
     * 登录结果上报
     */
    static void getUserIdentityStatusReport(int ret) {
        if (ret == 0) {
            FileLog.logInfo(TAG, "getUserIdentity SUCC");
            SoftUseUploadController.reportCount(32471, false);
            SoftUseUploadController.reportStringParams(34937,
                    false, "",
                    "",
                    "",
                    (SharedPrefsSettings.getInstance().getLong("L_K_T", 0) == 0) ? "-1" :
                            Long.toString((System.currentTimeMillis() - SharedPrefsSettings.getInstance().getLong("L_K_T", 0)) / 1000 / 60 / 60 / 24),
                    (SharedPrefsSettings.getInstance().getLong("R_L_K_T", 0) == 0) ? "-1" :
                            Long.toString((System.currentTimeMillis() - SharedPrefsSettings.getInstance().getLong("R_L_K_T", 0)) / 1000 / 60 / 60 / 24));

            FileLog.logInfo(TAG, "SUCC : DAYS " +
                    ((SharedPrefsSettings.getInstance().getLong("L_K_T", 0) == 0) ? "-1" :
                            Long.toString((System.currentTimeMillis() - SharedPrefsSettings.getInstance().getLong("L_K_T", 0)) / 1000 / 60 / 60 / 24)));
            FileLog.logInfo(TAG, "getUserIdentity SUCC");
        } else {
            if (ret == 2) {
                SoftUseUploadController.reportCount(34925, false);
                SoftUseUploadController.reportStringParams(34935,
                        false, "",
                        "",
                        "",
                        (SharedPrefsSettings.getInstance().getLong("L_K_T", 0) == 0) ? "-1" :
                                Long.toString((System.currentTimeMillis() - SharedPrefsSettings.getInstance().getLong("L_K_T", 0)) / 1000 / 60 / 60 / 24),
                        (SharedPrefsSettings.getInstance().getLong("R_L_K_T", 0) == 0) ? "-1" :
                                Long.toString((System.currentTimeMillis() - SharedPrefsSettings.getInstance().getLong("R_L_K_T", 0)) / 1000 / 60 / 60 / 24));

                FileLog.logInfo(TAG, "RESULT_LOGINKEY_EXPIRED : DAYS " +
                        ((SharedPrefsSettings.getInstance().getLong("L_K_T", 0) == 0) ? "-1" :
                                Long.toString((System.currentTimeMillis() - SharedPrefsSettings.getInstance().getLong("L_K_T", 0)) / 1000 / 60 / 60 / 24)));
                FileLog.logInfo(TAG, "getUserIdentity RESULT_LOGINKEY_EXPIRED");

                AutoBackupReporter.reportResult(3);
            } else if (ret == 12) {
                SoftUseUploadController.reportCount(34926, false);
                SoftUseUploadController.reportStringParams(34936,
                        false, "",
                        "",
                        "",
                        (SharedPrefsSettings.getInstance().getLong("L_K_T", 0) == 0) ? "-1" :
                                Long.toString((System.currentTimeMillis() - SharedPrefsSettings.getInstance().getLong("L_K_T", 0)) / 1000 / 60 / 60 / 24),
                        (SharedPrefsSettings.getInstance().getLong("R_L_K_T", 0) == 0) ? "-1" :
                                Long.toString((System.currentTimeMillis() - SharedPrefsSettings.getInstance().getLong("R_L_K_T", 0)) / 1000 / 60 / 60 / 24));
                FileLog.logInfo(TAG, "RESULT_APPLY_T3_ERROR : DAYS " +
                        ((SharedPrefsSettings.getInstance().getLong("L_K_T", 0) == 0) ? "-1" :
                                Long.toString((System.currentTimeMillis() - SharedPrefsSettings.getInstance().getLong("L_K_T", 0)) / 1000 / 60 / 60 / 24)));
                FileLog.logInfo(TAG, "getUserIdentity RESULT_APPLY_T3_ERROR");

                AutoBackupReporter.reportResult(2);
            }
            SoftUseUploadController.reportCount(32472, false);
        }
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }

}
