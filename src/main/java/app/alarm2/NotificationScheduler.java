/*
 * Static entry points that show the app's notifications and record when one was shown. Several
 * show paths end in markNotified, which writes the current time to preferences and updates the
 * last-notice time in AlarmController. Rate limits come from two checks. isOneDayPassed measures
 * from the last main-UI open time in AlarmController, while isTimeConditionMet uses a stored time
 * and the calendar day. Auto-backup notices take their tap intent from remote notification data
 * and fall back to built-in strings.
 */
package app.alarm2;

import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import app.AppContext;
import app.birthday.model.BirthdayData;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.dialogad.DialogAdActivity;
import com.tencent.belnonor.apps.obterel.notification.ObterelNotifier;
import com.tencent.belnonor.common.galrodor.business.autobackupnotification.AutoBackupNotificationData;
import com.tencent.belnonor.common.galrodor.business.generalnotification.GeneralNotification;
import com.tencent.belnonor.common.galrodor.business.softupdate.SoftUpdateGalroDor;
import com.tencent.belnonor.receiver.NoticeReceiver;
import com.tencent.belnonor.service.background.protocol.PushReportSender;
import com.tencent.belnonor.service.background.protocol.PushRequestBuilder;
import com.tencent.belnonor.ui.account.LogActivity;
import com.tencent.belnonor.ui.components.AppUpdateNotifier;
import com.tencent.wscl.wslib.platform.FileLog;
import app.device.ConfigFacade;
import app.report2.SoftUseUploadController;
import app.recommend.fetch.SharkNetworkManager;
import prefs.SharedPrefsSettings;
import app.reddot.RedDotManager;
import app.config.strategy.ConfigStrategyFactory;

import java.util.Calendar;

/**
 * 通知调度器.
 * 
 */
public final class NotificationScheduler {

	/**
	 * Builds a dotted version key; for example pversion 5, cversion 2 and hotfix 0 give "5.2.0".
	 * The red dots and stored key are set only the first time each version is seen. The
	 * notification itself is shown on every call unless a download is flagged as running.
	 */
	public static void showUpdateNotification2(SoftUpdateGalroDor newVersion) {
		FileLog.logInfo("NotificationSchedule", "showUpdateNotification()");
		String curVersion = newVersion.newVersion.pversion + "." + newVersion.newVersion.cversion + "." + newVersion.newVersion.hotfix;
		String knowVersion = SharedPrefsSettings.getInstance().getString("A_K_N_U_V", "");
		if (!curVersion.equals(knowVersion)) {
			FileLog.logInfo("NotificationSchedule", "version.equals(knowVersion) false");
			RedDotManager.getInstance().setMainLeftRedDot(true);
			RedDotManager.getInstance().setSearchRedDot(true);
			RedDotManager.getInstance().setAlreadyKnowNewUpdate(true);
			SharedPrefsSettings.getInstance().putBoolean("D_N_S_R_D_O_M_M", true);
			SharedPrefsSettings.getInstance().putString("A_K_N_U_V", curVersion);
		}
		if (!AppUpdateNotifier.downloadingFlag.get()) {
			FileLog.logInfo("NotificationSchedule", "UpdateNotification.DOWNLOADING.get() false");
			new AppUpdateNotifier().showUpdateNotification(newVersion, false, true);
		}
	}


	/**
	 * Counts the show event, then posts a type 3 notice that uses the title as both ticker and
	 * title. It then reports the show with the push type and device guid, and marks the notice
	 * time.
	 */
	public static void showPushNotification2(String title, String subtitle, String url, Intent intent, int pushType) {
		FileLog.logInfo("NotificationSchedule", "showPushNotification() show");
		SoftUseUploadController.reportCount(30436, false);
		NotificationHelper.sendTypedNotice(title, title, subtitle, url, intent, (byte) 3, pushType);
		new PushReportSender().report2(PushRequestBuilder.createRequest("EMID_BelnoNor_Client_Show_Push", pushType, SharkNetworkManager.getInstance().getGuidLegacy()));
		markNotified(System.currentTimeMillis());
	}

	/**
	 * When remote data is active, action type 1 opens a download, 2 an H5 page and 0 a native
	 * screen. Any other type shows the built-in fallback and leaves intent null, so the configured
	 * notice is skipped. The notice time is marked on every path.
	 */
	public static void showAutoBackupNotice2(int total, int addedContact, int addedApp) {
		FileLog.logInfo("NotificationSchedule", "showAutoBackupNotice() show:" + total);
		if (AutoBackupNotificationData.isNotificationActive()) {
			Intent intent = null;
			switch (AutoBackupNotificationData.getActionType()) {
				case 1 :
					intent = buildDownloadIntent(AutoBackupNotificationData.getDownloadUrl(),
							AutoBackupNotificationData.getDownloadAppName(),
							AutoBackupNotificationData.getDownloadIconUrl());
					break;
				case 2 :
					intent = buildH5Intent(AutoBackupNotificationData.getH5Url());
					break;
				case 0 :
					intent = buildNativeIntent();
					break;
				default :
					showAutoBackupFallback(total, addedContact, addedApp);
					break;
			}
			if (intent != null) {
				NotificationHelper.showDataChangeNotice(intent,
						AutoBackupNotificationData.getTitle(),
						AutoBackupNotificationData.getIconUrl(),
						AutoBackupNotificationData.getContent(),
						AutoBackupNotificationData.loadBitmap(),
						AutoBackupNotificationData.isActionEnabled());
			}
		} else {
			showAutoBackupFallback(total, addedContact, addedApp);
		}
		markNotified(System.currentTimeMillis());
		SharedPrefsSettings.getInstance().putLong("", System.currentTimeMillis());
	}

	/**
	 * The extra is added only when non-empty, so the receiver must treat it as optional.
	 */
	private static Intent buildNativeIntent() {
		Intent intent = new Intent(AppContext.context, NoticeReceiver.class);
		intent.setAction("ACTION_NATIVE");
		intent.putExtra("ACTION_NATIVE_MODEL", AutoBackupNotificationData.getNativeModelName());
		String extra = AutoBackupNotificationData.getNativeExtra();
		if (!TextUtils.isEmpty(extra)) {
			intent.putExtra("ACTION_NATIVE_EXTRA", extra);
		}
		return intent;
	}
	private static Intent buildDownloadIntent(String downloadUrl, String appName, String iconUrl) {
		Intent downloadIntent = new Intent(AppContext.context, NoticeReceiver.class);
		downloadIntent.setAction("ACTION_DOWNLOAD");
		downloadIntent.putExtra("url", downloadUrl);
		downloadIntent.putExtra("app_name", appName);
		downloadIntent.putExtra("icon_url", iconUrl);
		return downloadIntent;
	}

	/**
	 * The bundle from DialogAdActivity carries the H5 URL to NoticeReceiver along with the action.
	 */
	private static Intent buildH5Intent(String h5url){
		Intent intent = new Intent(AppContext.context, NoticeReceiver.class);
		intent.putExtras(DialogAdActivity.getIntentBundle(h5url));
		intent.setAction("ACTION_H5");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * The title prefers new contacts over new apps: addedContact 3 gives "3" followed by the
	 * contact string even if addedApp is 5, and both at 0 give the generic title. The same text
	 * serves as ticker and title, and the description is formatted with total. Resource or display
	 * errors are printed and swallowed.
	 */
	private static void showAutoBackupFallback(int total, int addedContact, int addedApp) {
		try {
			//使用默认推送
			Resources res = AppContext.context.getResources();
			String backupName;
			if (addedContact > 0) {
				backupName = Integer.toString(addedContact) + res.getString(R.string.auto_backup_add_contact);
			} else if (addedApp > 0) {
				backupName = Integer.toString(addedApp) + res.getString(R.string.auto_backup_add_app);
			} else {
				backupName = res.getString(R.string.auto_backup_notification_title);
			}

			NotificationHelper.showAutoBackupNoticeWithAppIcon(backupName, backupName,
					res.getString(R.string.auto_backup_notification_des, total),
					LogActivity.class);
		} catch (Throwable tx) {
			tx.printStackTrace();
		}
	}

	public static void showPermissionDenyNotice2() {
		FileLog.logInfo("NotificationSchedule", "showPermissionDenyNotice() show:");
		try {
			//使用默认推送
			Resources res = AppContext.context.getResources();
			String backupName = res.getString(R.string.auto_backup_permission_title);
			NotificationHelper.showPermissionDenyNotice(backupName, backupName,
					res.getString(R.string.auto_backup_permission_content));

		} catch (Throwable tx) {
			tx.printStackTrace();
		}
		// Marked even if showing the notice threw, because the catch above swallows the error.
		markNotified(System.currentTimeMillis());
		SharedPrefsSettings.getInstance().putLong("", System.currentTimeMillis());
	}
	
	/**
	 * Passes a null URL to showPushNotification2, so only the given intent is attached.
	 */
	public static void showPushWithIntent(String title, String subtitle, Intent intent, int pushType) {
		showPushNotification2(title, subtitle, null, intent, pushType);
		
	}

	/**
	 * 记录触发内容变更消息时间
	 * 
	 * @param triggerTime
	 *            触发时间
	 * @param dataChangeMessageText
	 *            提示文本
	 */
	public static void recordNoticeEvent(long triggerTime, String dataChangeMessageText) {
		// Only schedules an alarm for triggerTime with the text; nothing is shown here.
		AlarmController.getInstance().setPushNotificationAlarm2(triggerTime, dataChangeMessageText);
	}

	/**
	 * 显示数据备份提醒.
	 */
	public static void showDataChangeNotice() {
		// All three gates must pass: a day since the main UI was last opened, a recorded sync time
		// above 0, and time since that sync above the configured contact-change interval. The
		// elapsed time, formatted relative to now, becomes both ticker and content of a type 2
		// notice.
		if (isOneDayPassed()) {
			long lastSyncTime = SharedPrefsSettings.getInstance().getLong("L_C_S_T", 0L);

			if (lastSyncTime > 0) {
				long modifyThreshold = ConfigStrategyFactory.getStrategy40304().getObteRelConfig().contactChangeInterval;
				long afterTime = System.currentTimeMillis() - lastSyncTime;
				if (afterTime > modifyThreshold) {
					String str = TimeAgoFormatter.formatTimeAgo(AppContext.context, afterTime);

					NotificationHelper.showTypedNotice(str, AppContext.context
							.getString(R.string.str_sync_datachange_switch), str, (byte) 2);
					markNotified(System.currentTimeMillis());
					SharedPrefsSettings.getInstance().putLong("", System.currentTimeMillis());
				}
			}
		} else if (ConfigFacade.isDebugSwitch()) {
			FileLog.logDebug("NotificationSchedule", "定时提醒，不过间隔时间还没够2天，专门给测试MM看的");
		}
	}

	public static void showContactChangedNotice(boolean isChanged) {

		// Shown changes are counted under 30439 and changes held back by the one-day gate under
		// 30440, so the reports separate the two cases.
		if (isChanged) {
			if (isOneDayPassed()) {
				SoftUseUploadController.reportCount(30439, false);
				NotificationHelper.showTypedNoticeFromResources(R.string.str_topbar_contact_changed, R.string.str_topbar_title_change,
						R.string.str_topbar_contact_changed, (byte) 1);
				markNotified(System.currentTimeMillis());
				SharedPrefsSettings.getInstance().putLong("", System.currentTimeMillis());
			} else {
				SoftUseUploadController.reportCount(30440, false);
				if (ConfigFacade.isDebugSwitch()) {
					FileLog.logDebug("NotificationSchedule", "联系人变更提醒，不过间隔时间还没够2天，专门给测试MM看的");
				}
			}
		} else {
			if (ConfigFacade.isDebugSwitch()) {
				FileLog.logDebug("NotificationSchedule", "联系人没有变化");
			}
		}
	}

	private static boolean isOneDayPassed() {
		long lastMills = getLastNoticeTime();
		// 86400000 ms is 24 hours. The reference is the last main-UI open time, not the last
		// notice time, so opening the app restarts the wait.
		return (System.currentTimeMillis() - lastMills) >= 86400000L;
	}

	private static long getLastNoticeTime() {
		return AlarmController.getInstance().getLastOpenMainUiTime();
	}

	/**
	 * 记录最近一次提醒时间.
	 */
	private static void markNotified(long triggerTime) {
		// Writes the current time to preferences before telling AlarmController, so both records
		// reflect this call.
		SharedPrefsSettings.getInstance().putLong("", System.currentTimeMillis());
		AlarmController.getInstance().setLastNoticeTime2();
	}

	/**
	 * 消除提醒状态.
	 */
	public static void clearNoticeState() {
		AlarmController.getInstance().resetContactSchedule();
	}

	/**
	 * 恢复提醒状态.
	 */
	public static void resetNoticeState() {
		AlarmController.getInstance().recordGamePushTime();
	}
	
	/**
	 * 显示软件提醒
	 */
	public static void showObterelNotice() {
		// Marks the notice time before showing the install reminder.
		boolean needShowSoftNoty = isTimeConditionMet();
		if (needShowSoftNoty) {
			markNotified(System.currentTimeMillis());
			ObterelNotifier.getInstance().notifyInstallReminder(true);
		} else if (ConfigFacade.isDebugSwitch()) {
			FileLog.logInfo("NotificationSchedule", "不满足时间要求，所以不弹");
		}
	}
	
	/**
	 * True when more than 24 hours have passed or the stored time falls on another calendar day.
	 * For example, a stored 23:50 yesterday and now 00:10 give different day numbers, so this is
	 * true after only 20 minutes. With the default of 0, the stored time falls in another year, so
	 * it is also true.
	 */
	private static boolean isTimeConditionMet() {
		long lastTime = SharedPrefsSettings.getInstance().getLong("", 0L);

		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(lastTime);
		int dayOfYear = time.get(Calendar.DAY_OF_YEAR);

		Calendar now = Calendar.getInstance();
		int today = now.get(Calendar.DAY_OF_YEAR);
		// Year is compared too, so the same day number a year later does not count as the same
		// day.
		boolean isSameDay = dayOfYear == today && time.get(Calendar.YEAR) == now.get(Calendar.YEAR);
		return System.currentTimeMillis() - lastTime > 86400000L || !isSameDay ;
	}


	/**
	 * 显示生日提醒
	 */
	public static void showBirthdayNotice(BirthdayData birthdayNotice) {
		NotificationHelper.showBirthdayNotice(birthdayNotice);
	}

	/**
	 * Exceptions from showing are logged and not rethrown to the caller.
	 */
	public static void showGeneralNotice(GeneralNotification msg) {
		try {
			NotificationHelper.showGeneralNotification(msg);
		} catch (Exception e) {
			FileLog.logError("NotificationSchedule", "showGeneralNotication crash = " + e.getMessage());
		}
	}
}
