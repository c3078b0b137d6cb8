package gold.plugin;

/**
 * Interface for incrementing a counter for a particular task type.
 */
public interface TaskCounter extends StoreBase{
	/**
	 * Increments the counter for this task under the account rule and range.
	 */
	public void count(int type, int taskId, int accountRuleId, int range);

	/**
	 * Told that score of the category is about to expire: the score before and now, and the days
	 * (or cap) GoldManager passes with it.
	 */
	public void notifyOutOfDate(int category, int oldScore, int score, int daysLeft);
}
