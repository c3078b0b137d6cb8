/*
 * Cancels an alarm that targets TimeSchedulerReceiver and is identified by its intent action; the
 * class holds no state.
 */
package com.tencent.qqpim.ui.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tencent.qqpim.receiver.TimeSchedulerReceiver;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * 
 * 
 * 时间调度器
 * 
 */
public class TimeScheduler {

    /**
     * 取消定时
     * 
     * @param context
     * @param action
     *            任务名称(Receiver中区分任务的依据)
     * @return
     */
    public boolean cancelSchedule2(Context context, String action) {
        // Returns false on a null context or a null PendingIntent, and true once cancel has been
        // called.
        if (context == null) {
            Logger.e("TimeScheduler", "cancelSchedule(), context == null");
            return false;
        }

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Builds a broadcast PendingIntent with the same receiver class, action and request code
        // 0, and passes it to AlarmManager.cancel, which drops alarms whose intent matches.
        PendingIntent pendingIntent = getBroadcastPendingIntent2(context, action);
        if (pendingIntent == null) {
            Logger.e("TimeScheduler", "cancelSchedule(), pendingIntent == null");
            return false;
        }

        alarmMgr.cancel(pendingIntent);
        return true;
    }

    private PendingIntent getBroadcastPendingIntent2(Context context, String action) {
        if (context == null) {
            Logger.e("TimeScheduler", "getBroadcastPendingIntent(), context == null");
            return null;
        }

        Intent intentScheduler = new Intent();
        intentScheduler.setClass(context, TimeSchedulerReceiver.class);
        intentScheduler.setAction(action);

        // FLAG_CANCEL_CURRENT first cancels any existing PendingIntent for the same intent and
        // request code, then makes a new one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intentScheduler, PendingIntent.FLAG_CANCEL_CURRENT);
        return pendingIntent;
    }
}
