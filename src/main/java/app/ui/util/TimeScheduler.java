/*
 * Cancels alarms by rebuilding the broadcast PendingIntents they were registered with and passing
 * them to AlarmProxy.cancel. cancelSchedule handles one action aimed at TimeSchedulerReceiver and
 * reports success, while cancelAllSchedules cancels a fixed set of five actions aimed at
 * AlarmReceiver. A rebuilt intent matches a registered one only when receiver class, action and
 * request code 0 are the same as at scheduling time.
 */
package app.ui.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tencent.belnonor.receiver.AlarmReceiver;
import com.tencent.belnonor.receiver.TimeSchedulerReceiver;
import com.tencent.wscl.wslib.platform.AlarmProxy;
import com.tencent.wscl.wslib.platform.FileLog;

public class TimeScheduler {
    public boolean cancelSchedule(Context pContext, final String pAction) {
        if (pContext == null) {
            FileLog.logError("TimeScheduler", "cancelSchedule(), context == null");
            return false;
        }
        AlarmProxy alarmProxy = new AlarmProxy(pContext);
        PendingIntent pendingIntent = createBroadcastIntent(pContext, pAction);
        if (pendingIntent == null) {
            FileLog.logError("TimeScheduler", "cancelSchedule(), pendingIntent == null");
            return false;
        }
        try {
            // An exception from the cancel is logged and turned into false instead of reaching the
            // caller.
            alarmProxy.cancel(pendingIntent);
        } catch (Exception e) {
            FileLog.logError("TimeScheduler", e.getMessage());
            return false;
        }
        return true;
    }
    
    private PendingIntent createBroadcastIntent(Context pContext, final String pAction) {
        if (pContext == null) {
            FileLog.logError("TimeScheduler", "getBroadcastPendingIntent(), context == null");
            return null;
        }
        Intent intent = new Intent();
        intent.setClass(pContext, TimeSchedulerReceiver.class);
        intent.setAction(pAction);
        // FLAG_CANCEL_CURRENT cancels any existing PendingIntent with the same intent and request
        // code before creating a new one, so the old one stops being usable even before the alarm
        // cancel runs.
        return PendingIntent.getBroadcast(pContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
    
    public void cancelAllSchedules(Context pContext) {
        if (pContext == null) {
            FileLog.logError("TimeScheduler", "cancelSchedule(), context == null");
            return;
        }
        // Unlike cancelSchedule, exceptions from these cancels are not caught and there is no
        // result to report.
        AlarmProxy alarmProxy = new AlarmProxy(pContext);
        {
            // Each block only cancels; none reschedules anything.
            PendingIntent pendingIntent = createAlarmBroadcastIntent(pContext, "com.tencent.belnonor.action.CHECK_CURRENTAPP");
            if (pendingIntent != null) {
                alarmProxy.cancel(pendingIntent);
            }
        }
        
        {
            PendingIntent pendingIntent = createAlarmBroadcastIntent(pContext, "com.tencent.belnonor.action.ALARM_CHECK_SOFT_UPDATE");
            if (pendingIntent != null) {
                alarmProxy.cancel(pendingIntent);
            }
        }
        
        {
            PendingIntent pendingIntent = createAlarmBroadcastIntent(pContext, "com.tencent.belnonor.action.ALARM_CONTACT_SCHEDULE");
            if (pendingIntent != null) {
                alarmProxy.cancel(pendingIntent);
            }
        }
        
        {
            PendingIntent pendingIntent = createAlarmBroadcastIntent(pContext, "com.tencent.belnonor.action.ALARM_PUSH_GET");
            if (pendingIntent != null) {
                alarmProxy.cancel(pendingIntent);
            }
        }
        
        {
            PendingIntent pendingIntent = createAlarmBroadcastIntent(pContext, "com.tencent.belnonor.action.ALARM_PUSH_TIMING");
            if (pendingIntent != null) {
                alarmProxy.cancel(pendingIntent);
            }
        }
        
    }
    
    private PendingIntent createAlarmBroadcastIntent(Context pContext, String pAction) {
        if (pContext == null) {
            FileLog.logError("TimeScheduler", "getBroadcastPendingIntent(), context == null");
            return null;
        }
        Intent intent = new Intent();
        intent.setClass(pContext, AlarmReceiver.class);
        intent.setAction(pAction);
        // Same construction as createBroadcastIntent but aimed at AlarmReceiver, so an action
        // cancelled through one receiver class never matches alarms set for the other.
        return PendingIntent.getBroadcast(pContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
