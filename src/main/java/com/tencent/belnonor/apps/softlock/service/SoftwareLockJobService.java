/*
 * A JobScheduler job that restarts lock monitoring on API 21 and above. When it runs, it attaches
 * the lock monitor and lets LockAlarmScheduler check its job, but only if the app lock is enabled.
 * scheduleLockJob picks a one-shot job with a 1000 ms deadline when the lock is enabled, otherwise
 * a periodic job. Both helpers act on job id 11.
 */
package com.tencent.belnonor.apps.softlock.service;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.tencent.belnonor.apps.softlock.logic.SoftwareLockLogic;
import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;

import app.AppContext;
import app.defaults.LockAlarmScheduler;
import feature.report.FeatureReporter;

@TargetApi(21)
public class SoftwareLockJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        BgCmdAccessor.onAutoStartup(32505856, 2);
        try {
            if (SoftwareLockLogic.getInstance().isAppLockEnabled()) {
                SoftwareLockLogic.getInstance().startLockMonitor();
                LockAlarmScheduler.checkAndSetJobService2(AppContext.context);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // False tells the system the work is already finished inside onStartJob, so no wakelock is
        // held for it afterwards.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False means the system does not reschedule the job when it is stopped early.
        return false;
    }

    public static void scheduleLockJob(Context ctx) {
        JobInfo.Builder builder = new JobInfo.Builder(
                11,
                new ComponentName(ctx.getPackageName(), SoftwareLockJobService.class.getName())
        ).setPersisted(true);

        if (SoftwareLockLogic.getInstance().isAppLockEnabled()) {
            builder.setOverrideDeadline(1000L);
        } else {
            // The period comes from FeatureReporter.getDelay, given 21600000L as the value to use.
            builder.setPeriodic(FeatureReporter.getDelay(21600000L));
        }

        JobInfo info = builder.build();
        JobScheduler scheduler = (JobScheduler) ctx.getSystemService(JOB_SCHEDULER_SERVICE);
        // The existing job with id 11 is cancelled first, so the new definition replaces the old
        // one whether it is periodic or one-shot.
        scheduler.cancel(11);
        try {
            scheduler.schedule(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancelLockJob(Context context) {
        try {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
            scheduler.cancel(11);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
