/*
 * Receives Wi-Fi broadcasts, sorts them by action and turns them into events on a
 * WifiEventHandler. Scan results pass straight through, and a supplicant error is forwarded with
 * its code. Wi-Fi, access point and network state changes are checked against the expected
 * previous state, logged, and reduced to success or failure events. The Context of the latest
 * broadcast is kept so that network-state handling can reach the system Wi-Fi service.
 */
package com.tencent.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;

class WifiStateReceiver extends BroadcastReceiver {

    private final WifiEventHandler callback;
    /**
     * Null until a broadcast with a non-empty action arrives; only handleNetworkStateChanged reads
     * it.
     */
    private Context context;

    WifiStateReceiver(WifiEventHandler callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Logger.e("WiFiBroadcastReceiver", "onReceive():intent null");
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            Logger.e("WiFiBroadcastReceiver", "onReceive():action null");
            return;
        }
        // Stored before dispatch because handleNetworkStateChanged, called below, needs it to look
        // up the Wi-Fi service.
        this.context = context;
        if ("android.net.wifi.SCAN_RESULTS".equals(action)) {
            callback.onScanResultsAvailable();
        } else if ("android.net.wifi.STATE_CHANGE".equals(action)) {
            handleNetworkStateChanged((NetworkInfo) intent.getParcelableExtra("networkInfo"));
        } else if ("android.net.wifi.WIFI_STATE_CHANGED".equals(action)) {
            // Missing extras default to 4, the unknown state, which the handler reports as
            // WIFI_FAIL.
            handleWifiStateChanged(intent.getIntExtra("wifi_state", 4), intent.getIntExtra("previous_wifi_state", 4));
        } else if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
            // Missing extras default to 14, and that value passes through ApStateCompat.normalize
            // like any other.
            handleWifiApStateChanged(intent.getIntExtra("wifi_state", 14), intent.getIntExtra("previous_wifi_state", 14));
        } else if ("android.net.wifi.supplicant.STATE_CHANGE".equals(action)) {
            // The value -1 means no error code; without a code the broadcast is ignored.
            int supplicantError = intent.getIntExtra("supplicantError", -1);
            if (supplicantError != -1) {
                callback.onSupplicantError(supplicantError);
                Logger.e("WiFiBroadcastReceiver", "WIFI auth err");
                return;
            }
            return;
        } else {
            // Any other action is only logged.
            Logger.i("WiFiBroadcastReceiver", "onReceive action\uff1a" + action);
            return;
        }
    }

    private void handleWifiApStateChanged(int currentState, int previousState) {
        // Map the platform's AP state codes onto the 10..14 range
        int mappedCurrent = ApStateCompat.normalize(currentState);
        int mappedPrevious = ApStateCompat.normalize(previousState);
        // Enabled (13) and disabled (11) always emit their success event, and an unexpected
        // previous state is only logged. The transitional states 10 and 12 emit nothing. Failed
        // (14) and unrecognised values emit AP_STATE_FAIL.
        switch (mappedCurrent) {
            case 10:
                Logger.i("WiFiBroadcastReceiver", "currentState WIFI_AP_STATE_DISABLING");
                if (mappedPrevious != 13) {
                    Logger.e("WiFiBroadcastReceiver", "WIFI_AP_STATE_DISABLING ERR previousState " + mappedPrevious);
                    return;
                }
                return;
            case 11:
                Logger.i("WiFiBroadcastReceiver", "currentState WIFI_AP_STATE_DISABLED");
                // Example: going from 10 to 11 emits AP_DISABLED_SUCCESS with no error log; going
                // from 13 straight to 11 emits the same event plus an error log.
                if (mappedPrevious == 10) {
                    callback.onEvent(WifiEventHandler.Event.AP_DISABLED_SUCCESS);
                    return;
                } else {
                    callback.onEvent(WifiEventHandler.Event.AP_DISABLED_SUCCESS);
                    Logger.e("WiFiBroadcastReceiver", "WIFI_AP_STATE_DISABLED ERR previousState " + mappedPrevious);
                    return;
                }
            case 12:
                Logger.e("WiFiBroadcastReceiver", "currentState WIFI_AP_STATE_ENABLING");
                if (mappedPrevious != 11) {
                    Logger.e("WiFiBroadcastReceiver", "WIFI_AP_STATE_ENABLING ERR previousState " + mappedPrevious);
                    return;
                }
                return;
            case 13:
                Logger.e("WiFiBroadcastReceiver", "currentState WIFI_AP_STATE_ENABLED");
                if (mappedPrevious == 12) {
                    callback.onEvent(WifiEventHandler.Event.AP_ENABLED_SUCCESS);
                    return;
                } else {
                    callback.onEvent(WifiEventHandler.Event.AP_ENABLED_SUCCESS);
                    Logger.e("WiFiBroadcastReceiver", "WIFI_AP_STATE_ENABLED ERR previousState " + mappedPrevious);
                    return;
                }
            case 14:
                Logger.e("WiFiBroadcastReceiver", "currentState WIFI_AP_STATE_FAILED");
                callback.onEvent(WifiEventHandler.Event.AP_STATE_FAIL);
                return;
            default:
                Logger.e("WiFiBroadcastReceiver", "handleWifiApStateChanged() currentState " + mappedCurrent + ", previousState " + mappedPrevious);
                callback.onEvent(WifiEventHandler.Event.AP_STATE_FAIL);
                return;
        }
    }

    private void handleWifiStateChanged(int currentState, int previousState) {
        // Works like the AP handler but on raw values with no normalization: 1 and 3 always emit
        // success, 0 and 2 only log, and 4 or any other value emits WIFI_FAIL.
        switch (currentState) {
            case 0:
                Logger.i("WiFiBroadcastReceiver", "currentState WIFI_STATE_DISABLING");
                if (previousState != 3) {
                    Logger.e("WiFiBroadcastReceiver", "WIFI_STATE_DISABLING ERR previousState " + previousState);
                    return;
                }
                return;
            case 1:
                Logger.i("WiFiBroadcastReceiver", "currentState WIFI_STATE_DISABLED");
                if (previousState == 0) {
                    callback.onEvent(WifiEventHandler.Event.WIFI_DISABLED_SUCCESS);
                    return;
                } else {
                    callback.onEvent(WifiEventHandler.Event.WIFI_DISABLED_SUCCESS);
                    Logger.e("WiFiBroadcastReceiver", "WIFI_STATE_DISABLED ERR previousState " + previousState);
                    return;
                }
            case 2:
                Logger.i("WiFiBroadcastReceiver", "currentState WIFI_STATE_ENABLING");
                if (previousState != 1) {
                    Logger.e("WiFiBroadcastReceiver", "WIFI_STATE_ENABLING ERR previousState " + previousState);
                    return;
                }
                return;
            case 3:
                Logger.i("WiFiBroadcastReceiver", "currentState WIFI_STATE_ENABLED");
                // Example: going from 2 (enabling) to 3 is the clean path; a jump from 1 to 3
                // still emits WIFI_ENABLED_SUCCESS but logs an error.
                if (previousState == 2) {
                    callback.onEvent(WifiEventHandler.Event.WIFI_ENABLED_SUCCESS);
                    return;
                } else {
                    callback.onEvent(WifiEventHandler.Event.WIFI_ENABLED_SUCCESS);
                    Logger.e("WiFiBroadcastReceiver", "WIFI_STATE_ENABLED ERR previousState " + previousState);
                    return;
                }
            case 4:
                Logger.e("WiFiBroadcastReceiver", "currentState WIFI_STATE_UNKNOWN");
                callback.onEvent(WifiEventHandler.Event.WIFI_FAIL);
                return;
            default:
                Logger.e("WiFiBroadcastReceiver", "handleWifiStateChangedAction() ERR currentState " + currentState + ", previousState " + previousState);
                callback.onEvent(WifiEventHandler.Event.WIFI_FAIL);
                return;
        }
    }

    private void handleNetworkStateChanged(NetworkInfo networkInfo) {
        if (networkInfo == null) {
            Logger.e("WiFiBroadcastReceiver", "handleNetworkStateChangedAction() NetworkInfo is null");
            return;
        }
        Logger.i("WiFiBroadcastReceiver", "network state change - detailedState=" + networkInfo.getDetailedState() + ": " + networkInfo.toString());
        // Only a connected and available network is acted on; every other detailed state is only
        // logged above.
        if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED && networkInfo.isAvailable()) {
            String connectedSSID;
            // Depends on the context that onReceive stored before calling this method.
            WifiInfo wifiInfo = ((WifiManager) context.getSystemService("wifi")).getConnectionInfo();
            if (wifiInfo != null) {
                connectedSSID = wifiInfo.getSSID();
            } else {
                connectedSSID = null;
            }
            // A missing or empty SSID is reported as WIFI_FAIL rather than as a connection
            // success.
            if (TextUtils.isEmpty(connectedSSID)) {
                callback.onEvent(WifiEventHandler.Event.WIFI_FAIL);
                Logger.i("WiFiBroadcastReceiver", "连接上了别的wifi");
                return;
            }
            // wifiInfo cannot be null here, because a null info leaves the SSID null and returns
            // above; NetworkUtil.intToIp turns the integer address into text for the log.
            Logger.i("WiFiBroadcastReceiver", "conn to " + connectedSSID + ", ip:" + NetworkUtil.intToIp(wifiInfo.getIpAddress()));
            // Success is reported only once a non-empty SSID is known.
            callback.onEvent(WifiEventHandler.Event.CONN_AP_SUCCESS);
        }
    }
}
