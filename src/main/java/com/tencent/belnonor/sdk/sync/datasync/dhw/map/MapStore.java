package com.tencent.belnonor.sdk.sync.datasync.dhw.map;

import com.tencent.belnonor.sdk.sync.datasync.dhw.entity.ContactEntry;
import com.tencent.belnonor.sdk.sync.datasync.dhw.entity.GroupEntry;

import java.util.HashMap;
import java.util.Map;

/**
 * Sync status interface of Info
 *
 */
public interface MapStore {
	
	/**
	 * Set name of Sync Status
	 */
	public void setName(String name);
	
	/**
	 * Get name of Sync Status
	 */
	public String getName();
	
	/**
	 *  Set Sync entries of contacts
	 */
	public void setContacts(Map<String, ContactEntry> contacts);
	
	/**
	 * Get Sync entries of contacts
	 */
	public HashMap<String, ContactEntry> getContacts();
	
	/**
	 * Set Sync Group Information
	 */
	public void setGroups(Map<String, GroupEntry> groups);
	
	/**
	 * Get Sync Group Information
	 */
	public Map<String, GroupEntry> getGroups();
	
	/**
	 * Whether Sync Information is changed
	 */
	public boolean isChanged();
}
