/*
 * Serializable record of an app's name, path, category, timestamp and several integer ranking
 * fields. Its natural ordering uses the timestamp alone.
 */
package app.scan2;

import java.io.Serializable;

public class AppEntry implements Serializable, Comparable {
	private String name;

	private int category;

	private long timestamp;

	private int count;

	private int rank;

	private int priority;

	private int level;

	private int order;

	private String path;

	/**
	 * The argument is cast to AppEntry, so comparing with any other type throws
	 * ClassCastException. Entries with equal timestamps compare as 0 whatever their other fields
	 * hold.
	 */
	@Override
	public int compareTo(Object another) {
		return compareTimestamp((AppEntry) another);
	}

	public String getName() {
		return name;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	/**
	 * Explicit comparisons avoid overflow when the long difference is narrowed to an int. For
	 * example, 5 against 9 gives -1 and 9 against 9 gives 0.
	 */
	public int compareTimestamp(AppEntry another) {
		return this.timestamp < another.timestamp ? -1 : (this.timestamp == another.timestamp ? 0 : 1);
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
