package com.tencent.wscl.wslib.platform;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.AppContext;

/**
 * Facts about the device and its system: build properties, identifiers of the phone and the SIM,
 * and the WiFi MAC. Identifiers that the system withholds (missing permission, newer Android
 * versions, no SIM) come back as null; build properties are never null.
 */
public final class PlatformInfo {

    private PlatformInfo() {
    }

    /** Device model, Build.MODEL. */
    public static String getModel() {
        return Build.MODEL;
    }

    /** Device maker, Build.MANUFACTURER. */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /** Brand the device is sold under, Build.BRAND. */
    public static String getBrand() {
        return Build.BRAND;
    }

    /** API level of the running system, Build.VERSION.SDK_INT. */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** User-visible Android version, Build.VERSION.RELEASE, e.g. "13". */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Maker and model in one string, e.g. "Xiaomi 2201123C", for display and reports.
     */
    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Name the user gave the device (Settings.Global DEVICE_NAME); the model when there is none.
     */
    public static String getDeviceName() {
        Context context = AppContext.context;
        if (context != null) {
            try {
                String name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
                if (!TextUtils.isEmpty(name)) {
                    return name;
                }
            } catch (Exception e) {
                // Settings cannot be read; the model is used below.
            }
        }
        return Build.MODEL;
    }

    /**
     * IMEI (MEID on CDMA phones) of the phone, or null when the system does not give it out:
     * without READ_PHONE_STATE, for ordinary apps since Android 10, or on devices without a radio.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei() {
        TelephonyManager tm = getTelephonyManager();
        if (tm == null) {
            return null;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String imei = tm.getImei();
                return !TextUtils.isEmpty(imei) ? imei : tm.getMeid();
            }
            return tm.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Identifier of this device: the IMEI where the system gives it out, otherwise the Android ID.
     */
    public static String getDeviceId() {
        String imei = getImei();
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        return getAndroidId();
    }

    /**
     * IMSI of the SIM in use, or null without a SIM or when the system does not give it out.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi() {
        TelephonyManager tm = getTelephonyManager();
        if (tm == null) {
            return null;
        }
        try {
            return tm.getSubscriberId();
        } catch (Exception e) {
            return null;
        }
    }

    /** Settings.Secure.ANDROID_ID, or null when there is no context yet. */
    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        Context context = AppContext.context;
        if (context == null) {
            return null;
        }
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * MAC address of the WiFi interface as WifiManager reports it (a fixed placeholder since
     * Android 6), or null when it cannot be read.
     */
    @SuppressLint("HardwareIds")
    public static String getMacAddress() {
        Context context = AppContext.context;
        if (context == null) {
            return null;
        }
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi == null) {
                return null;
            }
            WifiInfo info = wifi.getConnectionInfo();
            return info != null ? info.getMacAddress() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Whether imei looks like a real IMEI or MEID: 14 to 16 hexadecimal digits (IMEIs are all
     * decimal) that are not all the same digit, as "000000000000000" from emulators is.
     */
    public static boolean isValidImei(String imei) {
        if (imei == null) {
            return false;
        }
        String value = imei.trim();
        if (value.length() < 14 || value.length() > 16) {
            return false;
        }
        boolean allSame = true;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.digit(c, 16) < 0) {
                return false;
            }
            if (c != value.charAt(0)) {
                allSame = false;
            }
        }
        return !allSame;
    }

    private static TelephonyManager getTelephonyManager() {
        Context context = AppContext.context;
        if (context == null) {
            return null;
        }
        try {
            return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Exception e) {
            return null;
        }
    }
}
