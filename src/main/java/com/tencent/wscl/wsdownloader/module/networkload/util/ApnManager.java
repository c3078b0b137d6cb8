/*
 * Keeps a process-wide snapshot of the active network in static fields: the APN or Wi-Fi name,
 * whether it is connected, a network class, and the carrier proxy to use. register fills the
 * snapshot once, then hooks a connectivity broadcast receiver that refreshes it through updateApn
 * and logs it on every change. It also adds a telephony listener that keeps signalLevel current.
 * rssiToLevel and gsmSignalToLevel turn raw Wi-Fi and GSM readings into bar counts, and
 * AppContext.context must be set before register or updateApn runs.
 */
package com.tencent.wscl.wsdownloader.module.networkload.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import app.AppContext;

import com.tencent.wscl.wslib.platform.FileLog;

/**
 * APN管理类
 */

public class ApnManager {

    /**
     * 当前apn名字
     */
    public static String apnName = "";

    /**
     * 系统网络可用
     */
    private volatile static boolean networkOk = true;

    /**
     * 网络类型
     */
    private static int netType;
    /**
     * 网络类型
     */
    public final static int NET_TYPE_INVALID = 0;
    /**
     * 网络类型
     */
    public final static int NET_TYPE_WIFI = 1;
    /**
     * 2G网络
     */
    public final static int NET_TYPE_2G = 2;
    /**
     * 3G网络
     */
    public final static int NET_TYPE_3G = 3;

    public final static int NET_TYPE_4G = 4;

    /**
     * cmwap
     */
    public static String apnCmwap = "cmwap";
    /**
     * cmnet
     */
    public static String apnCmnet = "cmnet";

    /**
     * 3gwap
     */
    public static String apn3gwap = "3gwap";
    /**
     * 3gnet
     */
    public static String apn3gnet = "3gnet";
    /**
     * uniwap
     */
    public static String apnUniwap = "uniwap";
    /**
     * uninet
     */
    public static String apnUninet = "uninet";
    /**
     * ctwap
     */
    public static String apnCtwap = "ctwap";
    /**
     * ctnet
     */
    public static String apnCtnet = "ctnet";

    /**
     * GSM bar count from 0 to 5, written by SignalStrengthListener.
     */
    public static int signalLevel = 0;
    public static String grayColor = "#777";


    /**
     * 是否走运营商代理
     */
    private static boolean isProxy;
    /**
     * 代理ip
     */
    public static String proxyAddress = "";

    /**
     * 获得代理ip
     */
    public static String getProxyAddress() {
        return proxyAddress;
    }

    /**
     * Wi-Fi bar count from 0 to 4, written by updateApn while on Wi-Fi with a known BSSID.
     */
    public static int wifiSignalLevel = 0;

    /**
     * 是否是运营商接入点
     */
    public static boolean isProxy() {
        return isProxy;
    }

    private static BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateApn();
            showApnInfo();
        }

    };

    /**
     * Puts the snapshot back to no APN, invalid type and no proxy; networkOk is left for the
     * caller to set.
     */
    private static void resetApn() {
        apnName = "";
        netType = NET_TYPE_INVALID;
        isProxy = false;
        proxyAddress = "";
    }

    /**
     * Set while updateApn runs; a call that finds it set returns without refreshing, and the
     * finally block clears it on every exit, including the early returns.
     */
    private volatile static boolean updating = false;

    public static void updateApn() {
        FileLog.logInfo("DownloaderApn", "updateApn");
        if (updating) {
            return;
        }
        updating = true;
        // Two callers can both pass the flag check before either sets it; this lock makes them run
        // one after the other.
        synchronized (ApnManager.class) {
            String oldApn = apnName;
            try {
                ConnectivityManager cm = (ConnectivityManager) AppContext.context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    NetworkInfo ni = cm.getActiveNetworkInfo();
                    if (ni == null) {
                        resetApn();
                        networkOk = false;
                        return;
                    } else {
                        if (ni.isConnected()) {
                            networkOk = true;
                        } else {
                            networkOk = false;
                        }

                        // This local shadows the static netType field, which is why the
                        // assignments below go through ApnManager.netType.
                        int netType = ni.getType();
                        if (netType == ConnectivityManager.TYPE_WIFI) {
                            ApnManager.netType = NET_TYPE_WIFI;
                            isProxy = false;
                            proxyAddress = "";
                            WifiManager wifi = (WifiManager) AppContext.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            WifiInfo info = wifi.getConnectionInfo();
                            // The level is only refreshed when a BSSID is known; otherwise the
                            // previous wifiSignalLevel stays.
                            if (info.getBSSID() != null) {
                                wifiSignalLevel = rssiToLevel(info.getRssi(), 5);
                            }
                            apnName = "wifi_" + info.getSSID() + "_" + info.getBSSID();
                            return;
                        }

                        String newApn = ni.getExtraInfo();
                        // Without extra info no APN name is available, so the snapshot is cleared
                        // while networkOk keeps the value set above.
                        if (newApn == null) {
                            resetApn();
                            return;
                        }

                        // Trimmed and lowercased so the contains checks below ignore case and
                        // surrounding spaces; for example " CMWAP " becomes "cmwap" and selects
                        // the carrier proxy.
                        apnName = newApn.trim().toLowerCase();
                        if (netType == ConnectivityManager.TYPE_MOBILE) {
                            int subType = ni.getSubtype();
                            // Only GPRS, EDGE and CDMA count as 2G and only LTE as 4G; every other
                            // subtype, unknown ones included, is treated as 3G.
                            if (subType == TelephonyManager.NETWORK_TYPE_GPRS || subType == TelephonyManager.NETWORK_TYPE_EDGE || subType == TelephonyManager.NETWORK_TYPE_CDMA) {
                                ApnManager.netType = NET_TYPE_2G;
                            } else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                                ApnManager.netType = NET_TYPE_4G;
                            } else {
                                ApnManager.netType = NET_TYPE_3G;
                            }
                        } else {
                            // Connections that are neither Wi-Fi nor mobile keep their APN name
                            // and proxy choice but get an invalid type.
                            ApnManager.netType = NET_TYPE_INVALID;
                        }

                        // wap接入点需要走运营商代理
                        if (apnName.contains(apn3gwap)) {
                            // The checks run from 3gwap to ctwap and the first substring match
                            // sets the proxy; a name with no wap match goes direct without a
                            // proxy.
                            isProxy = true;
                            proxyAddress = "10.0.0.172";
                        } else if (apnName.contains(apnCmwap)) {
                            isProxy = true;
                            proxyAddress = "10.0.0.172";
                        } else if (apnName.contains(apnUniwap)) {
                            isProxy = true;
                            proxyAddress = "10.0.0.172";
                        } else if (apnName.contains(apnCtwap)) {
                            isProxy = true;
                            proxyAddress = "10.0.0.200";
                        } else {
                            isProxy = false;
                            proxyAddress = "";
                        }
                    }
                } else {
                    resetApn();
                    networkOk = false;
                }
            } catch (Exception e) {
                // Any failure clears the snapshot but leaves networkOk as it was.
                e.printStackTrace();
                resetApn();
            } finally {
                updating = false;
            }
        }
    }

    /**
     * Refreshes and logs once straight away so the snapshot is filled before the first broadcast
     * arrives.
     */
    public static void register() {
        updateApn();
        showApnInfo();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        AppContext.context.getApplicationContext().registerReceiver(connectivityReceiver, intentFilter);
        TelephonyManager mTelephonyManager = (TelephonyManager) AppContext.context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelephonyManager != null) {
            mTelephonyManager.listen(new SignalStrengthListener(), PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
        }
    }


    public static class SignalStrengthListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // A raw reading of 99 marks strength as unknown and maps to level 0; other readings
            // convert to dBm as reading * 2 - 113, so 10 gives -93 dBm, which gsmSignalToLevel
            // turns into bar 3.
            signalLevel = signalStrength.getGsmSignalStrength() == 99 ? 0 : gsmSignalToLevel(signalStrength.getGsmSignalStrength() * 2 + (-113));
        }
    }

    /**
     * Maps an RSSI in dBm to a level from 0 to levels - 1. From Ice Cream Sandwich on the
     * platform's calculateSignalLevel does it. Below that, readings at or under -100 give 0 and
     * readings at or over -55 give levels - 1. Values between scale linearly and truncate, so -70
     * with 5 levels gives 30 * 4 / 45 = 2.67, which becomes 2.
     */
    public static int rssiToLevel(int rssi, int levels) {
        int rssiLevel;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            rssiLevel = WifiManager.calculateSignalLevel(rssi, levels);
        } else {
            final int MIN_RSSI = -100;
            final int MAX_RSSI = -55;
            if (rssi <= MIN_RSSI) {
                rssiLevel = 0;
            } else if (rssi >= MAX_RSSI) {
                rssiLevel = levels - 1;
            } else {
                float inputRange = (MAX_RSSI - MIN_RSSI);
                float outputRange = (levels - 1);
                rssiLevel = (int) ((float)(rssi - MIN_RSSI) * outputRange / inputRange);
            }
        }
        return rssiLevel;
    }

    /**
     * Scales dBm linearly over -105..-85 onto 0..5 with truncation: -93 gives 12 * 5 / 20 = 3.
     * Unlike rssiToLevel, the top level here is a fixed 5, so there are six steps.
     */
    public static int gsmSignalToLevel(int sGsmSignalStreagth){
        int level;
        final int gsmMinSignal = -105;
        final int gsmMaxSignal = -85;
        if (sGsmSignalStreagth <= gsmMinSignal) {
            level = 0;
        } else if (sGsmSignalStreagth >= gsmMaxSignal) {
            level = 5;
        } else {
            float inputRange = (gsmMaxSignal - gsmMinSignal);
            float outputRange = 5f;
            level = (int) ((float)(sGsmSignalStreagth - gsmMinSignal) * outputRange / inputRange);
        }
        return level;
    }


    /**
     * Writes the whole current snapshot to FileLog under the DownloaderApn tag.
     */
    public static void showApnInfo() {

        StringBuilder sb = new StringBuilder();
        sb.append("showApnInfo... ");
        sb.append("Apn:");
        sb.append(apnName);
        sb.append(",sIsNetworkOk:");
        sb.append(networkOk);
        sb.append(",sNetType:");
        sb.append(netType);
        sb.append(",sIsProxy:");
        sb.append(isProxy);
        sb.append(",sProxyAddress:");
        sb.append(proxyAddress);

        FileLog.logInfo("DownloaderApn", sb.toString());
    }

}
