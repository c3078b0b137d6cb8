/*
 * Background server that, on message 8212, fetches a recommended pre-download list, skipping the
 * fetch when one already succeeded earlier in the same calendar day. handleMessage hands the work
 * to a DailyWakeupLimiter: its onProceed runs the same-day, login and Wi-Fi checks, and its
 * onComplete schedules the next run through a job service on API 21 and above and an alarm at a
 * random time tomorrow. The fetch runs on the background executor, where it gets a guid, scans
 * installed apps, requests the list, keeps only items whose package is absent from the scan,
 * passes them to DownloadCleaner and stores the run time. The state field keeps new triggers out
 * while a run is in progress.
 */
package com.tencent.belnonor.service.background;

import android.os.Build;
import android.os.Message;

import com.tencent.feedback.eup.CrashReport;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.jobservice.GetPreDownloadJobService;
import com.tencent.belnonor.apps.obterel.protocol.ObterelProtocolManager;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;

import account.AccountApiProvider;
import network.NetworkChecker;
import executor.BackgroundExecutor;
import app.AppContext;
import app.alarm2.AlarmController;
import app.download.helper.DownloadItemConverter;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.obterel.cleanup.DownloadCleaner;
import prefs.SharedPrefsSettings;
import sptask.DailyWakeupLimiter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 获取预下载列表的后台任务
 */
public class PreDownloadTask extends BackgroundServer {

    /**
     * 1 means idle and 2 means a check or download is under way. runIfNotDoneToday proceeds only
     * from 1, and every path that does not start a download resets it to 1 at once.
     */
    private AtomicInteger state = new AtomicInteger();
    /**
     * Gatekeeper for message 8212: its runWithCallback decides whether onProceed and onComplete
     * run, and it is given this task's key prefix.
     */
    private DailyWakeupLimiter spTask = new DailyWakeupLimiter() {
        @Override
        public String getKeyPrefix() {
            return "Get_Pre_Download_Task_SP";
        }
    };

    PreDownloadTask() {
        // AtomicInteger starts at 0, which runIfNotDoneToday would treat as busy, so the
        // constructor moves it to idle.
        state.set(1);
    }

    @Override
    public void handleMessage(Message msg) {
        // Null messages and any ID other than 8212 are ignored.
        if (msg == null) {
            return;
        }

        switch (msg.what) {
            case 8212: {
                spTask.runWithCallback(new DailyWakeupLimiter.WakeUpCallback() {
                    @Override
                    public void onProceed() {
                        runIfNotDoneToday();
                    }

                    @Override
                    public void onComplete() {
                        // The job schedule is added only on API 21 (Lollipop) and above. The alarm
                        // for the next day is set on every version.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            GetPreDownloadJobService.scheduleDailyPreDownload(AppContext.context);
                        }
                        scheduleNextDayRun();
                    }
                });
                break;
            }
        }
    }

    private static void scheduleNextDayRun() {
        Calendar preDownloadTime = Calendar.getInstance();
        // Adding one day of year rolls over month and year boundaries, so the alarm lands on the
        // next calendar day.
        preDownloadTime.add(Calendar.DAY_OF_YEAR, 1);
        //从早上9点到晚上10点
        Random random = new Random();
        // nextInt(13) yields 0 to 12, so the hour is 9 to 21. With random minutes and seconds in 0
        // to 59, the time falls between 09:00:00 and 21:59:59; for example, draws of 5, 30 and 12
        // give 14:30:12. The milliseconds keep their current value.
        preDownloadTime.set(Calendar.HOUR_OF_DAY, 9 + random.nextInt(10 + 3));
        preDownloadTime.set(Calendar.MINUTE, random.nextInt(60));
        preDownloadTime.set(Calendar.SECOND, random.nextInt(60));
        AlarmController.getInstance().setDataUploadAlarmLog(preDownloadTime.getTimeInMillis());
    }

    private void runIfNotDoneToday() {
        // Only an idle task proceeds. The state is set to 2 before the checks, so a second trigger
        // during the run is ignored.
        if (state.get() == 1) {
            state.set(2);
            // The stored time defaults to 0, the epoch, whose year never equals the current one,
            // so the first run is never skipped as same-day.
            long lastPreDownloadTime = SharedPrefsSettings.getInstance().getLong(
                    "L_P_D_C_T", 0L);
            Calendar lastPreDownload = Calendar.getInstance();
            lastPreDownload.setTimeInMillis(lastPreDownloadTime);
            int preDownloadDayOfYear = lastPreDownload.get(Calendar.DAY_OF_YEAR);
            Calendar current = Calendar.getInstance();
            int currentDayOfYear = current.get(Calendar.DAY_OF_YEAR);
            // Both the day of year and the year must match. Day 45 of last year and day 45 of this
            // year differ in year, so the run proceeds.
            if (preDownloadDayOfYear == currentDayOfYear &&
                    lastPreDownload.get(Calendar.YEAR) == current.get(Calendar.YEAR)) {
                //当天已经执行过了，不需要再执行
                state.set(1);
            } else {
                // Requires both a logged-in account and Wi-Fi. Otherwise the state returns to idle
                // and no timestamp is written, so a later trigger on the same day can try again.
                boolean isLoggedIn = AccountApiProvider.getAccount().isLogined();
                boolean isLoginAndWifi = NetworkChecker.isWifi(AppContext.context)
                        && isLoggedIn;
                if (!isLoginAndWifi) {
                    state.set(1);
                } else {
                    downloadPreDownloadList();
                }
            }
        }
    }

    private void downloadPreDownloadList() {
        // The work moves to the background executor and the guid arrives asynchronously. The state
        // stays at 2 until onGuid finishes.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                    @Override
                    public void onGuid(String guid) {
                        List<BaseItemInfo> baseItemInfoList = new ArrayList<>();
                        // Installed apps are scanned once, and that one scan serves both the
                        // request and the filtering of the returned items.
                        List<LocalAppInfo> localAppInfoList = new LocalAppScanner(
                                AppContext.context).getAppList(false, false, true, false, false);
                        int result = ObterelProtocolManager.requestBannerList(localAppInfoList,
                                baseItemInfoList, guid);
                        // Only a result of 0 continues. On any other result nothing is cleaned or
                        // recorded and only the state reset below runs, which leaves today open
                        // for a retry.
                        if (result != -2 && result == 0) {
                            if (baseItemInfoList.size() > 0) {
                                List<DownloadItem> downloadItemList = new ArrayList<>();
                                for (BaseItemInfo baseItemInfo : baseItemInfoList) {
                                    DownloadItem downloadItem = DownloadItemConverter
                                            .baseInfoToDownloadItem(baseItemInfo);
                                    // Items the converter returns as null are dropped without
                                    // being logged.
                                    if (downloadItem != null) {
                                        //判断本地是否安装
                                        boolean hasInstalled = true;
                                        // hasInstalled stays true only when no scanned app has the
                                        // item's package name, so only items absent from the scan
                                        // are kept. For example, a returned package that is
                                        // already in localAppInfoList is logged as existing and
                                        // skipped.
                                        for (LocalAppInfo localAppInfo : localAppInfoList) {
                                            if (downloadItem.packageName
                                                    .equals(localAppInfo.getPackageName())) {
                                                hasInstalled = false;
                                                break;
                                            }
                                        }
                                        if (hasInstalled) {
                                            downloadItemList.add(downloadItem);
                                            FileLog.logInfo("ObterelGetPreDownloadServer",
                                                    downloadItem.appName + " " + downloadItem.packageName);
                                        } else {
                                            FileLog.logInfo("ObterelGetPreDownloadServer", "本地已经存在：" + downloadItem.packageName);
                                        }
                                    }
                                }
                                if (downloadItemList.size() > 0) {
                                    // The kept items are handed to DownloadCleaner before expired
                                    // files are cleaned. When no items remain, cleaning still runs
                                    // on its own.
                                    DownloadCleaner.getInstance().setDownloadItems(downloadItemList);
                                    // Cleanup failures here and in the branches below are reported
                                    // to CrashReport and swallowed, so the timestamp is still
                                    // saved.
                                    try {
                                        DownloadCleaner.getInstance().cleanExpiredFiles();
                                    } catch (Exception e) {
                                        CrashReport.handleCatchException(Thread.currentThread(), e, null, null);
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        DownloadCleaner.getInstance().cleanExpiredFiles();
                                    } catch (Exception e) {
                                        CrashReport.handleCatchException(Thread.currentThread(), e, null, null);
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                FileLog.logInfo("ObterelGetPreDownloadServer", "请求列表为空");
                                try {
                                    DownloadCleaner.getInstance().cleanExpiredFiles();
                                } catch (Exception e) {
                                    CrashReport.handleCatchException(Thread.currentThread(), e, null, null);
                                    e.printStackTrace();
                                }
                            }
                            // Saving the time marks today as done for runIfNotDoneToday. This
                            // happens whenever the request returned 0, even when the list was
                            // empty.
                            SharedPrefsSettings.getInstance().putLong("L_P_D_C_T", System.currentTimeMillis());
                            AlarmController.getInstance().recordGamePackageDispatchTime();
                        }
                        // Runs on every onGuid path, whether the request succeeded or not, and
                        // returns the task to idle.
                        state.set(1);
                    }
                });
            }
        });
    }

}
