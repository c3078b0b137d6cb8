/*
 * Schedules and runs the periodic auto-backup job through JobScheduler. scheduleJob builds a
 * persisted job with the fixed id 123 that needs an unmetered network, with a time window counted
 * from the next local midnight and sized by AutoBackupManager's interval; cancelJob drops the same
 * id. When the job fires, onStartJob requests a backup if the network is up and none was done
 * today, then calls scheduleJob again so each run queues the next.
 */
package com.tencent.belnonor.apps.autobackup;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.util.Calendar;

import app.report2.SoftUseUploadController;
import feature.report.FeatureReporter;
import network.NetworkChecker;
import app.AppContext;
import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;

/**
 * 自动备份的job
 * 
 */
@TargetApi(21)
public class AutoBackupJobService extends JobService {
    /**
     * 安排一个备份job
     */
    public static void scheduleJob(Context context) {
        // Devices whose model name contains this string get no job and no reports.
        if (!PlatformInfo.getModel().toLowerCase().contains("u-3w")) {
            SoftUseUploadController.reportCount(32910, false);

            long nowMillis = System.currentTimeMillis();
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_YEAR, 1);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            long targetMillis = c.getTimeInMillis();
            // Time left until the next local midnight; at 18:00 it is 6 hours.
            long base = targetMillis - nowMillis;

            // With a 7-day interval at 18:00 the window runs from 6 hours plus 6 days to 6 hours
            // plus 7 days, with both ends then passed through FeatureReporter.getDelay.
            JobInfo job = new JobInfo.Builder(123, new ComponentName(context.getPackageName(), AutoBackupJobService.class.getName()))
                    // 从明天零点起算，最早在间隔的前一天执行
                    .setMinimumLatency(FeatureReporter.getDelay(base + (AutoBackupManager.getBackupInterval() - 1) * 86400000L))
                    // 最晚在间隔当天执行
                    .setOverrideDeadline(FeatureReporter.getDelay(base + AutoBackupManager.getBackupInterval() * 86400000L))
                    .setPersisted(true)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                    .build();

            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            try {
                // Cancelling id 123 first leaves only the new window pending.
                jobScheduler.cancel(123);
                int result = jobScheduler.schedule(job);
                if (result == JobScheduler.RESULT_FAILURE) {
                    FileLog.logInfo("AutoBackupJobService", "schedule() fail");
                    SoftUseUploadController.reportCount(32912, false);
                } else {
                    FileLog.logInfo("AutoBackupJobService", "schedule() success");
                    SoftUseUploadController.reportCount(32913, false);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * 取消备份job
     */
    public static void cancelJob(Context context) {
        FileLog.logDebug("AutoBackupJobService", "cancel");
        SoftUseUploadController.reportCount(32911, false);

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        try {
            jobScheduler.cancel(123);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        FileLog.logDebug("AutoBackupJobService", "onStartJob");

        BgCmdAccessor.onAutoStartup(32505856, 4);

        if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
            SoftUseUploadController.reportCount(32915, false);

            // Skips the backup when one was already done today; requestBackup(false) is used here,
            // while the guidance screen passes true on its first enable.
            if (!AutoBackupManager.isBackupDoneToday()) {
                SoftUseUploadController.reportCount(32955, false);
                FileLog.logInfo("BACKUP", "run from AutoBackupJobService");
                AutoBackupManager.requestBackup(false);
            }
        } else {
            SoftUseUploadController.reportCount(32914, false);
        }

        // Rescheduled whether or not a backup ran, so a run without network still leaves the next
        // window queued.
        scheduleJob(AppContext.context);

        // Returning false tells the system no work continues on another thread, so the job is
        // released at once; onStopJob returning false asks for no retry.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        FileLog.logDebug("AutoBackupJobService", "onStopJob");
        return false;
    }
}
