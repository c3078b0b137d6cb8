package com.tencent.qqpim.sdk.apps.backup2;

/**
 * 恢复数据项
 * 
 */
public class SoftwareRestoreTask implements Comparable {

	public String packageName; // packageName

	public int id; // used to track restore task

	public int versionCode; // version code

	public String name; // application name

	public long size; // file size

	public int priority; // priority of this task; lower values come first

	public String iconUrl; // icon url

	/**
	 * Lower priority values sort first in a priority queue.
	 */
	@Override
	public int compareTo(Object another) {
		return compareByPriority((SoftwareRestoreTask) another);
	}

	public int compareByPriority(SoftwareRestoreTask another) {
		return this.priority - another.priority;
	}

	/**
	 * Equality and hash use id alone, while ordering uses priority, so a queue's contains and
	 * remove match tasks by id.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof SoftwareRestoreTask)) {
			return false;
		}
		SoftwareRestoreTask another = (SoftwareRestoreTask) o;
		return this.id == another.id;
	}

	@Override
	public int hashCode() {
		return id;
	}

}
