/*
 * Receives system Wi-Fi broadcasts and reports results through the listener given to the
 * constructor. Every reporting branch calls that listener without a null check. A connection
 * change counts as success only when the connected SSID contains a fixed marker substring, and any
 * other connected network is reported as a failure. Station and hotspot state changes map finished
 * states to success values and unknown or failed states to failure values. The context from the
 * latest broadcast is stored and used to reach the Wi-Fi service.
 */
package com.tencent.transfer.services.matchingsrv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.tencent.transfer.services.matchingsrv.IWiFiBroadcastReceiverObserver.WIFI_AP_STAE;
import com.tencent.wscl.common.util.DebugLogUtil;

/**
 * Turns scan, Wi-Fi, hotspot and supplicant broadcasts into WIFI_AP_STAE callbacks on one listener.
 * Transitional states such as enabling or disabling are only logged.
 */
public class WiFiBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "WiFiBroadcastReceiver";

    /**
     * Callback target for every reported state, set once in the constructor.
     */
    private IWiFiBroadcastReceiverObserver wifiListener = null;

    /**
     * Overwritten on each broadcast so that the connection branch can look up the WifiManager.
     */
    private Context context = null;

    public WiFiBroadcastReceiver(IWiFiBroadcastReceiverObserver wifiListener) {
        this.wifiListener = wifiListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        this.context = context;
        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
            wifiListener.onScanResultAvailable();
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            // A broadcast without the network info extra produces no callback.
            NetworkInfo networkInfo = (NetworkInfo)intent
                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (null != networkInfo) {
                new StringBuilder("network state change - detailedState=").append(networkInfo.getDetailedState())
                        .append(": ").append(networkInfo.toString());
                DebugLogUtil.log(TAG, "network state change - detailedState=" + networkInfo.getDetailedState()
                        + ": " + networkInfo.toString());
                DetailedState detailedState = networkInfo.getDetailedState();
                // Only a connected, available network triggers a report. Connecting, disconnected
                // and other detailed states are logged and produce no callback.
                if (detailedState == DetailedState.CONNECTED && networkInfo.isAvailable()) {
                    WifiManager wifiManager = (WifiManager)this.context
                            .getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    String wifiName = wifiInfo != null ? wifiInfo.getSSID() : null;
                    // The substring match works whether or not the system wraps the SSID in
                    // quotes. A null connection info or SSID reports WIFI_FAIL.
                    if (wifiName != null && wifiName.contains("tCTf1-")) {
                        wifiListener.onReceive(WIFI_AP_STAE.CONN_AP_SUCCESS);
                    } else {
                        wifiListener.onReceive(WIFI_AP_STAE.WIFI_FAIL);
                    }
                }
            }
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // Both extras default to WIFI_STATE_UNKNOWN, so a broadcast without them falls into
            // the UNKNOWN case and reports WIFI_FAIL.
            int currentState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_UNKNOWN);
            int previousState = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE,
                    WifiManager.WIFI_STATE_UNKNOWN);
            switch (currentState) {
                case WifiManager.WIFI_STATE_DISABLING:
                    DebugLogUtil.log(TAG, "currentState WIFI_STATE_DISABLING");
                    break;
                // Whatever the previous state was, a disabled radio reports WIFI_DISABLED_SUCCESS.
                case WifiManager.WIFI_STATE_DISABLED:
                    DebugLogUtil.log(TAG, "currentState WIFI_STATE_DISABLED");
                    if (previousState == WifiManager.WIFI_STATE_DISABLING) {
                        wifiListener.onReceive(WIFI_AP_STAE.WIFI_DISABLED_SUCCESS);
                    } else {
                        wifiListener.onReceive(WIFI_AP_STAE.WIFI_DISABLED_SUCCESS);
                    }
                    break;
                case WifiManager.WIFI_STATE_ENABLING:
                    DebugLogUtil.log(TAG, "currentState WIFI_STATE_ENABLING");
                    break;
                // Likewise, reaching enabled reports WIFI_ENABLED_SUCCESS from any previous state.
                case WifiManager.WIFI_STATE_ENABLED:
                    DebugLogUtil.log(TAG, "currentState WIFI_STATE_ENABLED");
                    if (previousState == WifiManager.WIFI_STATE_ENABLING) {
                        wifiListener.onReceive(WIFI_AP_STAE.WIFI_ENABLED_SUCCESS);
                    } else {
                        wifiListener.onReceive(WIFI_AP_STAE.WIFI_ENABLED_SUCCESS);
                    }
                    break;
                case WifiManager.WIFI_STATE_UNKNOWN:
                    DebugLogUtil.log(TAG, "currentState WIFI_STATE_UNKNOWN");
                    wifiListener.onReceive(WIFI_AP_STAE.WIFI_FAIL);
                    break;
                // Any value outside the five platform Wi-Fi states is logged with both states and
                // reported as WIFI_FAIL.
                default:
                    new StringBuilder("handleWifiStateChangedAction() ERR currentState ").append(currentState)
                            .append(", previousState ").append(previousState);
                    DebugLogUtil.log(TAG, "handleWifiStateChangedAction() ERR currentState "
                            + currentState + ", previousState " + previousState);
                    wifiListener.onReceive(WIFI_AP_STAE.WIFI_FAIL);
                    break;
            }
        } else if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
            // The hotspot action is matched by its literal name. Missing extras default to 14,
            // which the cases below treat as the failed state.
            int currentState = intent.getIntExtra("wifi_state", 14);
            int previousState = intent.getIntExtra("previous_wifi_state", 14);

            // Both raw values pass through WifiApStateConverter before the switch, so the cases
            // compare converted values rather than the extras as sent.
            currentState = WifiApStateConverter.convert(currentState);
            previousState = WifiApStateConverter.convert(previousState);

            // enum WIFI_AP_STATE {WIFI_AP_STATE_DISABLING = 10,
            // WIFI_AP_STATE_DISABLED = 11, WIFI_AP_STATE_ENABLING = 12,
            // WIFI_AP_STATE_ENABLED = 13, WIFI_AP_STATE_FAILED = 14};
            switch (currentState) {
                case 10:
                    DebugLogUtil.log(TAG, "currentState WIFI_AP_STATE_DISABLING");
                    break;
                // As with station Wi-Fi, DISABLED reports AP_DISABLED_SUCCESS and ENABLED reports
                // AP_ENABLED_SUCCESS, whatever the previous state.
                case 11:
                    DebugLogUtil.log(TAG, "currentState WIFI_AP_STATE_DISABLED");
                    if (previousState == 10) {
                        wifiListener.onReceive(WIFI_AP_STAE.AP_DISABLED_SUCCESS);
                    } else {
                        wifiListener.onReceive(WIFI_AP_STAE.AP_DISABLED_SUCCESS);
                    }
                    break;
                case 12:
                    DebugLogUtil.log(TAG, "currentState WIFI_AP_STATE_ENABLING");
                    break;
                case 13:
                    DebugLogUtil.log(TAG, "currentState WIFI_AP_STATE_ENABLED");
                    if (previousState == 12) {
                        wifiListener.onReceive(WIFI_AP_STAE.AP_ENABLED_SUCCESS);
                    } else {
                        wifiListener.onReceive(WIFI_AP_STAE.AP_ENABLED_SUCCESS);
                    }
                    break;
                // Both an explicit failure and any unrecognised converted value report
                // AP_STATE_FAIL.
                case 14:
                    DebugLogUtil.log(TAG, "currentState WIFI_AP_STATE_FAILED");
                    wifiListener.onReceive(WIFI_AP_STAE.AP_STATE_FAIL);
                    break;
                default:
                    new StringBuilder("handleWifiApStateChanged() currentState ").append(currentState)
                            .append(", previousState ").append(previousState);
                    DebugLogUtil.log(TAG, "handleWifiApStateChanged() currentState " + currentState
                            + ", previousState " + previousState);
                    wifiListener.onReceive(WIFI_AP_STAE.AP_STATE_FAIL);
                    break;
            }

        } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
            // Supplicant changes produce no callback.
            intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
        } else {
            // Any other action delivered to this receiver is only logged.
            DebugLogUtil.log(TAG, "onReceive action：" + action);
        }

    }

}
