package com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model;

import java.util.ArrayList;

/**
 * 同步进度信息类
 */
public class SyncProgress {
	
	/**
	 * Get the file info
	 */
	private ArrayList<String> fileList = null;

	/**
	 * Get the count info
	 */
	private int count;

	/**
	 * Get the start time info
	 */
	private long startTime;
	
	/**
	 * Get the end time info
	 */
	private long endTime;

	/**
	 * Returns the stored list itself, so changes a caller makes to it show here. It is null until
	 * setFileList is called.
	 */
	public ArrayList<String> getFileList() {
		return fileList;
	}

	/**
	 * The list is kept by reference, not copied.
	 */
	public void setFileList(ArrayList<String> fileList) {
		this.fileList = fileList;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	
}
