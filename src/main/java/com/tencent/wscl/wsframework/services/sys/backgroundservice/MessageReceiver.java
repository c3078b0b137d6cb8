/*
 * Sink for incoming messages, implemented by both message centers.
 */
package com.tencent.wscl.wsframework.services.sys.backgroundservice;

import android.os.Message;

public interface MessageReceiver {
    void onReceiveMessage(Message msg);
}
