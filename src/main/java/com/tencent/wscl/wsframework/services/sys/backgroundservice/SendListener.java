/*
 * Outgoing channel: sendMessage hands a Message on and returns a boolean.
 */
package com.tencent.wscl.wsframework.services.sys.backgroundservice;

import android.os.Message;

public interface SendListener {
    boolean sendMessage(Message msg);
}
