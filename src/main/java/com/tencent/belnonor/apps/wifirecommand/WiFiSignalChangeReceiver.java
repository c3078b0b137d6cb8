/*
 * Listens for WiFi RSSI broadcasts, turns the current connection's RSSI into a level from 0 to 99,
 * and passes it to a SignalListener. The level comes from WifiManager.calculateSignalLevel unless
 * a one-time probe finds it too coarse. In that case a linear mapping between -100 and -55 dBm is
 * used. register must run before broadcasts arrive, and unregister stops them.
 */
package com.tencent.belnonor.apps.wifirecommand;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.tencent.wscl.wslib.platform.FileLog;

/**
 * @Description: WiFi信号强度变化监听
 */
public class WiFiSignalChangeReceiver extends BroadcastReceiver {

    private String tag = "WiFiSignalChangeReceiver";
    private Context context;
    private SignalListener listener;

    /**
     * These two flags cache the probe result for the receiver's lifetime, so the 100-call probe
     * runs at most once per instance.
     */
    private boolean checked = false;
    private boolean hasProblem = false;

    public void register(Context ctx, SignalListener listener) {
        context = ctx;
        this.listener = listener;

        // Registration errors are swallowed, so a failed register leaves the listener silently
        // never called.
        try {
            IntentFilter wifiIntentFilter = new IntentFilter();
            wifiIntentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
            context.registerReceiver(this, wifiIntentFilter);
        } catch (Throwable ignored) {
        }
    }

    public void unregister() {
        if (this.context != null) {
            try {
                this.context.unregisterReceiver(this);
                // The listener is cleared only if unregisterReceiver succeeds. If it throws, for
                // example because the receiver was never registered, the old listener is kept.
                this.listener = null;
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        FileLog.logError(tag, "网络变化1");
        if (intent == null) {
            return;
        }

        try {
            String action = intent.getAction();
            FileLog.logError(tag, "action: " + action);

            if (TextUtils.equals(action, WifiManager.RSSI_CHANGED_ACTION)) {
                // Reads the live connection info instead of the RSSI extra in the intent.
                int signalStrength = getWifiSignalStrength(context);
                FileLog.logError(tag, "当前WiFi信号强度 = " + signalStrength);

                if (listener != null) {
                    listener.onSignalChanged(signalStrength);
                }
            }
        } catch (Throwable e) {
            FileLog.logExceptionWithMessage(tag, "onReceive ", e);
        }
    }

    /**
     * 获取WiFi信号强度
     * @param context 上下文
     * @return WiFi信号强度等级
     */
    public int getWifiSignalStrength(Context context) {
        try {
            if (WifiUtils.isWifiEnabled(context)) {
                WifiInfo wifiInfo = WifiUtils.getWifiInfo();
                // A null BSSID counts as not connected. Disabled WiFi or an exception also yields
                // 0, so 0 does not separate a very weak signal from no connection.
                if (wifiInfo != null && wifiInfo.getBSSID() != null) {
                    return calculateSignalLevel(wifiInfo.getRssi(), 100);
                }
            }
        } catch (Throwable e) {
            FileLog.logExceptionWithMessage(tag, "getWiFiSignalStrength ", e);
        }

        return 0;
    }

    /**
     * WiFiManager#calculateSignalLevel 适配实现
     * @param rssi 信号强度
     * @param numLevels 目标结果数
     * @return 目标结果
     */
    public int calculateSignalLevel(int rssi, int numLevels) {
        if (!checked) {
            checkSignalLevelProblem();
        }

        if (!hasProblem) {
            try {
                return WifiManager.calculateSignalLevel(rssi, numLevels);
            } catch (Throwable e) {
                FileLog.logError(tag, e.toString());
            }
        }

        // Linear fallback between -100 and -55 dBm. For example, rssi -70 with 100 levels gives 30
        // * 99 / 45 = 66 after truncation, and -55 or stronger gives 99.
        if (rssi <= -100) {
            return 0;
        } else if (rssi >= -55) {
            return numLevels - 1;
        } else {
            float inputRange = (-55 - -100);
            float outputRange = (numLevels - 1);
            return (int) ((float) (rssi - -100) * outputRange / inputRange);
        }
    }

    /**
     * 检查计算实现
     */
    private void checkSignalLevelProblem() {
        FileLog.logDebug(tag, "checkCalculateSignalLevelProblem()");
        SparseIntArray countMap = new SparseIntArray();

        // Probes 100 RSSI values, from -20 down to -119, counting how many times each level
        // appears. A call that throws is recorded as level -1.
        for (int rssi = -20; rssi > -120; rssi--) {
            int signal = -1;
            try {
                signal = WifiManager.calculateSignalLevel(rssi, 100);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            FileLog.logDebug(tag, "signal = " + signal);
            countMap.put(signal, countMap.get(signal, 0) + 1);
        }

        FileLog.logDebug(tag, "count = " + countMap.size());
        // Fewer than 20 distinct levels across the 100 probes sets hasProblem, so every later call
        // uses the linear formula instead of the platform method.
        if (countMap.size() < 20) {
            hasProblem = true;
        }

        FileLog.logDebug(tag, "checkCalculateSignalLevelProblem()|hasProblem = " + hasProblem);
        checked = true;
    }

    /**
     * 信号变化监听
     */
    public interface SignalListener {
        /**
         * WiFi信号变化回调
         * @param signalLevel 信号等级
         */
        void onSignalChanged(int signalLevel);
    }
}
