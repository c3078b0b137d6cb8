/*
 * Supplies the background framework with the paired embedded-server halves: HttpServerBackServer,
 * which runs the HTTP provider, and HttpServerBackClient, which callers use.
 */
package com.tencent.transfer.background.httpserver;

import com.tencent.wscl.wsframework.services.sys.background.BackgroundClient;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundFactory;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;

/**
 * @ClassName : HttpServerBackFactory
 * @Description : 后台工作运行工程
 */
public class HttpServerBackFactory extends BackgroundFactory {
    /**
     * Returns a fresh, uninitialized server; its provider is created only by the init command.
     */
    @Override
    public BackgroundServer getServer() {
        return new HttpServerBackServer();
    }

    @Override
    public BackgroundClient getClient() {
        return new HttpServerBackClient();
    }
}
