/*
 * Framework activator that registers a new BgServiceClient under the name WsBackgroundService on
 * start and removes that registration on stop. Each start therefore gives callers a fresh client
 * with no connection yet.
 */
package com.tencent.wscl.wsframework.services.sys.backgroundservice;

import com.tencent.wscl.wsframework.access.IBundleContext;
import com.tencent.wscl.wsframework.access.IWsActivator;
import com.tencent.wscl.wsframework.access.WsServiceException;

public class BgServiceActivator implements IWsActivator {
    private static final String BACKGROUND_API = "WsBackgroundService";

    @Override
    public void start(IBundleContext context) throws WsServiceException {
        //在启动回调里面注册service
        context.registerService(BACKGROUND_API, new BgServiceClient());
    }

    @Override
    public void stop(IBundleContext context) throws WsServiceException {
        //在结束回调里面解注册service
        context.unRegisterService(BACKGROUND_API);
    }
}
