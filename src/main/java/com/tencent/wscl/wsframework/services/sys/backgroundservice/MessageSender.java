/*
 * Outgoing message path, implemented by the client connection and by ServerMessageCenter.
 */
package com.tencent.wscl.wsframework.services.sys.backgroundservice;

import android.os.Message;

public interface MessageSender {
    boolean sendMessage(Message msg);
}
