package com.tencent.belnonor.apps.wifirecommand;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;

/**
 * Wi-Fi state read from WifiManager: whether Wi-Fi is switched on, and the current connection.
 */
public class WifiUtils {

    private static final String TAG = "WifiUtils";

    /**
     * Whether the Wi-Fi radio is on. A device without Wi-Fi, or an error reading the state,
     * gives false.
     */
    public static boolean isWifiEnabled(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifiManager != null && wifiManager.isWifiEnabled();
        } catch (Throwable e) {
            FileLog.logError(TAG, "isWifiEnabled " + e.toString());
            return false;
        }
    }

    /**
     * The current Wi-Fi connection, or null when it cannot be read.
     */
    public static WifiInfo getWifiInfo() {
        try {
            WifiManager wifiManager = (WifiManager) AppContext.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return null;
            }
            return wifiManager.getConnectionInfo();
        } catch (Throwable e) {
            FileLog.logError(TAG, "getWifiInfo " + e.toString());
            return null;
        }
    }
}
