package com.tencent.transfer.background.networkchange;

import com.tencent.wscl.wsframework.services.sys.background.BaseBackgroundClient;
import com.tencent.wscl.wsframework.services.sys.background.BaseBackgroundFactory;
import com.tencent.wscl.wsframework.services.sys.background.BaseBackgroundServer;

/**
 * Each getter returns a new instance, so no state is shared between calls.
 */
public class NetworkChangeFactory extends BaseBackgroundFactory {

    @Override
    public BaseBackgroundClient getClient() {
        return new NetworkChangeClient();
    }

    @Override
    public BaseBackgroundServer getServer() {
        return new NetworkChangeServer();

    }

}
