/*
 * Sender-side reconnect delegate that wraps SenderReconnect. It turns the asynchronous
 * reconnectResult callback into the int result of apReconnect through a SyncUtil that both methods
 * share.
 */
package com.tencent.transfer.services.apreconnectdelegate;

import com.tencent.transfer.apps.reconnect.ISenderReconnectListener;
import com.tencent.transfer.apps.reconnect.SenderReconnect;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wsframework.services.sys.background.SyncUtil;

public class ApReConnectDelegateClient implements ISenderReconnectListener, IApReConnectDelegate {
	/** 日志标签 */
	private static final String TAG = "ApReConnectDelegateClient";
	private static final int AP_CONNECT_TIMEOUT = 50;//wifi重连超时时间 

	SenderReconnect senderReconn = new SenderReconnect();
	SyncUtil mSyncUitl= new SyncUtil();
	
	@Override
	public boolean isApReachable() {
		LogUtil.i(TAG,"isApReachable()");
		boolean ret = senderReconn.isReceiverReachable();
		LogUtil.i(TAG,"isApReachable return "+ret);
		return ret;
	}

	@Override
	public int apReconnect() {
		LogUtil.i(TAG,"apReconnect()");
		// The reset and the timeout are set before the listener is registered and waiting starts,
		// so the value waitResult reads comes from this attempt.
		mSyncUitl.reset();
		mSyncUitl.setTimeout(AP_CONNECT_TIMEOUT);
		senderReconn.setListener(this);
		senderReconn.waitForReceiverToConnect();
		Boolean res = (Boolean)mSyncUitl.waitResult();
		// A null or FALSE result gives RECONNECT_FAIL (-1); reconnectResult(true, ...) stores
		// TRUE, which gives RECONNECT_SUCC (0).
		int ret = RECONNECT_FAIL;
		if (res != null && res) {
			ret = RECONNECT_SUCC;	
		}
		LogUtil.i(TAG,"apReconnect() return "+ret);
		return ret;
	}

	@Override
	public void reconnectResult(boolean isSucc, String devName,
			String receiverApIp) {
		LogUtil.i(TAG,"isSucc = "+isSucc+" devName="+devName+" receiverIp="+receiverApIp);
		mSyncUitl.setResult(Boolean.valueOf(isSucc));
	}

	
}
