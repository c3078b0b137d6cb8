/*
 * Schedules broadcasts to AlarmReceiver through AlarmManager: a one-shot "request again" alarm
 * about a week after a stored time, and two daily repeating report alarms near 9:00 and 21:00.
 * Each trigger keeps the date of a stored last time, or of now when none is stored, and sets a
 * fixed hour with a random minute and second. Pending intents are keyed only by action, with
 * request code 0, so scheduling again replaces the earlier alarm for the same action, and cancel
 * finds it. The singleton reads ContextHolder.context, which must be set before the first
 * getInstance.
 */
package com.tencent.securedownload.sdk.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.securedownload.sdk.ui.AlarmReceiver;

import java.util.Calendar;
import java.util.Random;

/**
 * Alarm相关代码放置到这
 *
 */
public class AlarmScheduler {

    private final AlarmManager alarmManager;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile AlarmScheduler instance;

    public static AlarmScheduler getInstance() {
        if (instance == null) {
            synchronized (AlarmScheduler.class) {
                if (instance == null) {
                    instance = new AlarmScheduler();
                }
            }
        }
        return instance;
    }

    private AlarmScheduler() {
        // Throws NullPointerException if ContextHolder.context is still null on first use.
        alarmManager = (AlarmManager) ContextHolder.context.getSystemService(Context.ALARM_SERVICE);
    }

    //we need submit request per week
    public synchronized void scheduleRequestAgain() {
        // When the stored boolean is false, the else branch cancels any pending request-again
        // alarm instead of scheduling one.
        if (PreferenceStore.getInstance().getBoolean("S_P_N_R", false)) {
            long lastRequestTime = PreferenceStore.getInstance().getLong("S_P_L_R_T", 0);
            long triggerTime;
            if (lastRequestTime == 0) {
                triggerTime = computeTriggerTime(System.currentTimeMillis(), 20);
            } else {
                triggerTime = computeTriggerTime(lastRequestTime, 20);
            }
            PendingIntent pi = buildPendingIntent("com.tencent.securedownload.request.again");
            // 1000*60*60*24*7 = 604,800,000 fits in an int, so the week offset does not overflow.
            // A stored time on some day at 14:05 gives 20:mm:ss that day plus 7 days. If that
            // moment has already passed, AlarmManager fires right away.
            alarmManager.set(AlarmManager.RTC, triggerTime + 1000 * 60 * 60 * 24 * 7, pi);
        } else {
            PendingIntent pi = buildPendingIntent("com.tencent.securedownload.request.again");
            // cancel matches the alarm because buildPendingIntent gives the same action, component
            // and request code.
            alarmManager.cancel(pi);
        }
    }

    //report every day
    public synchronized void scheduleReportAlarms() {
        long lastReportTime = PreferenceStore.getInstance().getLong("S_P_S_L_R", 0);
        long timeMorning;
        if (lastReportTime == 0) {
            timeMorning = computeTriggerTime(System.currentTimeMillis(), 9);
        } else {
            timeMorning = computeTriggerTime(lastReportTime, 9);
        }
        PendingIntent pendingIntentShortCutMorning = buildPendingIntent("com.tencent.securedownload.report_shortcut_morning");

        try {
            // The first firing is one day after the computed 9:mm:ss. For a stored time at 15:00,
            // that is the next morning, repeating daily after that. Each setRepeating is caught on
            // its own so a failure on the morning alarm still lets the night alarm be set.
            alarmManager.setRepeating(AlarmManager.RTC, timeMorning + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, pendingIntentShortCutMorning);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        long lastReportTime2 = PreferenceStore.getInstance().getLong("S_P_S_L_R", 0);
        long timeNight;
        if (lastReportTime2 == 0) {
            timeNight = computeTriggerTime(System.currentTimeMillis(), 21);
        } else {
            timeNight = computeTriggerTime(lastReportTime2, 21);
        }

        PendingIntent pendingIntentShortCutNight = buildPendingIntent("com.tencent.securedownload.report_shortcut_night");

        try {
            alarmManager.setRepeating(AlarmManager.RTC, timeNight + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, pendingIntentShortCutNight);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Keeps the date and milliseconds of time in the default time zone and sets only hour, minute
     * and second. abs(nextInt() % 59) lies in 0..58, so the minute and second never reach 59. The
     * result can be earlier than the input, for example 22:10 with hour 20 gives 20:mm:ss the same
     * day.
     */
    private long computeTriggerTime(long time, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        Random random = new Random();
        int min = Math.abs(random.nextInt() % 59);
        int sec = Math.abs(random.nextInt() % 59);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, sec);
        return calendar.getTimeInMillis();
    }

    private PendingIntent buildPendingIntent(String action) {
        Intent requestIntent = new Intent();
        requestIntent.setClass(ContextHolder.context, AlarmReceiver.class);
        requestIntent.setAction(action);
        // FLAG_CANCEL_CURRENT cancels any matching pending intent before creating a new one, so
        // each call produces a fresh one for that action.
        return PendingIntent.getBroadcast(ContextHolder.context, 0, requestIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

}
