/*
 * Waits, on the sender side, for a receiver to reconnect and reports it to a listener.
 * waitForReceiverToConnect creates one HTTP server object and binds its listener. Of the server
 * callbacks, only asReceiverInfoRequestReject reaches the listener, with success and the request's
 * device name and IP, while the others are only logged. The receiver IP is static, set through
 * setReceiverIp and shared by every instance.
 */
package com.tencent.transfer.apps.reconnect;

import com.tencent.transfer.apps.http.ConnectHttpServer;
import com.tencent.transfer.apps.http.SenderHttpServerListener;
import com.tencent.transfer.services.httpserver.IHttpServerProvider;
import com.tencent.wscl.common.util.LogUtil;

import transferhttp.AsReceiverInfoRequest;
import transferhttp.OptionalRequest;
import transferhttp.ReceiverEixtRequest;
import transferhttp.ReceiverIsAcceptRequest;

public class SenderReconnect {
    protected final static String TAG = "SenderReconnect";

    /**
     * Read only by isReceiverReachable.
     */
    private static String mReceiverIp;

    private ISenderReconnectListener mListener;

    //http相关定义
    private ConnectHttpServer httpServer;

    public static void setReceiverIp(String IP) {
        SenderReconnect.mReceiverIp = IP;
    }

    public void setListener(ISenderReconnectListener l) {
        this.mListener = l;
    }

    /**
     * Blocks for up to one second while probing the stored receiver IP.
     */
    public boolean isReceiverReachable() {
        final IpTestConnect ipTestConnect = new IpTestConnect(null);
        return ipTestConnect.isReachableSycn(mReceiverIp);
    }

    public void waitForReceiverToConnect() {
        LogUtil.i(TAG, "begin waitForReceiverToConnect");
        // Repeated calls keep the same server object and only bind the listener again.
        if (null == httpServer) {
            httpServer = new ConnectHttpServer();
        }

        httpServer.setListener(httpServerListener);
    }

    private SenderHttpServerListener httpServerListener = new SenderHttpServerListener() {

        @Override
        public void startHttpResult(boolean result, int port, IHttpServerProvider.HTTP_STATUS_CODE status) {
            LogUtil.e(TAG, "it should not go here");
        }

        @Override
        public void receiverIsAcceptRequest(ReceiverIsAcceptRequest receiverIsAcceptRequest) {
            LogUtil.e(TAG, "it should not go here");
        }

        @Override
        public void receiverExitRequest(ReceiverEixtRequest receiverExitRequest) {
            LogUtil.e(TAG, "it should not go here");
        }

        @Override
        public void asReceiverInfoRequestReject(AsReceiverInfoRequest request) {
            LogUtil.i(TAG, "asReceiverInfoRequestReject");
            // A rejected info request still counts as a successful reconnect here, carrying the
            // receiver's own name and address.
            notifyReConnectResult(true, request.deviceName, request.ip);
        }

        @Override
        public void asReceiverInfoRequest(AsReceiverInfoRequest request) {
            LogUtil.e(TAG, "it should not go here");
        }

        @Override
        public void optionalRequest(OptionalRequest optionalRequest) {
            LogUtil.e(TAG, "it should not go here");
        }
    };

    final void notifyReConnectResult(boolean result, String deviceName, String ip) {
        if (null != mListener) {
            mListener.reconnectResult(result, deviceName, ip);
        }
    }
}
