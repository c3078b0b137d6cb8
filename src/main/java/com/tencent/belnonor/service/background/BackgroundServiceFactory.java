/*
 * Plugs into the background-server framework as its ServerProvider, handing it an
 * ObterelRecoverInitServer whenever the framework asks for a server.
 */
package com.tencent.belnonor.service.background;

import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;
import com.tencent.wscl.wsframework.services.sys.background.ServerProvider;

public class BackgroundServiceFactory extends ServerProvider {

    @Override
    public BackgroundServer createServer() {
        // Each call returns a new ObterelRecoverInitServer instance.
        return new ObterelRecoverInitServer();
    }
}
