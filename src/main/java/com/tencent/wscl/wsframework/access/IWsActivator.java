package com.tencent.wscl.wsframework.access;

/**
 * Each activator class is named by a WsServiceInfo entry and uses the given context to register or
 * remove its services.
 */
public interface IWsActivator {

	/**
	 * This method is invoked when a bundle is started.
	 * Implementations of this method should register the services that their bundle offers. 
	 *  
	 * @param context The execution context of the bundle being started. 
	 *                通过context去操作ServiceManager 管理类。
	 */
	void start(IBundleContext context) throws WsServiceException;

	/**
	 *This method is invoked when a bundle is stopped. 
	 *
	 * @param context 
	 * @throws WsServiceException 
	 */
	void stop(IBundleContext context) throws WsServiceException;
}
