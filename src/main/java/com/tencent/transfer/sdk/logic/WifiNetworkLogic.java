/*
 * Records the Wi-Fi state once and later hands it to a background matching client to restore; it
 * also forwards start, stop and Wi-Fi lock calls to that same client. saveWifiState must run
 * before resetWifiState, otherwise the restore uses the defaults false and -1. The saved values
 * are static, so every instance restores what the last saveWifiState recorded. When the client
 * cannot be obtained, each call only logs a warning.
 */
package com.tencent.transfer.sdk.logic;

import android.content.Context;

import com.tencent.transfer.background.matching.IBackgroundMatching;
import com.tencent.transfer.sdk.access.IWifiNetworkLogic;
import com.tencent.wifi.WifiController2;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wsframework.access.WsServiceContext;
import com.tencent.wscl.wsframework.services.sys.background.WsBackground;

/** 处理wifi状态恢复动作以及网络重选回原wifi的操作，如果有其他网络相关的操作也可在此处实现 */
public class WifiNetworkLogic extends BaseLogic implements IWifiNetworkLogic {
	private final static String TAG = "WifiNetworkLogic" ;
	/** 进程开始时，wifi网络是否可用 */
	private static boolean mIsWifiEnableWhenAppStart = false;
	
	/** 进程开始时，已连接的wifi ap ID */
	private static int mConnectedNetworkIdWhenAppStart = -1;

	/* 后台代理接口 */
	private volatile IBackgroundMatching backgroundMatching = null;
	
	/** 构造函数 */
	public WifiNetworkLogic(Context context) {
		mContext  = context;
	}
	
	@Override
	public void saveWifiState(){
		WifiController2 wifiController = WifiController2.getInstance(mContext);
		// The network id is saved only while Wi-Fi is enabled; otherwise it keeps its previous
		// value, which starts as -1.
		mIsWifiEnableWhenAppStart = wifiController.isWifiEnabled();
		if (mIsWifiEnableWhenAppStart) {
			mConnectedNetworkIdWhenAppStart = wifiController.getCurrentNetworkId();
		} 
		LogUtil.d(TAG, "saveWifiState():" + mIsWifiEnableWhenAppStart +",net id = " + mConnectedNetworkIdWhenAppStart);
	}
	
	/**
	 * 恢复进程开始时保存的WiFi状态
	 */
	@Override
	public void resetWifiState()
	{
		backgroundMatching = getBackgroundMatchingApp();
		if (null != backgroundMatching) {
			backgroundMatching.resetWifiState(mIsWifiEnableWhenAppStart, mConnectedNetworkIdWhenAppStart) ;
		} else {
			LogUtil.w(TAG, "acquireWifiLock() backgroundMatching = null ");
		}
	}

	@Override
	public void startLogic() {
		// 给BackgroundLogic置状态机
		LogUtil.d(TAG, "doStartLogic()") ;
		backgroundMatching = getBackgroundMatchingApp();
		if (null != backgroundMatching) {
			backgroundMatching.startLogic();
		} else {
			LogUtil.w(TAG, "doStartLogic() backgroundMatching = null ");
		}
	}
	
	@Override
	public void stopLogic() {
		LogUtil.d(TAG, "doStopLogic()") ;
		backgroundMatching = getBackgroundMatchingApp();
		if (null != backgroundMatching) {
			backgroundMatching.stopLogic();
		} else {
			LogUtil.w(TAG, "doStopLogic() backgroundMatching = null ");
		}
	}
	
	@Override
	public void acquireWifiLock() {
		backgroundMatching = getBackgroundMatchingApp();
		if (null != backgroundMatching) {
			backgroundMatching.acquireWifiLock();
		} else {
			LogUtil.w(TAG, "acquireWifiLock() backgroundMatching = null ");
		}
	}
	
	@Override
	public void releaseWifiLock() {
		backgroundMatching = getBackgroundMatchingApp();
		if (null != backgroundMatching) {
			backgroundMatching.releaseWifiLock();
		} else {
			LogUtil.w(TAG, "releaseWifiLock() backgroundMatching = null ");
		}	
	}

	/**
	 * A lazy lookup with a double check, locked on BaseShiftLogic.class and backed by the volatile
	 * field: the client is fetched once from the WsBackground service and then reused. While the
	 * lookup yields null, every call repeats it.
	 */
	private IBackgroundMatching getBackgroundMatchingApp() {
		if (null == backgroundMatching) {
			synchronized (BaseShiftLogic.class) {
				if (null == backgroundMatching) {
					WsBackground wsBackground = (WsBackground) WsServiceContext
							.getService("WsBackground");
					backgroundMatching = (IBackgroundMatching) wsBackground
							.getClient(8192);
				}
			}
		}

		return backgroundMatching;
	}
}
