/*
 * Sync settings for contacts: the constructor fixes the type to CONTACT and adds a full-sync flag
 * that defaults to false.
 */
package com.tencent.belnonor.sdk.defines;

public class ContactCategory extends SyncCategory {
	
	private boolean fullSync;
	
	public ContactCategory() {
		setType(DataType.CONTACT);
	}
	
	public void setFullSync(boolean fullSync) {
		this.fullSync = fullSync;
	}
	
	public boolean getFullSync() {
		return this.fullSync;
	}
}
