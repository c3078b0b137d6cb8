/*
 * Schedules a persisted JobScheduler job, id 12, that needs any network and is meant to run once a
 * day at a random time between 9:00:00 and 21:59:59. scheduleJob aims at today unless it is
 * already 22:00, and otherwise hands off to scheduleNextDayJob, which aims at tomorrow. When the
 * job fires, onStartJob uses FlowControl's stored day and count to decide whether to upload. It
 * then calls FlowControl.scheduleNextDay, which calls scheduleNextDayJob again, so each completed
 * run books the next one.
 */
package com.tencent.belnonor.sdk.softuseinfoupload.flowcontrol;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.belnonor.common.galrodor.business.dataupload.UploadSettings;
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;

import java.util.Calendar;
import java.util.Random;

import app.elmezo.ReportManager;

import app.report2.SoftUseUploadController;

import feature.report.FeatureReporter;

/**
 * Api >= 21 JobScheduler上传数据
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class DataUploadJobService extends JobService {
    public static void scheduleJob(Context context) {
        SoftUseUploadController.reportCount(33035, false);
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        int sec = c.get(Calendar.SECOND);
        if (hour >= 22) { // 22到次日0点不传了，改为次日传
            SoftUseUploadController.reportCount(33063, false);
            scheduleNextDayJob(context);
        } else {
            c.add(Calendar.DAY_OF_YEAR, 1);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            // Milliseconds from now until the next midnight, despite the name: at 10:30:00 this is
            // 13.5 h, or 48,600,000.
            long notTryBefore = c.getTimeInMillis() - System.currentTimeMillis();

            //随机 9:00 - 22:00 算提前的时间
            Random random = new Random();
            // Random time of day in ms. The hour runs from 9 to 21 because nextInt(13) gives 0 to
            // 12, and minute and second run from 0 to 59. The largest value, 79,199,000, still
            // fits in int arithmetic.
            long randomTimes = 1000 * (60 * 60 * (9 + random.nextInt(13)) + 60 * random.nextInt(60) + random.nextInt(60));
            long minDelay = randomTimes;
            // Current time of day in ms. minDelay becomes the time from now until the drawn time,
            // or 0 once that time has passed.
            long now = 1000 * (60 * 60 * hour + 60 * min + sec);
            if (minDelay <= now) {
                minDelay = now;
            }
            // At 10:30:00 with a draw of 14:15:20, this gives 51,320,000 − 37,800,000 = 13,520,000
            // ms (3 h 45 m 20 s). A draw of 9:10 is already past and gives 0.
            minDelay -= now;

            // The deadline is midnight minus two hours, which is 22:00 today: 48,600,000 −
            // 7,200,000 = 41,400,000 ms at 10:30. Because draws end at 21:59:59, the raw minDelay
            // stays below this.
            long maxDelay = notTryBefore - 60 * 60 * 1000 * 2;

            // Both bounds go through FeatureReporter.getDelay before JobScheduler sees them, and
            // setPersisted(true) keeps the job across reboots.
            JobInfo jobInfo = new JobInfo.Builder(12, new ComponentName(context.getPackageName(), DataUploadJobService.class.getName()))
                                  .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                                  .setMinimumLatency(FeatureReporter.getDelay(minDelay))
                                  .setOverrideDeadline(FeatureReporter.getDelay(maxDelay))
                                  .setPersisted(true)
                                  .build();


            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Cancelling id 12 first drops any run booked by an earlier call, so only the newest
            // window stands.
            jobScheduler.cancel(12);
            int result = jobScheduler.schedule(jobInfo);
            if (result == JobScheduler.RESULT_FAILURE) {
                SoftUseUploadController.reportCount(33033, false);
            } else {
                SoftUseUploadController.reportCount(33032, false);
            }
        }
    }

    /**
     * The earliest run is tomorrow at the random time, and the deadline is tomorrow at 22:00. At
     * 23:00 with a draw of 10:00:00, minDelay is 3,600,000 + 36,000,000 = 39,600,000 ms, and
     * maxDelay is 3,600,000 + 86,400,000 − 7,200,000 = 82,800,000 ms.
     */
    public static void scheduleNextDayJob(Context context) {
        SoftUseUploadController.reportCount(33042, false);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long notTryBefore = c.getTimeInMillis() - System.currentTimeMillis();

        Random random = new Random();
        long randomTimes = 1000 * (60 * 60 * (9 + random.nextInt(13)) + 60 * random.nextInt(60) + random.nextInt(60));
        long minDelay = randomTimes + notTryBefore;
        long maxDelay = notTryBefore + 24 * 60 * 60 * 1000 - 60 * 60 * 1000 * 2;

        JobInfo jobInfo = new JobInfo.Builder(12, new ComponentName(context.getPackageName(), DataUploadJobService.class.getName()))
                              .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                              .setMinimumLatency(FeatureReporter.getDelay(minDelay))
                              .setOverrideDeadline(FeatureReporter.getDelay(maxDelay))
                              .setPersisted(true)
                              .build();


        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(12);
        // Unlike scheduleJob, an exception from schedule is caught and only counted, so callers
        // such as onStartJob are not interrupted.
        try {
            int result = jobScheduler.schedule(jobInfo);
            if (result == JobScheduler.RESULT_FAILURE) {
                SoftUseUploadController.reportCount(33043, false);
            } else {
                SoftUseUploadController.reportCount(33044, false);
            }
        } catch (Exception e) {
            SoftUseUploadController.reportCount(33427, false);
        }
    }

    /**
     * Returning false tells JobScheduler that no work stays pending once the method returns, so
     * jobFinished is not called.
     */
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        BgCmdAccessor.onAutoStartup(32505856, 5);

        // With the switch off, the method returns before scheduleNextDay, so this run books no
        // further job or alarm.
        if (!UploadSettings.isUploadSwitch()) {
            return false;
        }
        // A day already marked by FlowControl.markUploadedToday only gets a count, and that path
        // books no next run either.
        if (FlowControl.isUploadedToday()) {
            SoftUseUploadController.reportCount(33064, false);
        } else {
            // The stored count is updated before it is tested, so this run's own day already
            // counts toward the interval.
            FlowControl.updateUploadCount();
            if (FlowControl.isUploadCountExceeded()) {
                SoftUseUploadController.reportCount(33050, false);
                SoftUseUploadManager.uploadImmediately();
                ReportManager.getInstance().flush();
            } else {
                SoftUseUploadController.reportCount(33051, false);
            }
            FlowControl.scheduleNextDay();
        }

        return false;
    }
    /**
     * Returning false asks JobScheduler not to retry a run that it stops early.
     */
    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
