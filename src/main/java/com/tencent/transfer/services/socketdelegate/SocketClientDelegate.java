/*
 * Adapts the framework SocketClient, obtained by service name, to ISocketClientDelegate. connect,
 * send and disConnect pass straight through to that client. The connection outcome arrives later
 * as a SocketClientEvent in notifySocketClientObserver. There, connect success or failure goes to
 * the connection listener from the last connect call. Received data and closes become DelegateMsg
 * objects sent through the base class dispatch to the single state listener. A
 * SocketConnectingTest shares the same client, sends heartbeat packages over it and filters
 * heartbeat traffic out of received data. The established flag is cleared on every connect
 * attempt, failure and close, and is set only on the success event.
 */
package com.tencent.transfer.services.socketdelegate;

import com.tencent.transfer.services.socketdelegate.ISocketDelegateConnListener.DelegateConnMsg;
import com.tencent.transfer.services.socketdelegate.ISocketDelegateConnListener.EDelegateConnRet;
import com.tencent.transfer.services.socketdelegate.ISocketDelegateListener.DelegateMsg;
import com.tencent.transfer.services.socketdelegate.ISocketDelegateListener.EDelegateRet;
import com.tencent.transfer.tool.PackageLog;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wsframework.access.WsServiceContext;
import com.tencent.wscl.wsframework.services.sys.socketclient.SocketClient;
import com.tencent.wscl.wsframework.services.sys.socketclient.SocketClientEvent;
import com.tencent.wscl.wsframework.services.sys.socketclient.SocketClientObserver;

/**
 * Socket客户端引擎
 *
 */
class SocketClientDelegate extends BaseSocketDelegate implements ISocketClientDelegate, SocketClientObserver
{
    private static final String TAG = "SocketClientDelegate";
    
    private SocketClient        mSocketClient;
    private SocketConnectingTest mSocketConnectingTest;
    private String mAddr = null;
    
    SocketClientDelegate()
    {
        mSocketClient = (SocketClient)WsServiceContext.getService("WsSocketClient");
        // Registered in the constructor, so events start arriving as soon as the object exists,
        // even before connect is called.
        mSocketClient.addObserver(this);
        mSocketConnectingTest = new SocketConnectingTest();
        mSocketConnectingTest.setSocketClient(mSocketClient);
    }
    
    @Override
    public boolean connect(ISocketDelegateConnListener listener, String addr, int port)
    {
        LogUtil.v(TAG, "client connect addr:" + addr + " port:" + port);
        // Cleared before connecting so isSocketEstablished reports false until the success event
        // arrives.
        setEstablished(false);
        // Address and port are stored so both reConnect variants can reuse them.
        mAddr = addr;
        mPort = port;
        mConnListner = listener;
        // This result only tells whether the connect was started. Success or failure comes later
        // as event 3001 or 3002.
        return mSocketClient.connect(addr, port);
    }
    
    @Override
    public boolean reConnect(ISocketDelegateConnListener listener) {
    	// Reuses the stored address and port but replaces the connection listener with the one
    	// given.
    	return connect(listener, mAddr, mPort);
    }
    
    @Override
    public void reConnect() {
    	setEstablished(false);
    	// Keeps the current connection listener and discards the client's return value.
    	mSocketClient.connect(mAddr, mPort);
    }
    
    @Override
    public void disConnect() {
        LogUtil.d(TAG, "disConnect()");
        mSocketClient.disConnect();
    }
    
    @Override
    public boolean isSocketEstablished() {
        return isEstablished();
    }

    
    @Override
    public boolean send(byte[] data)
    {    	
    	LogUtil.v(TAG, "client send data " + ((data == null) ? " is null" : (" len:" + data.length)));
    	return mSocketClient.send(data);
    }

    @Override
    public void notifySocketClientObserver(SocketClientEvent event)
    {
        switch(event.type)
        {
            case 3001: // 连接成功
            {
            	LogUtil.i(TAG, "notifySocketClientObserver client conn succ!");
                DelegateConnMsg msg = new DelegateConnMsg();
                msg.result = EDelegateConnRet.EDele_Conn_Succ;
                msg.errCode = event.errCode;
                
                // Set before the callback so a listener that checks isSocketEstablished inside it
                // already sees true.
                setEstablished(true);
                
                mConnListner.notifySocketConnChaneged(msg);
                
            }
            break;
            case 3002: // 连接失败
            {
            	LogUtil.i(TAG, "notifySocketClientObserver client conn failed!");
            	DelegateConnMsg msg = new DelegateConnMsg();
                msg.result = EDelegateConnRet.EDele_Conn_Fail;
                msg.errCode = event.errCode;
                msg.exception = event.exception;
                
                setEstablished(false);
                
                mConnListner.notifySocketConnChaneged(msg);
            }
            break;
            case 3003: // 收到数据
            {
            	PackageLog.printPackage("receive:", event.data);
            	// Heartbeat packages and their replies are consumed here and never reach the state
            	// listener. Any non-null data also resets the unanswered heartbeat count.
            	if(!mSocketConnectingTest.isConnectTestPackage(event.data)){
	                DelegateMsg msg = new DelegateMsg();
	                msg.result = EDelegateRet.EDele_Data_Received;
	                msg.data = event.data;            
	                
	               
	                LogUtil.i(TAG, "notifySocketClientObserver client data recv, data " + ((msg.data == null) ? " is null" : (" len:" + msg.data.length)));
	                
	                // Goes through the base class dispatch, which may block this event thread for
	                // up to about 80 seconds while waiting for a listener.
	                notifyListeners(msg);
            	}
            }
            break;
            // This case and 3005 have no break, so after logging they fall into the 4096 case. The
            // listener then receives EDele_Socket_Close with the event's exception, and the
            // established flag is cleared.
            case 3004: // 超时，继续按连接关闭处理
            {
            	LogUtil.i(TAG, "MSG_NET_TCP_SOCKET_TIMEOUT");
            }
            case 3005: // 出错，继续按连接关闭处理
            {
            	LogUtil.i(TAG, "MSG_NET_TCP_SOCKET_ERR");
            }
            case 4096: // 连接关闭
            {
            	LogUtil.i(TAG, "notifySocketClientObserver client conn close");
            	DelegateMsg msg = new DelegateMsg();
            	
            	setEstablished(false);
            	
            	msg.result = EDelegateRet.EDele_Socket_Close;
            	msg.exception = event.exception;
                
            	notifyListeners(msg);
            }
            break;
            // Sent data is only logged; this class never produces an EDele_Data_Sended message.
            case 3006: // 数据已发送
            {
            	PackageLog.printPackage("send:", event.data);
            }
            break;
            default:
            break;
        }    
    }

    @Override
    public void addStateListener(ISocketDelegateListener listener)
    {
        addToListeners(listener);
    }
    
    private void notifyListeners(final DelegateMsg msg) {
    	notifyAllListeners(msg);
    }
    

    /**
     * Sends base class dispatches to the client callback, never to notifySocketServerChaneged.
     */
    @Override
    protected void notifySocketChanged(ISocketDelegateListener listener, final DelegateMsg msg) {
        LogUtil.v(TAG, "notifySocketChanged client");
    	listener.notifySocketClientChaneged(msg);
    }

	@Override
	public boolean testIsConnecting() {
		// true means a heartbeat was just sent; false means three were sent in a row with no data
		// received in between.
		return mSocketConnectingTest.testIsConnect();
	}
    
}
