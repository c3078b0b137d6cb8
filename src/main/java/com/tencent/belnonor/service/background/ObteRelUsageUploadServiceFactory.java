package com.tencent.belnonor.service.background;

import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;
import com.tencent.wscl.wsframework.services.sys.background.ServerProvider;

public class ObteRelUsageUploadServiceFactory extends ServerProvider {

    @Override
    public BackgroundServer createServer() {
        // Each call builds a fresh ObteRelUsageUploadServer; no instance is shared.
        return new ObteRelUsageUploadServer();
    }
}
