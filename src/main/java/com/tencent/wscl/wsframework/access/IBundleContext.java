package com.tencent.wscl.wsframework.access;

/**
 * The Interface IBundleContext.
 * 就是ServiceManager的一个壳
 */
public interface IBundleContext {

	/**
	 * 绑定服务 
	 */
	void registerService(String symbolicName, Object service);

	/**
	 * 反绑定服务.
	 */
	void unRegisterService(String symbolicName);
	
	/**
	 * Returns the ServiceHolder this context was constructed with.
	 */
	IWsService getService();

}
