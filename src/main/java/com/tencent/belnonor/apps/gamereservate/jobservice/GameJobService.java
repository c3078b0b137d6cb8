/*
 * Runs a job once, some time during the next local day. scheduleDailyUpload must be called to arm
 * it, and each call replaces the pending job 7088. When the job fires, it only sends background
 * command 4144 with no payload and finishes at once.
 */
package com.tencent.belnonor.apps.gamereservate.jobservice;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Parcelable;

import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.belnonor.sdk.softuseinfoupload.flowcontrol.DataUploadJobService;

import java.util.Calendar;
import java.util.Random;

import feature.report.FeatureReporter;

@TargetApi(21)
public class GameJobService extends JobService {

    /**
     * Schedules job 7088 to run this service once during tomorrow, local time. The start
     * is a random time from 09:00:00 to 21:59:59.
     */
    public static void scheduleDailyUpload(Context context) {
        // Moves to tomorrow and zeroes the time, giving the next local midnight.
        Calendar timeToRun = Calendar.getInstance();
        timeToRun.add(Calendar.DAY_OF_YEAR, 1);
        timeToRun.set(Calendar.HOUR_OF_DAY, 0);
        timeToRun.set(Calendar.MINUTE, 0);
        timeToRun.set(Calendar.SECOND, 0);
        timeToRun.set(Calendar.MILLISECOND, 0);
        // Milliseconds from now until that midnight; at 20:00 this is 4 h, which is 14,400,000.
        long startTime = (timeToRun.getTimeInMillis() - System.currentTimeMillis());
        Random random = new Random();
        // nextInt(13) gives 0 to 12, so the hour is 9 to 21. Hour 9, minute 30, second 0 gives a
        // delay of 34,200,000 ms after midnight.
        int hour = 9 + random.nextInt(13);
        int minute = random.nextInt(60);
        int second = random.nextInt(60);
        long delay = (hour * 60 * 60 + minute * 60 + second) * 1000L; // 9-22点
        // Equals startTime plus 22 h, which is 22:00 tomorrow and just after the latest possible
        // start of 21:59:59.
        long endTime = 24 * 60 * 60 * 1000 + startTime - 2 * 60 * 60 * 1000;

        // The raw latency of startTime plus delay and the raw deadline are both passed through
        // FeatureReporter.getDelay before they reach the builder.
        JobInfo jobInfo
                = new JobInfo.Builder(7088,
                new ComponentName(context.getPackageName(), GameJobService.class.getName()))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(FeatureReporter.getDelay(delay + startTime))
                // 24h 误差为2h
                .setOverrideDeadline(FeatureReporter.getDelay(endTime))
                .setPersisted(true)
                .build();

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Cancelling first drops any earlier pending schedule, so repeated calls keep a single
        // job; a failure to schedule is silently ignored.
        jobScheduler.cancel(7088);
        try {
            jobScheduler.schedule(jobInfo);
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // Returning false tells the scheduler that no work continues on another thread, so the job
        // counts as finished immediately.
        BgCmdAccessor.sendCommandWithParam(4144, (Parcelable) null);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False asks the scheduler not to retry the job if it is stopped early.
        return false;
    }
}
