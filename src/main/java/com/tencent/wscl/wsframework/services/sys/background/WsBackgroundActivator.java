package com.tencent.wscl.wsframework.services.sys.background;

import com.tencent.wscl.wsframework.access.IBundleContext;
import com.tencent.wscl.wsframework.access.IWsActivator;
import com.tencent.wscl.wsframework.access.WsServiceConfig;
import com.tencent.wscl.wsframework.access.WsServiceException;

/**
 * On start, registers a new WsBackground under SERVICE_NAME_WSBACKGROUND, so each start
 * creates a fresh one; on stop, removes that name.
 */
public class WsBackgroundActivator implements IWsActivator {

	@Override
	public void start(IBundleContext context) throws WsServiceException {
		context.registerService(WsServiceConfig.SERVICE_NAME_WSBACKGROUND, new WsBackground());
	}

	@Override
	public void stop(IBundleContext context) throws WsServiceException {
		context.unRegisterService(WsServiceConfig.SERVICE_NAME_WSBACKGROUND);
	}

}
