/*
 * A ServerFactory for the background framework whose single override returns an
 * ObterelRecoverServer, each of which subscribes its own 8206 listener when built.
 */
package com.tencent.qqpim.service.background;

import com.tencent.wscl.wsframework.services.sys.background.BaseBackServer;
import com.tencent.wscl.wsframework.services.sys.background.ServerFactory;

public class ObterelRecoverServerFactory extends ServerFactory {

    @Override
    public BaseBackServer createServer() {
        // Every call creates a new ObterelRecoverServer.
        return (new ObterelRecoverServer());
    }
}
