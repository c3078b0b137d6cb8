/*
 * At most once per day of the year, between hours 18 and 20, notifies about one installed game
 * package that is not yet in the stored list "K_G_P_N_L". The day is stamped in "K_G_P_N_T", and
 * an alarm seven days ahead at hour 20 is set on every run, whatever the hour.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import com.tencent.belnonor.apps.gamereservate.gamepackage.GamePackageManager;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.CPackageGameInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.alarm2.AlarmController;
import notify.GamePackageNotifier;
import prefs.SharedPrefsSettings;

/**
 * 在 18:00 到 20:00 之间，对尚未通知过的游戏礼包弹出通知，并设置 7 天后的下一次检查
 */
public class GamePackageFristInitNotifyTask extends BgTaskBase {

	private static final int NOTIFY_TIME_HOUR_BEGIN = 18; // 18:00 开始
	private static final int NOTIFY_TIME_HOUR_STOP = 20; // 20:00 结束
	private GamePackageNotifier mNotificationManager;

	public GamePackageFristInitNotifyTask(int type, Object param) {
		super(type, param);
	}

	@Override
	public void run() {
		Calendar cal = Calendar.getInstance();
		int currenttime = cal.get(Calendar.HOUR_OF_DAY);
		int currentday = cal.get(Calendar.DAY_OF_YEAR); //一年中的第几天
		
		// The bounds are inclusive on HOUR_OF_DAY, so hours 18, 19 and 20 pass and a run at 20:59
		// still qualifies.
		if (currenttime >= NOTIFY_TIME_HOUR_BEGIN && currenttime <= NOTIFY_TIME_HOUR_STOP) {
			// The default -1 never equals a day of the year, so the first run in the window always
			// goes through.
			if(SharedPrefsSettings.getInstance().getInt("K_G_P_N_T", -1) != currentday){
				setNotify();
				// The day is stamped as soon as setNotify returns, whether or not a package was
				// notified.
				SharedPrefsSettings.getInstance().putInt("K_G_P_N_T", currentday);
			}
		}
		
		setNextAlarmManager();
		
	}
	
	private static void setNextAlarmManager(){
		Calendar cal = Calendar.getInstance();
		// Minutes and seconds are kept: a run at 18:42 sets the next alarm for 20:42 seven days
		// later.
		cal.add(Calendar.DAY_OF_YEAR, 7);
		cal.set(Calendar.HOUR_OF_DAY, NOTIFY_TIME_HOUR_STOP);
		AlarmController.getInstance().setGamePackageFirstInstallAlarm(cal.getTimeInMillis());
	}

	@Override
	public boolean canDiscardIfHaveTaskWaitingForRun() {
		return false;
	}
	
	private void setNotify(){
		mNotificationManager = new GamePackageNotifier();
		GamePackageManager.getInstance().getInstalledGamePackages(new GamePackageManager.InstalledPackageListCallback() {
			@Override
			public void onPackageList(List<CPackageGameInfo> packages) {
				// Nothing is notified when the package list or the stored list is null; the stored
				// list must exist, even empty, for a notification.
				if (packages != null) {
					String currentPackageName = null;
					ArrayList<String> savedPackages = SharedPrefsSettings.getInstance().getStringList("K_G_P_N_L");
					if (savedPackages != null) {
						// 取最后一个未通知过的游戏
						for (CPackageGameInfo game : packages) {
							if(!savedPackages.contains(game.packageName)){
								currentPackageName = game.packageName;
							}
						}

						if (currentPackageName != null) {
							mNotificationManager.notifySingleGame(currentPackageName);
							if (savedPackages != null) {
								if(!savedPackages.contains(currentPackageName)){
									// 存储 sharepreferences
									savedPackages.add(currentPackageName);
									SharedPrefsSettings.getInstance().putStringList("K_G_P_N_L", savedPackages);
								}
							}
						}
					}
				}
			}
		});
	}

}
