package com.tencent.transfer.services;

/**
 * 
 * 匹配服务与socket连接服务的Action
 * 
 * 
 */
public interface IConnectServiceAction {
	/** 匹配服务的action */
	String MATCHING = "MATCHING";
	/** 作为socket server的action */
	String SOCKET_SERVER = "SOCKET_SERVER";
	/** 作为socket client的action */
	String SOCKET_CLIENT = "SOCKET_CLIENT";

}
