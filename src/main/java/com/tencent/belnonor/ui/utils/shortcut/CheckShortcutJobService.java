/*
 * Runs as a scheduled job that checks whether the launcher holds the shortcut titled "手机资料医生" and
 * reports the outcome. The check runs on BackgroundExecutor. If the shortcut exists, it reports
 * counter 32195 and calls ShortcutChecker.onShortcutCreated; in any other state it reports 32194
 * and calls onShortcutCreateFailed. Both paths then clear ShortcutChecker's pending flag, and
 * cancelJob removes the scheduled job by its id.
 */
package com.tencent.belnonor.ui.utils.shortcut;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.os.Build;

import app.AppContext;
import executor.BackgroundExecutor;
import app.report2.SoftUseUploadController;
import com.tencent.belnonor.sdk.adaptive.core.LauncherDao;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 回馈是否成功创建快捷方式
 */
@TargetApi(21)
public class CheckShortcutJobService extends JobService {

    private static final String TAG = "CheckShortcutJobService";

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            FileLog.logError(TAG, "startTestJobService SDK VERSION false");
            return false;
        } else {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // UNKNOW falls into the else branch here, so an unreadable launcher state
                    // counts as a failure; ShortcutChecker.checkAndReport handles that state
                    // separately.
                    if (LauncherDao.isShortcutExit(AppContext.context, "手机资料医生") == LauncherDao.ShortcutExistState.EXIST) {
                        SoftUseUploadController.reportCount(32195, false);
                        ShortcutChecker.getInstance().onShortcutCreated();
                    } else {
                        SoftUseUploadController.reportCount(32194, false);
                        ShortcutChecker.getInstance().onShortcutCreateFailed();
                    }
                    ShortcutChecker.getInstance().resetCheckPending();
                }
            });
            // Returning false tells JobScheduler the job is already complete, so the work queued
            // above is not tracked as part of the job.
            return false;
        }
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        FileLog.logInfo(TAG, "onStopJob()");
        // Returning false asks JobScheduler not to reschedule the job after it is stopped.
        return false;
    }


    public static void cancelJob(Context appContext) {
        FileLog.logDebug(TAG, "stopJobService");
        JobScheduler jobScheduler = (JobScheduler) appContext.getSystemService(JOB_SCHEDULER_SERVICE);
        // 887 must match the id the job was scheduled with, or nothing is cancelled.
        jobScheduler.cancel(887);
    }
}
