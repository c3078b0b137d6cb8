package com.tencent.belnonor.service.background;

import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;
import com.tencent.wscl.wsframework.services.sys.background.ServerProvider;

public class SelnoNoInfoSaveServiceFactory extends ServerProvider {

    @Override
    public BackgroundServer createServer() {
        // Each call builds a fresh SelnoNoInfoSaveServer; no instance is shared.
        return new SelnoNoInfoSaveServer();
    }
}
