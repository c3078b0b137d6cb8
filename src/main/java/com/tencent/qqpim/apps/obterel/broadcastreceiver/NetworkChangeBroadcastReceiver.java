/*
 * Reacts to each broadcast it is registered for by reading the current Wi-Fi and mobile network
 * states from ConnectivityManager, storing them in a NetworkStateChange and passing that object to
 * the background service client. The Wi-Fi state is kept in oldState and the mobile state in
 * newState, as the log line spells out.
 */
package com.tencent.qqpim.apps.obterel.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.qqpim.service.background.model.NetworkStateChange;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * 监听网络状态变化（WIFI与移动网络）
 */
public class NetworkChangeBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = NetworkChangeBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.i(TAG, "onReceive :" + intent.getAction());
        
        NetworkStateChange networkStateChange = new NetworkStateChange();
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getNetworkInfo returns null when the device has no network of that type; the state
            // then falls back to UNKNOWN.
            NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifi != null) {
                networkStateChange.oldState = wifi.getState();
            } else {
                networkStateChange.oldState = NetworkInfo.State.UNKNOWN;
            }
            
            NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobile != null) {
                networkStateChange.newState = mobile.getState();
            } else {
                networkStateChange.newState = NetworkInfo.State.UNKNOWN;
            }

        } catch (Throwable e) {
            e.printStackTrace();
            // Any failure, such as a missing system service, leaves both states UNKNOWN, so the
            // event is still forwarded below.
            networkStateChange.oldState = NetworkInfo.State.UNKNOWN;
            networkStateChange.newState = NetworkInfo.State.UNKNOWN;
        }

        Logger.i(TAG, "wifi:" + networkStateChange.oldState + " mobile:" + networkStateChange.newState);      
        BackgroundServiceClient.getInstance().addSoftMireVel(networkStateChange);
        
    }

}
