/*
 * Callback reporting a sender reconnect outcome with the peer's name and IP.
 */
package com.tencent.transfer.apps.reconnect;

public interface ISenderReconnectListener {
    void reconnectResult(boolean result, String deviceName, String ip);
}
