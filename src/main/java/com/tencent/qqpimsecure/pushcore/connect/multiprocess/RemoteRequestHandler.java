/*
 * Handshake action: the caller's channel becomes this process's ChannelProxyManager channel, and
 * the empty, non-null bundle it returns tells ChannelManager to record the peer.
 */
package com.tencent.qqpimsecure.pushcore.connect.multiprocess;

import android.os.Bundle;

public class RemoteRequestHandler implements RemoteRequest {
    public Bundle handle(ChannelWrapper calleChannelWrapper, Bundle parameters) {
        ChannelProxyManager manager = ChannelProxyManager.getInstance();
        manager.onChannelConnected(calleChannelWrapper);

        return new Bundle();
    }
}
