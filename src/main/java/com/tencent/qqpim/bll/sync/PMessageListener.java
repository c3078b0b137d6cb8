/*
 * Receives raw engine PMessages that SyncLogic forwards while a sync runs.
 */
package com.tencent.qqpim.bll.sync;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;

public interface PMessageListener {
    public void handlePMessage(final PMessage pmessage);
}
