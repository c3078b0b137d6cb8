/*
 * Manages a connection: a receiver for incoming messages, connect reporting to a ConnectListener,
 * and disconnect.
 */
package com.tencent.wscl.wsframework.services.sys.backgroundservice;

import android.content.Context;

public interface ConnectionManager {
    void setReceiver(ReceiveListener receiver);

    void connect(Context context, ConnectListener listener);

    void disconnect();
}
