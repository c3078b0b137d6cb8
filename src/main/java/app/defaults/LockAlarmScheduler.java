/*
 * Chooses how often lock checks should run from the screen state, the lock service's unlock state
 * and the time of day. checkAndSetAlarm2 passes that period to onIntervalChanged, while
 * checkAndSetJobService2 registers it as a periodic JobScheduler job. Both entry points share one
 * static throttle, so a call within a minute of the last accepted call from either method returns
 * without recomputing. updateInterval writes the shared static interval, which the caller reads
 * afterwards, so it must run before scheduling.
 */
package app.defaults;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.tencent.belnonor.apps.softlock.service.SoftwareLockJobService;
import com.tencent.belnonor.apps.softlock.service.SoftwareLockService;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ScreenUtil;

import java.util.Calendar;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LockAlarmScheduler {
    private static final String TAG = "d";

    private static final int FRQ_MIN_NIGHT_SCRENON = 2;
    private static final int FRQ_MAX_NIGHT_SCREENOFF = 240;
    private static final int FRQ_MAX_DAY_SCREENOFF = 15;
    private static final int FRQ_ONE_HOUR = 60;

    /**
     * Equals 60,000 ms. The derived periods are 2 min = 120,000, 240 min = 14,400,000, 15 min =
     * 900,000 and 60 min = 3,600,000 ms.
     */
    private static final int ONE_MINUTE_MILLS =  1 * 60 * 1000;

    private static final long MIN_MINUTE_MILLS = FRQ_MIN_NIGHT_SCRENON * ONE_MINUTE_MILLS;
    private static final long MAX_MINUTE_MILLS = FRQ_MAX_NIGHT_SCREENOFF * ONE_MINUTE_MILLS;
    private static final long MAX_MINUTE_OFF_MILLS = FRQ_MAX_DAY_SCREENOFF * ONE_MINUTE_MILLS;

    private static final long ONE_HOUR_MILLS = FRQ_ONE_HOUR * ONE_MINUTE_MILLS;

    //用于节流
    private static long lastCheckTime;
    /**
     * Starts at the two-minute period and then keeps whatever value updateInterval last chose.
     */
    private static long interval = MIN_MINUTE_MILLS;

    public void checkAndSetAlarm2(Context context) {
        long now = System.currentTimeMillis();
        // For example, a call 30 s after the previous accepted one is ignored. Because
        // lastCheckTime starts at 0, the first call always passes.
        if(now - lastCheckTime < 1*60*1000) {
            return;
        }

        lastCheckTime = System.currentTimeMillis();
        updateInterval(context);
        onIntervalChanged(interval);

        FileLog.logInfo(TAG, "checkAndSetAlarm()  timeInterval : " + Long.toString(interval));
    }

    private static void updateInterval(Context context){
        Calendar start = Calendar.getInstance();

        // Minutes since midnight, e.g. 06:30 gives 390, which falls inside the night window of 0
        // to 420.
        final int minute = start.get(Calendar.HOUR_OF_DAY) * 60 + start.get(Calendar.MINUTE);

        // This case takes priority over the clock: unlocked with the screen off always gives one
        // hour.
        if(SoftwareLockService.isUnlocked() && !ScreenUtil.isScreenInteractive(context)){
            interval = ONE_HOUR_MILLS;
            FileLog.logInfo(TAG, " SCREEN OFF AND CAN HEAR FROM ACTION USER PRESENT : ONE_HOUR");
        }
        else if(minute >= 0 && minute <= 7 * 60) { // 0:00 - 07:00 晚上锁屏的处理
            if(ScreenUtil.isScreenInteractive(context)){ // 亮屏
                interval = MIN_MINUTE_MILLS;
                FileLog.logInfo(TAG, "NIGHT AND SCREEN ON  : TWO_MIN");
            }else{ // 暗屏
                interval = MAX_MINUTE_MILLS;
                FileLog.logInfo(TAG, "NIGHT AND SCREEN OFF : FIF_MIN ");
            }
        }else {
            if (ScreenUtil.isScreenInteractive(context)) {
                FileLog.logInfo(TAG, "DAY AND SCREEN ON ");
                interval = MIN_MINUTE_MILLS;
            } else {
                FileLog.logInfo(TAG, "DAY AND SCREEN OFF ");
                interval =  MAX_MINUTE_OFF_MILLS;
            }
        }
    }

    private static void onIntervalChanged(long interval){
    }
    public static void checkAndSetJobService2(Context context) {
        long now = System.currentTimeMillis();
        if(now - lastCheckTime < 1*60*1000) {
            return;
        }

        lastCheckTime = System.currentTimeMillis();

        updateInterval(context);

        scheduleJob(context , interval);

        FileLog.logInfo(TAG, "checkAndSetJobService()  timeInterval : " + Long.toString(interval));
    }

    private static void scheduleJob(Context context , long timeInterval){
        // Job id 11 is fixed, so the cancel and schedule below replace the single periodic job
        // instead of adding a second one.
        final JobInfo jobInfo = new JobInfo.Builder(11, new ComponentName(context.getPackageName(), SoftwareLockJobService.class.getName()))
                .setPeriodic(timeInterval)
                .build();
        JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        jobScheduler.cancel(11);

        int ret = jobScheduler.schedule(jobInfo);
        if(ret != JobScheduler.RESULT_SUCCESS){
            FileLog.logInfo(TAG, "checkAndSetJob() fail");
        }else{
            FileLog.logInfo(TAG, "checkAndSetJob() succ");
        }
    }
}
