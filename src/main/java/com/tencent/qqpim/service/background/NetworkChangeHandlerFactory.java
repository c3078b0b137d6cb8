/*
 * createServer returns a new NetworkChangeHandler, which forwards network state changes and skips
 * repeated states.
 */
package com.tencent.qqpim.service.background;

import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;
import com.tencent.wscl.wsframework.services.sys.background.ServerProvider;

/**
 *
 * 网络变化处理
 */
public class NetworkChangeHandlerFactory extends ServerProvider {

    public NetworkChangeHandlerFactory() {
    }

    @Override
    public BackgroundServer createServer() {
        return new NetworkChangeHandler();
    }
}
