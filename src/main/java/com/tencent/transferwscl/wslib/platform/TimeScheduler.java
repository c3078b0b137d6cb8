/*
 * Sets and cancels one-shot alarms that send a broadcast to TimeSchedulerReceiver carrying a
 * background task type. schedule and cancelSchedule both build their PendingIntent through the
 * same helper, so a cancel matches the alarm that schedule set.
 */
package com.tencent.transferwscl.wslib.platform;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.transfer.ui.receive.TimeSchedulerReceiver;
import com.tencent.wscl.wslib.platform.Logger;

public class TimeScheduler {

	private final static String TAG = "TimeScheduler";
	/**
	 * 后台任务类型
	 */
	public static final String INTENT_KEY_BACKGROUND_TYPE = "INTENT_KEY_BACKGROUND_TYPE";
	/**
	 * 1.上传软件信息 传时间triggerTime
	 */
	public static final int REQUEST_TYPE_UPLOAD_SOFTINFO = 0;

	/**
	 * 设置提醒时间
	 */
	@SuppressWarnings("deprecation")
	public static boolean schedule(Context context, long triggerTime, int type) {
		if (context == null) {
			Logger.e(TAG, "schedule(), context == null");
			return false;
		}
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = getBroadcastPendingIntent(context, type);
		if (pendingIntent == null) {
			Logger.e(TAG, "schedule(), pendingIntent == null");
			return false;
		}
		Logger.i(TAG, "alarmManager.setRepeating,triggerAtTime:" + triggerTime);

		// triggerTime is a delay added to the current wall-clock time, not an absolute time; e.g.
		// 60000 fires about one minute from now. RTC alarms do not wake a sleeping device.
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + triggerTime, pendingIntent);
		return true;
	}

	/**
	 * 取消提醒
	 */
	public static boolean cancelSchedule(Context context, int type) {
		if (context == null) {
			Logger.e(TAG, "cancelSchedule(), context == null");
			return false;
		}
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = getBroadcastPendingIntent(context, type);
		if (pendingIntent == null) {
			Logger.e(TAG, "cancelSchedule(), pendingIntent == null");
			return false;
		}
		alarmManager.cancel(pendingIntent);
		return true;
	}

	/**
	 * 获得广播pendingIntent
	 */
	private static PendingIntent getBroadcastPendingIntent(Context context, int type) {
		if (context == null) {
			Logger.e(TAG, "getBroadcastPendingIntent(), context == null");
			return null;
		}
		Intent intent = new Intent();
		intent.setClass(context, TimeSchedulerReceiver.class);
		Bundle bundle = new Bundle();
		bundle.putInt(INTENT_KEY_BACKGROUND_TYPE, type);
		intent.putExtras(bundle);
		// Extras are ignored when PendingIntents are matched, so with request code 0 every type
		// shares one slot; FLAG_CANCEL_CURRENT cancels the previous intent, leaving only the
		// latest scheduled alarm live.
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}
}
