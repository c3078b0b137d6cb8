/*
 * Posts a summary notification for saved game packages, once per day of the year, during hour 12,
 * if the "KY_GA_CE_EL" switch is on (default true). The next alarm, set for noon the next day, is
 * set only when saved packages exist, so an empty list ends the daily cycle here.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.Calendar;

import app.alarm2.AlarmController;
import notify.GamePackageNotifier;
import prefs.SharedPrefsSettings;

/**
 * 每天中午 12 点，如果有已保存的游戏礼包则再推送一次通知
 */
public class GamePackageNotifyTask extends BgTaskBase{

	private static final String TAG = GamePackageNotifyTask.class.getSimpleName();
	
	private static final int NOTIFY_TIME_HOUR = 12; // 12:00 开始

	public GamePackageNotifyTask(int type, Object param) {
		super(type, param);
	}

	@Override
	public void run() {
		
		FileLog.logInfo(TAG, "GamePackageNotifyTask run");
		
		Calendar cal = Calendar.getInstance();
		int currenttime = cal.get(Calendar.HOUR_OF_DAY);
		int currentday = cal.get(Calendar.DAY_OF_YEAR); //一年中的第几天
		
		GamePackageNotifier mNotificationManager = new GamePackageNotifier();
		
		//推送过礼包才再次推送
		if(mNotificationManager.getSavedPackages() != null && mNotificationManager.getSavedPackages().size() != 0){
			//中午12点并且当天没有推送过并且开关是打开的
			if (currenttime == 12 && SharedPrefsSettings.getInstance().getInt("G_P_N_D", -1) != currentday 
					&& SharedPrefsSettings.getInstance().getBoolean("KY_GA_CE_EL", true) == true) {
				// The day is stamped before notifying, so a second run on the same day shows
				// nothing.
				SharedPrefsSettings.getInstance().putInt("G_P_N_D", currentday);
				mNotificationManager.refreshSummary();
				mNotificationManager.notifySummary();
			}
			setNextAlarmManager();
		}
		
	}
	
	private static void setNextAlarmManager(){
		Calendar cal = Calendar.getInstance();
		// Minutes are kept: a run at 12:30 sets the next alarm for 12:30 the next day.
		cal.add(Calendar.DAY_OF_YEAR, 1);
		cal.set(Calendar.HOUR_OF_DAY, NOTIFY_TIME_HOUR);
		AlarmController.getInstance().setGamePackageNotifyAlarm(cal.getTimeInMillis());
	}

	@Override
	public boolean canDiscardIfHaveTaskWaitingForRun() {
		return false;
	}
}
