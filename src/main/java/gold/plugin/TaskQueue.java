package gold.plugin;

import java.util.List;

/**
 * Common tasks for queues that hold task ids.
 */
public interface TaskQueue extends StoreBase {

	/**
	 * Remove a task from the queue.
	 */
	public void remove(int taskId);

	/**
	 * Remove all tasks from the queue.
	 */
	public void removeAll(int type, List<Integer> taskIds);

	/**
	 * Update a task.
	 */
	public void update(int taskId, int newTimesToTry);

	/**
	 * Update only the status of a task.
	 */
	public void updateStatus(int taskId, int status);
}
