/*
 * SMS sync settings: the constructor fixes the type to SMS and adds a full-sync flag, a count and
 * a time window.
 */
package com.tencent.belnonor.sdk.defines;

public class SmsCategory extends SyncCategory {
	
	private long startTime;
	private long endTime;
	private boolean fullSync;
	private int count;
	
	public SmsCategory() {
		setType(DataType.SMS);
	}
	
	public boolean getFullSync() {
		return this.fullSync;
	}
	
	public void setFullSync(boolean fullSync) {
		this.fullSync = fullSync;
	}
	
	public int getCount() {
		return this.count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	
	public long getStartTime() {
		return startTime;
	}

	/**
	 * Both bounds are set together and stored as given, with no check on their order.
	 */
	public void setTimeRange(long fromTime, long toTime) {
		this.startTime = fromTime;
		this.endTime = toTime;
	}

	public long getEndTime() {
		return endTime;
	}
}
