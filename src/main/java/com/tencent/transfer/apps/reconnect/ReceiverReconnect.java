/*
 * Reconnects the receiver to the sender's hotspot and then announces the receiver to the sender
 * again over HTTP. reconnectToSenderAp asks the background matching service to join the stored AP
 * name. Its success callback derives the sender address from the hotspot address and posts the
 * receiver's name and SD card state to port 8088, and the HTTP reply decides the result given to
 * the listener. connApStatus keeps a success callback from acting unless a request is pending. The
 * sender IP and AP name are static, so they must be set before use and are shared by every
 * instance.
 */
package com.tencent.transfer.apps.reconnect;

import com.tencent.transfer.apps.http.ConnectHttpClient;
import com.tencent.transfer.apps.http.ReceiverHttpClientListener;
import com.tencent.transfer.apps.matching.ConnectApListener;
import com.tencent.transfer.background.matching.IBackgroundMatching;
import com.tencent.transfer.sdk.logic.match.ConnectApStatus;
import com.tencent.transfer.sdk.logic.match.DeviceNameUtil;
import com.tencent.transfer.sdk.logic.match.MATCH_ERROR_CODE;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.qqpim.sdk.util.StorageUtil;
import com.tencent.wscl.wsframework.access.WsServiceContext;
import com.tencent.wscl.wsframework.services.sys.background.WsBackground;

import transferhttp.AsReceiverInfoRespone;
import transferhttp.SdcardInfo;

import java.util.List;

public class ReceiverReconnect {
    private final static String TAG = "ReceiverReconnect";

    /**
     * Overwritten with the derived hotspot address once the AP connection succeeds.
     */
    private static String mSenderIp;

    private static String mSenderApName;

    private IReceiverReconnectListener mListener;

    private volatile IBackgroundMatching backgroundMatching;

    ConnectApStatus connApStatus = ConnectApStatus.BEFORE_REQUEST;

    //http相关定义
    private final static int HTTP_PORT = 8088;
    private final static String HTTP_ROOT = "/";

    private ConnectHttpClient httpClient = null;

    public static void setSenderApName(String SenderApName) {
        ReceiverReconnect.mSenderApName = SenderApName;
    }

    public static void setSenderIp(String SenderIP) {
        ReceiverReconnect.mSenderIp = SenderIP;
    }

    public void setReconnectListener(IReceiverReconnectListener l) {
        this.mListener = l;
    }

    /**
     * Blocks for up to one second while probing the stored sender IP.
     */
    public boolean isSenderReachable() {
        final IpTestConnect ipTestConnect = new IpTestConnect(null);
        return ipTestConnect.isReachableSycn(mSenderIp);
    }

    public void reconnectToSenderAp() {
        LogUtil.i(TAG, "reconnectToSenderAp");
        backgroundMatching = getBackgroundMatchingApp();
        // Without a stored AP name no request is made and the listener hears nothing.
        if (null == ReceiverReconnect.mSenderApName) {
            LogUtil.e(TAG, "null == mSenderApName");
        } else if (null != backgroundMatching) {
            LogUtil.i(TAG, "mSenderApName = " + ReceiverReconnect.mSenderApName);
            connApStatus = ConnectApStatus.REQUESTING;
            backgroundMatching.requestAPConnection(ReceiverReconnect.mSenderApName);
        }
    }

    private IBackgroundMatching getBackgroundMatchingApp() {
        if (null == backgroundMatching) {
            // Double-checked locking on the class; the field is volatile so another thread sees a
            // fully assigned client.
            synchronized (ReceiverReconnect.class) {
                if (null == backgroundMatching) {
                    final WsBackground bgScanm = (WsBackground) WsServiceContext.getService("WsBackground");
                    backgroundMatching = (IBackgroundMatching) bgScanm.getClient(8192);
                }
            }
        }

        // The listener is bound again on every call, not only when the client is first fetched.
        if (null != backgroundMatching) {
            backgroundMatching.setListener(reConnApListener);
        }
        return backgroundMatching;
    }

    private final ConnectApListener reConnApListener = new ConnectApListener() {
        @Override
        public void matchSucc(String ip, int port) {
            // Only a pending request, with status between BEFORE_REQUEST and SUCCESS, proceeds; a
            // callback before any request or a repeat after success is just logged, so the HTTP
            // request goes out once per request.
            if (connApStatus.toInt() == ConnectApStatus.BEFORE_REQUEST.toInt()) {
                LogUtil.d(TAG, "matchSucc(): connApStatus = " + String.valueOf(connApStatus));
            } else if (connApStatus.toInt() >= ConnectApStatus.SUCCESS.toInt()) {
                LogUtil.d(TAG, "matchSucc(): connApStatus = " + String.valueOf(connApStatus));
            } else {
                connApStatus = ConnectApStatus.SUCCESS;
                reconnectApSucc(ip, port);
            }
        }

        @Override
        public void matchFail(MATCH_ERROR_CODE errCode) {
            reconectApFail(errCode);
        }

        @Override
        public void deviceListChange(List deviceList) {
        }
    };

    final void reconnectApSucc(String hotSpotIpAddress, int port) {
        LogUtil.i(TAG, "ip = " + hotSpotIpAddress + " port = " + port);
        mSenderIp = luanlai(hotSpotIpAddress);
        if (null == httpClient) {
            httpClient = new ConnectHttpClient();
        }

        httpClient.setListener(httpClientListener);
        // The URL uses the derived sender address, while the request body carries the raw hotspot
        // address.
        httpClient.setHttpUrl("http://" + mSenderIp + ":" + HTTP_PORT + HTTP_ROOT);
        // send AsReceiverInfoRequest
        final SdcardInfo sdCardInfo = new SdcardInfo( // SD卡容量
            StorageUtil.isExternalStorageMounted(), // SD卡剩余容量,单位M
            (int) (StorageUtil.getAvailableExternalStorage() >> 20));

        // The shift by 20 above divides by 1048576, so 3221225472 free becomes 3072.
        LogUtil.i(TAG, "send asReceiverInfoRequest to sender");
        httpClient.asReceiverInfoRequest(DeviceNameUtil.getSavedName(), hotSpotIpAddress, HTTP_PORT, sdCardInfo, 0);
    }

    final void reconectApFail(MATCH_ERROR_CODE errCode) {
        LogUtil.e(TAG, "reconectApFail errCode is " + errCode);
        // Only an AP timeout reaches the listener; other error codes are only logged.
        if (MATCH_ERROR_CODE.MSG_CONN_AP_TIMEOUT == errCode) {
            notifyReConnectApResult(false, IReceiverReconnectListener.RECONN_FAIL_CONN_AP_TIMEOUT);
        }
    }

    // the sender's address is the ".1" host of the hotspot subnet
    private String luanlai(String hotSpotServerAddress) {
        // An address with fewer than three dot-separated parts makes this throw
        // ArrayIndexOutOfBoundsException.
        final String parts[] = hotSpotServerAddress.split("\\.");
        return parts[0] + "." + parts[1] + "." + parts[2] + ".1";
    }

    final void notifyReConnectApResult(boolean result, int failReason) {
        if (null != mListener) {
            mListener.reconnectResult(result, failReason);
        }
    }

    private final ReceiverHttpClientListener httpClientListener = new ReceiverHttpClientListener() {

        @Override
        public void receiverIsAcceptRespone(boolean success) {
            LogUtil.e(TAG, "it should not go here");
        }

        @Override
        public void receiverExitRespone(boolean success) {
            LogUtil.e(TAG, "it should not go here");
        }

        @Override
        public void asReceiverInfoRespone(boolean result, AsReceiverInfoRespone respone) {
            LogUtil.i(TAG, "asReceiverInfoRespone");
            // A failed reply reports RECONN_FAIL_HTTP_REQUEST_FAIL; the other two callbacks only
            // log.
            if (result) {
                notifyReConnectApResult(true, IReceiverReconnectListener.RECONN_FAIL_NONE);
            } else {
                notifyReConnectApResult(false, IReceiverReconnectListener.RECONN_FAIL_HTTP_REQUEST_FAIL);
            }
        }
    };
}
