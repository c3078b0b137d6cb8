/*
 * Background half of the client connection. It owns a ConnectClient created with itself as
 * listener and acts on CONNECT, DISCONNECT and SEND_CLIENT_DATA messages from
 * ConnectClientBackClient. It also relays ConnectClient's notifications back to that client. A
 * connect request starts a SocketConnectThread instead of connecting inline, so handleMessage
 * returns without waiting for it. Outgoing messages carry the codes of IConnectClientBackServerId
 * in arg1.
 */
package com.tencent.transfer.background.connect.client;

import android.os.Message;

import com.tencent.transfer.apps.connect.client.ConnectClient;
import com.tencent.transfer.apps.connect.client.IConnectClientListener;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;

class ConnectClientBackServer extends BackgroundServer implements IConnectClientListener {

    private static final String TAG = "ConnectClientBackServer";
    /**
     * Package-visible; SocketConnectThread reads it to run connToServer. It is final and set once
     * in the constructor.
     */
    final ConnectClient mConnect;

    ConnectClientBackServer() {
        LogUtil.i(TAG, "new ConnectClientBackServer()");
        mConnect = new ConnectClient(this);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.arg1) {
        case IConnectClientBackClientId.CONNECT:
            LogUtil.i(TAG, "handleForegroundMessage CONNECT");
            // ip and port are read from obj and arg2, matching how connect packed them.
            connToServer( (String) msg.obj, msg.arg2);
            break;
        case IConnectClientBackClientId.DISCONNECT:
            LogUtil.i(TAG, "handleForegroundMessage DISCONNECT");
            mConnect.disConnect();
            break;
        case IConnectClientBackClientId.SEND_CLIENT_DATA:
            LogUtil.i(TAG, "handleForegroundMessage SEND_CLIENT_DATA");
            mConnect.sendData((byte[]) msg.obj);
            break;
        case IConnectClientBackClientId.IS_SOCKET_CONNECTED:
            LogUtil.i(TAG, "handleForegroundMessage IS_SOCKET_CONNECTED");
            break;
        default:
            LogUtil.e(TAG, "handleForegroundMessage default");
            break;
        }
    }

    private void connToServer(String ip, int port) {
        LogUtil.i(TAG, "connToServer() ip / port = " + ip + " / " + port);
        // 开启新线程连接服务端
        SocketConnectThread scons = new SocketConnectThread(this, ip, port);
        scons.setName("SOCKET_CLIENT_CONNECT");
        scons.start();
    }

    @Override
    public void notifyConnectClientListener(ConnectClientListenerMsg msg) {
        // The numeric cases have the same values as CONN_SUCC, CONN_FAIL, CONN_CLOSE, MSG_DATA_ERR
        // and MSG_DATA_RECEIVED, so each what code is forwarded as the matching arg1. Any other
        // code is only logged.
        switch (msg.what) {
        case 1:
            LogUtil.i(TAG, "notifyConnectClientListener CONN_SUCC");
            Message succ = Message.obtain();
            succ.arg1 = IConnectClientBackServerId.CONN_SUCC;
            this.sendToClient(succ);
            break;
        case 3:
            LogUtil.i(TAG, "notifyConnectClientListener CONN_FAIL");
            Message fail = Message.obtain();
            fail.arg1 = IConnectClientBackServerId.CONN_FAIL;
            // The exception text goes in obj, where the client casts it to String.
            fail.obj = msg.exception;
            this.sendToClient(fail);
            break;
        case 4:
            LogUtil.i(TAG, "notifyConnectClientListener CONN_CLOSE");
            Message close = Message.obtain();
            close.arg1 = IConnectClientBackServerId.CONN_CLOSE;
            close.obj = msg.exception;
            this.sendToClient(close);
            break;
        case 6:// 发生数据错误
            LogUtil.i(TAG, "notifyConnectClientListener MSG_DATA_ERR");
            Message dataErr = Message.obtain();
            dataErr.arg1 = IConnectClientBackServerId.MSG_DATA_ERR;
            dataErr.arg2 = msg.errCode;
            dataErr.obj = msg.exception;
            this.sendToClient(dataErr);
            break;
        case 7:// 收到数据
            LogUtil.i(TAG, "notifyConnectClientListener MSG_DATA_RECEIVED");
            Message dataRev = Message.obtain();
            dataRev.arg1 = IConnectClientBackServerId.MSG_DATA_RECEIVED;
            dataRev.arg2 = msg.errCode;
            // The received bytes ride in obj; the client logs this code and does not read obj.
            dataRev.obj = msg.data;
            this.sendToClient(dataRev);
            break;
        default:
            LogUtil.e(TAG, "notifyConnectClientListener default");
            break;
        }
    }

}
