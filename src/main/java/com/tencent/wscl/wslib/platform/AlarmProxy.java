package com.tencent.wscl.wslib.platform;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Sets and cancels the app's alarms through the system AlarmManager of the context it is made
 * with. Failures of the system service (for instance a SecurityException on a restricted device)
 * are logged and the call has no effect.
 */
public class AlarmProxy {

    private static final String TAG = "AlarmProxy";

    private final AlarmManager alarmManager;

    public AlarmProxy(Context context) {
        alarmManager = context == null ? null : (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /** Fires operation once at triggerAtMillis (in the clock of type). */
    public void set(int type, long triggerAtMillis, PendingIntent operation) {
        if (alarmManager == null || operation == null) {
            return;
        }
        try {
            alarmManager.set(type, triggerAtMillis, operation);
        } catch (Exception e) {
            FileLog.logError(TAG, "set " + e.toString());
        }
    }

    /** Fires operation at triggerAtMillis and then every intervalMillis. */
    public void setRepeating(int type, long triggerAtMillis, long intervalMillis, PendingIntent operation) {
        if (alarmManager == null || operation == null) {
            return;
        }
        try {
            alarmManager.setRepeating(type, triggerAtMillis, intervalMillis, operation);
        } catch (Exception e) {
            FileLog.logError(TAG, "setRepeating " + e.toString());
        }
    }

    /** Removes the alarms that would fire operation. */
    public void cancel(PendingIntent operation) {
        if (alarmManager == null || operation == null) {
            return;
        }
        try {
            alarmManager.cancel(operation);
        } catch (Exception e) {
            FileLog.logError(TAG, "cancel " + e.toString());
        }
    }
}
