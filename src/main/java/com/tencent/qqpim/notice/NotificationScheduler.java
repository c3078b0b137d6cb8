/*
 * Decides when user-facing notices are posted and keeps the related alarms in step. Each notice
 * path checks canShowNotice, which allows a post only when 48 hours have passed since the time
 * AlarmController keeps as the last main-UI open. After posting, recordNoticeTime refreshes that
 * time, which also restarts both contact reminder alarms. The reschedule methods forward to
 * AlarmController, and handleVersionInfo records a newly seen version and may show the update
 * notification.
 */
package com.tencent.qqpim.notice;

import android.content.Intent;

import com.tencent.qqpim.R;
import com.tencent.qqpim.promotion.model.PromotionData;
import com.tencent.qqpim.promotion.tracker.ChangeTracker;
import com.tencent.belnonor.sdk.contract.SettingsStore;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpim.service.background.cloud.PushReporter;
import com.tencent.qqpim.service.background.cloud.ReportRequestFactory;
import com.tencent.qqpim.ui.components.UpdateNotification;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * 通知管理
 * 
 */
public class NotificationScheduler {

	//
	// 数据成员
	//
	// 定时任务
	private final AlarmController alarmController;
	// 通知
	private final NotificationHelper helper;
	
	private final SettingsStore prefs;

	public NotificationScheduler() {
		this.alarmController = AlarmController.getInstance();
		this.helper = new NotificationHelper();
		this.prefs = PreferenceStore.getInstance();
	}

	
    //
    // ==应用启基于策略修改库存数据的接口==
    //

	public void handleVersionInfo(PromotionData promoData) {
		// Builds a "major.minor.build" string and compares it with the stored A_K_N_U_V. When they
		// differ, the ChangeTracker flags and D_N_S_R_D_O_M_M are set and the new string is saved,
		// so this block runs once per new version.
		String version = new StringBuilder().append(promoData.target.major).append('.').append(promoData.target.minor).append('.').append(promoData.target.build).toString();
		if (!version.equals(prefs.getString("A_K_N_U_V", ""))) {
			// 新版本：重置版本相关标记
			ChangeTracker.getInstance().setNewVersionFlag(true);
			ChangeTracker.getInstance().setNewVersionHint(true);
			ChangeTracker.getInstance().setNewVersionTip(true);
			prefs.setBoolean("D_N_S_R_D_O_M_M", true);

			// save version
			prefs.setString("A_K_N_U_V", version);
		}

		// 软件升级
		if (!UpdateNotification.downloading.get()) {
			// This runs on every call, even for an unchanged version, unless
			// UpdateNotification.downloading is true.
			new UpdateNotification().showUpdateNotification(promoData, false, true);
		}
	}


	/**
	 * 显示PUSH消息的通知
	 * 
	 * @param title
	 *            通知栏主标题
	 * @param content
	 *            通知栏副标题
	 * @param intent
	 *            点击后执行的intent
	 */
	public void showPushNotification2(String title, String content, Intent intent, int seqId) {
		if (canShowNotice()) {
			Logger.i("NotificationSchedule", "showPushNotification() show");
			PerfStatsDelegate.recordCount(30436);
			// The title fills both the title and text lines, and content goes into the info slot.
			// Type 3 makes the helper deliver the tap through NoticeReceiver with seqId.
			helper.showPushNotice(title, title, content, intent, (byte) 3, seqId);
			new PushReporter().sendReport(ReportRequestFactory.createReportRequest(
					"EMID_BelnoNor_Client_Show_Push", seqId));
			recordNoticeTime(System.currentTimeMillis());
		} else {
			Logger.i("NotificationSchedule", "showPushNotification() no show");
			// A throttled push is still reported, under a separate event name with the same seqId.
			PerfStatsDelegate.recordCount(30456);
			new PushReporter().sendReport(ReportRequestFactory.createReportRequest(
					"EMID_BelnoNor_Client_Receive_Push_Cmd_And_No_Notice", seqId));
		}
	}

	/**
	 * 设置PUSH消息通知的闹钟
	 * 
	 * @param notificationJsonInfo
	 */
	public void setPushNotificationAlarm(final long notifyTime, String notificationJsonInfo) {
		alarmController.setPushNotificationAlarm2(notifyTime, notificationJsonInfo);
	}

	public void showSyncSwitchNotice() {
		// 通知策略
		if (canShowNotice()) {
			// Reads the same backup-reminder period that AlarmController uses. With nothing
			// stored, the 0 default makes formatInterval produce the 0-day text.
			int interval = prefs.getInt("C_S_N_I_I_S", 0);
			String title = IntervalTextUtil.formatInterval(
					ContextHolder.context, interval);
			helper.showNotice(
							title,
							ContextHolder.context.getString(
									R.string.str_sync_datachange_switch),
							title, (byte) 2);
			recordNoticeTime(System.currentTimeMillis());
		}
	}

	public void showContactChangeNotice(boolean changed) {
		if (changed) {
			if (canShowNotice()) {
				PerfStatsDelegate.recordCount(30439);
				helper.showNoticeRes(
						R.string.str_topbar_contact_changed,
						R.string.str_topbar_title_change,
						R.string.str_topbar_contact_changed,
						(byte) 1);
				recordNoticeTime(System.currentTimeMillis());
			} else {
				PerfStatsDelegate.recordCount(30440);
			}
		}
	}

	/**
	 * 通知频率控制策略 48小时后才允许通知
	 * 
	 */
	private boolean canShowNotice() {
		long lastNoticeTime = getLastNoticeTime();
		long currTime = System.currentTimeMillis();
		// 172800000 ms is 48 h. With no stored open time the base is 0, so the first notice is
		// always allowed.
		return (currTime - lastNoticeTime) >= (172800000L);
	}

	/**
	 * 获取上次打开主界面的时间
	 * 
	 */
	private final long getLastNoticeTime() {
		return alarmController.getLastOpenTime();
	}

	private final void recordNoticeTime(long currTime) {
		// Stamps now as the last open time, and AlarmController also restarts the contact-change
		// and backup alarms from now.
		alarmController.updateLastOpenTime();
	}

	/**
	 * 变更联系人时，重置闹钟
	 */
	public void rescheduleContactChanges() {
		// Stores the change base time and restarts the backup-schedule alarm from now.
		alarmController.markContactChangesNow();
	}

	/**
	 * 联系人备份，重置闹钟
	 */
	public void rescheduleContactSchedule() {
		// Stores the backup base time and restarts the contact-change alarm from now.
		alarmController.markContactScheduleNow();
	}

	
	/**
	 * 获取push后重置获取闹钟
	 */
	public void rescheduleGetPush(){
		// Only stores now as the fetch base; the alarm is re-armed on the next setGetPushAlarm2
		// call.
		alarmController.saveGetPushTime();
	}
}
