package com.tencent.belnonor.sdk.sync.datasync.dhw.entity;

/**
 * Until set, id and name are null and status and timestamp are 0.
 */
public class GroupEntry {
	
	/**
	 * Group Information ID
	 */
	public String id = null;
	
	/**
	 * Sync Information Status Identity
	 */
	public int status = 0;
	
	/**
	 * Group Information name 
	 */
	public String name = null;
	
	/**
	 * Group information timestamp
	 */
	public long timestamp = 0;
	
}
