/*
 * Keeps the auto-backup settings and timestamps in shared preferences and uses them to decide
 * whether a backup may run now. Settings come in through saveConfig and setAutoBackup.
 * checkBackupConditions combines the time window, the interval and retry checks, network, contact
 * permission and login into one result code. After a run, setSuccessAlarm records the success time
 * and resets the regular alarm, while setRetryAndAlarm records failure and retry state and arms
 * the retry alarm. Success times are stored as int seconds, but the failure time and last retry
 * time are stored as long milliseconds, so the getters convert before any comparison.
 */
package com.tencent.belnonor.apps.autobackup;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import account.AccountApiProvider;
import account.AccountInfo3;
import account.AccountInfoApi;
import autobackup.report.AutoBackupReporter;
import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.qqpim.apps.startreceiver.access.BgTaskParam;
import network.NetworkChecker;
import app.AppContext;
import app.alarm2.AlarmController;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.utils.ContactPermissionCheckUtil;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.Calendar;

public class AutoBackupManager {
	public static void saveConfig(int backupFrom, int backupTo, int backupInterval, boolean backupContact, boolean backupSMS,
                                  boolean backupCallAlert) {
		FileLog.logDebug("AutoBackupManager", "saveConfig " + backupFrom + ", " + backupTo + ", " + backupInterval + ", " + backupContact + ", "
				+ backupSMS + ", " + backupCallAlert);

		// The window bounds go under the keys isInBackupPeriod reads, where they are compared with
		// the current epoch time in seconds, so callers must pass seconds.
		SharedPrefsSettings.getInstance().putInt("A_B_S_T", backupFrom);
		SharedPrefsSettings.getInstance().putInt("A_B_ST_T", backupTo);
		// Goes through setBackupInterval rather than a raw put so the status report also fires.
		setBackupInterval(backupInterval);
		SharedPrefsSettings.getInstance().putBoolean("A_B_C", backupContact);
		SharedPrefsSettings.getInstance().putBoolean("A_B_S", backupSMS);
		SharedPrefsSettings.getInstance().putBoolean("A_B_CA", backupCallAlert);
	}

	public static void requestBackup(boolean ignoreLast) {
		FileLog.logInfo("BACKUP", "reqBackup ignoreLast : " + ignoreLast);
		Intent intent = new Intent();
		intent.putExtra("ILBT", ignoreLast);
		
		// The command is delayed by 10 minutes (600000 ms) and carries the ILBT flag in its intent
		// extras.
		BgTaskParam param = new BgTaskParam.TaskParamBuilder()
		.setFlag(true)
		.setDelay(10 * 60 * 1000)
		.setParam(intent)
		.build();
		
		BgCmdAccessor.sendCommandWithParam(4114, param);
	}

	public static boolean isInBackupPeriod() {
		// With the switch off the window is never open, whatever bounds are stored.
		if (!SharedPrefsSettings.getInstance().getBoolean("A_B_ST", false)) {
			return false;
		}

		int nowSecond = (int) (System.currentTimeMillis() / 1000);
		int startTimeSecond = SharedPrefsSettings.getInstance().getInt("A_B_S_T", 0);
		int endTimeSecond = SharedPrefsSettings.getInstance().getInt("A_B_ST_T", 0);

		// A start of 0, the default when no config was saved, means no window limit. Otherwise
		// both bounds are inclusive: start 1000 and end 2000 accept any now from 1000 to 2000.
		if (startTimeSecond == 0) {
			return true;
		} else {
			return startTimeSecond <= nowSecond && endTimeSecond >= nowSecond;
		}
	}

	public static void setAutoBackup(boolean switchOn) {
		SharedPrefsSettings.getInstance().putBoolean("A_B_ST", switchOn);
		// Enabling refreshes account info and re-arms the alarm. On Lollipop (API 21) and later it
		// also schedules the job service.
		if (switchOn != false) {
			generateAccountInfo();
			FileLog.logInfo("BACKUP", "setAutoBackup open");
			AlarmController.getInstance().resetAutoBackupAlarm();
			if (PlatformInfo.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
				AutoBackupJobService.scheduleJob(AppContext.context);
			}
		} else {
			// Disabling zeroes the last success time, the interval and the A_B_CO_T value, then
			// cancels the job. setBackupInterval reports status here, so the off path reports
			// twice.
			setLastBackupTime(0);
			setBackupInterval(0);
			SharedPrefsSettings.getInstance().putInt("A_B_CO_T", 0);
			if (PlatformInfo.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
				AutoBackupJobService.cancelJob(AppContext.context);
			}
		}
		AutoBackupReporter.reportStatus();
	}

	public static boolean isContactBackupEnabled() {
		// Contact backup defaults to on when never configured, while SMS backup below defaults to
		// off.
		return SharedPrefsSettings.getInstance().getBoolean("A_B_C", true);
	}

	public static boolean isSmsBackupEnabled() {
		return SharedPrefsSettings.getInstance().getBoolean("A_B_S", false);
	}

	public static int getBackupInterval() {
		// An unset interval reads as 7 days. The value is a day count, multiplied by 86400 seconds
		// wherever it is compared with timestamps.
		return SharedPrefsSettings.getInstance().getInt("A_B_I_D", 7);
	}

	public static void setBackupInterval(int bakInterval) {
		SharedPrefsSettings.getInstance().putInt("A_B_I_D", bakInterval);
		AutoBackupReporter.reportStatus();
	}

	public static boolean isBackupSlotToday() {
		Calendar nowCal = Calendar.getInstance();
		int nowYear = nowCal.get(Calendar.YEAR);
		int today = nowCal.get(Calendar.DAY_OF_YEAR);
		int lastBackupTime = getLastSuccessBackupTime();
		nowCal.setTimeInMillis((long) lastBackupTime * 1000l);

		int lastBackupDay = nowCal.get(Calendar.DAY_OF_YEAR);
		int lastBackupYear = nowCal.get(Calendar.YEAR);

		// Both day and year must match, so the same day number in an earlier year does not count.
		if (today == lastBackupDay && nowYear == lastBackupYear) {
			return true;
		}

		// Otherwise the slot is today when last success plus the interval lands on today's day of
		// year. For example, a success on day 100 with a 7-day interval matches on day 107; only
		// the day of year is compared for this projected date.
		int interval = getBackupInterval();

		nowCal.setTimeInMillis((long) (lastBackupTime + interval * 3600 * 24) * 1000l);

		if (today == nowCal.get(Calendar.DAY_OF_YEAR)) {
			return true;
		}

		return false;
	}

	public static int getLastBackupTime() {
		// Returns the later of the two, in seconds, so a failure newer than the last success wins.
		int lastBackupTime = getLastFailBackupTime() > getLastSuccessBackupTime() ? getLastFailBackupTime() : getLastSuccessBackupTime();
		FileLog.logInfo("AutoBackupManager", "getLastBackupTime : " + (long) lastBackupTime * 1000l);

		return lastBackupTime;
	}

	public static int getLastSuccessBackupTime() {
		FileLog.logInfo("AutoBackupManager", "getLastBackupSuccTime : "
				+ Long.toString((long) SharedPrefsSettings.getInstance().getInt("A_B_L_B_T", 0) * 1000l));
		return SharedPrefsSettings.getInstance().getInt("A_B_L_B_T", 0);
	}

	public static int getLastFailBackupTime() {
		FileLog.logInfo("AutoBackupManager", "getLastBackupFailTime : "
				+ SharedPrefsSettings.getInstance().getLong("A_B_L_U_A_S_R_T", 0l));
		// Stored in milliseconds by setRetryAndAlarm, so it is divided by 1000 and truncated to
		// int seconds to match the success time.
		return (int) (SharedPrefsSettings.getInstance().getLong("A_B_L_U_A_S_R_T", 0l) / 1000l);
	}

	/**
	 * The time, in seconds, at which an overdue auto-backup alarm came due.
	 */
	public static void setReachBackupTime(int time) {
		FileLog.logInfo("AutoBackupManager", "setReachBackupTime : " + Long.toString((long) time * 1000l));
		SharedPrefsSettings.getInstance().putInt("A_B_R_B_T", time);
	}

	public static void setLastBackupTime(int time) {
		FileLog.logInfo("AutoBackupManager", "setLastBackupTime : " + Long.toString((long) time * 1000l));
		// Also called with 0 when auto backup is switched off, which makes any recorded failure
		// time count as newer.
		SharedPrefsSettings.getInstance().putInt("A_B_L_B_T", time);
	}

	public static boolean isBackupTimeUp() {
		boolean result = false;
		Calendar nowCal = Calendar.getInstance();
		
		// The first ten minutes after midnight and after noon (minutes 0 through 10 inclusive)
		// never count as due. Each case reports its own usage count and returns false.
		int nowHour = nowCal.get(Calendar.HOUR_OF_DAY);
		if ( nowHour == 0 ){
		    int nowMin = nowCal.get(Calendar.MINUTE);
		    if ( nowMin <= 10){
                SoftUseUploadController.reportCount(32916, false);
		        return false;
		    }
		}else if (nowHour == 12) {
		    int nowMin = nowCal.get(Calendar.MINUTE);
            if ( nowMin <= 10){
                SoftUseUploadController.reportCount(32917, false);
                return false;
            }
        }
		
		
		long nowMillis = System.currentTimeMillis();
		int backupTime;

		int failedTime = getLastFailBackupTime();
		int succTime = getLastSuccessBackupTime();
		
		// Reports 32932 when the last success shares today's day of year; this report does not
		// change the result.
		nowCal.setTimeInMillis((long) succTime * 1000);
		int lastPerform = nowCal.get(Calendar.DAY_OF_YEAR);
		nowCal.setTimeInMillis(nowMillis);
		if ( nowCal.get(Calendar.DAY_OF_YEAR) == lastPerform ){
		    SoftUseUploadController.reportCount(32932, false);    
		}
		
		 int interval = getBackupInterval();
		// After a failure the interval is measured from the failure time, otherwise from the last
		// success.
		if (hasLastBackupFailed())
		{
			FileLog.logInfo("AutoBackupManager", "LAST TIME FAILED : " + failedTime);
			backupTime = failedTime;

		} else {
			backupTime = succTime;
		}
		
		
		FileLog.logInfo("AutoBackupManager", "LAST TIME  : " + (long) backupTime * 1000);
		
		// Due once at least the interval in seconds has passed. For example, interval 7 needs
		// 604800 s, and a time of 0 (never set) is always due.
		if ((nowMillis / 1000) - backupTime >= interval * 3600 * 24) {
			result = true;
		}

		return result;
	}

	public static boolean isBackupDoneToday() {
		Calendar nowCal = Calendar.getInstance();
		int nowYear = nowCal.get(Calendar.YEAR);
		int today = nowCal.get(Calendar.DAY_OF_YEAR);
		nowCal.setTimeInMillis((long) getLastSuccessBackupTime() * 1000l);

		int lastBackupDay = nowCal.get(Calendar.DAY_OF_YEAR);
		int lastBackupYear = nowCal.get(Calendar.YEAR);

		if (today == lastBackupDay && nowYear == lastBackupYear) {
			SoftUseUploadController.reportCount(32953, false);
			return true;
		} else {
			SoftUseUploadController.reportCount(32954, false);
			return false;
		}
	}

	public static boolean hasLastBackupFailed() {
		// Compares failure seconds with success seconds. With neither recorded, both are 0 and the
		// result is false.
		return getLastFailBackupTime() > getLastSuccessBackupTime();
	}

	public static void generateAccountInfo() {
		FileLog.logInfo("AutoBackupManager", "generateAutoBackupAccountInfo");
		// Only a logged-in account is synced into AccountInfo3; otherwise nothing changes.
		if (AccountApiProvider.getAccount().isLogined()) {
			AccountInfo3.getInstance().syncFromSource();
		}
	}

	public static boolean shouldRetryBackup() {
		// A daily interval never retries; setRetryAndAlarm treats that case as a success instead.
		if (getBackupInterval() == 1) {
			return false;
		}

		// Every branch that rules out a retry clears the retry count and time, except the
		// two-minute throttle below, which keeps them so the series continues.
		if (!hasLastBackupFailed()) {
			FileLog.logInfo("AutoBackupManager", "最近一次为成功 不重试");
			clearRetryFlags();
			return false;
		} else {
			FileLog.logInfo("AutoBackupManager", "NOW : " + System.currentTimeMillis());
			FileLog.logInfo("AutoBackupManager", "LAST FAIL : "
					+ Long.toString((long) getLastFailBackupTime() * 1000l));
			// Three days is 259200000 ms. It is counted from the failure time, which
			// setRetryAndAlarm stamps only at the start of a retry series.
			if (System.currentTimeMillis() - (long) getLastFailBackupTime() * 1000l > 3 * 24 * 3600 * 1000l) {
				FileLog.logInfo("AutoBackupManager", "失败超过3天 不重试");
				clearRetryFlags();
				return false;
			}

			// Ten recorded retries end the series.
			if (SharedPrefsSettings.getInstance().getInt("A_B_L_U_A_H_A_R_T", 0) >= 10) {
				FileLog.logInfo("AutoBackupManager", "重试次数大于10天 不重试");
				clearRetryFlags();
				return false;
			}

			long lastRetryTime = SharedPrefsSettings.getInstance().getLong("A_B_L_R_T", 0);
			FileLog.logInfo("AutoBackupManager", "lastRetryTime : " + Long.toString(lastRetryTime));
			FileLog.logInfo("AutoBackupManager", "now : " + System.currentTimeMillis());
			// A retry is refused when the previous one was under 120000 ms (two minutes) ago. A
			// stored 0 means no retry has happened yet.
			if (lastRetryTime != 0 && (System.currentTimeMillis() - lastRetryTime < 120000L)) {
				FileLog.logInfo("AutoBackupManager", "上次重试间隔不足5min 不重试");
				return false;
			} else {
				FileLog.logInfo("AutoBackupManager", "重试");
				return true;
			}
		}
	}

	public static void clearRetryFlags() {
		FileLog.logInfo("AutoBackupManager", "clearFailAndRetryFlag");
		// Zeroing A_B_L_R_T makes the next setRetryAndAlarm start a new series. The failure time
		// itself is left as it is.
		SharedPrefsSettings.getInstance().putInt("A_B_L_U_A_H_A_R_T", 0);
		SharedPrefsSettings.getInstance().putLong("A_B_L_R_T", 0);
	}

	public static void setRetryAndAlarm() {
		FileLog.logInfo("AutoBackupManager", "setRetryFlagAndAlarm");

		// With a daily interval a failure is recorded as a success, so the regular alarm is set
		// rather than a retry alarm.
		if (getBackupInterval() == 1) {
			setSuccessAlarm();
			return;
		}

		// A zero last retry time marks the first failure of a series. The failure time is stamped
		// in milliseconds and the count reset, so the three-day limit in shouldRetryBackup runs
		// from here.
		if (SharedPrefsSettings.getInstance().getLong("A_B_L_R_T", 0) == 0) {
			FileLog.logInfo("AutoBackupManager", "NEED RETRY FIRST TIME");
			SharedPrefsSettings.getInstance().putLong("A_B_L_U_A_S_R_T", System.currentTimeMillis());
			SharedPrefsSettings.getInstance().putInt("A_B_L_U_A_H_A_R_T", 0);

			FileLog.logInfo("AutoBackupManager", "SET LAST RETRY TIME : " + System.currentTimeMillis());
			SharedPrefsSettings.getInstance().putLong("A_B_L_R_T",
					System.currentTimeMillis());
		} else {
			FileLog.logInfo("AutoBackupManager", "NEED RETRY AGAIN");
			// Later failures only bump the count and the retry time. The first call leaves the
			// count at 0, the second at 1, the third at 2.
			int alreadyRetryCount = SharedPrefsSettings.getInstance().getInt("A_B_L_U_A_H_A_R_T", 0);
			alreadyRetryCount++;

			FileLog.logInfo("AutoBackupManager", "setRetryFlagAndAlarm :  has already retry " + alreadyRetryCount + "  times");
			SharedPrefsSettings.getInstance().putInt("A_B_L_U_A_H_A_R_T",
					alreadyRetryCount);

			FileLog.logInfo("AutoBackupManager", "SET LAST RETRY TIME : " + System.currentTimeMillis());
			SharedPrefsSettings.getInstance().putLong("A_B_L_R_T",
					System.currentTimeMillis());
		}

		AlarmController.getInstance().setBackupRetryAlarm();

	}

	public static void setSuccessAlarm() {
		// Clearing the flags and stamping now as the success time makes hasLastBackupFailed false
		// until a new series stamps a later failure time.
		clearRetryFlags();
		setLastBackupTime((int) (System.currentTimeMillis() / 1000));

		FileLog.logInfo("BACKUP", "setSuccAlarm");
		AlarmController.getInstance().resetAutoBackupAlarm();
	}
	
	/**
     * 检查
     * 
     * @param isManualBackup
     *            是否是手工同步
     * @return 返回0表示满足备份条件，非0表示不满足的原因
     */
	public static int checkBackupConditions(boolean isManualBackup) {
		// Returns 0 when a backup may run. Otherwise it returns 1 outside the window, 2 when not
		// due and no retry is allowed, 3 with no network, 4 for unreadable contacts and 5 when not
		// logged in. Checks run in that order, so the first failing check decides.
		FileLog.logInfo("AutoBackupManager", "checkAutoBackupConditions");
        Context context = AppContext.context;
        // 时间段判断
        if (!isInBackupPeriod()) {
            return 1;
        }
        // Manual backups skip the interval and retry checks.
        if (!isManualBackup) {
            // 未到备份时刻&次数判断
            if (!isBackupTimeUp()) {
                if (!shouldRetryBackup()) {
                    return 2;
                }
                FileLog.logInfo("AutoBackupManager", "satisfy retry");
            } else {
                FileLog.logInfo("AutoBackupManager", "isTimeUp");

                // A due backup after a failure starts fresh, so the old retry count and time are
                // dropped.
                if (hasLastBackupFailed()) {
                    FileLog.logInfo("AutoBackupManager", "isNearestTimeFailed  clearFailAndRetryFlag");
                    clearRetryFlags();
                }
            }
        }

        // 网络状态判断
        if (!NetworkChecker.isNetworkAvailable(context)) {
            return 3;
        }

        // 权限判断
        if (StatisticsFactory.getStatisticsUtil().getLocalContactNum(context) <= 0
                && ContactPermissionCheckUtil.checkContactPermissionDeny(context)) {
            return 4;
        }

        // 登录判断
        AccountInfoApi info = AccountInfo3.getInstance();
        // If the cached account info is not logged in but the account is, it is refreshed before
        // the second check.
        if (!info.isLogined()) {
            if (AccountApiProvider.getAccount().isLogined()) {
                generateAccountInfo();
            }
        }
        if (!info.isLogined()) {
            return 5;
        }
        return 0;
	}
}
