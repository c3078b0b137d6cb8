/*
 * Tallies increment calls per task id under the object's lock; SparseIntArray.get returns 0 for an
 * absent id, so the first increment stores 1.
 */
package app.taskstats;

import android.util.SparseIntArray;

import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;

public class TaskCounter {

	public static final String logTag = "a";

	private SparseIntArray counts = new SparseIntArray();

	public void increment(BgTaskBase task) {
		synchronized (this) {
			int taskId = task.getTaskId();
			int count = counts.get(taskId) + 1;
			counts.put(taskId, count);
		}
	}

	public void decrement(BgTaskBase task) {
	}
}
