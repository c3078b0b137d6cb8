/*
 * Schedules AlarmManager broadcasts to AlarmReceiver and keeps their base times and intervals in
 * PreferenceStore. It is a process-wide singleton built from ContextHolder.context, and its
 * scheduling methods are synchronized so each read-store-schedule sequence runs without
 * interleaving. Each alarm is identified by its action string: rescheduling an action replaces its
 * earlier PendingIntent, while one-shot push timing alarms take their request code from the
 * trigger time. Contact and push-fetch alarms first fire one interval after their base time, with
 * intervals stored in seconds and converted to milliseconds. It also limits a stats upload to once
 * a day.
 */
package com.tencent.qqpim.notice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tencent.belnonor.receiver.AlarmReceiver;
import com.tencent.belnonor.sdk.contract.SettingsStore;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.Calendar;
import java.util.Random;

public class AlarmController {

	/**
	 * 上次打开主界面时间
	 */
	private static final String LAST_OPEN_MAINUI = "LAST_OPEN_MAINUI";

	/**
	 * 上次获取push时间
	 */
	private static final String L_G_P = "L_G_P";

	/**
	 * 获取push时间间隔（秒）
	 */
	private static final String P_C_I_I_S = "P_C_I_I_S";

	/**
	 * 通讯录备份提醒闹钟的基准时间
	 */
	private static final String L_C_S_A = "L_C_S_A";

	/**
	 * Interval, in seconds, of the repeating update-check alarm; it defaults to 86400 (one day)
	 * when unset.
	 */
	private static final String S_C_U_I_I_S = "S_C_U_I_I_S";

	/**
	 * 通讯录变更提醒闹钟的基准时间
	 */
	private static final String L_C_C_A = "L_C_C_A";

	/**
	 * 通讯录变更提醒周期（秒）
	 */
	private static final String C_N_C_C_I_I_S = "C_N_C_C_I_I_S";

	/**
	 * 通讯录备份提醒周期（秒）
	 */
	private static final String C_S_N_I_I_S = "C_S_N_I_I_S";

	/**
	 * Absolute trigger time in milliseconds for the saved push timing alarm, read by
	 * resetPushTimingAlarm.
	 */
	private static final String P_TT = "P_TT";
	
	/**
	 * 上次上报时间
	 */
	private static final String l_b_p_q_t = "l_b_p_q_t";

	private final Context context;

	private final AlarmManager alarmManager;

	private final PreferenceStore prefs;

	/**
	 * The volatile field lets the double-checked locking in getInstance hand other threads a fully
	 * constructed instance.
	 */
	private static volatile AlarmController instance;

	public static AlarmController getInstance() {
		if (instance == null) {
			synchronized (AlarmController.class) {
				if (instance == null) {
					// The instance is built from the global ContextHolder.context, so that must be
					// set before the first call.
					instance = new AlarmController(ContextHolder.context);
				}
			}
		}
		return instance;
	}

	private AlarmController(Context context) {
		this.context = context;
		this.prefs = PreferenceStore.getInstance();
		alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	}

	public synchronized long getLastOpenTime() {
		return prefs.getLong(LAST_OPEN_MAINUI, 0);
	}

	public synchronized void updateLastOpenTime() {
		Logger.i("AlarmController", "setLastNoticeTime()");
		long currTime = System.currentTimeMillis();
		prefs.putLong(LAST_OPEN_MAINUI, currTime);
		// Opening the main UI restarts both contact reminder cycles from now, so each first fires
		// one full interval later.
		scheduleContactChanges(currTime);
		scheduleContactSchedule(currTime);
	}

	//
	// 定时推送获取服务
	//
	public synchronized void setGetPushAlarm2() {
		// With no stored time the base is now. In both branches the base date is kept, its clock
		// time is randomized within hours 19–21 and the result is stored, so every call moves
		// L_G_P.
		long lastGetPush = prefs.getLong(L_G_P, 0);
		if (lastGetPush <= 0) {
			lastGetPush = randomizeAlarmTime(System.currentTimeMillis(), 19, 21);
			prefs.putLong(L_G_P, lastGetPush);
		} else {
			lastGetPush = randomizeAlarmTime(lastGetPush, 19, 21);
			prefs.putLong(L_G_P, lastGetPush);
		}
		PendingIntent sender = buildPendingIntent(context, "com.tencent.qqpim.action.ALARM_PUSH_GET", null);
		if (sender == null) {
			Logger.e("AlarmController", "setGetPushAlarm() intent null");
			return;
		}
		// Seconds times 1000L gives milliseconds as a long. The default 172800 s becomes 172800000
		// ms (48 h), so the first fetch fires two days after the randomized base and then repeats
		// every two days.
		long interval = (prefs.getInt(P_C_I_I_S, 48 * 60 * 60)) * 1000L;
		Logger.i("AlarmController", "setGetPushAlarm(): lastGetPush " + lastGetPush + " interval = " + interval);
		try {
			// AlarmManager exceptions are printed and not rethrown, so callers cannot tell whether
			// the alarm was set.
			alarmManager.setRepeating(AlarmManager.RTC, lastGetPush + interval, interval, sender);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only stores now as the fetch base; the next setGetPushAlarm2 call randomizes it and
	 * schedules from it.
	 */
	synchronized void saveGetPushTime() {
		long time = System.currentTimeMillis();
		prefs.putLong(L_G_P, time);
	}

	//
	// 定时推送消息闹钟
	//

	/**
	 * 重置定时消息闹钟，根据本地保存
	 */
	public synchronized void resetPushTimingAlarm() {
		// A missing (0) or already-past time is skipped, so only a future saved time re-arms the
		// alarm. It uses request code 0, unlike setPushNotificationAlarm2.
		long time = prefs.getLong(P_TT, 0);
		if (time <= 0) {
			Logger.i("AlarmController", "resetPushTimingAlarmWithSavedTime() time 0");
			return;
		} else if (time <= System.currentTimeMillis()) {
			Logger.i("AlarmController", "resetPushTimingAlarmWithSavedTime() time passed");
			return;
		}

		PendingIntent sender = buildPendingIntent(context, "com.tencent.qqpim.action.ALARM_PUSH_TIMING", null);
		if (sender == null) {
			Logger.e("AlarmController", "setGetPushAlarm() intent null");
			return;
		}
		alarmManager.set(AlarmManager.RTC, time, sender);
	}

	synchronized void setPushNotificationAlarm2(long time, String saveInfoAction) {
		if (time <= 0) {
			Logger.e("AlarmController", "setPushNotificationAlarm() time 0");
			return;
		} else if (time <= System.currentTimeMillis()) {
			Logger.e("AlarmController", "setPushNotificationAlarm() time err");
			return;
		}

		// The trigger time cast to int becomes the request code, so alarms for different times
		// normally get separate PendingIntents and can be pending together. saveInfoAction travels
		// as an extra.
		PendingIntent sender = buildPendingIntentWithSeq(context, "com.tencent.qqpim.action.ALARM_PUSH_TIMING", saveInfoAction, (int) time);
		if (sender == null) {
			Logger.e("AlarmController", "setPushNotificationAlarm() intent null");
			return;
		}

		Logger.i("AlarmController", "setPushNotificationAlarm() succ time = " + time);
		alarmManager.set(AlarmManager.RTC, time, sender);
	}

	//
	//
	// 上传和检测备份联系人闹钟
	//

	/**
	 * 重置上次备份/同步时间闹钟
	 */
	synchronized void markContactScheduleNow() {
		Logger.i("AlarmController", "resetContactScheduleWithCurrentTime()");
		long currentTime = System.currentTimeMillis();
		// Stores the backup base time but restarts the contact-change alarm from now;
		// resetContactScheduleAlarm later re-arms the backup alarm from this stored base.
		prefs.putLong(L_C_S_A, currentTime);
		scheduleContactChanges(currentTime);
	}

	public synchronized void resetContactScheduleAlarm() {
		// Uses the stored backup base time, falling back to the last main-UI open time, which is
		// itself 0 when never stored.
		scheduleContactSchedule(prefs.getLong(L_C_S_A, getLastOpenTime()));
	}

	/**
	 * 重置变更联系人闹钟
	 */
	synchronized void markContactChangesNow() {
		Logger.i("AlarmController", "resetContactChangesWithCurrentTime()");
		long currentTime = System.currentTimeMillis();
		// Stores the change base time and restarts the backup-schedule alarm from now.
		prefs.putLong(L_C_C_A, currentTime);
		scheduleContactSchedule(currentTime);
	}

	public synchronized void resetContactChangesAlarm() {
		// Uses the stored change base time, falling back to the last main-UI open time.
		scheduleContactChanges(prefs.getLong(L_C_C_A, getLastOpenTime()));
	}

	/**
	 * Repeating backup reminder that first fires one interval after nextNoticeTime, with a default
	 * of 2592000 s (30 days). The 1000L factor matters: 2592000000 ms exceeds the int maximum of
	 * 2147483647.
	 */
	private void scheduleContactSchedule(long nextNoticeTime) {
		PendingIntent sender = buildPendingIntent(context, "com.tencent.qqpim.action.ALARM_CONTACT_SCHEDULE", null);
		if (sender == null) {
			Logger.e("AlarmController", "setContactScheduleAlarm() intent null");
			return;
		}
		long interval = (prefs.getInt(C_S_N_I_I_S, 30 * 24 * 60 * 60) * 1000L);
		Logger.i("AlarmController", "setContactScheduleAlarm():time = " + nextNoticeTime + ",interval = " + interval);
		try {
			alarmManager.setRepeating(AlarmManager.RTC, nextNoticeTime + interval, interval, sender);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Repeating contact-change reminder with a default of 1209600 s (14 days), first firing at
	 * nextNoticeTime plus that interval. Each call replaces the previous alarm for this action.
	 */
	private void scheduleContactChanges(long nextNoticeTime) {
		PendingIntent sender = buildPendingIntent(context, "com.tencent.qqpim.action.ALARM_CONTACT_CHANGE", null);
		if (sender == null) {
			Logger.e("AlarmController", "setContactChangesAlarm() intent null");
			return;
		}
		long interval = (prefs.getInt(C_N_C_C_I_I_S, 14 * 24 * 60 * 60) * 1000L);
		Logger.i("AlarmController", "setContactChangesAlarm():time = " + nextNoticeTime + ",interval = " + interval);
		try {
			alarmManager.setRepeating(AlarmManager.RTC, nextNoticeTime + interval, interval, sender);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//
	//
	// 软件检查更新接口
	//
	public synchronized void resetCheckSoftUpdateAlarm() {
		PendingIntent sender = buildPendingIntent(context, "com.tencent.qqpim.action.ALARM_CHECK_SOFT_UPDATE", null);
		if (sender == null) {
			Logger.e("AlarmController", "resetCheckSoftUpdateAlarmWithSavedTime() intent null");
			return;
		}
		// Unlike the contact alarms, the first trigger is the randomized time itself (today,
		// between hours 18 and 23), not base plus interval. It can be earlier than now if that
		// time has already passed today.
		long nextTime = randomizeAlarmTime(System.currentTimeMillis(), 18, 23);
		long interval = (prefs.getInt(S_C_U_I_I_S, 24 * 60 * 60) * 1000L);
		try {
			alarmManager.setRepeating(AlarmManager.RTC, nextTime, interval, sender);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void resetLocationAlarm2() {
		PendingIntent sender = buildPendingIntent(context, "com.tencent.qqpim.action.CHECK_CURRENTAPP", null);
		if (sender == null) {
			Logger.e("AlarmController", "resetLocationAlarm() intent null");
			return;
		}
		try {
			// Picks a random time today in hours 1–6, then repeats every 18000000 ms (5 h); that
			// product fits in an int.
			long time = randomizeAlarmTime(System.currentTimeMillis(), 1, 6);
			long interval = 5 * 60 * 60 * 1000;// 5
			alarmManager.setRepeating(AlarmManager.RTC, time, interval, sender);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//
	//
	// 工具方法
	//

	private PendingIntent buildPendingIntent(Context context, String action, String saveInfoAction) {
		Intent intent = new Intent();
		intent.setClass(context, AlarmReceiver.class);
		intent.setAction(action);
		if (saveInfoAction != null) {
			intent.putExtra("INTENT_EXTER_PUSH_TIMING_SAVE_INFO", saveInfoAction);
		}
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	private PendingIntent buildPendingIntentWithSeq(Context context, String action, String saveInfoAction, int seq) {
		Intent intent = new Intent();
		intent.setClass(context, AlarmReceiver.class);
		intent.setAction(action);
		if (saveInfoAction != null) {
			intent.putExtra("INTENT_EXTER_PUSH_TIMING_SAVE_INFO", saveInfoAction);
		}
		return PendingIntent.getBroadcast(context, seq, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * Keeps baseTime's date and milliseconds and replaces the hour, minute and second. Hour =
	 * nextInt(endHour) % (endHour-startHour+1) + startHour. For 19,21: nextInt gives 0–20, %3
	 * gives 0–2, so the hour is 19–21. For 1,6: 0–5 gives hours 1–6. Minute and second are
	 * |nextInt() % 59|, so 0–58.
	 */
	private long randomizeAlarmTime(long baseTime, int startHour, int endHour) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(baseTime);
		Random random = new Random();
		int tempHour = random.nextInt(endHour) % (endHour - startHour + 1) + startHour;
		int minute = Math.abs(random.nextInt() % 59);
		int second = Math.abs(random.nextInt() % 59);
		calendar.set(Calendar.HOUR_OF_DAY, tempHour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		return calendar.getTimeInMillis();
	}

	
	
	/**
	 * 记录计数，距上次上报超过一天时上报
	 * @param size
	 */
	public void reportPendingData(int size) {
		Logger.d("AlarmController", "isNeedReport()");
		PerfStatsDelegate.recordCount(size);
		// Upload happens at most once per 86400000 ms (24 h). When due, timing stops and now is
		// stored in l_b_p_q_t, restarting the window. With nothing stored the base is 0, so the
		// first call is always due.
		if (isNeedUpload2()) {			
			PerfStatsDelegate.stopTiming();
			PreferenceStore.getInstance().putLong(l_b_p_q_t, System.currentTimeMillis());
		}
	}


	private boolean isNeedUpload2() {
		boolean result = false;
		long upload_time = PreferenceStore.getInstance().getLong(
				l_b_p_q_t, 0);
		long now = System.currentTimeMillis();
		if (now - upload_time > 86400000L) {
			result = true;
			Logger.i("AlarmController", "isNeedUpload() Yes");
		} else {
			Logger.i("AlarmController", "isNeedUpload() No");
		}
		return result;
	}

}
