package com.tencent.qqpim.sdk.sync.datasync.dhw.engine;

import com.tencent.belnonor.sdk.accesslayer.netadapter.interfaces.INetAdapter;
import com.tencent.belnonor.sdk.defines.SyncCategory;
import com.tencent.qqpim.sdk.sync.datasync.SyncSettings;
import com.tencent.qqpim.sdk.sync.datasync.dhw.sms.api.DataSyncCtrl;

/**
 *This is the network communication layer interface provided to various processes.
 */

public interface SyncNetCallback{

	/**
	 * Connect to the server.
	 * 
	 * @return 0 when the connection is established, otherwise an error code.
	 */
	public int connect();

	/**
	 * Disconnect.
	 */
	public void disconnect();

	/**
	 * Set current sync category.
	 */
	public void setSyncCategory(SyncCategory category);

	/**
	 * Set the settings data of current sync.
	 */
	public void setSyncSettings(SyncSettings settings);

	/**
	 * Set the sync control of the current sync.
	 */
	public void setDataSyncCtrl(DataSyncCtrl dataSyncCtrl);

	/**
	 * Sets the network processing layer.
	 */
	public void setNetAdapter(INetAdapter adapter);

	/**
	 * Report progress: count for how many items are finished, and total for
	 * how many items are to be finished.
	 */
	public void reportProgress(int count, int total);

}
