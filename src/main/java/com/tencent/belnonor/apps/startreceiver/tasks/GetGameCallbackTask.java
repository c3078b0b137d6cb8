/*
 * Under a DailyWakeupLimiter, requests callback games when the last request is over 12 hours old.
 * On completion it schedules the daily upload job on API 21 and above and sets this task's next
 * alarm at a random time tomorrow.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import android.os.Build;

import app.AppContext;
import app.alarm2.AlarmController;
import app.normeria.CallbackGameManager;
import com.tencent.belnonor.apps.gamereservate.jobservice.GameJobService;
import prefs.SharedPrefsSettings;
import sptask.DailyWakeupLimiter;

import java.util.Calendar;
import java.util.Random;

public class GetGameCallbackTask extends BgTaskBase {

    public GetGameCallbackTask(int resultCode, Object param) {
        super(resultCode, param);
    }

    /**
     * 0点流控实现类
     */
    private DailyWakeupLimiter zeroClockFlowControl = new DailyWakeupLimiter() {
        @Override
        public String getKeyPrefix() {
            return "Get_Game_Callback_Task_SP";
        }
    };

    @Override
    public void run() {
        zeroClockFlowControl.runWithCallback(new DailyWakeupLimiter.WakeUpCallback() {
            @Override
            public void onProceed() {
                // G_G_C_TI defaults to 0, so with no stored time the 12-hour check (43200000 ms)
                // passes and games are requested; this task only reads that time and never writes
                // it.
                long time = SharedPrefsSettings.getInstance().getLong("G_G_C_TI", 0L);

                // 距上次请求超过12小时才再次请求
                if (System.currentTimeMillis() - time > 43200000L) {
                    CallbackGameManager.getInstance().requestGames();
                }
            }

            @Override
            public void onComplete() {
                // GameJobService is scheduled only on API level 21 and above; the alarm below is
                // set on every level.
                if (android.os.Build.VERSION.SDK_INT >= 21) {
                    GameJobService.scheduleDailyUpload(AppContext.context);
                }
                setNextAlarmManager();
            }
        });
    }

    /**
     * 设置下一次的随机闹钟
     */
    private static void setNextAlarmManager() {
        // Example: nextInt(13) returning 4 gives hour 13, so the alarm falls tomorrow between
        // 13:00:00 and 13:59:59. Hours range from 9 to 21, so the latest time is 21:59:59, and
        // milliseconds keep their current value.
        Calendar now = Calendar.getInstance();
        now.add(Calendar.DAY_OF_YEAR, 1);
        Random r = new Random();
        // 9点-21点间随机上报
        int hour = r.nextInt(13) + 9;
        now.set(Calendar.HOUR_OF_DAY, hour);
        int minute = r.nextInt(60);
        now.set(Calendar.MINUTE, minute);
        int second = r.nextInt(60);
        now.set(Calendar.SECOND, second);
        AlarmController.getInstance().setGetGameCallbackAlarm(now.getTimeInMillis());
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return false;
    }
}
