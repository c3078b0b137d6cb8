package com.tencent.qqpim.sdk.sync.datasync.dhw.engine;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;

/**
 * Listen to messages from the inner layer of the network.
 */
public interface MessageListener{
	/**
	 * The underlying class messages will be notified to the interface.
	 */
	public void onMessage(PMessage msg);
}
