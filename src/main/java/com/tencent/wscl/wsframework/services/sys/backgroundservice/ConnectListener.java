/*
 * Connection callbacks: onConnected hands over the SendListener, and onDisconnected reports the
 * loss.
 */
package com.tencent.wscl.wsframework.services.sys.backgroundservice;

public interface ConnectListener {
    void onConnected(SendListener sender);

    void onDisconnected();
}
