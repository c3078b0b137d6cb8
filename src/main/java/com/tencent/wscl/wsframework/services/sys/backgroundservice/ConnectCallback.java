/*
 * Connection events: onConnected supplies the sender, and onDisconnected signals loss.
 */
package com.tencent.wscl.wsframework.services.sys.backgroundservice;

public interface ConnectCallback {

    void onConnected(MessageSender sendListener);

    void onDisconnected();
}
