/*
 * Framework activator that publishes the HttpServer singleton under the service name "WsHTTP" on
 * start and removes that name on stop, so both methods must use the same key.
 */
package com.tencent.belnonor.transfer.services.net.http.httpserver.process;

import com.tencent.qqpim.transfer.services.net.http.httpserver.HttpServer;
import com.tencent.wscl.wsframework.access.IBundleContext;
import com.tencent.wscl.wsframework.access.IWsActivator;

public class HttpServiceActivator implements IWsActivator {

    @Override
    public void start(IBundleContext context) {
        context.registerService("WsHTTP", HttpServer.getInstance());
    }

    @Override
    public void stop(IBundleContext context) {
        context.unRegisterService("WsHTTP");
    }
}
