/*
 * Starts background sync work for tasks 1, 3 and 4. Each task is created by SpamTaskFactory on the
 * calling thread, and only its doSync call is posted to the thread pool.
 */
package com.tencent.qqpim.apps.smsstarter;

import android.content.Context;

import com.tencent.qqpim.apps.spam.BaseSyncTask;
import com.tencent.belnonor.apps.spam.SpamTaskFactory;
import com.tencent.qqpim.thread.ThreadPoolManager;

public class SmsCleanupStarter {
	
	// Public Methods
	
	/**
	 * 创建任务1、3、4并提交到线程池执行，context为空时不做任何事。
	 * 
	 * @param context	应用环境
	 */
	public static void start(Context context) {
		if (context == null) {
			return;
		}
		startTask(context, 1);
		startTask(context, 3);
		startTask(context, 4);
	}
	
	// Private Methods
	
	private static void startTask(Context context, final int taskId) {
		// The task is created before posting, so creation happens on the caller's thread and only
		// the sync runs in the pool.
		BaseSyncTask task = SpamTaskFactory.createTask(
				context,
				taskId
		);
		ThreadPoolManager.getInstance().postNormal(new Runnable() {
			public void run() {
				task.doSync();
			}
		});
	}
	
}
