/*
 * Turns process-event messages (what 8203) into SoftReportTask jobs on a TaskScheduler that is
 * created on the first such message. APP_START clears the foreground flag and APP_EXIT sets it.
 * While the flag is set, the server asks to be stopped when the queue reports idle. On APP_EXIT it
 * also asks at once if notifyIfIdle returns true.
 */
package com.tencent.qqpim.service.background;

import android.os.Message;

import com.tencent.qqpim.service.background.model.ProcessEvent;
import com.tencent.qqpim.service.background.task.SoftReportTask;
import com.tencent.qqpim.service.background.task.TaskScheduler;
import com.tencent.wscl.wsframework.services.sys.background.BaseBackServer;
import com.tencent.wscl.wslib.platform.Logger;

public class ObteRelUsageUploadServer extends BaseBackServer {

	private TaskScheduler uploadQueue;

	/**
	 * Declared before foreground, but foreground is read only when onIdle runs, so the field order
	 * does not matter.
	 */
	private final TaskScheduler.Callback queueListener = new TaskScheduler.Callback() {

		@Override
		public void onIdle() {
			if (foreground) {
				notifyServerStopped();
			}
		}
	};

	private boolean foreground;

	public ObteRelUsageUploadServer() {
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg == null) {
			return;
		}
		switch (msg.what) {
		case 8203:
			Logger.i("ObteRelUsageUploadServer", "handleForegroundMessage() msg = " + msg.arg1);
			// Created lazily so the queue and its idle callback exist before any task is added
			// below.
			if (uploadQueue == null) {
				uploadQueue = new TaskScheduler();
				uploadQueue.setCallback(queueListener);
			}
			ProcessEvent event = (ProcessEvent) msg.obj;
			// A null event or a null type ends handling without queuing anything.
			if (event == null) {
				return;
			}
			if (event.getType() == null) {
				return;
			}
			SoftReportTask task = new SoftReportTask();
			switch (event.getType()) {
			case ADD:
				task.setAction(SoftReportTask.ReportAction.ADD);
				break;
			case UPLOAD:
				task.setAction(SoftReportTask.ReportAction.UPLOAD);
				break;
			case APP_START:
				foreground = false;
				break;
			case APP_EXIT:
				foreground = true;
				if (uploadQueue != null) {
					if (uploadQueue.notifyIfIdle()) {
						notifyServerStopped();
					}
				}
				break;
			default:
				break;
			}
			task.setReportInfo(event.getPayload());
			uploadQueue.addTask(task);
			break;
		}
	}
}
