package gold.plugin;

/**
 * Interface to write the results of tasks back into persistent storage.
 */

public interface TaskWriter extends StoreBase{
	/**
	 * Write the status of a finished task back into persistent storage.
	 */
	public void insert(int type, int taskId, String score, boolean isFinished, long accountId);
}
