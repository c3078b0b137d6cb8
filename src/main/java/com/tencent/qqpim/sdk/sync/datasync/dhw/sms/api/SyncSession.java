/*
 * Holds one sync session's state: session id and validity, account name, key and IV, building a
 * request packet for a data type and parsing the response. It also keeps maps of contact adds and
 * group updates keyed by string, and contact deletes keyed by integer.
 */
package com.tencent.qqpim.sdk.sync.datasync.dhw.sms.api;

import com.tencent.belnonor.sdk.sync.datasync.dhw.entity.ContactEntry;
import com.tencent.belnonor.sdk.sync.datasync.dhw.entity.GroupEntry;

import java.util.Map;

public interface SyncSession {
	
	public void clearState();

	public String getSessionId();

	public boolean isValid();

	public void setAccountName(String accountName);
	
	public void setCryptoKeys(byte[] key, byte[] iv);

	public byte[] buildPacket(int dataType);

	public DataSyncCtrl.DataStatus getStatus();

	public int parseResult(byte[] resBuf);

	public Map<String, ContactEntry> getAddMap();

	public void setAddMap(Map<String, ContactEntry> hm);

	public Map<String, GroupEntry> getUpdateMap();

	public void setUpdateMap(Map<String, GroupEntry> hm);

	/**
	 * Unlike the add and update maps, this map has no setter in the interface.
	 */
	public Map<Integer, ContactEntry> getDeleteMap();
	
}
