/*
 * Reads the device's active network through the ConnectivityManager from SplashAdProxy's
 * application context, and from it tells whether Wi-Fi is the connection in use.
 */
package com.tencent.ep.splashAD.inner;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.ep.splashAD.adpublic.SplashAdProxy;

public class NetworkUtils {

    /**
     * Returns the active network, or null if there is none or it cannot be
     * read.
     *
     * @return NetworkInfo.
     */
    public static NetworkInfo getActiveNetwork() {
        // Any throwable, including a null context or service, is caught and logged, so callers get
        // null instead of an exception.
        NetworkInfo activeNetworkInfo = null;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) SplashAdProxy
                    .getAppContext().getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            activeNetworkInfo = connectivity.getActiveNetworkInfo();
        } catch (Throwable e) {
            ADLog.info("getActiveNetworkInfo", " getActiveNetworkInfo NullPointerException--- \n"
                    + e.getMessage());
        }

        return activeNetworkInfo;
    }

    /**
     * Returns false when there is no active network, when it cannot be read, or when its type is
     * not TYPE_WIFI, so mobile data or Ethernet also give false.
     */
    public static boolean isWifiConnected(){
        boolean isWifi = false;
        NetworkInfo activeNetwork = null;
        try {
            activeNetwork = NetworkUtils.getActiveNetwork();
        } catch (NullPointerException e) {
            ADLog.info("getActiveNetworkInfo", " getActiveNetworkInfo NullPointerException--- \n"
                    + e.getMessage());
        }
        if (activeNetwork != null
                && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            isWifi = true;
        }
        return isWifi;
    }
}
