package com.tencent.belnonor.sdk.sync.photo.data.engine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.tencent.qqpim.sdk.context.ContextHolder;

/**
 * Maps the active connection to a small class code of 1, 2 or 3.
 */
public class NetworkUtil {

    /**
     * Get the network class of the active connection.
     *
     * @return 1 when there is no connection, on WiFi or when it cannot be determined,
     * otherwise the value of {@link #toNetworkClass(int)}
     */
    public static short getNetworkClass() {
        // Reads services from ContextHolder.context, which must be set before this is called.
        ConnectivityManager connectivityManager =
            (ConnectivityManager) ContextHolder.context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return 1;
        }
        TelephonyManager telephonyManager =
            (android.telephony.TelephonyManager) ContextHolder.context
            .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return 1;
        }

        // No active network, Wi-Fi and missing system services all give 1.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return 1;
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        } else {
            return toNetworkClass(telephonyManager.getNetworkType());
        }
    }

    /**
     * Get the network class.
     *
     * @param networkType A network type returned by {@link android.telephony.TelephonyManager#getNetworkType()}
     * @return 2 for GPRS, EDGE and CDMA; 3 for UMTS, EVDO_0, EVDO_A and HSDPA; 1 otherwise
     */
    private static short toNetworkClass(int networkType) {
        // The result starts at 2, so the GPRS, EDGE and CDMA cases only need to break.
        short ret = 2;
        switch (networkType) {
        case android.telephony.TelephonyManager.NETWORK_TYPE_UNKNOWN:
            ret = 1;
            break;
        case android.telephony.TelephonyManager.NETWORK_TYPE_GPRS:
        case android.telephony.TelephonyManager.NETWORK_TYPE_EDGE:
        case android.telephony.TelephonyManager.NETWORK_TYPE_CDMA:
            break;
        case android.telephony.TelephonyManager.NETWORK_TYPE_UMTS:
            ret = 3;
            break;
        case android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0:
        case android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A:
            ret = 3;
            break;
        case android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA:
            ret = 3;
            break;
        // Unknown types and any type not listed, LTE for example, give 1.
        default:
            ret = 1;
        }
        return ret;
    }
}
