/*
 * Reads device identifiers on Android. getAndroidId and getImei share the class lock and cache
 * their first non-null result in static fields, so a value is queried once and a failure, cached
 * as an empty string, is not retried. readCid reads a block device's type file and, only when it
 * matches, the cid file.
 */
package com.tencent.turingfd.sdk.qps;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public final class Cygnus {
    public static String mmcCid;
    public static String imei;
    public static String androidId;
    public static String sdCid;

    public static int getSdkVersion() {
        try {
            // Build.VERSION.SDK holds the API level as a string; any parse failure yields 0.
            return Integer.parseInt(Build.VERSION.SDK);
        } catch (Throwable unused) {
            return 0;
        }
    }

    public static synchronized String getAndroidId(Context context) {
        if (androidId != null) {
            return androidId;
        }
        try {
            // If the lookup returns null the field stays null, so the next call queries again
            // instead of using the cache.
            androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Throwable e) {
            androidId = "";
        }
        return androidId;
    }

    public static synchronized String getImei(Context context) {
        if (imei != null) {
            return imei;
        }
        try {
            // "phone" is the telephony service name; a null device id becomes "" so it is cached
            // like any other value, and any exception, such as a missing permission, also caches
            // "".
            String deviceId = ((TelephonyManager) context.getSystemService("phone")).getDeviceId();
            if (deviceId == null) {
                deviceId = "";
            }
            imei = deviceId;
        } catch (Throwable e) {
            imei = "";
        }
        return imei;
    }

    public static String readCid(boolean mmc) {
        String str;
        String type;
        // mmc true checks mmcblk0 for type "MMC", false checks mmcblk1 for type "SD".
        if (mmc) {
            str = "/sys/block/mmcblk0/device/";
            type = "MMC";
        } else {
            str = "/sys/block/mmcblk1/device/";
            type = "SD";
        }
        BufferedReader typeReader = null;
        BufferedReader reader = null;
        try {
            String result = "";
            typeReader = new BufferedReader(new FileReader(str + "type"));
            String typeLine = typeReader.readLine();
            // Upper-casing first makes "sd" count for the SD case; any other type line leaves the
            // result "".
            if (typeLine != null && typeLine.toUpperCase().equals(type)) {
                reader = new BufferedReader(new FileReader(str + "cid"));
                String cidLine = reader.readLine();
                if (cidLine != null) {
                    result = cidLine.trim();
                }
                try {
                    typeReader.close();
                } catch (IOException ignored) {

                }
                try {
                    reader.close();
                } catch (IOException ignored) {

                }
                return result;
            }
            typeReader.close();
            return result;
        } catch (Throwable e) {
            if (typeReader != null) {
                try {
                    typeReader.close();
                } catch (IOException ignored3) {

                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored4) {

                }
            }
            return "";
        }
    }

}
