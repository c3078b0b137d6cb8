/*
 * Message codes and message body delivered to a connection server's listener. Each message carries
 * one code in what; which of the other fields are set depends on that code.
 */
package com.tencent.transfer.apps.connect.server;

/**
 * 消息监听接口
 */
public interface IConnectServerListener {
	//////////////////////////////////////////////////////////////
	//连接相关消息
	/***
	 * 客户端连接成功
	 */
	final static int ACCEPT_SUCC = 2;
	/**连接失败*/
	final static int CONN_FAIL = 3;
	/**socket关闭*/
	final static int CONN_CLOSE = 4;
	//////////////////////////////////////////////////////////////
	//数据相关消息
	/***
	 * 数据传输错误消息
	 */
	final static int MSG_DATA_ERR = 6;
	/***
	 * 接收到数据消息
	 */
	final static int MSG_DATA_RECEIVED= 7;
	//////////////////////////////////////////////////////////////
	/**
	 * 发布通知
	 * @param msg 消息内容
	 */
	void notifyConnectServerListener(ConnectServerListenerMsg msg); 

	/**
	 * 消息体
	 */
	public static class ConnectServerListenerMsg{
		/**
		 * Holds one of the constants above, such as ACCEPT_SUCC or MSG_DATA_RECEIVED.
		 */
		public int what;//消息类型
		public String exception;
		public int errCode;
		/**
		 * Set only for received-data messages.
		 */
		public byte []data;	
	}
}
