/*
 * Relays connection-server commands from the calling side to a background server, and turns that
 * server's replies back into listener callbacks. Each command method fills a pooled Message with
 * an IConnectServerBackClientId code in arg1, plus any port or payload, and passes it to
 * sendMessageToServer. ConnectServerBackServer then runs the command on its ConnectServer. Replies
 * arrive in handleBackgroundMessage, keyed by IConnectServerBackServerId codes in arg1.
 * addListener must run before the first reply, because the one stored listener is called without a
 * null check.
 */
package com.tencent.transfer.background.connect.server;

import android.os.Message;

import com.tencent.transfer.background.connect.ECONNECT_ERROR_CODE;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundClient;

public class ConnectServerBackClient extends BackgroundClient implements
		IBackgroundConnectServer
{
	private static final String TAG = "ConnectServerBackClient";
	private IBackgroundConnectServerListener mListener;

	ConnectServerBackClient()
	{
		LogUtil.d("ConnectServerBackClient", "new ConnectServerBackClient()");
	}

	public void addListener(IBackgroundConnectServerListener listener)
	{
		LogUtil.d("ConnectServerBackClient", "addListener");
		// Replaces any earlier listener; only one is held at a time.
		mListener = listener;
	}

	@Override
	protected void handleBackgroundMessage(Message msg)
	{
		// arg1 values outside the five cases below are ignored.
		switch (msg.arg1)
		{
			case IConnectServerBackServerId.ACCEPT_SUCC:

			LogUtil.d("ConnectServerBackClient", "ACCEPT_SUCC");
			mListener.acceptSucc();
			break;
			case IConnectServerBackServerId.CONN_FAIL:

			LogUtil.d("ConnectServerBackClient", "CONN_FAIL");
			// The error text comes from obj, which the server fills from the notification's
			// exception field, so the cast needs a String or null there.
			mListener.connectFail(
					ECONNECT_ERROR_CODE.CONN_FAIL.toInt(), (String) msg.obj);
			break;
			case IConnectServerBackServerId.CONN_CLOSE:

			LogUtil.d("ConnectServerBackClient", "CONN_CLOSE");
			mListener.connectClose((String) msg.obj);
			break;
			case IConnectServerBackServerId.MSG_DATA_ERR:

			LogUtil.d("ConnectServerBackClient", "MSG_DATA_ERR");
			// The listener gets the fixed DATA_ERR code; the arg2 code the server attaches is not
			// read.
			mListener.connectFail(ECONNECT_ERROR_CODE.DATA_ERR.toInt(),
					(String) msg.obj);
			break;
			case IConnectServerBackServerId.MSG_DATA_RECEIVED:

			LogUtil.d("ConnectServerBackClient", "MSG_DATA_RECEIVED");
			break;
		}
	}

	public void startListen(int port)
	{
		LogUtil.d("ConnectServerBackClient", "startListen() port = " + port);
		Message msgClient = Message.obtain();
		msgClient.arg1 = IConnectServerBackClientId.START_LISTEN;
		// The port travels in arg2, which the server passes straight to ConnectServer.startListen.
		msgClient.arg2 = port;
		sendMessageToServer(msgClient);
	}

	public void stopListen()
	{
		LogUtil.d("ConnectServerBackClient", "stopListen()");
		Message msgClient = Message.obtain();
		msgClient.arg1 = IConnectServerBackClientId.STOP_LISTEN;
		sendMessageToServer(msgClient);
	}

	public void disConnect()
	{
		LogUtil.d("ConnectServerBackClient", "disConnect()");
		Message msgClient = Message.obtain();
		msgClient.arg1 = IConnectServerBackClientId.DISCONNECT;
		sendMessageToServer(msgClient);
	}

	public void sendServerData(byte[] data)
	{
		LogUtil.i("ConnectServerBackClient", "sendServerData()");
		Message msgClient = Message.obtain();
		msgClient.arg1 = IConnectServerBackClientId.SEND_SERVER_DATA;
		// The server casts obj back to byte[] before sending it.
		msgClient.obj = data;
		sendMessageToServer(msgClient);
	}

	@Override
	public boolean isSocketConnected()
	{
		LogUtil.e(TAG,
				"isSocketConnected()*****************还没有实现，不要调用我!!!");
		return false;
	}

    @Override
    public void reStartListen(){
        LogUtil.i(TAG, "reStartListen()");
        Message msgClient = Message.obtain();
        msgClient.arg1 = IConnectServerBackClientId.RESTARTLISTEN;
        sendMessageToServer(msgClient);
    }
}
