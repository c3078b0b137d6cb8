package com.tencent.transfer.apps.connect.server;

/**
 * 服务器连接接口
 */
public interface IConnectServer {
	/**
	 * 开始监听
	 * @param port 使用的端口
	 */
	public void startListen(int port);
	/**
	 * 发送数据
	 */
	public void sendData(byte[] data);
	/**
	 * 停止监听
	 */
	public void stopListen();
	/**
	 * 断开连接
	 */
	public void disConnect();
	/**
	 * 重新开始监听
	 */
	public void reStartListen();
}
