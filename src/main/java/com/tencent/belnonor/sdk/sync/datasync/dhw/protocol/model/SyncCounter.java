/*
 * Holds the tallies of one sync run: sixteen private int counters behind plain getter and setter
 * pairs, plus four public add, update, delete and skip counts that are read and written as fields.
 * There are no increment methods, so callers read a value, change it and set it back. Nothing here
 * is synchronized, so such updates must come from one thread or be guarded by the caller.
 */
package com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model;

/**
 * 协议同步计数器类
 */
public class SyncCounter {
	private int sentCount;
	private int receivedCount;
	private int retryCount;
	private int timeoutCount;
	private int ackCount;
	private int pendingCount;
	private int doneCount;
	private int failCount;
	private int sizeCount;
	private int serverCount;
	/**
	 * totalBytes is an int, so it holds at most 2147483647. A caller with a long byte count above
	 * that must narrow it first, and adding 1 to that maximum wraps the value to -2147483648.
	 */
	private int totalBytes;
	private int batchCount;
	private int localCount;
	private int elapsedTime;
	private int serverTotal;
	private int batchTotal;
	
	/**
	 * These four counts are public and bypass accessors; like the private counters, they start at
	 * 0.
	 */
	public int addCount =0;
	public int updateCount =0;
	public int deleteCount =0;
	public int skipCount =0;
	
	/**
	 * Sets every private counter to 0. Java already zeroes int fields, so a new counter would
	 * start in the same state without these lines.
	 */
	public SyncCounter() {
		this.sentCount = 0;
		this.receivedCount = 0;
		this.retryCount = 0;
		this.timeoutCount = 0;
		this.ackCount = 0;
		this.pendingCount = 0;
		this.doneCount = 0;
		this.failCount = 0;
		this.sizeCount = 0;
		this.serverCount = 0;
		this.totalBytes = 0;
		this.batchCount = 0;
		this.localCount = 0;
		this.elapsedTime = 0;
		this.serverTotal = 0;
		this.batchTotal = 0;
	}
	
	/**
	 * Setters overwrite rather than add, so setSentCount(5) after setSentCount(3) leaves 5, not 8.
	 */
	public void setSentCount(int sentCount) {
		this.sentCount = sentCount;
	}
	public int getSentCount() {
		return sentCount;
	}
	public void setReceivedCount(int receivedCount) {
		this.receivedCount = receivedCount;
	}
	public int getReceivedCount() {
		return receivedCount;
	}
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}
	public int getRetryCount() {
		return retryCount;
	}
	public void setTimeoutCount(int timeoutCount) {
		this.timeoutCount = timeoutCount;
	}
	public int getTimeoutCount() {
		return timeoutCount;
	}
	public void setAckCount(int ackCount) {
		this.ackCount = ackCount;
	}
	public int getAckCount() {
		return ackCount;
	}
	public void setPendingCount(int pendingCount) {
		this.pendingCount = pendingCount;
	}
	public int getPendingCount() {
		return pendingCount;
	}
	public void setDoneCount(int doneCount) {
		this.doneCount = doneCount;
	}
	public int getDoneCount() {
		return doneCount;
	}
	public void setFailCount(int failCount) {
		this.failCount = failCount;
	}
	public int getFailCount() {
		return failCount;
	}
	public void setSizeCount(int sizeCount) {
		this.sizeCount = sizeCount;
	}
	public int getSizeCount() {
		return sizeCount;
	}
	public void setServerCount(int serverCount) {
		this.serverCount = serverCount;
	}
	public int getServerCount() {
		return serverCount;
	}
	public void setTotalBytes(int totalBytes) {
		this.totalBytes = totalBytes;
	}
	public int getTotalBytes() {
		return totalBytes;
	}
	public void setBatchCount(int batchCount) {
		this.batchCount = batchCount;
	}
	public int getBatchCount() {
		return batchCount;
	}
	public void setLocalCount(int localCount) {
		this.localCount = localCount;
	}
	public int getLocalCount() {
		return localCount;
	}
	public void setElapsedTime(int elapsedTime) {
		this.elapsedTime = elapsedTime;
	}
	public int getElapsedTime() {
		return elapsedTime;
	}
	public void setServerTotal(int serverTotal) {
		this.serverTotal = serverTotal;
	}
	public int getServerTotal() {
		return serverTotal;
	}
	public void setBatchTotal(int batchTotal) {
		this.batchTotal = batchTotal;
	}
	public int getBatchTotal() {
		return batchTotal;
	}
}
