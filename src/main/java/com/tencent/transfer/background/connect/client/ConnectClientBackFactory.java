/*
 * Supplies the two halves of the client-side connection background: ConnectClientBackClient for
 * the caller, and ConnectClientBackServer, which drives the ConnectClient. Each call builds a
 * fresh instance.
 */
package com.tencent.transfer.background.connect.client;

import com.tencent.wscl.wsframework.services.sys.background.BackgroundClient;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundFactory;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;

/**
 * 连接目标服务器,开启连接目标Server的后台
 */
public class ConnectClientBackFactory extends BackgroundFactory {

    @Override
    public BackgroundClient getClient() {
        return new ConnectClientBackClient();
    }

    @Override
    public BackgroundServer getServer() {
        return new ConnectClientBackServer();
    }
}
