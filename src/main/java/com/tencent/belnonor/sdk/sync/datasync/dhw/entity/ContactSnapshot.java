package com.tencent.belnonor.sdk.sync.datasync.dhw.entity;

/**
 * kind and version are shorts, limited to -32768 through 32767. payload is null until set.
 */
public class ContactSnapshot {
	
	/**
	 * Info ID
	 */
	public String id = null;
	
	/**
	 * Sync Type
	 */
	public short kind = 0;
	
	/**
	 * Version
	 */
	public short version = 0;
	
	/**
	 * Info data
	 */
	public byte[] payload = null;
}
