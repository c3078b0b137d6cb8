/*
 * Turns a system connectivity broadcast into an app-internal one: onReceive reads the current
 * Wi-Fi and mobile NetworkInfo states from ConnectivityManager, packs them into a
 * NetworkChangeObject, and re-sends it under the action "NETWORK_CHANGED" with the object in the
 * "data" extra through BroadcastSender.
 */
package com.tencent.transfer.background.networkchange;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import broadcast.BroadcastSender;

import com.tencent.wscl.wslib.platform.Logger;

/**
 * 网络状态广播
 */
public class NetworkChangeBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = NetworkChangeBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context c, Intent i) {
        Logger.i(TAG, "onReceive :" + i.getAction());

        NetworkChangeObject data = new NetworkChangeObject();
        try {
            ConnectivityManager conn = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null NetworkInfo, for example on a device without that network type, is reported
            // as UNKNOWN.
            NetworkInfo networkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null) {
                data.wifiState = networkInfo.getState();
            } else {
                data.wifiState = NetworkInfo.State.UNKNOWN;
            }

            networkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null) {
                data.mobileState = networkInfo.getState();
            } else {
                data.mobileState = NetworkInfo.State.UNKNOWN;
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
            // Both states are reset here, so a failure after the Wi-Fi lookup succeeded still
            // yields UNKNOWN for both rather than a half-filled object.
            data.wifiState = NetworkInfo.State.UNKNOWN;
            data.mobileState = NetworkInfo.State.UNKNOWN;
        }

        Logger.i(TAG, "wifi:" + data.wifiState + " mobile:" + data.mobileState);

        // 发送connectivity广播
        Intent networkIntent = new Intent("NETWORK_CHANGED");
        networkIntent.putExtra("data", data);
        BroadcastSender.getInstance(c).sendBroadcast(networkIntent);
    }

}
