/*
 * Background half of the matching channel. handleMessage decodes command codes from
 * MatchingBackClient and runs them on Matching. Wi-Fi observer callbacks (scan results, connection
 * success, state changes) are turned into IMatchingBackServerId messages sent with sendToClient.
 * An AP connection runs on a ConnectApThread. If connAP does not succeed at once, the thread polls
 * a volatile flag until connAPSuccess clears it for the SSID in ssidConnecting, or until the
 * 45-second limit sends CONN_AP_TIMEOUT. A new connection request flags the previous thread to
 * stop, so only the latest request can report.
 */
package com.tencent.transfer.background.matching;

import android.content.Context;
import android.os.Message;

import com.tencent.transfer.sdk.access.SoftUseInfoUploadLogic;
import com.tencent.transfer.services.matchingsrv.IScanResultAvailableObserver;
import com.tencent.transfer.services.matchingsrv.IWiFiStateObserver;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;

import java.util.List;
import com.tencent.wscl.common.util.DebugLogUtil;

class MatchingBackServer extends BackgroundServer implements
		IScanResultAvailableObserver, IWiFiStateObserver {

	/**
	 * Shared with ConnectApThread, which calls connAP and getLocalIP on it from its own thread.
	 */
	final IMatching mMatching;

	private static final String TAG = "MatchingBackServer";

	/**
	 * Milliseconds that a non-zero connAP result may wait. Elapsed time is checked before each
	 * one-second wait, so the timeout is reported after about 45 to 46 seconds.
	 */
	private static final int CONN_AP_WAITING_TIMEOUT = 45000;
	/**
	 * SSID of the latest CONN_AP request. connAPSuccess reports only when the connected SSID
	 * contains it, and it stays null until the first request.
	 */
	private String ssidConnecting = null;

	/**
	 * Most recent worker. Earlier workers are only flagged to stop and are never joined.
	 */
	private ConnectApThread connectApThread = null;

	MatchingBackServer(Context context) {
		LogUtil.d(TAG, "new MatchingBackServer()");
		mMatching = new Matching(context);
		// Registering this object as both observers at construction means events flow before any
		// START_LOGIC arrives.
		mMatching.regWifiBroadcastReceiver(this, this);
	}

	/**
	 * 连接Ap超时
	 */
	final void connAPTimeout() {
		// Called from ConnectApThread when its wait runs out. The client turns this into matchFail
		// with MSG_CONN_AP_TIMEOUT.
		LogUtil.d(TAG, "connAPTimeout()");
		DebugLogUtil.log(TAG, "connAPTimeout()");
		Message msg = Message.obtain();
		msg.arg1 = IMatchingBackServerId.CONN_AP_TIMEOUT;
		sendToClient(msg);
	}

	/**
	 * 处理前台发来的消息
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.arg1) {
		case IMatchingBackClientId.OPEN_AP:
			LogUtil.d(TAG, "handleForegroundMessage():OPEN_AP");
			mMatching.openAP((String) msg.obj);
			break;
		case IMatchingBackClientId.OPEN_WIFI:
			LogUtil.d(TAG, "handleForegroundMessage():OPEN_WIFI");
			mMatching.openWifi();
			break;
		case IMatchingBackClientId.CLOSE_WIFI:
			LogUtil.d(TAG, "handleForegroundMessage():CLOSE_WIFI");
			mMatching.closeWifi();
			break;
		case IMatchingBackClientId.CONN_AP:
			LogUtil.d(TAG, "handleForegroundMessage():CONN_AP " + msg.obj);
			// Requests from the client always connect with encryption type 0 and no password.
			connAP((String) msg.obj, 0, null);
			break;
		case IMatchingBackClientId.CLOSE_AP:
			LogUtil.d(TAG, "handleForegroundMessage():CLOSE_AP");
			mMatching.closeAP();
			break;
		case IMatchingBackClientId.DISCONNECT_AP:
			LogUtil.d(TAG, "handleForegroundMessage():DISCONNECT_AP");
			mMatching.disConnectAP();
			break;
		case IMatchingBackClientId.ACQUIRE_WIFI_LOCK:
			LogUtil.d(TAG, "handleForegroundMessage():ACQUIRE_WIFI_LOCK");
			mMatching.acquireWifiLock();
			break;
		case IMatchingBackClientId.RELEASE_WIFI_LOCK:
			LogUtil.d(TAG, "handleForegroundMessage():RELEASE_WIFI_LOCK");
			mMatching.releaseWifiLock();
			break;
		case IMatchingBackClientId.START_LOGIC:
			LogUtil.d(TAG, "handleForegroundMessage():START_LOGIC");
			mMatching.regWifiBroadcastReceiver(this, this);
			break;
		case IMatchingBackClientId.STOP_LOGIC:
			LogUtil.d(TAG, "handleForegroundMessage():STOP_LOGIC");
			mMatching.unRegWifiBroadcastReceiver();
			break;
		case IMatchingBackClientId.RESET_WIFI_STATE:
			LogUtil.d(TAG, "handleForegroundMessage():RESET_WIFI_STATE");
			// Reverses the client's encoding: 1 in arg2 means true, and obj holds the boxed
			// postfix number.
			mMatching.resetWifiState(msg.arg2 == 1, (Integer) msg.obj);
			break;
		default:
			break;
		}
	}

	private void connAP(String ssid, int encryptType, String password) {
		LogUtil.d(TAG, "connAP():" + ssid);

		// Clearing the old flag makes that thread leave its wait loop at the next one-second
		// check, without a timeout. If its connAP call is still running, it also skips its success
		// report, so a superseded request produces no stale result.
		if (connectApThread != null) {
			if (connectApThread.isConnecting()) {
				LogUtil.d(TAG, "pre connecting, set stop");
				connectApThread.setConnecting(false);
			}
		}
		// Set before the new thread starts, so any success callback is checked against the new
		// SSID.
		ssidConnecting = ssid;

		connectApThread = new ConnectApThread(this, ssid, encryptType, password);
		connectApThread.start();
	}

	/**
	 * 搜索到设备(AP)列表更新。
	 */
	@Override
	public void onlineDevicesHaveUpdated(List devices) {
		// Forwards the device list unchanged. The client hands it to deviceListChange.
		Message msg = Message.obtain();
		msg.arg1 = IMatchingBackServerId.RECEIVED_LEGAL_BROADCAST;
		msg.obj = devices;
		sendToClient(msg);
	}

	/**
	 * 连接AP成功
	 */
	@Override
	public void connAPSuccess(String ipAddress) {
		// Reached from the Wi-Fi observer and also from ConnectApThread when connAP returns 0, so
		// both paths pass the same SSID check. For example, a connected value of "\"TP_1\""
		// contains "TP_1" and is reported, while "TP_2" is ignored.
		LogUtil.d(TAG, "connAPSuccess() localIp = " + ipAddress);
		// 已连接的SSID只需包含正在连接的SSID即可
		String ssidConnected = mMatching.getSSID();
		LogUtil.d(TAG, "ssidConnected = " + ssidConnected + ", ssidConnecting = "
				+ ssidConnecting);
		if (ssidConnected != null && ssidConnecting != null
				&& ssidConnected.contains(ssidConnecting)) {
			connApSuccToClient(ipAddress);
			// Clearing the flag ends the worker's wait loop, so no timeout follows the success.
			if (connectApThread != null) {
				connectApThread.setConnecting(false);
			}
		}
	}

	/**
	 * 连接AP鉴权失败。
	 */
	@Override
	public void authErr(int ErrCode) {
		// Only logged. A waiting worker keeps polling until success or timeout.
		LogUtil.d(TAG, "authErr() errCode = " + ErrCode);
	}

	private void connApSuccToClient(String ipAddress) {
		Message msg = Message.obtain();
		msg.obj = ipAddress;
		msg.arg1 = IMatchingBackServerId.CONN_AP_SUCCESS;
		sendToClient(msg);
	}

	/**
	 * wifi、AP状态发生变化
	 */
	@Override
	public void onWifiStateChanged(WIFI_STATE wifiState) {
		// Only AP_ENABLED_SUCCESS, AP_STATE_FAIL and AP_REAL_FAIL are forwarded. The client turns
		// them into apOpenSucc, a log line and apCreateFail.
		switch (wifiState) {
		case WIFI_ENABLED_SUCCESS:
			LogUtil.d(TAG, "WIFI_ENABLED_SUCCESS.TEMPORARILY DO NOT NEED TO HANDLE");
			break;

		case WIFI_DISABLED_SUCCESS:
			LogUtil.d(TAG, "WIFI_DISABLED_SUCCESS.TEMPORARILY DO NOT NEED TO HANDLE");
			break;

		case AP_ENABLED_SUCCESS:
			LogUtil.d(TAG, "AP_ENABLED_SUCCESS");
			Message msg1 = Message.obtain();
			msg1.arg1 = IMatchingBackServerId.CREATE_AP_SUCCESS;
			sendToClient(msg1);
			break;

		case AP_DISABLED_SUCCESS:
			LogUtil.d(TAG, "AP_DISABLED_SUCCESS.TEMPORARILY DO NOT NEED TO HANDLE");
			break;

		case AP_STATE_FAIL:
			LogUtil.d(TAG, "AP_STATE_FAIL");
			Message msg2 = Message.obtain();
			msg2.arg1 = IMatchingBackServerId.AP_STATE_FAIL;
			sendToClient(msg2);
			break;

		case AP_REAL_FAIL:
			LogUtil.d(TAG, "AP_REAL_FAIL");
			Message msg3 = Message.obtain();
			msg3.arg1 = IMatchingBackServerId.CREATE_AP_REAL_FAIL;
			sendToClient(msg3);
			break;
		default:
			break;
		}
	}

	/**
	 * One thread per connection request. Its isConnecting flag is the only link the server has to
	 * cancel or finish it.
	 */
	static class ConnectApThread extends Thread {
		private String ssid = null;
		private final int encryptType;
		private final String password;
		private final MatchingBackServer server;
		/**
		 * Written by the server's thread and by connAPSuccess, and read in the wait loop. volatile
		 * makes each write visible to the loop.
		 */
		private volatile boolean isConnecting = true;

		ConnectApThread(MatchingBackServer server, String ssid, int encryptType,
						String password) {
			super();
			this.server = server;
			this.ssid = ssid;
			this.encryptType = encryptType;
			this.password = password;
			this.setName("CONN_AP");
		}

		boolean isConnecting() {
			return isConnecting;
		}

		void setConnecting(boolean isConnecting) {
			this.isConnecting = isConnecting;
		}

		@Override
		public void run() {
			// A code of 0 is treated as connected at once. Any other value means waiting for the
			// success broadcast or the timeout.
			int errorCode = server.mMatching.connAP(ssid, encryptType, password);
			LogUtil.d(TAG, "connAP:" + ssid + " " + errorCode);
			if (errorCode != 0) {
				// 未立即连上，等待广播回调或超时
				LogUtil.d(TAG, "not conn, wait for broadcastreceiver");
				long waitStartTime = System.currentTimeMillis();
				while (isConnecting) {
					// For example, a wait started at time 0 is still polling at 44,999 ms and
					// times out at the first check after 45,000 ms.
					if (System.currentTimeMillis() - waitStartTime > CONN_AP_WAITING_TIMEOUT) {
						isConnecting = false;
						LogUtil.d(TAG, "waitForConnectAPSuccess():timeout");
						server.connAPTimeout();
						// Uploads the original connAP code, not a timeout code, so the log
						// reflects why the immediate attempt failed.
						SoftUseInfoUploadLogic.uploadApConnectCode(errorCode);
						return;
					} else {
						// wait requires holding this thread's monitor. With a one-second limit it
						// acts as a poll of isConnecting, and an interruption is only logged
						// before the loop continues.
						synchronized (this) {
							try {
								this.wait(1000);
							} catch (Exception e) {
								LogUtil.e(TAG, "waitForConnectAPSuccess():"
										+ e.toString());
							}
						}
					}
				}
			} else {
				String localIP = server.mMatching.getLocalIP();
				LogUtil.d(TAG, "connAP(),local ip:" + localIP);
				// Skips the report if a newer request has already cancelled this thread.
				if (isConnecting) {
					isConnecting = false;
					server.connAPSuccess(localIP);
				}
			}
		}
	}
}
