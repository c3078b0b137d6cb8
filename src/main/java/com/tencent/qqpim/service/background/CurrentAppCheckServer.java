/*
 * Handles background messages of type 8209 by queuing one ObteRelTask per message on its own
 * TaskScheduler, typed CHECK for arg1 1 and UPLOAD for arg1 2.
 */
package com.tencent.qqpim.service.background;

import android.os.Message;

import com.tencent.qqpim.service.background.task.ObteRelTask;
import com.tencent.qqpim.service.background.task.TaskScheduler;
import com.tencent.wscl.wsframework.services.sys.background.BaseBackServer;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * 进行服务器执行QQPIM软件盒任务的更新
 * 
 */
public class CurrentAppCheckServer extends BaseBackServer {
	// 任务调度器
	private TaskScheduler taskScheduler = new TaskScheduler();

	public CurrentAppCheckServer() {
		// The scheduler gets no callback object from this server.
		taskScheduler.setCallback(null);
	}

	/**
	 * 进行匹配
	 */
	@Override
	public void handleMessage(Message msg) {
		if (msg == null) {
			return;
		}
		if (msg.what == 8209) {
			Logger.i("CurrentAppCheckServer",
					"handleForegroundMessage() msg = " + msg.arg1);

			ObteRelTask obteRelTask = new ObteRelTask();

			// Any other arg1 still queues the task, with no type set here.
			switch (msg.arg1) {
			case 1:
				// 开始启动运行应用的检测任务
				obteRelTask.setTaskType(ObteRelTask.TaskType.CHECK);
				break;
			case 2:
				// 开始运行应用的上传任务
				obteRelTask.setTaskType(ObteRelTask.TaskType.UPLOAD);
				break;
			}

			taskScheduler.addTask(obteRelTask);
		}
	}
}
