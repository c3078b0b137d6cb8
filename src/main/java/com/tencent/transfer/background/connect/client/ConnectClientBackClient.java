/*
 * Foreground half of the client connection pair. Each IBackgroundConnectClient call is packed into
 * a Message whose arg1 is an IConnectClientBackClientId code and sent to ConnectClientBackServer.
 * Replies come back carrying IConnectClientBackServerId codes in arg1 and are turned into calls on
 * the single listener.
 */
package com.tencent.transfer.background.connect.client;

import android.os.Message;

import com.tencent.transfer.background.connect.ECONNECT_ERROR_CODE;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundClient;

class ConnectClientBackClient extends BackgroundClient implements IBackgroundConnectClient {

	private static final String TAG = "ConnectClientBackClient";

	private IBackgroundConnectClientListener mListener = null;

	ConnectClientBackClient() {
		LogUtil.d(TAG, "new ConnectClientBackClient()");
	}

	@Override
	public void setListener(IBackgroundConnectClientListener li) {
		LogUtil.d(TAG, "addListener");
		// A new listener replaces the previous one; passing null silences all callbacks, since
		// each one is guarded by a null check.
		mListener = li;
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		switch (msg.arg1) {
		case IConnectClientBackServerId.CONN_SUCC:
			LogUtil.d(TAG, "CONN_SUCC");
			if (mListener != null) {
				mListener.connectSucc();
			}
			break;
		case IConnectClientBackServerId.CONN_FAIL:
			LogUtil.d(TAG, "CONN_FAIL");
			if (mListener != null) {
				// The failure text arrives in obj and is cast to String, so the server side has to
				// put a String or null there.
				mListener.connectFail(ECONNECT_ERROR_CODE.CONN_FAIL.toInt(), (String)msg.obj);
			}
			break;
		case IConnectClientBackServerId.CONN_CLOSE:
			LogUtil.d(TAG, "CONN_CLOSE");
			if (mListener != null) {
				mListener.connectClose((String)msg.obj);
			}
			break;
		case IConnectClientBackServerId.MSG_DATA_ERR:// 发生数据错误
			LogUtil.d(TAG, "MSG_DATA_ERR");
			if (mListener != null) {
				// Data errors are reported through connectFail with DATA_ERR; the errCode the
				// server places in arg2 is not passed on.
				mListener.connectFail(ECONNECT_ERROR_CODE.DATA_ERR.toInt(), (String)msg.obj);
			}
			break;
		case IConnectClientBackServerId.MSG_DATA_RECEIVED:// 收到数据
			LogUtil.d(TAG, "MSG_DATA_RECEIVED");
			break;
		default:
			break;
		}
	}

	@Override
	public void connect(String ip, int port) {
		LogUtil.d(TAG, "connect(): ip = " + ip + ", port = " + port);
		Message message = Message.obtain();
		message.arg1 = IConnectClientBackClientId.CONNECT;
		// obj already carries the IP, so the port travels in arg2; the server reads both back from
		// the same fields.
		message.arg2 = port; // 需要在参数上设置端口号
		message.obj = ip;
		sendMessageToServer(message);
	}

	@Override
	public void disConnect() {
		LogUtil.d(TAG, "disConnect()");
		Message message = Message.obtain();
		message.arg1 = IConnectClientBackClientId.DISCONNECT;
		sendMessageToServer(message);
	}

	@Override
	public void sendClientData(byte[] data) {
		LogUtil.i(TAG, "sendClientData()");
		Message message = Message.obtain();
		message.arg1 = IConnectClientBackClientId.SEND_CLIENT_DATA;
		message.obj = data;
		sendMessageToServer(message);
	}

	@Override
	public boolean isSocketConnected() {
		LogUtil.e(TAG, "isSocketConnected()*****************还没有实现，不要调用我!!!");
		return false;
	}
}
