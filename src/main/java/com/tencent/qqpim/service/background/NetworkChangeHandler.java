/*
 * Forwards network state changes to the client, skipping repeats. It acts only on messages with
 * what 8210 and arg1 1 whose obj is a NetworkChangeObject. The first such object is always sent.
 * After that, one is sent only when its current or previous state differs from the last one sent,
 * and it then becomes the new reference. The object goes out in a bundle under "NETWORKINFO" with
 * arg1 0.
 */
package com.tencent.qqpim.service.background;

import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;

import com.tencent.belnonor.service.background.obj.NetworkChangeObject;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;

/**
 *
 * 网络变化处理器
 *
 */
public class NetworkChangeHandler extends BackgroundServer {

    /**
     * Last object sent to the client; it is null until the first change is handled.
     */
    private NetworkChangeObject lastNetworkInfo;

    public NetworkChangeHandler() {
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg != null && msg.what == 8210) {
            if (msg.arg1 == 1) {
                NetworkChangeObject networkInfo = null;
                try {
                    // A wrong obj type raises ClassCastException, which is caught and leaves
                    // networkInfo null, so the message is ignored.
                    networkInfo = (NetworkChangeObject) msg.obj;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (networkInfo == null) {
                    return;
                }

                if (lastNetworkInfo != null) {
                    boolean stateChange, extraInfoChange;
                    // Despite their names, both flags mean "equal". The message is dropped only
                    // when the current and previous states both match the last object sent.
                    stateChange = statesEqual(lastNetworkInfo.currentState, networkInfo.currentState);
                    extraInfoChange = statesEqual(lastNetworkInfo.previousState, networkInfo.previousState);
                    if (stateChange && extraInfoChange) {
                        return;
                    } else {
                        lastNetworkInfo = networkInfo;
                        Message newMsg = Message.obtain();
                        newMsg.arg1 = 0;
                        Bundle data = newMsg.getData();
                        if (data == null) {
                            data = new Bundle();
                        }
                        data.setClassLoader(NetworkChangeObject.class.getClassLoader());
                        data.putParcelable("NETWORKINFO", lastNetworkInfo);
                        newMsg.setData(data);
                        sendToClient(newMsg);
                    }
                } else {
                    // The first valid message is always forwarded and becomes the reference for
                    // later comparisons.
                    lastNetworkInfo = networkInfo;
                    Message newMsg = Message.obtain();
                    newMsg.arg1 = 0;
                    Bundle data = new Bundle();
                    data.setClassLoader(NetworkChangeObject.class.getClassLoader());
                    data.putParcelable("NETWORKINFO", lastNetworkInfo);
                    newMsg.setData(data);
                    sendToClient(newMsg);
                }
            }

        }
    }

    /**
     * Returns true only for two equal non-null states. A null on either side counts as different,
     * so an object with null states is always forwarded.
     */
    private boolean statesEqual(NetworkInfo.State state1, NetworkInfo.State state2) {
        boolean flag = false;
        if (state1 != null && state2 != null && state1 == state2) {
            flag = true;
        }
        return flag;
    }
}
