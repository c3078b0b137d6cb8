/*
 * Connects to a server through the SocketClientDelegate service and turns delegate callbacks into
 * ConnectClientListenerMsg notifications for the listener given at construction. connToServer
 * stores the address, resets the retry count and registers this object as a state listener before
 * connecting. Connection results come to notifySocketConnChaneged and data events to
 * notifySocketClientChaneged. After a failed connect it disconnects, waits 3 seconds and
 * reconnects to the stored address, up to three retries, then reports CONN_FAIL. sendData and
 * disConnect pass straight to the delegate.
 */
package com.tencent.transfer.apps.connect.client;

import com.tencent.transfer.apps.connect.client.IConnectClientListener.ConnectClientListenerMsg;
import com.tencent.transfer.services.socketdelegate.ISocketClientDelegate;
import com.tencent.transfer.services.socketdelegate.ISocketDelegateConnListener;
import com.tencent.transfer.services.socketdelegate.ISocketDelegateListener;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wsframework.access.WsServiceContext;

/**
 * 与服务端建立连接的客户端<br>
 * 连接失败时最多重试CONNECT_MAX_TIMES次<br>
 */
public class ConnectClient implements IConnectClient, ISocketDelegateConnListener, ISocketDelegateListener {

    private static final String TAG = "ConnectClient";

    /**
     * Set by connToServer and reused by every retry in doConnect.
     */
    private String ip;

    private int port;

    private IConnectClientListener mListener;

    private static final int CONNECT_MAX_TIMES = 3;

    private final ISocketClientDelegate mSocketClientDelegate;

    /**
     * Retries made since the last connToServer, which resets it to 0.
     */
    private int connectTimes = 0;

    public ConnectClient(IConnectClientListener iConnectClientListener) {
        mListener = iConnectClientListener;
        // Looked up by service name once and cast; every connect, send and disconnect goes through
        // this one delegate.
        mSocketClientDelegate = (ISocketClientDelegate) WsServiceContext.getService("SocketClientDelegate");
    }

    /**
     * 连接服务端
     */
    @Override
    public boolean connToServer(String ip, int port) {
        LogUtil.i(TAG, "connToServer IP:" + ip + " port:" + port);
        setConnectTimes(0);
        this.ip = ip;
        this.port = port;
        // Registered before connecting so that the success or failure callback for this attempt
        // reaches this object.
        mSocketClientDelegate.addStateListener(this);
        return doConnect();
    }

    private boolean doConnect() {
        LogUtil.i(TAG, "doConnect()");
        // Passes this object as the connection listener; retries call this directly, so the stored
        // address and the retry count stay as they are.
        return mSocketClientDelegate.connect(this, ip, port);
    }

    /**
     * 发送数据
     */
    @Override
    public void sendData(byte[] reqData) {
        LogUtil.i(TAG, "sendData()");
        mSocketClientDelegate.send(reqData);
    }

    /**
     * 断开连接
     */
    @Override
    public void disConnect() {
        LogUtil.i(TAG, "disConnect()");
        mSocketClientDelegate.disConnect();
    }

    // 代理通知事件
    @Override
    public void notifySocketClientChaneged(DelegateMsg delegateMsg) {
        // Each case copies only its own fields: data for received, errCode and exception for an
        // error, exception alone for a close; any other result is ignored.
        switch (delegateMsg.result) {
            case EDele_Data_Received: {// 接收到数据
                LogUtil.i(TAG, "notifySocketClientChaneged() receive data");
                ConnectClientListenerMsg msg = new ConnectClientListenerMsg();
                msg.what = IConnectClientListener.MSG_DATA_RECEIVED;
                msg.data = delegateMsg.data;
                mListener.notifyConnectClientListener(msg);
                break;
            }
            case EDele_Data_Err: {// 接收数据异常
                LogUtil.i(TAG, "notifySocketClientChaneged() data transfer_error");
                ConnectClientListenerMsg msg = new ConnectClientListenerMsg();
                msg.what = IConnectClientListener.MSG_DATA_ERR;
                msg.errCode = delegateMsg.errCode;
                msg.exception = delegateMsg.exception;
                mListener.notifyConnectClientListener(msg);
                break;
            }
            case EDele_Socket_Close: {// 连接关闭
                LogUtil.i(TAG, "notifySocketClientChaneged() socket close");
                ConnectClientListenerMsg msg = new ConnectClientListenerMsg();
                msg.what = IConnectClientListener.CONN_CLOSE;
                msg.exception = delegateMsg.exception;
                mListener.notifyConnectClientListener(msg);
                break;
            }
            default:
                break;
        }

    }

    /**
     * This object acts only as a client, so server-side events are just logged.
     */
    @Override
    public void notifySocketServerChaneged(DelegateMsg delegateMsg) {
        LogUtil.i(TAG, "notifySocketConnChaneged():I am client and I can't accept server msg, please check your code.");
    }

    @Override
    public void notifySocketConnChaneged(DelegateConnMsg delegateConnMsg) {
        switch (delegateConnMsg.result) {
            case EDele_Accept_Succ: {
                // 作为服务器会收到得消息，这个类是客户端的，不会受到该消息
                LogUtil.e(TAG,
                        "notifySocketConnChaneged EDele_Accept_Succ."
                                + "I AM CLIENT.IT SHOULD NOT HAPPEN.CHECK THE MESSAGE.");
                break;
            }
            case EDele_Conn_Succ: {// TCP连接成功
                LogUtil.i(TAG, "notifySocketClientConnChaneged() connect succ");
                ConnectClientListenerMsg msg = new ConnectClientListenerMsg();
                msg.what = IConnectClientListener.CONN_SUCC;
                mListener.notifyConnectClientListener(msg);
                break;
            }
            case EDele_Conn_Fail: {// TCP连接失败
                LogUtil.i(TAG, "notifySocketClientConnChaneged() connect fail");
                // Trace: the count starts at 0, and failures seen at counts 0, 1 and 2 each retry,
                // so the fourth failed attempt reports CONN_FAIL.
                if (getConnectTimes() < CONNECT_MAX_TIMES) {
                    LogUtil.e(TAG, "connect retry times = " + getConnectTimes());
                    setConnectTimes(getConnectTimes() + 1);
                    // Closes the failed connection on the delegate before the new attempt.
                    disConnect();
                    try {
                        // Blocks whichever thread delivered this callback for 3000 ms; an
                        // interrupt is only printed and the retry still runs.
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The boolean result is ignored here; a further failure comes back through
                    // this same callback.
                    doConnect();
                } else {
                    ConnectClientListenerMsg msg = new ConnectClientListenerMsg();
                    msg.what = IConnectClientListener.CONN_FAIL;
                    // The CONN_FAIL message carries only the error code and exception of the last
                    // failed attempt.
                    msg.errCode = delegateConnMsg.errCode;
                    msg.exception = delegateConnMsg.exception;
                    mListener.notifyConnectClientListener(msg);
                }
                break;
            }
            default:
                break;
        }
    }

    private int getConnectTimes() {
        return connectTimes;
    }

    private void setConnectTimes(int connectTimes) {
        this.connectTimes = connectTimes;
    }

}
