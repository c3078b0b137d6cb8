/*
 * Handles timed alarm broadcasts that check whether the background service process is alive. A
 * broadcast must carry an extras bundle. If the main UI has never been opened, or was last opened
 * more than 50 seconds ago, the background service is started with the same background type.
 */
package com.tencent.belnonor.receiver;

import app.alarm2.AlarmController;
import app.util4.ServiceStarter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.qqpim.service.BelnoNorBackgroundService;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.Calendar;

/**
 * 系统时间精确触发事件的处理，主要是service进程是否存活的检查
 */
public class TimeSchedulerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		FileLog.logDebug("TimeSchedulerReceiver", "onReceive");
		BgCmdAccessor.onAutoStartup(29360128, 17);
		doAction2(context, intent);
	}

	/** 触发QQPim Service进程的启动和存活性检查 */
	private void doAction2(Context context, Intent intent) {
		FileLog.logInfo("TimeSchedulerReceiver", "onReceive()");
		if (intent == null) {
			return;
		}

		Bundle bundle = intent.getExtras();

		if (bundle == null) {
			return;
		}
		// If the key is missing, Bundle.getInt returns 0, so the service is then started with type
		// 0.
		int backgroundType = bundle.getInt("intent_key_background_type");
		if (!isCheckDue()) {
			FileLog.logInfo("TimeSchedulerReceiver", "doAction(), no need check type=" + backgroundType);
		} else {
			FileLog.logInfo("TimeSchedulerReceiver", "doAction(), need check type=" + backgroundType);
			// Only the background type is forwarded to the service, and all other extras of the
			// alarm are dropped.
			Intent intentService = new Intent();
			intentService.setClass(context, BelnoNorBackgroundService.class);
			Bundle bundleService = new Bundle();
			bundleService.putInt("intent_key_background_type", backgroundType);
			intentService.putExtras(bundleService);

			ServiceStarter.startServiceSafely(context, intentService);
		}
	}

	private boolean isCheckDue() {
		long lastTime = AlarmController.getInstance().getLastOpenMainUiTime();
		Calendar lastTimeDate = Calendar.getInstance();
		lastTimeDate.setTimeInMillis(lastTime);

		// A time of 0 means no main-UI open was recorded, so the check is due. Otherwise the check
		// is due only when more than 50,000 ms, which is 50 seconds, have passed.
		if (lastTime == 0
				|| System.currentTimeMillis() - lastTime > 50000L) {
			return true;
		}
		return false;
	}
}
