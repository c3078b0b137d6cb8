/*
 * Reduces the current connection to a small integer code. It returns 1 when the active network is
 * wifi, and otherwise maps the telephony radio type to 2, 3 or 4 by cellular generation. Every
 * failure, missing service or unknown type gives 0.
 */
package com.tencent.belnonor.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import app.AppContext;

public class NetworkTypeUtil {

    /**
     * 获取当前的网络类型
     * 
     * @return 0-获取网络类型失败 1-wifi 2-2G 3-3G 4-4G
     */
    public static int getNetworkType() {
        // Any Throwable, including a failure to get a system service, ends in 0 instead of
        // propagating.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return 0;
            }
            TelephonyManager telephonyManager = (TelephonyManager) AppContext.context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return 0;
            }

            NetworkInfo activeNetInfo = null;
            try {
                // getActiveNetworkInfo can throw, for example when the app lacks network-state
                // permission, and that case also reports 0.
                activeNetInfo = connectivityManager.getActiveNetworkInfo();
            } catch (Exception e) {
                return 0;
            }
            if (activeNetInfo == null) {
                return 0;
            } else {
                // Every active network that is not wifi goes to the telephony radio type, whatever
                // transport it actually uses.
                if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return 1;
                } else {
                    // The code comes from TelephonyManager's current radio type, not from the
                    // active NetworkInfo's subtype.
                    int networkType = telephonyManager.getNetworkType();

                    return mapNetworkSubtype(networkType);
                }
            }
        } catch (Throwable e) {
            return 0;
        }
    }

    /**
     * Converts a TelephonyManager network type constant into the generation code. For example,
     * NETWORK_TYPE_LTE gives 4, EVDO_A gives 3 and EDGE gives 2. Any constant not listed in the
     * switch falls through to 0.
     */
    private static int mapNetworkSubtype(int networkSubType) {
        switch (networkSubType) {
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 3;
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            // UNKNOWN is listed explicitly but gives the same 0 as the default path.
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return 0;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return 3;
        }

        return 0;
    }

}
