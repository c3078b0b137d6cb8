/*
 * createServer returns a new LocateHandler, which starts a location lookup on each message.
 */
package com.tencent.qqpim.service.background;

import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;
import com.tencent.wscl.wsframework.services.sys.background.ServerProvider;

public class LocateHandlerFactory extends ServerProvider {

    @Override
    public BackgroundServer createServer() {
        return new LocateHandler();
    }

}
