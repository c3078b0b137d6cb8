/*
 * Wraps the background client connection service, which is fetched once when the object is built.
 * The listener stored by setListener is handed to that service right before each connect. The
 * service itself performs the socket connect and disconnect.
 */
package com.tencent.transfer.sdk.logic.connect;

import android.text.TextUtils;

import com.tencent.transfer.background.connect.client.IBackgroundConnectClient;
import com.tencent.transfer.background.connect.client.IBackgroundConnectClientListener;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wsframework.services.sys.background.WsBackground;

public class ConnectClientLogic {

    private static final String TAG = "ConnectClientLogic";

    /**
     * Fetched in the constructor and never replaced; startClientConnect uses it without a null
     * check.
     */
    private IBackgroundConnectClient backgroundConnect;

    private IBackgroundConnectClientListener mListener;

    private boolean mIsSendReq = false;

    public ConnectClientLogic(WsBackground wsBackground) {
        LogUtil.d(TAG, "new ConnectClientLogic()");
        // 8193：客户端连接服务
        this.backgroundConnect = (IBackgroundConnectClient) wsBackground.getClient(8193);
    }

    public void setListener(IBackgroundConnectClientListener l) {
        this.mListener = l;
    }

    /**
     * 向指定ip与端口发起socket连接，ip为空时不做处理
     */
    public void startClientConnect(String ip, int port) {
        LogUtil.i(TAG, "startClientConnect(): ip=" + ip + ", port=" + port);
        // A null or empty ip is ignored with no error or callback. Otherwise the stored listener
        // is pushed to the service again before connecting, so a listener changed since the last
        // call takes effect.
        if (!TextUtils.isEmpty(ip)) {
            // 每次连接前重新设置监听
            backgroundConnect.setListener(mListener);

            LogUtil.i(TAG, "startClientConnect connect ip:" + ip + " port: " + port);
            backgroundConnect.connect(ip, port);
        }
    }

    /**
     * 主动断掉socket连接的方法
     */
    public void disConnect() {
        LogUtil.d(TAG, "disConnect()");
        // This guard makes disconnecting a no-op when the service was not obtained.
        if (backgroundConnect != null) {
            backgroundConnect.disConnect();
        }
    }

}
