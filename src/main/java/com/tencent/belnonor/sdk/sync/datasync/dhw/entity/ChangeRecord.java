package com.tencent.belnonor.sdk.sync.datasync.dhw.entity;

/**
 * There is no modify action, only ADD and DEL. The action defaults to ADD.
 */
public class ChangeRecord {
	
	/**
	 * Synchronous operation type
	 */
	public enum ChangeAction {
		/**
		 * Add
		 */
		ADD,
		/**
		 * Delete
		 */
		DEL
	};
	
	/**
	 * Synchronous operation type
	 */
	public ChangeAction action = ChangeAction.ADD;
	
	/**
	 * 	Info ID
	 */
	public String id = null;
	
	/**
	 * 	Index of Info
	 */
	public int index = 0;
	
	/**
	 * Info data 
	 */
	public String data = null;
}
