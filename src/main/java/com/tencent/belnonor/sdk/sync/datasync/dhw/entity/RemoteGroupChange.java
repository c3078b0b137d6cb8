package com.tencent.belnonor.sdk.sync.datasync.dhw.entity;

/**
 * status and kind stay null until set. groupId is null and position is 0 by default.
 */
public class RemoteGroupChange {
	
	/**
	 * Result 
	 */
	public enum Result {
		/**
		 * Result success
		 */
		SUCC,
		/**
		 * Result fail
		 */
		FAIL
	};
	
	/**
	 * Change type
	 */
	public enum ChangeKind {
		/**
		 * Add data
		 */
		ADD,
		/**
		 * Modify data
		 */
		MDF,
		/**
		 * Delete data
		 */
		DEL
	};
	
	/**
	 *  Result
	 */
	public Result status;
	
	/**
	 * ChangeKind
	 */
	public ChangeKind kind;
	
	/**
	 * Group info ID
	 */
	public String groupId = null;
	
	/**
	 * Sync position
	 */
	public int position = 0;
}
