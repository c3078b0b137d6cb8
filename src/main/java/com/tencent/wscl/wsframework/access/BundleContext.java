/*
 * Adapts a ServiceHolder to IBundleContext: registration and removal go straight to the
 * ServiceManager singleton, while getService returns the holder given at construction.
 */
package com.tencent.wscl.wsframework.access;

import service.manager.ServiceHolder;
import service.manager.ServiceManager;

public class BundleContext implements IBundleContext {

	private ServiceHolder mService = null;

	public BundleContext(ServiceHolder mService) {
		this.mService = mService;
	}

	@Override
	public void registerService(String symbolicName, Object service) {
		// A failure is only printed as a stack trace, never rethrown, so the caller cannot tell
		// whether registration succeeded.
		try {
			ServiceManager.getInstance().register(symbolicName, service);
		} catch (WsServiceException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void unRegisterService(String symbolicName) {
		try {
			ServiceManager.getInstance().unregister(symbolicName);
		} catch (WsServiceException e) {
			e.printStackTrace();
		}
	}

	@Override
	public IWsService getService() {
		return this.mService;
	}

}
