package com.tencent.transfer.services.httpserver;

import com.tencent.wscl.wsframework.access.IBundleContext;
import com.tencent.wscl.wsframework.access.IWsActivator;

public class HttpServiceActivator implements IWsActivator {

    @Override
    public void start(IBundleContext context) {
        // The pairing HTTP server, shared by the sender and the receiver side.
        context.registerService("WsHttpService", HttpServiceProvider.getInstance());
    }

    @Override
    public void stop(IBundleContext context) {
        context.unRegisterService("WsHttpService");
    }
}
