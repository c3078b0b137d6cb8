/*
 * Contract for a connection to the background service: set a receiver, connect with a callback,
 * then disconnect.
 */
package com.tencent.wscl.wsframework.services.sys.backgroundservice;

import android.content.Context;

public interface BackgroundConnection {
    void setReceiver(MessageReceiver receiver);

    void connect(Context context, ConnectCallback callback);

    void disconnect();
}
