/*
 * Schedules and runs a persisted JobScheduler job with id 11. When the job fires, it triggers a
 * network event and, if an app lock is open, starts the lock monitor and passes the application
 * context to SoftLockChecker. scheduleJob cancels any pending job with the same id before
 * scheduling, so repeated calls leave a single job, and cancelJob removes it by that id.
 * onStartJob does all its work on the calling thread and reports that nothing is left running.
 */
package com.tencent.qqpim.apps.softlock.server;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.tencent.qqpim.apps.softlock.logic.SoftLockChecker;
import com.tencent.qqpim.apps.softlock.manager.AppLockManager;
import com.tencent.qqpim.common.sharknetwork.event.SharkNetworkTrigger;
import com.tencent.wscl.wslib.platform.Logger;

public class SoftwareLockJobService extends JobService {

    private static final String logTag = SoftwareLockJobService.class.getSimpleName();

    // schedule job service

    public static void scheduleJob(final Context context) {
        Logger.d(logTag, "startJobService");
        ComponentName serviceName = new ComponentName(context.getPackageName(),
                SoftwareLockJobService.class.getName());
        // The 1000 ms override deadline makes the job run within about a second, since no other
        // constraints are set. A persisted job survives reboots and needs the boot-completed
        // permission declared in the manifest.
        JobInfo jobInfo = new JobInfo.Builder(11, serviceName)
                .setOverrideDeadline(1000)
                .setPersisted(true)
                .build();
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Clears any pending job with id 11 before the new one is scheduled.
        jobScheduler.cancel(11);
        int resultCode = jobScheduler.schedule(jobInfo);
        if (resultCode == JobScheduler.RESULT_FAILURE) {
            Logger.i(logTag, "checkAndSetJob() fail");
        } else {
            Logger.i(logTag, "checkAndSetJob() succ");
        }
    }

    public static void cancelJob(final Context context) {
        Logger.d(logTag, "stopJobService");
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(11);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        SharkNetworkTrigger.trigger(32505856, 2);

        Logger.i(logTag, "onStartJob()");
        // Any Throwable from the lock check is caught and printed, so the callback still returns
        // normally.
        try {
            // application lock opened ?
            boolean appLockOpened = AppLockManager.getInstance().hasOpenLock();
            if (appLockOpened) {
                Logger.i(logTag, "onCreate() has open app lock");

                AppLockManager.getInstance().startMonitor();

                SoftLockChecker.handleJobStart(getApplicationContext());
            }
        } catch (final Throwable e) {
            e.printStackTrace();
        }
        // Returning false tells the scheduler the work finished on this thread, so no jobFinished
        // call is expected.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Logger.i(logTag, "onStopJob()");
        // Returning false asks the scheduler not to reschedule a job that was stopped early.
        return false;
    }

}
