/*
 * Reschedules the SDK's request and report alarms when the device finishes booting or the date
 * changes. Intents with a null intent or null action are logged and ignored. Any other action is
 * only logged.
 */
package com.tencent.securedownload.sdk.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.securedownload.sdk.util.AlarmScheduler;
import com.tencent.wscl.wslib.platform.Logger;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			Logger.i("BootReceiver", "onReceive() intent null");
			return;
		}
		String action = intent.getAction();
		if(action == null) {
			Logger.i("BootReceiver", "onReceive() action null");
			return;
		}
		
		Logger.i("BootReceiver", "onReceive() action = " + action);
		
		// Both broadcasts are handled the same way. ContextHolder is pointed at the application
		// context before either AlarmScheduler call runs.
		if (Intent.ACTION_BOOT_COMPLETED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action)) {
			// Reschedule the alarms
			ContextHolder.context = context.getApplicationContext();
			// The request alarm is scheduled before the report alarms, both on the same scheduler
			// instance.
			AlarmScheduler.getInstance().scheduleRequestAgain();
            AlarmScheduler.getInstance().scheduleReportAlarms();
		}
	}
}
