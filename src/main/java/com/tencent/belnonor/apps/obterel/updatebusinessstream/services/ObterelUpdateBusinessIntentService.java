/*
 * Runs a recommendation refresh for the download center's visible tasks when an intent arrives.
 * Near 00:00 and 12:00 it skips the refresh and sets an alarm for a random later time instead.
 * Intents are handled serially on the IntentService worker thread.
 */
package com.tencent.belnonor.apps.obterel.updatebusinessstream.services;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.Calendar;
import java.util.Random;

import app.recommend.refresh.RecommendRefresher;

import app.util4.ServiceStarter;

import app.alarm2.AlarmController;

public class ObterelUpdateBusinessIntentService extends IntentService {
    private static final String LOG_TAG = "ObterelUpdateBusinessIntentService";

    public ObterelUpdateBusinessIntentService() {
        super(LOG_TAG);
    }

    public ObterelUpdateBusinessIntentService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent does nothing and schedules no alarm.
        if (null == intent) {
            return;
        }

        // The GUID extra passes through nullToEmpty before it is logged and handed to the
        // refresher.
        String guid = StringUtil.nullToEmpty(intent.getStringExtra("GUID"));
        FileLog.logInfo(LOG_TAG, "GUID:" + guid);
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // The skip window covers minutes 0 through 10 inclusive after midnight or noon. For
        // example, 12:07 skips and reschedules, while 12:11 or 13:05 refreshes at once.
        if (hour == 0 || hour == 12) {
            int minute = calendar.get(Calendar.MINUTE);
            if (minute <= 10) {
                scheduleNextUpdate();
                return;
            }
        }
        RecommendRefresher recommendRefresher = new RecommendRefresher(null);
        // Outside the window, the refresh gets the currently visible download tasks and the GUID,
        // and no new alarm is set here.
        recommendRefresher.refresh(DownloadCenter.getInstance().getVisibleTasks(), guid);
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        ServiceStarter.startForegroundIfNeeded(intent, this);
        super.onStartCommand(intent, flags, startId);
        return START_NOT_STICKY;
    }

    /**
     * Picks a random time on the same calendar day and passes it to the refresh alarm. It is
     * called only from the window check, so the hour here is 0 or 12.
     */
    private void scheduleNextUpdate() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        // From the midnight window, any hour 0 to 23 may be chosen. Example: at 00:05, with
        // randomHour 0 and a random minute of 10 plus nextInt(50) = 35, the alarm is set for
        // 00:45:ss today.
        if (hour == 0) {
            Random random = new Random();
            int randomHour = random.nextInt(24);

            calendar.set(Calendar.HOUR_OF_DAY, randomHour);

            // In hours 0 and 12, the minute is pushed to 10 through 59, which keeps minutes 0 to 9
            // of those hours out; minute 10 itself can still be chosen.
            if (randomHour == 0 || randomHour == 12) {
                calendar.set(Calendar.MINUTE, random.nextInt(50) + 10);
            } else {
                calendar.set(Calendar.MINUTE, random.nextInt(60));
            }
            calendar.set(Calendar.SECOND, random.nextInt(60));
        } else {
            // From the noon window, the hour is 12 to 23 (12 plus nextInt(12)), so the alarm stays
            // in the afternoon or evening of the same day.
            Random random = new Random();
            int randomHour = 12 + random.nextInt(12);

            calendar.set(Calendar.HOUR_OF_DAY, randomHour);
            if (randomHour == 12) {
                calendar.set(Calendar.MINUTE, random.nextInt(50) + 10);
            } else {
                calendar.set(Calendar.MINUTE, random.nextInt(60));
            }
            calendar.set(Calendar.SECOND, random.nextInt(60));
        }

        // Only hour, minute and second are replaced, so the day and any remaining milliseconds
        // come from the current time.
        long tick = calendar.getTimeInMillis();
        AlarmController.getInstance().setRefreshBusinessAlarm(tick);
    }
}
