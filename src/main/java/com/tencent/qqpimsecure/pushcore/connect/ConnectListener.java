/*
 * Connection lifecycle events plus incoming requests; ConnectManager's implementation forwards the
 * lifecycle events to its handler thread.
 */
package com.tencent.qqpimsecure.pushcore.connect;

import android.os.Bundle;

public interface ConnectListener {
    void onConnected(ConnectHost remote);

    void onDisconnected();

    void onActivated();

    void onDeactivated();

    void onRequest(int type, int[] args, Bundle parameters, Bundle result);
}
