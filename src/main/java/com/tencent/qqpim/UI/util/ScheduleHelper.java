package com.tencent.qqpim.UI.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tencent.belnonor.receiver.TimeSchedulerReceiver;
import com.tencent.wscl.wslib.platform.AlarmProxy;

/**
 * Repeating alarms to TimeSchedulerReceiver: the action names the alarm, the type goes in the
 * "intent_key_background_type" extra the receiver hands on to the background service. An alarm is
 * matched by its action, so app/ui/util/TimeScheduler.cancelSchedule cancels it too.
 */
public class ScheduleHelper {

    public static void schedule(Context context, long firstDelay, long period, int type, String action) {
        new AlarmProxy(context).setRepeating(AlarmManager.RTC, System.currentTimeMillis() + firstDelay, period,
                pendingIntent(context, type, action));
    }

    public static void cancel(Context context, int type, String action) {
        new AlarmProxy(context).cancel(pendingIntent(context, type, action));
    }

    private static PendingIntent pendingIntent(Context context, int type, String action) {
        Intent intent = new Intent(context, TimeSchedulerReceiver.class);
        intent.setAction(action);
        intent.putExtra("intent_key_background_type", type);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
