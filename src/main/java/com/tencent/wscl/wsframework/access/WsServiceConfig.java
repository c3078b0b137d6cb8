/*
 * Holds a fixed table, built once when the class loads, that maps each service's symbolic name to
 * the class name of the activator that starts it. Each entry is keyed by the same constant it
 * stores as its symbolic name, so a lookup by name returns info whose getSymbolicName matches that
 * name. Every entry uses the two-argument WsServiceInfo constructor, so none declares references
 * and all have version 1. Callers resolve a service by name through getServiceInfo.
 */
package com.tencent.wscl.wsframework.access;

import java.util.HashMap;
import java.util.Map;

/**
 * 新增加的Service 应该在这里注册。 onConfig() 是预留接口，暂不使用。
 * 
 */
public class WsServiceConfig {
	public static final String SERVICE_NAME_EVENTCENTER = "WsEventCenter";
	public static final String SERVICE_NAME_HTTP = "WsHTTP";

	/** socket 服务器 */
	public static final String SERVICE_NAME_SOCKET_SERVER_CENTER = "WsSocketServerCenter";
	public static final String SERVICE_NAME_SOCKET_SERVER = "WsSocketServer";
	public static final String SERVICE_NAME_SOCKET_CLIENT = "WsSocketClient";

	public static final String SERVICE_NAME_WSBACKGROUND = "WsBackground";

	public static final String SERVICE_NAME_SCHEDULE_TASK = "WsScheduleTask";

	public static final String SERVICE_NAME_WSBACKGROUND_SERVICE = "WsBackgroundService";

	/** 注册服务信息的map */
	protected static final Map<String, WsServiceInfo> mServiceInfoMap = new HashMap<String, WsServiceInfo>();
	static {
		// Activator names are plain strings, so nothing here checks that the named classes exist.
		mServiceInfoMap.put(SERVICE_NAME_EVENTCENTER, new WsServiceInfo(SERVICE_NAME_EVENTCENTER, "com.tencent.wscl.wsframework.services.sys.eventcenter.EventCenterActivator"));
		mServiceInfoMap.put(SERVICE_NAME_HTTP, new WsServiceInfo(SERVICE_NAME_HTTP, "com.tencent.wscl.wsframework.services.sys.http.WsHttpActivator"));
		mServiceInfoMap
				.put(SERVICE_NAME_SOCKET_SERVER_CENTER, new WsServiceInfo(SERVICE_NAME_SOCKET_SERVER_CENTER, "com.tencent.wscl.wsframework.services.sys.socketserver.WsSocketServerCenterActivator"));
		mServiceInfoMap.put(SERVICE_NAME_SOCKET_SERVER, new WsServiceInfo(SERVICE_NAME_SOCKET_SERVER, "com.tencent.wscl.wsframework.services.sys.socketserver.SocketServerActivator"));
		mServiceInfoMap.put(SERVICE_NAME_SOCKET_CLIENT, new WsServiceInfo(SERVICE_NAME_SOCKET_CLIENT, "com.tencent.wscl.wsframework.services.sys.socketclient.SocketClientActivator"));
		mServiceInfoMap.put(SERVICE_NAME_WSBACKGROUND, new WsServiceInfo(SERVICE_NAME_WSBACKGROUND, "com.tencent.wscl.wsframework.services.sys.background.WsBackgroundActivator"));
		mServiceInfoMap.put(SERVICE_NAME_SCHEDULE_TASK, new WsServiceInfo(SERVICE_NAME_SCHEDULE_TASK, "com.tencent.wscl.wsframework.services.sys.task.WsScheduleTaskActivator"));
		mServiceInfoMap.put(SERVICE_NAME_WSBACKGROUND_SERVICE, new WsServiceInfo(SERVICE_NAME_WSBACKGROUND_SERVICE, "com.tencent.wscl.wsframework.services.sys.backgroundservice.BgServiceActivator"));
	}

	/**
	 * Returns null for a name not in the table, because HashMap.get does so for absent keys;
	 * matching is exact and case-sensitive.
	 */
	public static WsServiceInfo getServiceInfo(String symbolicName) {
		return mServiceInfoMap.get(symbolicName);
	}

	/**
	 * It is declared to throw WsServiceException but its body is empty, so calling it has no
	 * effect.
	 */
	public void onConfig() throws WsServiceException {

	}

}
