/*
 * Callback that receives each incoming Message from the connection.
 */
package com.tencent.wscl.wsframework.services.sys.backgroundservice;

import android.os.Message;

public interface ReceiveListener {
    void onReceiveMessage(Message msg);
}
