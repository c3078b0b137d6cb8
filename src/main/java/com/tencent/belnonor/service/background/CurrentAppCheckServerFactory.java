/*
 * Builds a new CurrentAppCheckServer per request; the registry binds it to type 8209, the what
 * value that server handles.
 */
package com.tencent.belnonor.service.background;

import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;
import com.tencent.wscl.wsframework.services.sys.background.ServerProvider;

/**
 * 当前应用检查工厂
 */
public class CurrentAppCheckServerFactory extends ServerProvider {

    @Override
    public BackgroundServer createServer() {
        return new CurrentAppCheckServer();
    }

}
