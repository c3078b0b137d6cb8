/*
 * Routes task-result messages from the background service to callbacks registered per task id. The
 * first registerCallback creates the id-to-list map and subscribes this singleton for message type
 * 8216; each message's "key_task_id" (0 if absent) picks a list, which is copied under this
 * object's lock and then invoked on a BackgroundExecutor thread outside it. unregisterCallback
 * only nulls a slot, and null slots are dropped during the next message for that id.
 */
package app.taskcallback;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;

import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.wscl.wsframework.services.sys.backgroundservice.MessageListener;
import com.tencent.wscl.wslib.platform.FileLog;

import executor.BackgroundExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TaskNotifier implements MessageListener {
	private static volatile TaskNotifier instance;

	public static final String logTag = "a";
	/**
	 * Null until the first successful registerCallback; guarded by this object's monitor, which
	 * the notification runnable also takes.
	 */
	private volatile SparseArray<List<TaskCallback>> callbacks;

	private TaskNotifier() {
	}

	/**
	 * Double-checked locking; the volatile field makes the second null check see a fully
	 * constructed instance.
	 */
	public static TaskNotifier getInstance() {
		if (instance == null) {
			FileLog.logInfo(logTag, "synchronized getInstance..");
			synchronized (TaskNotifier.class) {
				if (instance == null) {
					instance = new TaskNotifier();
				}
			}
			FileLog.logInfo(logTag, "synchronized getInstance..done");
		}
		return instance;
	}

	@Override
	public void onMessage(final Message message) {
		final Bundle bundle = message.getData();
		final int taskId = bundle.getInt("key_task_id", 0);
		FileLog.logInfo(logTag, "notice " + bundle);
		FileLog.logInfo(logTag, "create thread");
		BackgroundExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				FileLog.logInfo(logTag, "synchronized notice..");
				List<TaskCallback> taskCallbacks = null;
				List<TaskCallback> cache = null;
				synchronized (TaskNotifier.this) {
					try {
						taskCallbacks = callbacks.get(taskId);
						if (taskCallbacks != null) {
							// Callbacks run from this copy after the lock is released, so a
							// callback unregistered after the copy is taken still receives this
							// message.
							cache = new ArrayList<TaskCallback>();
							cache.addAll(taskCallbacks);

							for (Iterator<TaskCallback> iterator = taskCallbacks
									.iterator(); iterator.hasNext();) {
								TaskCallback callback = iterator.next();
								FileLog.logInfo(logTag,
										"while, iterator.hasNext()=true "
												+ callback);
								if (callback == null) {
									FileLog.logInfo(logTag,
											"while, iterator.remove()");
									iterator.remove();
								}
							}
						}
					} catch (Exception e) {
						FileLog.logError(logTag, e.toString());
					}
				}

				FileLog.logInfo(logTag, "synchronized notice..done");

				if (cache != null) {
					try {
						// The try wraps the whole loop, so an exception from one callback is
						// logged and the callbacks after it are not called for this message.
						for (TaskCallback callback : cache) {
							if (callback != null) {
								FileLog.logInfo(logTag + "[test_CACHE]"
										+ "[test_result]", "sending result "
										+ bundle + " to " + callback);
								callback.onResult(bundle);
							}
						}
					} catch (Exception e) {
						FileLog.logError(logTag, e.toString());
					}
				}
			}
		});
	}

	public void registerCallback(int taskId, TaskCallback callback) {
		FileLog.logInfo(logTag, "synchronized registerCallback..");
		synchronized (this) {
			FileLog.logError(logTag, "registerCallback " + taskId + " "
					+ callback);
			// Null is ignored; duplicates are caught by contains, which uses equals, so a callback
			// appears at most once per task id.
			if (callback == null) {
				return;
			}
			if (callbacks == null) {
				callbacks = new SparseArray<List<TaskCallback>>();
				BackgroundServiceClient.getInstance().addListenerForType(this,
						8216);
			}
			List<TaskCallback> taskCallbacks = callbacks.get(taskId);
			if (taskCallbacks == null) {
				taskCallbacks = Collections
						.synchronizedList(new ArrayList<TaskCallback>());
				taskCallbacks.add(callback);
				callbacks.put(taskId, taskCallbacks);
			} else if (!taskCallbacks.contains(callback)) {
				taskCallbacks.add(callback);
			}
		}
		FileLog.logInfo(logTag, "synchronized registerCallback..done");
	}

	public void unregisterCallback(int taskId, TaskCallback callback) {
		FileLog.logInfo(logTag, "unregisterCallback taskId=" + taskId
				+ " callback=" + callback);
		FileLog.logInfo(logTag, "synchronized unregisterCallback..");
		synchronized (this) {
			if (callbacks == null) {
				return;
			}
			List<TaskCallback> taskCallbacks = callbacks.get(taskId);
			if (taskCallbacks == null) {
				return;
			}
			// Nulling the slot keeps list size and indices unchanged; an unknown id or callback is
			// a no-op.
			int index = taskCallbacks.indexOf(callback);
			if (index >= 0) {
				taskCallbacks.set(index, null);
			}
		}
		FileLog.logInfo(logTag, "synchronized unregisterCallback..done");
	}
}
