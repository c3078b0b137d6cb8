/*
 * Drives the receiving side of pairing by joining another device's hotspot through a background
 * matching client and relaying outcomes to an IReceiverMatchListener. Each public action first
 * obtains that client lazily, and the first successful lookup registers the inner listener, so no
 * callbacks arrive before some action has run. On a successful join, an address is derived from
 * the reported one and stored with ReceiverReconnect before the caller is told.
 */
package com.tencent.transfer.apps.matching;

import com.tencent.transfer.apps.reconnect.ReceiverReconnect;
import com.tencent.transfer.background.matching.IBackgroundMatching;
import com.tencent.transfer.sdk.logic.match.MATCH_ERROR_CODE;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wsframework.access.WsServiceContext;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundClient;
import com.tencent.wscl.wsframework.services.sys.background.WsBackground;

import java.util.List;

public class ReceiverMatch {

    private static final String TAG = "ReceiverMatch";

    /**
     * Caller's callback target; when null, every inner callback does nothing, including storing
     * the sender IP.
     */
    IReceiverMatchListener mListener;

    /**
     * Cached background client, written under the class lock and reused afterwards; volatile so
     * other threads see the stored value.
     */
    private volatile IBackgroundMatching backgroundMatching;

    public ReceiverMatch(IReceiverMatchListener receiverMatchListener) {
        super();
        mListener = receiverMatchListener;
    }

    private final ConnectApListener connApListener = new ConnectApListener() {
        @Override
        public void matchSucc(String apAddr, int flag) {
            if(mListener!=null){
                ReceiverReconnect.setSenderIp(luanlai(apAddr));
            	mListener.connectApSucc(apAddr, flag);
            }
        }

        @Override
        public void matchFail(MATCH_ERROR_CODE reason) {
            if(mListener!=null)
            	mListener.connectApFail(reason);
        }

        @Override
        public void deviceListChange(List list) {
            if(mListener!=null)
            	mListener.apListChange(list);
        }
    };
    
    // 把地址的最后一段换成 1，得到热点的网关地址
    final String luanlai(String apAddr) {
        // Expects at least three dot-separated parts; whatever follows the third part is dropped
        // and replaced by 1.
        String[] apStrings = apAddr.split("\\.");
        String ip = apStrings[0] + "." + apStrings[1] + "." + apStrings[2]
                + ".1";
        return ip;
    }

    /**
     * 打开WiFi控件<br>
     * 此方法会在getBackgroundMatchingApp()中判断为null
     */
    public void openWifi() {
		backgroundMatching = getBackgroundMatchingApp();
        if (backgroundMatching != null) {
            LogUtil.d(TAG, "openWifi():openWifi");
            backgroundMatching.openWifi();
        } else {
            LogUtil.w(TAG, "openWifi() backgroundMatching = null ");
        }
    }

    public void disConnectAp() {
        LogUtil.d(TAG, "disConnectAp()");
		backgroundMatching = getBackgroundMatchingApp();
		if (backgroundMatching != null) {
	    	backgroundMatching.disConnectAP();
		}
    }

    public void connectAp(String apName) {
		backgroundMatching = getBackgroundMatchingApp();
		if (backgroundMatching != null) {
		    // Recorded for reconnection only when a client exists, so a failed lookup leaves
		    // ReceiverReconnect unchanged.
		    ReceiverReconnect.setSenderApName(apName);
		    backgroundMatching.requestAPConnection(apName);
		}
    }

    /**
     * Returns the cached client, or fetches client 8192 from the WsBackground service under a
     * class-wide lock; a null client is not cached, so the next call tries again.
     */
    private IBackgroundMatching getBackgroundMatchingApp() {
        synchronized (ReceiverMatch.class) {
            if (backgroundMatching == null) {
                if (backgroundMatching == null) {
                    WsBackground backgroundService = (WsBackground) WsServiceContext
                            .getService("WsBackground");
                    BackgroundClient baseBackClient = backgroundService
                            .getClient(8192);
                    if (baseBackClient == null) {
                        LogUtil.e(TAG, "baseBackClient == null");
                        return null;
                    }
                    backgroundMatching = (IBackgroundMatching) baseBackClient;
                    // Attached only when a client is first cached, so later calls do not register
                    // it again.
                    backgroundMatching.setListener(connApListener);
                }
            }
        }
        return backgroundMatching;
    }
}
