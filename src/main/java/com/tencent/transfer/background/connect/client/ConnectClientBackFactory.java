package com.tencent.transfer.background.connect.client;

import com.tencent.wscl.wsframework.services.sys.background.BaseBackgroundClient;
import com.tencent.wscl.wsframework.services.sys.background.BaseBackgroundFactory;
import com.tencent.wscl.wsframework.services.sys.background.BaseBackgroundServer;

/**
 * 连接目标服务器,开启连接目标Server的后台
 */
public class ConnectClientBackFactory extends BaseBackgroundFactory {

    /**
     * Each call creates a fresh client; nothing is cached.
     */
    @Override
    public BaseBackgroundClient getClient() {
        return new ConnectClientBackClient();
    }

    /**
     * Each call creates a fresh server, and with it a new ConnectClient.
     */
    @Override
    public BaseBackgroundServer getServer() {
        return new ConnectClientBackServer();
    }
}
