package com.tencent.belnonor.sdk.net.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network helper of the sdk. The network state comes from HttpUtilBase (getNetworkType, which
 * reads ContextHolder.context) and from the checks below.
 */
public class NetworkUtil extends HttpUtilBase {

    /**
     * Whether there is a network that is connected or connecting, by getNetworkType.
     */
    public static boolean isNetworkAvailable() {
        return getNetworkType() != NetworkType.UNAVAILABLE;
    }

    /**
     * Whether the active network of the given context is connected. False for a null context or
     * when the system cannot be asked.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        NetworkInfo info = null;
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                info = cm.getActiveNetworkInfo();
            }
        } catch (Exception e) {
            info = null;
        }
        return info != null && info.isConnected();
    }

    /**
     * Dotted form of an IPv4 address as WifiInfo.getIpAddress returns it, lowest byte first.
     */
    public static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
                + ((ip >> 24) & 0xFF);
    }
}
