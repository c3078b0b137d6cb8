package com.tencent.qqpim.sdk.util.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.Locale;

/**
 * The access point of the current connection.
 */
public class ApnUtil {

    /**
     * "Wlan" on Wi-Fi; on a mobile connection the APN name in lower case (e.g. "cmwap",
     * "3gnet"); null without a connection, when the system gives no APN, or when the lookup
     * fails.
     */
    public static String getApnName() {
        try {
            ConnectivityManager cm = (ConnectivityManager) ContextHolder.context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return null;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null) {
                return null;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "Wlan";
            }
            String apn = info.getExtraInfo();
            return apn == null ? null : apn.toLowerCase(Locale.US);
        } catch (Throwable t) {
            Logger.e("ApnUtil", "getApnName " + t.toString());
            return null;
        }
    }
}
