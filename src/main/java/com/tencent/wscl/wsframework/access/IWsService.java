package com.tencent.wscl.wsframework.access;

/**
 * A service held by the ServiceManager: getService starts a service it has just loaded through this.
 */
public interface IWsService {

	/**
	 * Starts the service (the manager runs its activator and makes its registered object available).
	 */
	void start() throws WsServiceException;

}
