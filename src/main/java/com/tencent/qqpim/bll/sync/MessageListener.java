/*
 * Receives sync state changes from SyncInitLogic as android Messages.
 */
package com.tencent.qqpim.bll.sync;

import android.os.Message;

public interface MessageListener {
    public void handleMessage3(final Message msg);
}
