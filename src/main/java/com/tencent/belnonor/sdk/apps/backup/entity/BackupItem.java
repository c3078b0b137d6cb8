/*
 * Holds one serializable backup record: a number with its sequence, count, time, status, type and
 * version. Ordering uses time only, so sorting these items puts them in ascending time.
 */
package com.tencent.belnonor.sdk.apps.backup.entity;

import java.io.Serializable;

public class BackupItem implements Serializable, Comparable {
	private String number;
	private int sequence;
	private int count;
	private long time;
	private int status;
	private int type;
	private int version;

	@Override
	public int compareTo(Object another) {
		// Casts without a check, so comparing with anything other than a BackupItem throws
		// ClassCastException.
		return compareTime((BackupItem) another);
	}

	public String getNumber() {
		return number;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int compareTime(BackupItem another) {
		// Compares explicitly instead of subtracting, which avoids overflow and truncation of long
		// times to an int.
		if (this.time < another.time) {
			return -1;
		} else if (this.time == another.time) {
			return 0;
		} else {
			return 1;
		}
	}
}
