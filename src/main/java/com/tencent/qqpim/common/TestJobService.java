/*
 * Schedules a periodic job that is persisted and runs only while the device is charging. Each run
 * calls SoftUseUploadController.reportCount and then SoftUseUploadManager.uploadImmediately on a
 * pool thread. scheduleJob cancels any job with id 110 before scheduling again, so repeated calls
 * leave a single job.
 */
package com.tencent.qqpim.common;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.tencent.qqpim.thread.ThreadPoolManager;
import app.report2.SoftUseUploadController;
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.wscl.wslib.platform.Logger;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TestJobService extends JobService {

    /**
     * Returns early below API 21, where JobScheduler does not exist; the TargetApi annotation only
     * silences lint and does not guard any call.
     */
    public static void scheduleJob(Context context) {
        Logger.i("TestJobService", "startTestJobService");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Logger.e("TestJobService", "startTestJobService SDK VERSION false");
            return;
        }

        // Id 110 is reused by the cancel call below. The period is 20 * 60 * 1000 = 1,200,000 ms,
        // twenty minutes, and setPersisted keeps the job across reboots.
        JobInfo job = new JobInfo.Builder(110, new ComponentName(context.getPackageName(),
                TestJobService.class.getName()))
                .setRequiresCharging(true)
                .setPeriodic(20 * 60 * 1000)
                .setPersisted(true)
                .build();

        try {
            JobScheduler jobScheduler = (JobScheduler) context
                    .getSystemService(Context.JOB_SCHEDULER_SERVICE);

            // Cancelling first replaces any earlier job with this id, including a persisted one
            // from before a reboot.
            jobScheduler.cancel(110);
            int result = jobScheduler.schedule(job);
            if (result == JobScheduler.RESULT_FAILURE) {
                Logger.i("TestJobService", "TestJobService fail");
            } else {
                Logger.i("TestJobService", "TestJobService succ");
            }
        } catch (Throwable e) {
            // Any Throwable, from a null service to a rejected job, is printed, and the job is
            // then simply left unscheduled.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.i("TestJobService", "TestJobService.onStartJob");

        ThreadPoolManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                Logger.i("TestJobService", "onStartJob.run");
                try {
                    SoftUseUploadController.reportCount(32581, false);
                    SoftUseUploadManager.uploadImmediately();
                } catch (Exception e) {
                    // A failure in either call is logged and dropped; nothing retries it before
                    // the next period.
                    Logger.e("TestJobService", "onStartJob error = " + e.getMessage());
                    e.printStackTrace();
                }
            }
        });

        // Returning false tells the system the job is already done, so it does not wait for the
        // pool thread, and that work runs outside the job's execution window.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Logger.i("TestJobService", "TestJobService.onStopJob");

        // Returning false asks the system not to reschedule this stopped run; the periodic
        // schedule still continues.
        return false;
    }

}
