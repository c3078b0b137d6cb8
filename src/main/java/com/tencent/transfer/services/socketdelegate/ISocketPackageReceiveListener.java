package com.tencent.transfer.services.socketdelegate;

/**
 * <pre>
 * Socket包接收回调接口
 * 
 * 用于每个Socket数据包接收到对包处理的回调
 * 主要用于协议层，一个Socket数据包代表一个协议对象
 * 
 * 一部手机需要创建一个ISocketPackageReceiveListener对象
 * </pre>
 */
public interface ISocketPackageReceiveListener
{
	/**
	 * 通信层请求接收数据，如果没有数据阻塞
	 */
	public void receive();
	
	/**
	 * 如果有数据上传协议层，业务层根据返回动作
	 */
	public boolean isReceive();
	
	/**
	 * 初始化，需要干预 
	 */
	public void init();

}
