package com.tencent.wscl.wslib.platform;

import android.content.Context;

import network.NetworkChecker;

/**
 * The network type as the secure-download SDK's server codes it: 0 none, 1 Wi-Fi, 2 2G, 3 3G,
 * 4 other, 5 4G.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static int getNetworkType(Context context) {
        switch (NetworkChecker.getNetworkType(context)) {
            case NetworkChecker.TYPE_NONE:
                return 0;
            case NetworkChecker.TYPE_WIFI:
                return 1;
            case NetworkChecker.TYPE_2G:
                return 2;
            case NetworkChecker.TYPE_3G:
                return 3;
            case NetworkChecker.TYPE_4G:
                return 5;
            default:
                return 4;
        }
    }
}
