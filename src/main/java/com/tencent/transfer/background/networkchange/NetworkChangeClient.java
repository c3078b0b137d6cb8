/*
 * Client side of a network-change channel: notifyNetworkStateChange tags a NetworkChangeObject
 * with NOTIFY_NETWORK_CHANGE and sends it to the server. Each message delivered back through
 * handleBackgroundMessage goes to the single IBgListener set here, if there is one.
 */
package com.tencent.transfer.background.networkchange;

import android.os.Message;

import com.tencent.wscl.wsframework.services.sys.background.BackgroundClient;
import com.tencent.wscl.wsframework.services.sys.backgroundservice.IBgListener;

public class NetworkChangeClient extends BackgroundClient {
    private static final String TAG = "NetworkChangeClient";
    IBgListener mIBgListener = null;

    /**
     * Replaces any earlier listener, and passing null stops delivery; the result is always true.
     */
    public boolean setListener(IBgListener iBgListener) {
        mIBgListener = iBgListener;
        return true;
    }

    public void notifyNetworkStateChange(NetworkChangeObject networkObject) {
        Message msg = Message.obtain();
        msg.arg1 = NetworkChangeServer.NOTIFY_NETWORK_CHANGE;
        msg.obj = networkObject;
        sendMessageToServer(msg);
    }

    @Override
    protected void handleBackgroundMessage(Message message) {
        // Messages that arrive before a listener is set are dropped.
        if (mIBgListener != null) {
            mIBgListener.notice(message);
        }
    }

}
