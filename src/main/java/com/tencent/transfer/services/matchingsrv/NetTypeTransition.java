package com.tencent.transfer.services.matchingsrv;

import network.NetworkChecker;

/**
 * The phone's network type (NetworkChecker's) as the transfer protocol names it: 1 Wi-Fi, 2 mobile
 * data, 3 none or unknown.
 */
public class NetTypeTransition {

    public static int getNetProtocolType(int networkType) {
        switch (networkType) {
            case NetworkChecker.TYPE_WIFI:
                return 1;
            case NetworkChecker.TYPE_2G:
            case NetworkChecker.TYPE_3G:
            case NetworkChecker.TYPE_4G:
                return 2;
            default:
                return 3;
        }
    }
}
