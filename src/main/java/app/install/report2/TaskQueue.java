/*
 * Runs ServiceTasks on BackgroundExecutor by two paths. enqueue and enqueueAll add batches to a
 * FIFO that one DrainQueue at a time empties in order, while execute runs a single task at once
 * and counts it in activeCount. running and activeCount together define idleness, and notifyIfIdle
 * calls Callback.onIdle after either path finishes with nothing left in progress.
 */
package app.install.report2;

import executor.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class TaskQueue {

	public static interface Callback {

		void onIdle();
	}

	private Callback callback;
	// true, when active
	private AtomicBoolean running = new AtomicBoolean(false);
	private Queue<List<ServiceTask>> pending = new LinkedBlockingQueue<List<ServiceTask>>();
	/**
	 * Number of ExecuteTask runs currently inside task.execute; changed only under the queue's
	 * monitor.
	 */
	private volatile int activeCount = 0;

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * @return true if execution is not refused
	 */
	public boolean enqueue(ServiceTask task) {
		// Created with the queue, before any DrainQueue is posted, so the drain never sees
		// null.
		if (pending == null) {
			pending = new LinkedBlockingQueue<List<ServiceTask>>();
		}
		List<ServiceTask> tasklist = new ArrayList<ServiceTask>();
		tasklist.add(task);
		pending.add(tasklist);
		// Only the caller that flips running from false posts a drainer; other callers just add to
		// pending for the active drainer to pick up.
		if (running.compareAndSet(false, true)) {
			running.set(true);
			post(new DrainQueue());
		}

		return true;
	}

	public void execute(ServiceTask task) {
		post(new ExecuteTask(task));
	}

	/**
	 * @return true if execution is not refused
	 */
	public boolean enqueueAll(List<ServiceTask> tlist) {
		if (pending == null) {
			pending = new LinkedBlockingQueue<List<ServiceTask>>();
		}
		pending.add(tlist);
		if (running.compareAndSet(false, true)) {
			running.set(true);
			post(new DrainQueue());
		}
		return true;
	}

	private void post(Runnable runnable) {
		BackgroundExecutor.getInstance().execute(runnable);
	}

	private class DrainQueue implements Runnable {

		@Override
		public void run() {
			running.set(true);
			try {
				while (pending.peek() != null) {
					List<ServiceTask> tlist = pending.poll();
					if (tlist == null) continue;
					for (ServiceTask t : tlist) {
						if (t == null) continue;
						t.execute();
					}
				}
			} finally {
				// Clearing the flag and then checking again catches an entry added after the
				// loop's last peek by a caller that still saw running as true and posted nothing.
				running.set(false);
				if (pending.peek() != null && running.compareAndSet(false, true)) {
					post(new DrainQueue());
				}
			}
			// Skipped if a task throws, since it follows the finally block.
			notifyIfIdle();
		}
	}

	private final class ExecuteTask implements Runnable {

		private final ServiceTask task;

		ExecuteTask(ServiceTask task) {
			this.task = task;
		}

		@Override
		public void run() {
			synchronized (TaskQueue.this) {
				activeCount++;
			}
			try {
				if (task != null) task.execute();
			} finally {
				synchronized (TaskQueue.this) {
					activeCount--;
				}
				notifyIfIdle();
			}
		}
	}

	/**
	 * Returns false while a drain or a direct task is in progress; otherwise calls onIdle if a
	 * callback is set and returns true.
	 */
	public boolean notifyIfIdle() {
		if (running.get() || activeCount != 0) {
			return false;
		}
		if (callback != null) {
			callback.onIdle();
		}
		return true;
	}
}
