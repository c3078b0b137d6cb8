/*
 * Static shortcut that fetches a registered service by its symbolic name from the ServiceManager
 * singleton.
 */
package com.tencent.wscl.wsframework.access;

import service.manager.ServiceManager;

public class WsServiceContext {

	public final static Object getService(String serviceSymbolicName) {
		return ServiceManager.getInstance().getService(serviceSymbolicName);
	}
}
