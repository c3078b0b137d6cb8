/*
 * Foreground half of the matching channel. Each command method fills a Message with an
 * IMatchingBackClientId code in arg1, adds any argument in arg2 or obj, and sends it with the
 * inherited sendMessageToServer. Replies from MatchingBackServer arrive in
 * handleBackgroundMessage, which decodes the IMatchingBackServerId code in arg1 and calls the
 * single registered IBackgroundMatchingListener. Each command only posts a message and returns;
 * any outcome arrives later as a callback.
 */
package com.tencent.transfer.background.matching;

import android.os.Message;

import com.tencent.transfer.sdk.logic.match.MATCH_ERROR_CODE;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundClient;

import java.util.List;

class MatchingBackClient extends BackgroundClient implements IBackgroundMatching {
	private static final String TAG = "MatchingBackClient";

	/**
	 * Only listener for server events, replaced by every setListener call. While it is null,
	 * handleBackgroundMessage drops each incoming message, so it must be set before sending
	 * requests whose replies matter.
	 */
	private IBackgroundMatchingListener mListener;

	MatchingBackClient() {
		LogUtil.d(TAG, "new MatchingBackClient()");
	}

	/**
	 * 处理后台发来的消息
	 */
	@Override
	protected void handleBackgroundMessage(Message msg) {
		// Events that arrive with no listener are discarded, not queued, and codes this switch
		// does not know are only logged.
		if (mListener != null) {
			switch (msg.arg1) {
			case IMatchingBackServerId.RECEIVED_LEGAL_BROADCAST:
				LogUtil.d(TAG, "RECEIVED_LEGAL_BROADCAST");
				mListener.deviceListChange((List) msg.obj);
				break;
			// AP_STATE_FAIL and SCAN_WIFI_FAIL produce only a log line. The listener learns of a
			// hotspot failure only through CREATE_AP_REAL_FAIL, which maps to apCreateFail.
			case IMatchingBackServerId.AP_STATE_FAIL:
				LogUtil.d(TAG, "CREATE_AP_FAIL");
				break;
			case IMatchingBackServerId.SCAN_WIFI_FAIL:
				LogUtil.d(TAG, "SCAN_WIFI_FAIL");
				break;
			case IMatchingBackServerId.CREATE_AP_SUCCESS:
				LogUtil.d(TAG, "CREATE_AP_SUCCESS");
				mListener.apOpenSucc();
				break;
			case IMatchingBackServerId.CONN_AP_SUCCESS:
				LogUtil.d(TAG, "CONN_AP_SUCCESS");
				// obj holds the local IP address placed there by
				// MatchingBackServer.connApSuccToClient. The port is fixed at 8124 here rather
				// than sent by the server.
				mListener.matchSucc((String) msg.obj, 8124);
				break;
			case IMatchingBackServerId.CONN_AP_TIMEOUT:
				LogUtil.d(TAG, "CONN_AP_TIMEOUT");
				mListener.matchFail(MATCH_ERROR_CODE.MSG_CONN_AP_TIMEOUT);
				break;
			case IMatchingBackServerId.CREATE_AP_REAL_FAIL:
				LogUtil.d(TAG, "CREATE_AP_REAL_FAIL");
				mListener.apCreateFail();
				break;
			default:
				LogUtil.d(TAG, "handleBackgroundMessage default");
				break;
			}
		}
	}

	/**
	 * Always reports success and overwrites any earlier listener.
	 */
	@Override
	public boolean setListener(IBackgroundMatchingListener listener) {
		this.mListener = listener;
		return true;
	}

	@Override
	public void openAP(String ssid) {
		LogUtil.d(TAG, "openAP()");
		Message msg = Message.obtain();
		msg.arg1 = IMatchingBackClientId.OPEN_AP;
		msg.obj = ssid;
		sendMessageToServer(msg);
	}

	@Override
	public void closeAP() {
		LogUtil.d(TAG, "closeAP()");
		Message msg = Message.obtain();
		msg.arg1 = IMatchingBackClientId.CLOSE_AP;
		sendMessageToServer(msg);
	}

	/**
	 * Only the SSID travels. The server connects with encryption type 0 and a null password, and a
	 * new request makes it abandon any connection still being waited on.
	 */
	@Override
	public void requestAPConnection(String ssid) {
		LogUtil.d(TAG, "requestAPConnection():" + ssid);
		Message msg = Message.obtain();
		msg.arg1 = IMatchingBackClientId.CONN_AP;
		msg.obj = ssid;
		sendMessageToServer(msg);
	}

	@Override
	public void openWifi() {
		LogUtil.d(TAG, "openWifi()");
		Message msg = Message.obtain();
		msg.arg1 = IMatchingBackClientId.OPEN_WIFI;
		sendMessageToServer(msg);
	}

	@Override
	public void closeWifi() {
		LogUtil.d(TAG, "closeWifi()");
		Message msg = Message.obtain();
		msg.arg1 = IMatchingBackClientId.CLOSE_WIFI;
		sendMessageToServer(msg);
	}

	@Override
	public void disConnectAP() {
		LogUtil.d(TAG, "disConnectAP()");
		Message msg = Message.obtain();
		msg.arg1 = IMatchingBackClientId.DISCONNECT_AP;
		sendMessageToServer(msg);
	}

	@Override
	public void acquireWifiLock() {
		LogUtil.d(TAG, "acquireWifiLock()");
		Message msg = Message.obtain();
		msg.arg1 = IMatchingBackClientId.ACQUIRE_WIFI_LOCK;
		sendMessageToServer(msg);
	}

	@Override
	public void releaseWifiLock() {
		LogUtil.d(TAG, "releaseWifiLock()");
		Message msg = Message.obtain();
		msg.arg1 = IMatchingBackClientId.RELEASE_WIFI_LOCK;
		sendMessageToServer(msg);
	}

	/**
	 * The server registers its Wi-Fi receivers again on START_LOGIC and unregisters them on
	 * STOP_LOGIC.
	 */
	@Override
	public void startLogic() {
		LogUtil.d(TAG, "startLogic()");
		Message msg = Message.obtain();
		msg.arg1 = IMatchingBackClientId.START_LOGIC;
		sendMessageToServer(msg);
	}

	@Override
	public void stopLogic() {
		LogUtil.d(TAG, "stopLogic()");
		Message msg = Message.obtain();
		msg.arg1 = IMatchingBackClientId.STOP_LOGIC;
		sendMessageToServer(msg);
	}

	@Override
	public void resetWifiState(boolean apState, int apNamePostfixNum) {
		LogUtil.d(TAG, "resetWifiState()");
		Message msg = Message.obtain();
		msg.arg1 = IMatchingBackClientId.RESET_WIFI_STATE;
		// apState becomes 1 or 0 in arg2, and the postfix is boxed into obj. The server decodes
		// these with arg2 == 1 and a cast to Integer, so both sides must change together.
		msg.arg2 = apState ? 1 : 0;
		msg.obj = apNamePostfixNum;
		sendMessageToServer(msg);
	}
}
