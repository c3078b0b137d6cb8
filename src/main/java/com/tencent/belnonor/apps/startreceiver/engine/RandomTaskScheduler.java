/*
 * Defers a task to a random moment inside a configured window by setting a wake-up alarm that
 * broadcasts to BgRandomTaskReceiver with the task id and param. handleTask computes the window,
 * randomTimeBetween picks the time, and setRandomAlarm registers the PendingIntent that
 * buildPendingIntent makes.
 */
package com.tencent.belnonor.apps.startreceiver.engine;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import app.AppContext;
import app.config.strategy.ConfigStrategyFactory;
import app.config.strategy.GlobalParamsConfigStrategy;
import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;
import com.tencent.qqpim.apps.startreceiver.engine.BgRandomTaskReceiver;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.Serializable;

final class RandomTaskScheduler {

    static void handleTask(BgTaskBase task) {
        FileLog.logInfo("BgTaskForRandomHandler", "handleTask taskId = " + task.getTaskId());

        GlobalParamsConfigStrategy strategy = ConfigStrategyFactory.getStrategy100017();
        // Window in ms is bgRandomTaskDelay * 1000, so 300 s gives 300,000. Without config
        // it is 10 minutes, 600,000.
        long triggerInt = (strategy != null ? strategy.getGlobalParams().bgRandomTaskDelay * 1000L : 10 * 60 * 1000);
        long current = System.currentTimeMillis();
        // A configured bgRandomTaskDelay of zero or less gives a span under 2 ms, so
        // randomTimeBetween returns the current time and the alarm is due at once.
        long randomTime = randomTimeBetween(current, current + triggerInt);

        FileLog.logInfo("BgTaskForRandomHandler", "randomTime = " + randomTime);
        setRandomAlarm(AppContext.context, randomTime ,task);
    }

    /**
     * Returns a time strictly after begin and before end when the span is at least 2, else begin.
     * Example: begin 1000, end 1002: Math.random() * 2 truncates to 0 or 1, so 1000 is retried
     * until 1001 comes back.
     */
    private static long randomTimeBetween(long begin, long end) {
        if (end - begin < 2) {
            return begin;
        }
        long randomTime = begin + (long)(Math.random() * (end - begin));
        if (randomTime == begin || randomTime == end) {
            return randomTimeBetween(begin, end);
        }
        return randomTime;
    }

    /**
     * A null PendingIntent means building it threw, so no alarm is set. If set throws, the
     * PendingIntent is cancelled.
     */
    private static void setRandomAlarm(Context context, long triggerAtMillis, BgTaskBase task) {
        PendingIntent pi = buildPendingIntent(context, "com.tencent.belnonor.action.BG_TASK_RANDOM_TIMING", task);
        if (pi == null) {
            FileLog.logError("BgTaskForRandomHandler", "resetAlarmWithSpecialTime() intent null");
            return;
        }
        AlarmManager alarmProxy = (AlarmManager) AppContext.context.getSystemService(Context.ALARM_SERVICE);
        try {
            // RTC_WAKEUP counts in wall-clock time and wakes the device when due.
            alarmProxy.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pi);
        } catch (Exception e) {
            e.printStackTrace();
            FileLog.logError("BgTaskForRandomHandler", e.toString());
            alarmProxy.cancel(pi);
        }
    }

    /**
     * Returns null on any exception, which setRandomAlarm treats as a reason to skip the alarm.
     */
    private static PendingIntent buildPendingIntent(Context context, String intentName, BgTaskBase task) {
        Intent intent = new Intent();
        intent.setClass(context, BgRandomTaskReceiver.class);
        intent.setAction(intentName);
        intent.setPackage(AppContext.context.getPackageName());
        int taskId = task.getTaskId();
        FileLog.logInfo("BgTaskForRandomHandler", "getPendingIntent taskId = " + taskId);
        intent.putExtra("intent_extra_taskid", taskId);
        try {
            Object param = task.getParam();
            if (param != null) {
                // Parcelable is checked first, so a param that is both goes under the Parcelable
                // key; a param that is neither is left out and only the task id travels.
                if (param instanceof Parcelable) {
                    intent.putExtra("intent_extra_params_Parcelable", (Parcelable) param);
                } else if (param instanceof Serializable) {
                    intent.putExtra("intent_extra_params_Serializable", (Serializable) param);
                }
            }
            // Extras are not part of PendingIntent identity, so the task id is the request code.
            // With FLAG_CANCEL_CURRENT, each call cancels only the previous one for the same task.
            PendingIntent pi = PendingIntent.getBroadcast(context, taskId,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT);
            return pi;
        } catch (Exception e) {
            e.printStackTrace();
            FileLog.logError("BgTaskForRandomHandler", e.toString());
        }
        return null;
    }
}
