/*
 * Builds a new FriendMapServer per call, through the ServerProvider base and a BackgroundServer
 * return type rather than ServerFactory.
 */
package com.tencent.qqpim.service.background;

import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;
import com.tencent.wscl.wsframework.services.sys.background.ServerProvider;

public class FriendMapServerFactory extends ServerProvider {

    @Override
    public BackgroundServer createServer() {
        return new FriendMapServer();
    }
}
