/*
 * Runs connection-server commands in the background and reports the results back to the client.
 * handleMessage maps each IConnectServerBackClientId code in arg1 onto the one ConnectServer this
 * object owns. That ConnectServer calls notifyConnectServerListener, which repackages each
 * notification as an IConnectServerBackServerId message for the client. The ConnectServer is
 * created in the constructor with this object as its listener, so notifications can flow as soon
 * as a command runs.
 */
package com.tencent.transfer.background.connect.server;

import android.os.Message;

import com.tencent.transfer.apps.connect.server.ConnectServer;
import com.tencent.transfer.apps.connect.server.IConnectServerListener;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;

public class ConnectServerBackServer extends BackgroundServer implements
		IConnectServerListener
{
	private static final String TAG = "ConnectBackServer";
	/**
	 * Created once per server; every command goes to this same instance.
	 */
	private final ConnectServer mConnect;

	ConnectServerBackServer()
	{
		LogUtil.d(TAG, "new ConnectBackServer()");
		mConnect = new ConnectServer(this);
	}

	@Override
	public void handleMessage(Message msg)
	{
		LogUtil.i(TAG, "handleForegroundMessage() msg.arg1 = " + msg.arg1
				+ " msg.arg2 = " + msg.arg2);
		// arg1 codes without a case here are ignored; arg2 is read only for START_LISTEN, as the
		// port.
		switch (msg.arg1)
		{
			case IConnectServerBackClientId.START_LISTEN:
			mConnect.startListen(msg.arg2);
			break;
			case IConnectServerBackClientId.STOP_LISTEN:
			mConnect.stopListen();
			break;
			case IConnectServerBackClientId.DISCONNECT:
			mConnect.disConnect();
			break;
			case IConnectServerBackClientId.SEND_SERVER_DATA:
				mConnect.sendData((byte[]) msg.obj);
				break;
            case IConnectServerBackClientId.RESTARTLISTEN:
                mConnect.reStartListen();
                break;
		}
	}
	
	@Override
	public void notifyConnectServerListener(IConnectServerListener.ConnectServerListenerMsg msg)
	{
		LogUtil.v(TAG, "notifyConnectListener msg what:"+msg.what);
		// Each handled what value becomes the client code with the same number, e.g. what 3
		// becomes CONN_FAIL (3); any other what is not forwarded.
		switch (msg.what)
		{
			case 2:
			{
				Message msgServer = Message.obtain();
				msgServer.arg1 = IConnectServerBackServerId.ACCEPT_SUCC;
				sendToClient(msgServer);
			}
			break;
			case 3:
			{
				Message msgServer = Message.obtain();
				msgServer.arg1 = IConnectServerBackServerId.CONN_FAIL;
				// The client casts obj to String, so exception must hold a String or null here.
				msgServer.obj = msg.exception;
				sendToClient(msgServer);
			}
			break;
			case 4:
			{
				Message msgServer = Message.obtain();
				msgServer.arg1 = IConnectServerBackServerId.CONN_CLOSE;
				msgServer.obj = msg.exception;
				sendToClient(msgServer);
			}
			break;
			case 6:
			{
				Message msgServer = Message.obtain();
				msgServer.arg1 = IConnectServerBackServerId.MSG_DATA_ERR;
				msgServer.arg2 = msg.errCode;
				msgServer.obj = msg.exception;
				sendToClient(msgServer);
			}
			break;
			case 7:
			{
				Message msgServer = Message.obtain();
				msgServer.arg1 = IConnectServerBackServerId.MSG_DATA_RECEIVED;
				msgServer.arg2 = msg.errCode;
				msgServer.obj = msg.data;
				sendToClient(msgServer);
			}
			break;
		}
	}

}
