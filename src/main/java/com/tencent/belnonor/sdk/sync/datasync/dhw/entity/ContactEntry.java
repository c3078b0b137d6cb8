package com.tencent.belnonor.sdk.sync.datasync.dhw.entity;

/**
 * A new entry starts as ADD and not dirty. NONE is the only state meaning no change.
 */
public class ContactEntry {
	
	/**
	 * Info ID
	 */
	public String id = null;
	
	/**
	 * Info change type
	 */
	public int type = 0;
	
	/**
	 * Time
	 */
	public long timestamp = 0;
	
	/**
	 * 	Info Hash Label
	 */
	public String hash = null;
	
	/**
	 * Info Status Flag
	 */
	public boolean dirty = false;
	
	/**
	 * Synchronous operation status of Info 
	 */
	public ChangeState state = ChangeState.ADD;
	
	/*
	 * Status
	 */
	public enum ChangeState {
		ADD,
		MDF,
		DEL,
		NONE
	};
	
}
