/*
 * Drives the sending side of pairing by opening or closing a hotspot through APLogicHelper and
 * reporting the result to an ISenderMatchListener. Hotspot success or failure reaches the inner
 * listener, which forwards a single boolean to the caller. The receiver's IP is passed on to
 * SenderReconnect for later reconnection.
 */
package com.tencent.transfer.apps.matching;

import com.tencent.transfer.apps.reconnect.SenderReconnect;
import com.tencent.transfer.sdk.logic.APLogicHelper;
import com.tencent.transfer.sdk.logic.match.DeviceNameUtil;
import com.tencent.wscl.wsframework.access.WsServiceContext;
import com.tencent.wscl.wsframework.services.sys.background.WsBackground;

public class SenderMatch {

    private final CreateApListener mApListener = new CreateApListener() {
        @Override
        public void apOpenSucc() {
            notifySenderListener(true);
        }

        @Override
        public void apCreateFail() {
            notifySenderListener(false);
        }
    };
    private final APLogicHelper apLogicHelper;
    private final ISenderMatchListener mListener;

    public SenderMatch(ISenderMatchListener senderListener) {
        WsBackground backgroundService = (WsBackground) WsServiceContext.getService("WsBackground");
        // mApListener is already set here because field initializers run before the constructor
        // body.
        apLogicHelper = new APLogicHelper(backgroundService, mApListener);

        mListener = senderListener;
    }

    /**
     * A null caller listener makes results silently dropped.
     */
    final void notifySenderListener(boolean isSuccess){
    	if(mListener != null){
    		mListener.openApResult(isSuccess);
    	}
    }
    
    /**
     * 打开热点
     */
    public void openAp() {
        // Reattached before each open so results route through notifySenderListener.
        apLogicHelper.setMatchListener(mApListener);
        // The hotspot is named after the saved device name in Base64 form.
        apLogicHelper.openAP(DeviceNameUtil.getSavedNameBase64());
    }

    /**
     * 关闭热点
     */
    public void closeAp() {
        apLogicHelper.closeAP();
    }

    public void setReceiverIp(String receiverIp) {
        SenderReconnect.setReceiverIp(receiverIp);
    }
}
