package com.tencent.wscl.wsdownloader.module.networkload.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.AppContext;

import download.model.ConnectionType;

/**
 * The network downloads go over, read from the system on each call: none, Wi-Fi, or a mobile
 * access point, either a WAP one (reached through the carrier proxy, as ApnManager finds it) or
 * an internet one.
 */
public class NetworkUtil {

    public static ConnectionType getConnectionType() {
        NetworkInfo info = null;
        try {
            ConnectivityManager cm = (ConnectivityManager) AppContext.context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                info = cm.getActiveNetworkInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (info == null || !info.isConnected()) {
            return ConnectionType.CT_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return ConnectionType.CT_WIFI;
        }
        ApnManager.updateApn();
        return ApnManager.isProxy() ? ConnectionType.CT_GPRS_WAP : ConnectionType.CT_GPRS_NET;
    }

    /**
     * Name of the current network as ApnManager keeps it: "wifi_" with the SSID and BSSID on
     * Wi-Fi, the lowercase access point name on mobile data, "" without a network.
     */
    public static String getNetworkName() {
        ApnManager.updateApn();
        return ApnManager.apnName;
    }
}
