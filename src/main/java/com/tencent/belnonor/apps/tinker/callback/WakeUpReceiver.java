/*
 * Receives the alarm broadcast scheduled by TinkerProcessHelper.killProcessAndRestart and may
 * schedule another one. For any non-empty action it calls scheduleAlarm. On API 23 and later,
 * scheduleAlarm reads SOFTWARE_USEINFORMATION_ALARM_LASTTIME and sets an idle-allowed wakeup alarm
 * 5 seconds after that stored time, but only if that moment is still in the future.
 */
package com.tencent.belnonor.apps.tinker.callback;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import app.AppContext;
import com.tencent.wscl.wslib.platform.FileLog;
import prefs.SettingsStore;
import prefs.SharedPrefsSettings;

public class WakeUpReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        FileLog.logError("testABC", " autoRun WakeUpReceiver onReceive():" + action);
        scheduleAlarm(context);
    }

    private void scheduleAlarm(Context context) {
        // setAndAllowWhileIdle exists only from API 23, so older devices get no new alarm.
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        FileLog.logError("testABC", "WakeUpReceiver onReceive startAlarm");
        SettingsStore s = SharedPrefsSettings.getInstance();
        long last = s.getLong("SOFTWARE_USEINFORMATION_ALARM_LASTTIME", 0L);
        last += 5000;
        // Example: a stored time of 10,000 ms gives a target of 15,000, and if now is 20,000
        // nothing is scheduled. With no stored value the target is 5000, which is long past.
        if (last <= System.currentTimeMillis()) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setClass(context, WakeUpReceiver.class);
            intent.setAction("com.tencent.belnonor.action.ALARM_NETWORK_SOFTWARE_REPORT");
            // Uses the same request code, action and FLAG_CANCEL_CURRENT as killProcessAndRestart,
            // so it replaces any pending alarm of that kind.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager am = (AlarmManager) AppContext.context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            if (am == null) {
                return;
            }
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, last, pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
