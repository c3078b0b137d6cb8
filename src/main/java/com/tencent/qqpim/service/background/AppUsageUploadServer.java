/*
 * Turns app-event messages (what 8207) into SoftInstallTask jobs on a TaskScheduler that is
 * created on the first such message. APP_START clears the foreground flag and APP_EXIT sets it;
 * neither queues a task. While the flag is set, the server asks to be stopped when the queue
 * reports idle. On APP_EXIT it also asks at once if notifyIfIdle returns true.
 */
package com.tencent.qqpim.service.background;

import android.os.Message;

import com.tencent.qqpim.service.background.model.AppEvent;
import com.tencent.qqpim.service.background.task.SoftInstallTask;
import com.tencent.qqpim.service.background.task.TaskScheduler;
import com.tencent.wscl.wsframework.services.sys.background.BaseBackServer;
import com.tencent.wscl.wslib.platform.Logger;

public class AppUsageUploadServer extends BaseBackServer {
	private TaskScheduler uploadQueue;
	private boolean foreground;
	/**
	 * Shared by every idle notification of the queue; whether it stops the server depends only on
	 * foreground, which APP_EXIT sets and APP_START clears.
	 */
	private final TaskScheduler.Callback queueListener = new TaskScheduler.Callback() {

		@Override
		public void onIdle() {
			if (foreground) {
				notifyServerStopped();
			}
		}
	};

	@Override
	public void handleMessage(Message msg) {
		if (msg == null) {
			return;
		}
		switch (msg.what) {
			case 8207 : {
				Logger.i("ObteRelUsageUploadServer", "handleForegroundMessage() msg = " + msg.arg1);
				// Built on the first 8207 message, so uploadQueue is non-null at the addTask call
				// below.
				if (uploadQueue == null) {
					uploadQueue = new TaskScheduler();
					uploadQueue.setCallback(queueListener);
				}
				AppEvent event = null;
				// A wrong obj type is caught here and leaves event null, so the message is dropped
				// by the check that follows.
				try {
					event = (AppEvent) msg.obj;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if (event == null) {
					break;
				}
				if (event.getType() == null) {
					break;
				}
				SoftInstallTask task = new SoftInstallTask();
				switch (event.getType()) {
					case ADD :
						task.setAction(SoftInstallTask.InstallAction.ADD);
						break;
					case CHECK :
						task.setAction(SoftInstallTask.InstallAction.CHECK);
						break;
					case UPLOAD :
						task.setAction(SoftInstallTask.InstallAction.UPLOAD);
						break;
					case APP_START :
						foreground = false;
						return;
					case APP_EXIT :
						foreground = true;
						if (uploadQueue != null) {
							if (uploadQueue.notifyIfIdle()) {
								notifyServerStopped();
							}
						}
						return;
					default :
						break;
				}
				// Reached by ADD, CHECK, UPLOAD and by any type that falls to default; APP_START
				// and APP_EXIT return before queuing.
				task.setTask(event.getPayload());
				uploadQueue.addTask(task);
				break;
			}
		}
	}
}
