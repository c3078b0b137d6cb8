/*
 * Schedules a one-shot, persisted job for a random time tomorrow; when the job runs it asks the
 * background service client to fetch the pre-download list. scheduleDailyPreDownload works out a
 * start delay and a deadline from the next local midnight, then replaces any pending job with id
 * 8088. onStartJob only hands the request off.
 */
package com.tencent.belnonor.apps.obterel.jobservice;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.tencent.belnonor.sdk.softuseinfoupload.flowcontrol.DataUploadJobService;
import com.tencent.belnonor.service.background.BackgroundServiceClient;

import feature.report.FeatureReporter;

import java.util.Calendar;
import java.util.Random;

/**
 * 远程获取预下载软件列表Job
 *
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class GetPreDownloadJobService extends JobService {

    public static void scheduleDailyPreDownload(Context context) {
        // 1. 计算到明天0点的毫秒数
        Calendar calendar = Calendar.getInstance();
        // Adding a day and then zeroing the time fields gives the next local midnight. At 22:00,
        // for example, the gap is 7,200,000 ms.
        calendar.add(Calendar.DAY_OF_YEAR, 1); // 增加一天
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long tomorrowTimeMillis = calendar.getTimeInMillis();
        long currentTimeMillis = System.currentTimeMillis();
        long starttime = tomorrowTimeMillis - currentTimeMillis;
        // 2. 随机一个9-21小时之间的延时
        Random random = new Random();
        // This is a count of seconds from 9h0m0s to 21h59m59s. At 22:00 with 9h30m drawn, the
        // start is 41,400,000 ms away, at 09:30. Before FeatureReporter.getDelay is applied, the
        // deadline is the gap minus 2h plus 24h, which is tomorrow 22:00. That comes after the
        // latest possible start.
        long extraDelay = (random.nextInt(13) + 9)* 60 * 60 + random.nextInt(60) * 60 + random.nextInt(60);
        starttime += extraDelay * 1000;
        // 3. 调度任务
        JobInfo jobInfo = new JobInfo.Builder(8088, new ComponentName(context.getPackageName(), GetPreDownloadJobService.class.getName()))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY) // 任意网络下执行
                .setMinimumLatency(FeatureReporter.getDelay(starttime)) // 设置最小延时为到明天0点的毫秒数加上随机延时
                .setOverrideDeadline(FeatureReporter.getDelay(tomorrowTimeMillis - currentTimeMillis - 2 * 60* 60* 1000 + 24 * 60 * 60* 1000))
                .setPersisted(true) // 设置为持久化
                .build();

        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Dropping any pending job with this id first means only the new timing applies.
        scheduler.cancel(8088);

        try {
            scheduler.schedule(jobInfo);
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        BackgroundServiceClient.getInstance().requestGetPreDownloadList2();
        // Returning false marks the job as finished at once. Nothing in this class reschedules it,
        // so another scheduleDailyPreDownload call is needed for later days.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
