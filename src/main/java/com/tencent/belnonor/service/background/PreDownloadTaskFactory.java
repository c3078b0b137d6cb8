/*
 * Supplies the background framework with a server: each createServer call returns a new
 * LocalSoftMessageHandler.
 */
package com.tencent.belnonor.service.background;

import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;
import com.tencent.wscl.wsframework.services.sys.background.ServerProvider;

public class PreDownloadTaskFactory extends ServerProvider {

    @Override
    public BackgroundServer createServer() {
        return new LocalSoftMessageHandler();
    }
}
