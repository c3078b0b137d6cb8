/*
 * Pairs the network-change client and server for the background framework; each getClient or
 * getServer call builds a new instance, so the two sides share no state through this factory.
 */
package com.tencent.transfer.background.networkchange;

import com.tencent.wscl.wsframework.services.sys.background.BackgroundClient;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundFactory;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;

public class NetworkChangeFactory extends BackgroundFactory {

    @Override
    public BackgroundClient getClient() {
        return new NetworkChangeClient();
    }

    @Override
    public BackgroundServer getServer() {
        return new NetworkChangeServer();

    }

}
