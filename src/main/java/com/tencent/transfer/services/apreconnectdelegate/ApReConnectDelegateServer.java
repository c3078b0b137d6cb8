/*
 * Receiver-side counterpart of the client delegate. It drives ReceiverReconnect toward the
 * sender's AP and turns the reconnectResult callback into apReconnect's int result through the
 * shared SyncUtil.
 */
package com.tencent.transfer.services.apreconnectdelegate;

import com.tencent.transfer.apps.reconnect.IReceiverReconnectListener;
import com.tencent.transfer.apps.reconnect.ReceiverReconnect;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wsframework.services.sys.background.SyncUtil;

public class ApReConnectDelegateServer implements IReceiverReconnectListener,IApReConnectDelegate{
	/** 日志标签 */
	private static final String TAG = "ApReConnectDelegateServer";
	private static final int AP_CONNECT_TIMEOUT = 50;//wifi重连超时时间 

	ReceiverReconnect receiverReconn = new ReceiverReconnect();
	SyncUtil mSyncUitl= new SyncUtil();
	@Override
	public boolean isApReachable() {
		LogUtil.i(TAG,"isApReachable()");
		boolean ret = receiverReconn.isSenderReachable();
		LogUtil.i(TAG,"isApReachable() return "+ret);
		return ret;
	}

	@Override
	public int apReconnect() {
		LogUtil.i(TAG,"apReconnect()");
		// Same order as the client: clear and time-limit the SyncUtil, then register this object
		// as the listener before starting reconnectToSenderAp.
		mSyncUitl.reset();
		mSyncUitl.setTimeout(AP_CONNECT_TIMEOUT);
		receiverReconn.setReconnectListener(this);
		receiverReconn.reconnectToSenderAp();
		Boolean res = (Boolean)mSyncUitl.waitResult();
		int ret = RECONNECT_FAIL;
		if (res != null && res) {
			ret = RECONNECT_SUCC;
		}
		LogUtil.i(TAG,"apReconnect() return "+ret);
		return ret;
	}

	@Override
	public void reconnectResult(boolean isSucc, int errorCode) {
		LogUtil.i(TAG,"isSucc = "+isSucc+" errorCode="+errorCode);
		// errorCode is only logged; apReconnect sees just the boolean, so its callers cannot tell
		// failure causes apart.
		mSyncUitl.setResult(Boolean.valueOf(isSucc));		
	}
	
	
}
