/*
 * Wraps the socket server delegate that is looked up once from the service context. Listening,
 * sending, disconnecting and restarting are passed on to that delegate. Its callbacks come back
 * through this object and are turned into ConnectServerListenerMsg objects for mListener, each
 * tagged with an IConnectServerListener code. Client-side callbacks and client connect-success
 * results are only logged as errors. startListen registers this object for data and close events
 * before it opens the port.
 */
package com.tencent.transfer.apps.connect.server;

import com.tencent.transfer.apps.connect.server.IConnectServerListener.ConnectServerListenerMsg;
import com.tencent.transfer.services.socketdelegate.ISocketDelegateConnListener;
import com.tencent.transfer.services.socketdelegate.ISocketDelegateListener;
import com.tencent.transfer.services.socketdelegate.ISocketServerDelegate;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wsframework.access.WsServiceContext;

/**
 * 服务器连接类
 */
public class ConnectServer implements IConnectServer, ISocketDelegateConnListener, ISocketDelegateListener {
	
	private static final String TAG = "ConnectServer";
	final ISocketServerDelegate mSocketServerDelegate;
	/**
	 * listener
	 */
	private IConnectServerListener mListener;
	/**
	 * Connection listener handed to the delegate by startListen and reConnect; it defaults to this
	 * object, so accept and failure results come back to notifySocketConnChaneged.
	 */
	ISocketDelegateConnListener mISocketDelegateConnListener = this;

	
	public ConnectServer(IConnectServerListener listener) {
		mListener = listener;
		// The cast fails with ClassCastException if the registered service does not implement
		// ISocketServerDelegate.
		mSocketServerDelegate = (ISocketServerDelegate)WsServiceContext.getService("SocketServerDelegate");
	}

	/**
	 * 开始监听
	 * @param port
	 */
	@Override
	public void startListen(int port) {
		LogUtil.i(TAG, "startListen port:" + port);
		// Registering as state listener first means data, close and error events for the accepted
		// socket reach notifySocketServerChaneged.
		mSocketServerDelegate.addStateListener(this);
		mSocketServerDelegate.startListen(mISocketDelegateConnListener, port);
	}
	
	/**
	 * 发送数据
	 */
	@Override
	public void sendData(byte[] data) {
		LogUtil.i(TAG, "sendData()");
		mSocketServerDelegate.send(data);
	}

	/**
	 * 停止监听
	 */
	@Override
	public void stopListen(){
		LogUtil.i(TAG, "stopListen()");
		mSocketServerDelegate.stopListen();
	}
	
	/**
	 * 断开连接，在新线程中异步执行
	 */
	@Override
	public void disConnect() {
		LogUtil.i(TAG, "disConnect()");
		// Runs on a thread named DISCONNECT, so this method returns before the delegate has
		// finished disconnecting.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mSocketServerDelegate.disConnect();
			}
		},"DISCONNECT").start();
	}

	/**
	 * 重新开始监听，在新线程中执行
	 */
	@Override
	public void reStartListen(){
		LogUtil.i(TAG, "reStartListen()");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// reConnect gets the same connection listener as startListen, so a new accept is
				// again reported as ACCEPT_SUCC.
				mSocketServerDelegate.reConnect(mISocketDelegateConnListener);
			}
		},"RESTARTLISTEN").start();
	}
	
	
	
	
	/**
	 * Accept success sends ACCEPT_SUCC with no payload, and a connect failure copies errCode and
	 * exception. Any other result, including the client-only Conn_Succ, sends nothing to
	 * mListener.
	 */
	@Override
	public void notifySocketConnChaneged(DelegateConnMsg msg) {
		switch(msg.result){
			case EDele_Accept_Succ:
			{//服务器才会收到该消息
				LogUtil.i(TAG, "notifySocketConnChaneged() accept succ");
				ConnectServerListenerMsg sendMsg = new ConnectServerListenerMsg();
				sendMsg.what = IConnectServerListener.ACCEPT_SUCC;
				mListener.notifyConnectServerListener(sendMsg);
				break;
			}
			case EDele_Conn_Fail:
			{
				LogUtil.i(TAG, "notifySocketConnChaneged() connect fail");
				ConnectServerListenerMsg sendMsg = new ConnectServerListenerMsg();
				sendMsg.what = IConnectServerListener.CONN_FAIL;
				sendMsg.errCode = msg.errCode;
				sendMsg.exception = msg.exception;
				mListener.notifyConnectServerListener(sendMsg);
				break;
			}
			case EDele_Conn_Succ:
			{
				LogUtil.e(TAG, "notifySocketConnChaneged EDele_Conn_Succ.I AM SERVER.IT SHOULD NOT HAPPEN.CHECK THE MESSAGE.");
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void notifySocketClientChaneged(DelegateMsg msg) {
		LogUtil.e(TAG, "notifySocketClientChaneged():ERR,I am server and I will not handle the client msg, please check your code.");
	}

	/**
	 * Close forwards only the exception, received data forwards the byte array as is, and a data
	 * error forwards errCode and exception; unknown results are logged with their value and
	 * dropped.
	 */
	@Override
	public void notifySocketServerChaneged(DelegateMsg msg) {
		switch (msg.result)
		{
			case EDele_Socket_Close:
			{
				LogUtil.i(TAG, "notifySocketServerChaneged() socket close");
				ConnectServerListenerMsg sendMsg = new ConnectServerListenerMsg();
				sendMsg.what = IConnectServerListener.CONN_CLOSE;
				sendMsg.exception = msg.exception;
				mListener.notifyConnectServerListener(sendMsg);
				break;
			}
			case EDele_Data_Received:
			{
				LogUtil.i(TAG, "notifySocketServerChaneged() receive data");
				ConnectServerListenerMsg sendMsg = new ConnectServerListenerMsg();
				sendMsg.what = IConnectServerListener.MSG_DATA_RECEIVED;
				sendMsg.data = msg.data;
				mListener.notifyConnectServerListener(sendMsg);
				break;
			}
			case EDele_Data_Err:
			{
				LogUtil.i(TAG, "notifySocketServerChaneged() data transfer_error");
				ConnectServerListenerMsg sendMsg = new ConnectServerListenerMsg();
				sendMsg.what = IConnectServerListener.MSG_DATA_ERR;
				sendMsg.errCode = msg.errCode;
				sendMsg.exception = msg.exception;
				mListener.notifyConnectServerListener(sendMsg);
				break;
			}
			default:
				LogUtil.e(TAG, "notifySocketServerChaneged msg = " + msg.result);
				break;
		}
	}

}
