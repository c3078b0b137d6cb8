/*
 * Runs ServiceTask jobs only while wifi is connected and holds the rest in a pending queue until a
 * wifi broadcast arrives. addTask starts a task at once when NetworkChecker reports wifi, or
 * otherwise queues it, and it makes sure the network receiver is registered. On a connect
 * broadcast, pending tasks are moved through startTask into the running queue and the TaskQueue
 * dispatcher. On a disconnect, resumable running tasks are paused and put back in pending.
 * Finished tasks leave the running queue through the shared callback.
 */
package com.tencent.qqpim.service.background.realize;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import app.AppContext;
import app.report2.SoftUseUploadController;
import network.NetworkChecker;
import app.install.report2.ServiceTask;
import app.install.report2.TaskQueue;

public class WifiAutoTaskCtrl {

	protected static final String TAG = "WifiAutoTaskCtrl";

	private Context context;

	/**
	 * Created in addTask before any task can start, so it exists whenever runningTasks does, which
	 * requeueTasks relies on.
	 */
	private Queue<ServiceTask> pendingTasks; // 等待队列
	private Queue<ServiceTask> runningTasks;
	private TaskQueue taskDispatcher;

	/**
	 * 任务监控
	 */
	private TaskRemovalListener taskListener;
	private NetworkStateReceiver networkReceiver;

	public WifiAutoTaskCtrl(Context context) {
		this.context = context;
	}

	public void addTask(ServiceTask task) {
		if (pendingTasks == null) {
			pendingTasks = new LinkedBlockingQueue<ServiceTask>();
		}

		// Counter 30738 is reported once for each task started directly because wifi is already
		// up.
		if (NetworkChecker.isWifi(AppContext.context)) {
			SoftUseUploadController.reportCount(30738, false);
			// 有wifi直接运行
			startTask(task);
		} else {
			pendingTasks.add(task);
		}

		// Called on every add, but the receiver is registered only once per instance, so listening
		// starts with the first addTask even if that task ran at once.
		registerWifiListener();
	}

	private void requeueTasks() {
		if (runningTasks == null) {
			return;
		}
		if (runningTasks.size() == 0) {
			return;
		}

		// Empties the whole running queue and reports 30741 for each task taken. Resumable tasks
		// are paused and restart on the next connect; all others leave tracking and are not kept.
		ServiceTask task = null;
		do {
			// Dropping all tasks here as this function called under wifi
			// disconnection
			if (runningTasks.peek() == null) {
				break;
			}

			SoftUseUploadController.reportCount(30741, false);

			task = runningTasks.poll();

			if (task != null && task.isResumable()) {
				task.pause();
				pendingTasks.add(task);
			}
		} while (true);
	}

	public boolean hasTask(ServiceTask task) {
		if (pendingTasks != null && pendingTasks.contains(task)) {
			return true;
		}
		return (runningTasks != null && runningTasks.contains(task));
	}

	/**
	 * A pending task is removed quietly, but a running one gets onStop first. The loop breaks
	 * right after the removal, so only the first running match is handled.
	 */
	public void removeTask2(ServiceTask task) {
		if (pendingTasks != null) {
			pendingTasks.remove(task);
		}
		if (runningTasks != null) {
			for (ServiceTask t : runningTasks) {
				if (task.equals(t)) {
					FileLog.logInfo(TAG, "removeTask() succ");
					t.onStop();
					runningTasks.remove(task);
					break;
				}
			}
		}
	}

	private void startTask(ServiceTask task) {
		if (taskListener == null) {
			taskListener = new TaskRemovalListener();
		}
		task.setCallback(taskListener);

		if (runningTasks == null) {
			runningTasks = new LinkedBlockingQueue<ServiceTask>();
		}
		// Added before execute so that a task finishing quickly is already in the queue when
		// onTaskFinished removes it.
		runningTasks.add(task);

		if (taskDispatcher == null) {
			taskDispatcher = new TaskQueue();
		}
		taskDispatcher.execute(task);
	}

	public class NetworkStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			FileLog.logInfo(TAG, "OnReceive net change");
			String action = intent.getAction();
			// Only the network-state action is handled, and the other two filtered actions fall
			// through. Any state other than CONNECTED, such as CONNECTING, is treated as a
			// disconnect.
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				Parcelable parcelable = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (parcelable != null) {
					NetworkInfo networkInfo = (NetworkInfo) parcelable;
					State state = networkInfo.getState();
					boolean isConnected = (state == State.CONNECTED);
					if (isConnected) {
						FileLog.logInfo(TAG, "OnReceive wifi connect");
						onWifiConnected();
					} else {
						FileLog.logInfo(TAG, "OnReceive wifi disconnect");
						onWifiDisconnected();
					}
				}
			}
		}
	}

	private void onWifiConnected() {
		if (pendingTasks == null) {
			return;
		}
		FileLog.logInfo(TAG, "OnReceive wifi connect size = " + pendingTasks.size());
		if (pendingTasks.size() <= 0) {
			return;
		}
		// Reported once per batch, not per task; each task passes through startTask again and
		// rejoins runningTasks.
		SoftUseUploadController.reportCount(30739, false);
		while (pendingTasks.peek() != null) {
			startTask(pendingTasks.poll());
		}
	}

	private void onWifiDisconnected() {
		requeueTasks();
	}

	private void registerWifiListener() {
		FileLog.logInfo(TAG, "startWifiListener()");
		if (networkReceiver == null) {
			networkReceiver = new NetworkStateReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(networkReceiver, filter);
		}
	}

	private final class TaskRemovalListener implements ServiceTask.TaskCallback {
		@Override
		public void onTaskFinished(ServiceTask task) {
			runningTasks.remove(task);
		}
	}
}
