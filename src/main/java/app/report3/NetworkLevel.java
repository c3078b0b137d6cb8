/*
 * Rates the current connection as a small level, which RequestInfoFactory sends as networkType: 1
 * when a system service or active network is missing or the link is Wi-Fi, otherwise a level
 * chosen from the telephony network type.
 */
package app.report3;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import app.AppContext;

public class NetworkLevel {
    public NetworkLevel() {
    }

    /**
     * The checks run in order and each failure returns 1 at once, so 1 covers unknown state as
     * well as Wi-Fi; the telephony type is read only for an active network that is not Wi-Fi.
     */
    public static short getNetworkLevel() {
        final ConnectivityManager connectMgr = (ConnectivityManager) AppContext.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (null == connectMgr) {
            return 1;
        }

        final TelephonyManager telephoneMgr = (TelephonyManager) AppContext.context
                .getSystemService(Context.TELEPHONY_SERVICE);

        if (null == telephoneMgr) {
            return 1;
        }

        NetworkInfo net = connectMgr.getActiveNetworkInfo();
        if (null == net) {
            return 1;
        }

        // wifi
        if (net.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }


        int socknetType = telephoneMgr.getNetworkType();
        return mapNetworkType(socknetType);
    }

    /**
     * 将移动网络制式映射为等级，未列出的制式返回1
     */
    private static short mapNetworkType(int networkType) {
        // Example: EDGE gives 2 and HSDPA gives 3. A type not listed here, such as LTE, falls to
        // the default 1, the same level as Wi-Fi.
        switch (networkType) {
        case TelephonyManager.NETWORK_TYPE_CDMA:
            return 2;
        case TelephonyManager.NETWORK_TYPE_EDGE:
            return 2;
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
            return 3;
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
            return 3;
        case TelephonyManager.NETWORK_TYPE_GPRS:
            return 2;
        case TelephonyManager.NETWORK_TYPE_HSDPA:
            return 3;
        case TelephonyManager.NETWORK_TYPE_UMTS:
            return 3;
        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            return 1;
        default:
            return 1;
        }
    }
}
