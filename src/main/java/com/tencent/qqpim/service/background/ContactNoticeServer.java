/*
 * Handles background messages of type 8197 for contact data: arg1 1 runs a contact-change check
 * and arg1 2 shows the scheduled sync-switch reminder. Both paths go on only when the
 * DATA_CHANGE_CHECK_SWITCH setting is on and an account is logged in. The check path queues a
 * ContactChangeTask and ends in changeListener, which posts notices, reschedules the next check,
 * sends the result and stops the server. The reminder path, and a check whose conditions fail,
 * stop the server directly.
 */
package com.tencent.qqpim.service.background;

import android.os.Message;

import com.tencent.qqpim.notice.NotificationScheduler;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.belnonor.sdk.contract.SettingsStore;
import com.tencent.qqpim.service.background.task.ContactChangeTask;
import com.tencent.qqpim.service.background.task.TaskScheduler;
import com.tencent.wscl.wsframework.services.sys.background.BaseBackServer;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * 通讯录数据通知服务，主要还是对QQPIM的数据进行扫描，如果发现有数据变化 后提醒上星星
 * 
 */
public class ContactNoticeServer extends BaseBackServer {
	// 任务调度器
	private final TaskScheduler taskScheduler = new TaskScheduler();

	// 通知调度器
	private final NotificationScheduler contactNotifier = new NotificationScheduler();

	/**
	 * 进行匹配
	 */
	@Override
	public void handleMessage(Message msg) {
		if (msg == null) {
			return;
		}
		// Other message types, and arg1 values other than 1 and 2, are ignored and do not stop the
		// server.
		if (msg.what == 8197) {
			switch (msg.arg1) {
			case 1:
				// 检查通讯录数据是否有变化
				checkContactChange();
				break;
			case 2:
				// 通讯录扫描提醒
				noticeContactSchedule();
				break;
			}
		}
	}

	/**
	 * 通讯录扫描提醒
	 */
	private void noticeContactSchedule() {
		// The switch defaults to true, so a setting that was never written counts as on.
		SettingsStore settingsStore = PreferenceStore.getSettings();

		// 上星星功能是否开启
		boolean need = settingsStore.getBoolean(
				"DATA_CHANGE_CHECK_SWITCH",
				true);
		// 是否已经登陆
		boolean isLogin = AccountInfoFactory.getAccountInfo().isLogined();
		// 同时满足两个条件
		if (need && isLogin) {
			// The server stops after this branch whether or not the reminder was shown.
			Logger.i("ContactNoticeServer", "noticeContactScuedule() need check");
			// 弹出用户提醒
			contactNotifier.showSyncSwitchNotice();
			// 重新计算下次提醒的最近时间
			contactNotifier.rescheduleContactSchedule();
		} else {
			Logger.i("ContactNoticeServer", "noticeContactScuedule():need = "
					+ need + ", login = " + isLogin);
		}
		// 服务提醒完成后关闭服务器
		notifyServerStopped();
	}

	/**
	 * 任务完成的监听
	 */
	private final ContactChangeTask.ContactChangeListener changeListener = new ContactChangeTask.ContactChangeListener() {
		@Override
		public void onFinish(boolean hasChanged) {
			// Both branches reschedule the next change check; only a detected change shows a
			// notice.
			if (hasChanged) {
				contactNotifier.showContactChangeNotice(hasChanged);
				contactNotifier.rescheduleContactChanges();
			} else {
				// 无变化图标无需显示
				contactNotifier.rescheduleContactChanges();
			}
			Logger.i("AlarmReceiver", "onFinish");
			// hasChanged is sent as the object of message 1 before the server stops.
			sendWithObject(1,
					hasChanged);

			// 关闭服务器
			notifyServerStopped();
		}
	};

	/**
	 * 如果通讯录数据有变化那么提示上星
	 */
	private void checkContactChange() {
		Logger.i("ContactNoticeServer", "checkContactChange()");
		// 上星星是否已经开启
		boolean hasOpen = PreferenceStore.getSettings().getBoolean(
				"DATA_CHANGE_CHECK_SWITCH",
				true);
		// 是否已经登陆
		boolean isLogin = AccountInfoFactory.getAccountInfo().isLogined();
		// With the switch off or no login, no task starts and the server is stopped here.
		if (hasOpen && isLogin) {
			ContactChangeTask contactTask = new ContactChangeTask();
			contactTask.setListener(changeListener);
			taskScheduler.addTask(contactTask);
		} else {
			notifyServerStopped();
		}
	}
}
