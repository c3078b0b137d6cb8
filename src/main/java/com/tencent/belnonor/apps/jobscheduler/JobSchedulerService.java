/*
 * Runs work started by the platform job scheduler. Each start logs and calls
 * BgCmdAccessor.onAutoStartup with fixed arguments. Both callbacks return false, so no work is
 * left pending and a stopped job does not ask to be rescheduled.
 */
package com.tencent.belnonor.apps.jobscheduler;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * A service to launch jobs by JobScheduler.
 * 
 */
public class JobSchedulerService extends JobService {

    private static final String logTag = JobSchedulerService.class.getSimpleName();
    
    public JobSchedulerService() {
        Logger.d(logTag, "JobSchedulerService");
    }

    /**
     * When system call JobScheduler, this will trigger onStartJob function.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.e(logTag, "onStartJob");
        BgCmdAccessor.onAutoStartup(32505856, 3);
        // Returning false tells the scheduler that all work finished inside this call, so the
        // system treats the job as complete right away.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Logger.e(logTag, "onStopJob");
        return false;
    }
    
}
