/*
 * Filters out repeated network-state reports. Each NOTIFY_NETWORK_CHANGE object is compared with
 * the last one kept in mPreChangeObject. Only a first report, or one whose mobile or Wi-Fi state
 * differs, is sent to the client with arg1 0, as a Parcelable under NETWORK_INFO. A null state on
 * either side counts as different, so such reports are always sent.
 */
package com.tencent.transfer.background.networkchange;

import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;

import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;

public class NetworkChangeServer extends BackgroundServer {
    private static final String TAG = "NetworkChangeServer";
    public static final int NOTIFY_NETWORK_CHANGE = 1;
    public static final String NETWORK_INFO = "NETWORKINFO";
    /**
     * Last object sent to the client; it stays null until the first valid report, so that report
     * is always sent.
     */
    private NetworkChangeObject mPreChangeObject;

    @Override
    public void handleMessage(Message message) {
        // A null message, or one whose what is not 8200, is ignored.
        if (message == null || message.what != 8200)
            return;
        switch (message.arg1) {
            // 根据msg 来分别响应
            case NOTIFY_NETWORK_CHANGE:
                NetworkChangeObject toObject = null;
                try {
                    // An obj of another type makes the cast throw; the exception is printed,
                    // toObject stays null and the message is dropped.
                    toObject = (NetworkChangeObject)message.obj;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (toObject != null) {
                    if (mPreChangeObject != null) {
                        boolean isMobileStateEquals = stateEqual(mPreChangeObject.mMobileState, toObject.mMobileState);
                        boolean isWifiStateEquals = stateEqual(mPreChangeObject.mWifiState, toObject.mWifiState);
                        // Example: the previous report has mobile DISCONNECTED and Wi-Fi
                        // CONNECTED; a new report with the same pair sends nothing, while one with
                        // Wi-Fi DISCONNECTED replaces the stored object and is sent.
                        if (!(isMobileStateEquals && isWifiStateEquals)) {
                            mPreChangeObject = toObject;
                            Message networkStateMsg = Message.obtain();
                            networkStateMsg.arg1 = 0;
                            Bundle bundle = new Bundle();
                            // Sets the loader this Bundle uses when it unparcels
                            // NetworkChangeObject.
                            bundle.setClassLoader(NetworkChangeObject.class.getClassLoader());
                            bundle.putParcelable(NETWORK_INFO, mPreChangeObject);
                            networkStateMsg.setData(bundle);
                            sendToClient(networkStateMsg);
                        }
                    } else {
                        mPreChangeObject = toObject;
                        Message networkStateMsg = Message.obtain();
                        networkStateMsg.arg1 = 0;
                        Bundle bundle = new Bundle();
                        bundle.setClassLoader(NetworkChangeObject.class.getClassLoader());
                        bundle.putParcelable(NETWORK_INFO, mPreChangeObject);
                        networkStateMsg.setData(bundle);
                        sendToClient(networkStateMsg);
                    }
                }

                break;
        }
    }

    /**
     * Two states count as equal only when both are non-null and identical; a null on either side
     * returns false, so the caller treats it as a change.
     */
    private boolean stateEqual(NetworkInfo.State state1, NetworkInfo.State state2) {
        if (state1 == null  || state2 == null)
            return false;
        else
            return state1 == state2;
    }

}
