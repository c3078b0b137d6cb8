/*
 * Runs queued sync task ids one at a time on BackgroundExecutor. enqueue adds an id and calls
 * dispatch, which schedules a TaskRunner only when the running count moves from 0 to 1. The
 * listener's onDone or onSkip lowers the count and dispatches again, so the next id starts only
 * after the previous task reports back; ids run in the order they were added.
 */
package taskqueue;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import executor.BackgroundExecutor;
import sync.task.SyncTask2;
import sync.task.SyncTaskFactory;

public class TaskQueue {
	private static final String TAG = "a";
	public Vector<Integer> taskIds = new Vector<Integer>();

	/** 正在运行的任务数量 */
	private AtomicInteger runningCount = new AtomicInteger();

	/**
	 * 添加一个任务
	 * 
	 * @param taskId
	 */
	public void enqueue(int taskId) {
		// An id already waiting is not added twice; one that has been taken off the queue can be
		// queued again.
		if (!taskIds.contains(taskId)) {
			taskIds.add(taskId);
		}
		dispatch();
	}

	/**
	 * 调度
	 */
	private void dispatch() {
		// compareAndSet from 0 to 1 lets only one runner be scheduled at a time.
		if (taskIds.size() > 0 && runningCount.compareAndSet(0, 1)) {
			BackgroundExecutor.getInstance().execute(new TaskRunner());
		}
	}

	/**
	 * Handed to each created task; either callback frees the running slot and starts the next id.
	 */
	private SyncTask2.TaskListener callback = new SyncTask2.TaskListener() {

		@Override
		public void onDone() {
			runningCount.decrementAndGet();
			dispatch();
		}

		@Override
		public void onSkip() {
			runningCount.decrementAndGet();
			dispatch();
		}
	};

	private class TaskRunner implements Runnable {

		@Override
		public void run() {
			synchronized (taskIds) {
				if (taskIds.size() > 0) {
					int taskId = taskIds.remove(0);
					SyncTask2 task = SyncTaskFactory.createTask(taskId, callback);
					if (task == null) {
						FileLog.logInfo(TAG, "taskId:" + taskId + " task null");
						// With no task to report back, the runner calls onDone itself so the slot
						// is freed and the queue keeps moving.
						callback.onDone();
						return;
					}
					FileLog.logInfo(TAG, "taskId:" + taskId);
					task.execute();
				} else {
					// An empty queue at run time also frees the slot.
					callback.onDone();
				}
			}
		}
	}
}
