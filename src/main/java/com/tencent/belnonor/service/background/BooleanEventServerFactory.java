/*
 * Builds a new BooleanEventServer on each request; the registry binds this factory to type 8217.
 */
package com.tencent.belnonor.service.background;

import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;
import com.tencent.wscl.wsframework.services.sys.background.ServerProvider;

public class BooleanEventServerFactory extends ServerProvider {
    @Override
    public BackgroundServer createServer() {
        return new BooleanEventServer();
    }
}
