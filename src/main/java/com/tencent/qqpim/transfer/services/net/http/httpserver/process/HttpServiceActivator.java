/*
 * Bundle activator that publishes the shared HttpServiceProvider under the service name "WsHTTP"
 * when the bundle starts and withdraws that same name when it stops.
 */
package com.tencent.qqpim.transfer.services.net.http.httpserver.process;

import com.tencent.wscl.wsframework.access.IBundleContext;
import com.tencent.wscl.wsframework.access.IWsActivator;
import com.tencent.wscl.wsframework.access.WsServiceException;

public class HttpServiceActivator implements IWsActivator {
    public HttpServiceActivator(){
    }

    @Override
    public void start(IBundleContext context) throws WsServiceException {
        context.registerService("WsHTTP", HttpServiceProvider.getInstance());
    }

    @Override
    public void stop(IBundleContext context) throws WsServiceException {
        context.unRegisterService("WsHTTP");
    }


}
