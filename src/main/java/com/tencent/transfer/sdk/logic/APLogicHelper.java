/*
 * Opens and closes the access point through the background matching client, turning mobile data
 * off while the access point is up and back on afterward. Whether mobile data was on is kept in a
 * static flag shared by every helper, so closeAP can restore it even from a different helper than
 * the one that called openAP. The matching client is fetched lazily and given the current match
 * listener.
 */
package com.tencent.transfer.sdk.logic;

import bratetec.AppContextHolder;
import com.tencent.transfer.background.matching.IBackgroundMatching;
import com.tencent.transfer.background.matching.IBackgroundMatchingListener;
import com.tencent.wscl.tools.common.network.MobileDataUtil;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wsframework.services.sys.background.WsBackground;

public class APLogicHelper {
	private static final String TAG = "APLogicHelper";
	/**
	 * Static, so every helper shares the state saved by openAP until the next closeAP.
	 */
	private static boolean mIsGprsOpenBeforeOpenAp = false;

	public APLogicHelper(WsBackground wsBackground, IBackgroundMatchingListener matchListener) {
		mWsBackground = wsBackground;
		mMatchListener = matchListener;
	}

	public void openAP(String ssid) {
		backgroundMatching = getBackgroundMatchingApp();
		if (backgroundMatching != null) {
			LogUtil.d(TAG, "openAP()");
			saveGprsState();
			setGprs(false);
			backgroundMatching.openAP(ssid);
		} else {
			LogUtil.w(TAG, "openAP() backgroundMatching = null ");
		}
	}

	public void closeAP() {
		backgroundMatching = getBackgroundMatchingApp();
		if (backgroundMatching != null) {
			LogUtil.d(TAG, "closeAP()");
			backgroundMatching.closeAP();
			setGprs(true);
			mIsGprsOpenBeforeOpenAp = false;
		} else {
			LogUtil.w(TAG, "closeAP() backgroundMatching = null ");
		}
	}

	private void saveGprsState() {
		// The OR keeps a true result across repeated openAP calls: if data was on at the first
		// call, it is off by the second, yet the flag stays true, so closeAP still turns data back
		// on.
		mIsGprsOpenBeforeOpenAp = mIsGprsOpenBeforeOpenAp || MobileDataUtil.isMobileDataEnabled(AppContextHolder.context);
	}

	/**
	 * Does nothing unless mobile data was on at an openAP since the last closeAP. A failure to change it is only
	 * logged.
	 */
	private void setGprs(boolean open) {
		if (mIsGprsOpenBeforeOpenAp) {
			try {
				MobileDataUtil.setMobileDataEnabled(AppContextHolder.context, open);
			} catch (Exception e) {
				LogUtil.e(TAG, e.toString());
			}
		}
	}
	
	private IBackgroundMatching getBackgroundMatchingApp() {
		if (backgroundMatching == null) {
			synchronized (APLogicHelper.class) {
				if (backgroundMatching == null) {
					// If the client is obtained but no listener is set, this call returns null
					// while the field keeps the client, so the next call returns that client.
					backgroundMatching = (IBackgroundMatching) mWsBackground.getClient(8192);
					if (backgroundMatching != null && mMatchListener != null) {
						backgroundMatching.setListener(mMatchListener);
					}
					else {
						return null;
					}
				}
			}
		}
		return backgroundMatching;
	}
	
	public void setMatchListener(IBackgroundMatchingListener listener) {
		mMatchListener = listener;
		if (backgroundMatching != null) {
			backgroundMatching.setListener(mMatchListener);
		}
	}

	private volatile IBackgroundMatching backgroundMatching = null;
	private volatile IBackgroundMatchingListener mMatchListener; 
	
	protected WsBackground mWsBackground = null;
}
