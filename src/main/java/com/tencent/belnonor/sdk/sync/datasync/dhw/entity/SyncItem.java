package com.tencent.belnonor.sdk.sync.datasync.dhw.entity;

/**
 * This name matches com.tencent.belnonor.sdk.contract.SyncItem, so that type is written out in full
 * for property.
 */
public class SyncItem {
	
	/**
	 * Sync type
	 */
	public enum OpType {
		/**
		 * Add
		 */
		ADD,
		/**
		 * Modify
		 */
		MDF,
		/**
		 * Delete
		 */
		DEL
	};
	
	/**
	 * A new item is an ADD with a null key.
	 */
	private OpType opType = OpType.ADD;
	private String key = null;
	
	/**
	 * Number of Sync
	 */
	private int count = 0;
	
	/**
	 * Sync Info
	 */
	private com.tencent.belnonor.sdk.contract.SyncItem property = null;
	
	/**
	 * Sync time
	 */
	private long timestamp = 0;
	
	/**
	 * Sync terminal
	 */
	private boolean atEnd = false;
	
	/**
	 * Tag of Sync Item
	 */
	private String tag = null;
	
	/**
	 * Identity of Sync Item
	 */
	private boolean dirty = false;
	
	/**
	 * Set Sync type
	 */
	public void setOpType(OpType opType) {
		this.opType = opType;
	}
	
	/**
	 * Get Sync type
	 */
	public OpType getOpType() {
		return this.opType;
	}
	
	/**
	 * Set key
	 */
	public void setKey(String key) {
		this.key = key;
	}
	
	/**
	 * Get key
	 */
	public String getKey() {
		return this.key;
	}
	
	/**
	 * Set number of Sync
	 */
	public void setCount(int count) {
		this.count = count;
	}
	
	/**
	 * Get number of Sync
	 */
	public int getCount() {
		return this.count;
	}
	
	/**
	 * Set property of Sync Info
	 */
	public void setProperty(com.tencent.belnonor.sdk.contract.SyncItem property) {
		// The contract item is kept by reference, not copied. Null is accepted.
		this.property = property;
	}
	
	/**
	 * Get property of Sync Info 
	 */
	public com.tencent.belnonor.sdk.contract.SyncItem getProperty() {
		return this.property;
	}
	
	/**
	 * Set tag of Sync Item
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}
	
	/**
	 * Get tag of Sync Item
	 */
	public String getTag() {
		return this.tag;
	}
	
	/**
	 * Set identity Sync Item
	 */
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
	
	/**
	 * Get identity Sync Item
	 */
	public boolean isDirty() {
		return this.dirty;
	}
	
	/**
	 * Set whether it is Sync terminal or not
	 */
	public void setAtEnd(boolean atEnd) {
		// Defaults to false until set.
		this.atEnd = atEnd;
	}
	
	/**
	 * Get whether it is Sync terminal or not
	 */
	public boolean isAtEnd() {
		return this.atEnd;
	}
	
	/**
	 *  Set Sync time
	 */
	public void setTimestamp(long timestamp) {
		// Stays 0 until set. No unit or range is checked.
		this.timestamp = timestamp;
	}
	
	/**
	 * Get Sync time
	 */
	public long getTimestamp() {
		return this.timestamp;
	}
	
}
