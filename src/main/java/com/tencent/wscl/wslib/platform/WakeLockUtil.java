/*
 * Manages three wake locks, each created on first use from the application context and held for at
 * most 10 seconds per acquire. The static lock is rationed per day. acquireStaticLock asks
 * shouldAcquireStaticLock, which reads a success count and a last-success time from
 * SharedPrefsSettings, and releaseStaticLockAndRecord updates both after a successful run. The
 * soft-use lock is acquired unless a success was recorded earlier the same day. The accessibility
 * lock has no gate. Every public method is class-synchronized, so the preference read-modify-write
 * steps here never interleave with each other.
 */
package com.tencent.wscl.wslib.platform;

import android.content.Context;
import android.os.PowerManager;

import prefs.SharedPrefsSettings;

import java.util.Calendar;

/**
 * 唤醒锁相关工具类
 */
public class WakeLockUtil {
	/**
	 * Each field is filled by its getter, which runs only inside class-synchronized acquire
	 * methods, so each lock is created at most once.
	 */
	private static volatile PowerManager.WakeLock staticFirstWakeLock;

	private static volatile PowerManager.WakeLock softuseWakeLock;
	private static volatile PowerManager.WakeLock accessibilityWakeLock; // 无障碍安装使用的唤醒锁

	/**
	 * 申请锁
	 * @param context
	 */
	private static synchronized void acquireStaticFirstWakeLock(Context context) {
		try {
			// Times out after 10 000 ms even if it is never released. Since the lock is not
			// reference counted, a repeat acquire restarts the timeout instead of needing a second
			// release.
			getStaticFirstWakeLock(context).acquire(10 * 1000);
			FileLog.logError("testABC", "WakeLockService acquireStaticLock");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * 申请锁
	 * @param context
	 */
	private static synchronized void acquireSoftuseWakeLock(Context context) {
		try {
			getSoftuseWakeLock(context).acquire(10 * 1000);
			FileLog.logError("testABC", "WakeLockService acquireStaticLock");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * 申请锁
	 * @param context
	 */
	private static synchronized void acquireAccessibilityWakeLock(Context context) {
		try {
			getAccessibilityWakeLock(context).acquire(10 * 1000);
			FileLog.logError("testABC", "WakeLockService acquireStaticLock");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 释放锁
	 */
	private static synchronized void releaseStaticFirstWakeLock() {
		// isHeld is false before any acquire or after the timeout has expired, so release is
		// skipped in those cases.
		if (staticFirstWakeLock != null && staticFirstWakeLock.isHeld()) {
			try {
				staticFirstWakeLock.release();
				FileLog.logError("testABC", "WakeLockService releaseStaticLock");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * 释放锁
	 */
	private static synchronized void releaseSoftuseWakeLock() {
		if (softuseWakeLock != null && softuseWakeLock.isHeld()) {
			try {
				softuseWakeLock.release();
				FileLog.logError("testABC", "WakeLockService releaseStaticLock");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * 释放唤醒锁
	 */
	private static synchronized void releaseAccessibilityWakeLock() {
		if (accessibilityWakeLock != null && accessibilityWakeLock.isHeld()) {
			try {
				accessibilityWakeLock.release();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private static PowerManager.WakeLock getStaticFirstWakeLock(Context context) {

		if (staticFirstWakeLock == null) {
			PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			staticFirstWakeLock = pm.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK,

					"com.tencent.belnonor.common.utils.WakLockUtil.static.first");
			// Not reference counted, so a single release frees the lock however many acquires came
			// before it.
			staticFirstWakeLock.setReferenceCounted(false);
		}

		return staticFirstWakeLock;
	}
	
	private static PowerManager.WakeLock getSoftuseWakeLock(Context context) {

		if (softuseWakeLock == null) {
			PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			softuseWakeLock = pm.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK,

					"com.tencent.belnonor.common.utils.WakLockUtil.static.softuse");
			softuseWakeLock.setReferenceCounted(false);
		}

		return softuseWakeLock;
	}
	
	private static PowerManager.WakeLock getAccessibilityWakeLock(Context context) {

		if (accessibilityWakeLock == null) {
			PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			// SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, as well as the CPU, unlike the two
			// partial locks.
			accessibilityWakeLock = pm.newWakeLock(

					PowerManager.SCREEN_DIM_WAKE_LOCK,

					"com.tencent.belnonor.common.utils.WakLockUtil.static.accessibility.install");
			accessibilityWakeLock.setReferenceCounted(false);
		}

		return accessibilityWakeLock;
	}

	public synchronized static void acquireStaticLock(Context context) {
		if (shouldAcquireStaticLock()) {
			acquireStaticFirstWakeLock(context);
		}
	}

	public synchronized static void releaseSoftuseLockAndRecord(boolean isSucceed){
		releaseSoftuseWakeLock();
		
		if(isSucceed){ //如果为成功，记录结束时间
			// Only a successful run stores the end time that isSoftuseDue measures from.
			SharedPrefsSettings.getInstance().putLong("L_A_S_T_S_O_F_T_U_U_S_C_E_S", System.currentTimeMillis()); 
		}
	}
	
	public synchronized static void releaseAccessibilityLock() {
		releaseAccessibilityWakeLock();
	}
	
	/**
	 * 距上次成功记录已满1天或已跨天时返回true
	 * @return
	 */
	public synchronized static boolean isSoftuseDue() {
		Long last_time = SharedPrefsSettings.getInstance().getLong( "L_A_S_T_S_O_F_T_U_U_S_C_E_S", 0);

		// 检查最大停留时间1天
		Calendar cal = Calendar.getInstance();
		long currTime = cal.getTimeInMillis();
		// 24 * 60 * 60 * 1000 = 86 400 000 ms. A stored 0, meaning nothing was ever recorded,
		// always passes this check.
		if ((currTime - last_time) >= 24 * 60 * 60 * 1000) {
			return true;
		}

		// 检查跨天
		boolean bisToday = false;
		// currDay must be read before cal is moved to last_time. This comparison catches a day
		// change under 24 hours: a run at 23:00 and another at 01:00 the next day are 2 hours
		// apart, but their days differ, so the lock is due.
		int currDay = cal.get(Calendar.DAY_OF_YEAR);
		cal.setTimeInMillis(last_time);
		int lastDay = cal.get(Calendar.DAY_OF_YEAR);
		if (currDay == lastDay) {
			bisToday = true;
		}
		return !bisToday;


	}
	
	public synchronized static void acquireSoftuseLockIfDue(Context context){
		if(isSoftuseDue()){
			acquireSoftuseWakeLock(context);
		}
	}
	
	public synchronized static void acquireAccessibilityLock(Context context) {
		acquireAccessibilityWakeLock(context);
	}

	public synchronized static void releaseStaticLockAndRecord(boolean isSucceed) {
		releaseStaticFirstWakeLock();

		if (isSucceed) { // 计算唤醒锁的累加，记录此次结束时间
			// Count and time are both written only on success, so failed runs do not use up the
			// daily allowance.
			incrementSenCount();
			SharedPrefsSettings.getInstance().putLong("L_A_S_T_9_9_7_S_E_S_a_C", System.currentTimeMillis()); // 记录唤醒锁结束时间
		}
	}

	/** 统计次数 开始 **/

	public synchronized static boolean shouldAcquireStaticLock() {
		Long last_time = SharedPrefsSettings.getInstance().getLong(
				"L_A_S_T_9_9_7_S_E_S_a_C", 0);

		// 检查最大停留时间1天，如果大于1天从新计算
		long currTime = System.currentTimeMillis();
		// A stale or missing timestamp starts the new day's count at 0 and allows the lock.
		if ((currTime - last_time) >= 24 * 60 * 60 * 1000) {
			resetSenCount();
			return true;
		}

		// When DateUtil.isToday says the last success was not today, the count is reset even if
		// less than 24 hours have passed.
		if (!DateUtil.isToday(last_time)) {
			resetSenCount();
			return true;
		}

		return isSenCountBelowLimit();
	}

	private static void incrementSenCount() {
		int count = SharedPrefsSettings.getInstance().getInt( "sen_9_c_p",
				0);
		// Read, increment and write on preferences; the only caller, releaseStaticLockAndRecord,
		// holds the class lock.
		count++;
		SharedPrefsSettings.getInstance().putInt("sen_9_c_p", count);

	}

	private static void resetSenCount() {
		SharedPrefsSettings.getInstance().putInt("sen_9_c_p", 0);
	}

	private static boolean isSenCountBelowLimit() {		
	    int count = SharedPrefsSettings.getInstance().getInt("sen_9_c_p", 0);
		// Acquires stay allowed up to and including count 10. At count 10 one more run is allowed,
		// and once it succeeds the count of 11 blocks further acquires until the day changes.
		return count <= 10;
	}

	/** 统计次数 结束 **/

}
