/*
 * Receives client-side messages for the what values it registered for.
 */
package com.tencent.wscl.wsframework.services.sys.backgroundservice;

import android.os.Message;

public interface MessageListener {
    void onMessage(Message message);
}
