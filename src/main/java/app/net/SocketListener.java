package app.net;

import sdk.transfer.callback.TaskHandle;

/**
 * 用于接收Socket管理中的事件回调。
 */
public abstract interface SocketListener
{

	/**
	 * Socket 连接服务器后调用
	 * 
	 * <p>
	 * 参数: <br>
	 * hostName: 请求的主机名<br>
	 * dstName: 解析后的地址<br>
	 * port: 端口
	 */
	public abstract void onConnected(String hostName, String dstName, int port);

	/**
	 * 接收到非法的包长度时通知错误代码
	 * 
	 * <p>
	 * 参数: code: 错误代码
	 */
	public abstract void onCloseCode(int code);

	

	/**
	 * 通知消息已写出。
	 * 
	 * <p>
	 * 参数：requestSize: 请求消息的包头和包体大小<br>
	 * bodySize: 请求的包体大小<br>
	 * request: 请求消息<br>
	 * handle: 发送任务
	 */
	public abstract void onSent(int requestSize, int bodySize, byte request[], TaskHandle handle);

	/**
	 * 消息写出后，在 onSent 之后调用。
	 * 
	 * <p>
	 * 参数：packSize: 包头和包体大小<br>
	 * bodySize: 包体大小<br>
	 * body: 包体<br>
	 * handle: 发送任务
	 */
	public abstract void onSendFinished(int packSize, int bodySize, byte body[], TaskHandle handle);

	/**
	 * 通知接收到一个数据包<br>
	 */
	public abstract void onRecvData(int id, byte data[]);

	/**
	 * Each Begin fires when its loop starts, and each End fires after that loop exits for any
	 * reason.
	 */
	public abstract void onSendLoopBegin();

	public abstract void onSendLoopEnd();

	/**
	 * Runs on the executor thread, not on the thread that called start.
	 */
	public abstract void onRecvLoopBegin();

	public abstract void onRecvLoopEnd();
}
