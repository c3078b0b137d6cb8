/*
 * Supplies the background framework with the paired HTTP client halves: HttpClientBackServer,
 * which does the network work, and HttpClientBackClient, which callers use.
 */
package com.tencent.transfer.background.httpclient;

import com.tencent.wscl.wsframework.services.sys.background.BackgroundClient;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundFactory;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;

/**
 * @ClassName: HttpClientBackFactory
 * @Description: 后台工作工厂类
 */
public class HttpClientBackFactory extends BackgroundFactory {
    /**
     * Creates a new server on each call; its constructor looks up the WsHTTP service.
     */
    @Override
    public BackgroundServer getServer() {
        return new HttpClientBackServer();
    }

    @Override
    public BackgroundClient getClient() {
        return new HttpClientBackClient();
    }
}
