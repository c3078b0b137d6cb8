package com.tencent.wscl.wsframework.services.sys.http;

import com.tencent.wscl.wsframework.access.IBundleContext;
import com.tencent.wscl.wsframework.access.IWsActivator;
import com.tencent.wscl.wsframework.access.WsServiceConfig;
import com.tencent.wscl.wsframework.access.WsServiceException;

public class WsHttpActivator implements IWsActivator {

    @Override
    public void start(IBundleContext context) throws WsServiceException {
        context.registerService(WsServiceConfig.SERVICE_NAME_HTTP, new HttpService());
    }

    @Override
    public void stop(IBundleContext context) throws WsServiceException {
        context.unRegisterService(WsServiceConfig.SERVICE_NAME_HTTP);
    }
}
