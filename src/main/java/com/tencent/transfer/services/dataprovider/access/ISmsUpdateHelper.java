package com.tencent.transfer.services.dataprovider.access;

/**
 * Acts on every SMS thread at once; there is no per-thread call.
 */
public interface ISmsUpdateHelper {
	/**
	 * Updates the time of all sms threads
	 */
	public void updateAllThreadTime();
}
