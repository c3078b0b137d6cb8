/*
 * Classifies the device by maker to choose a push provider, using Build.BRAND and, for Xiaomi, a
 * MIUI system property. getType caches the first result of detectType, which returns one of the
 * GlobalConstants maker codes or 5 for any other brand.
 */
package com.tencent.tmf.push.impl;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 手机类型分类器，用于区分品牌手机
 */
public class ManuTypeDetector {

    private AtomicInteger typeResult = null;
    private int cachedType;

    private static class InstanceHolder{
        private static ManuTypeDetector instance = new ManuTypeDetector();
    }

    public static ManuTypeDetector getInstance() {
        return InstanceHolder.instance;
    }

    private ManuTypeDetector() {
    }

    public int getType() {
        // 0 means not yet detected; detectType never returns 0, so after the first call the cached
        // value is reused.
        if (cachedType == 0) {
            cachedType = detectType();
        }
        return cachedType;
    }

    private int detectType() {
        if (typeResult == null) {
            typeResult = new AtomicInteger();
            // Brand checks ignore case; Honor counts as Huawei, and OnePlus and realme count as
            // OPPO.
            if ("huawei".equalsIgnoreCase(Build.BRAND) || "honor".equalsIgnoreCase(Build.BRAND)) {
                typeResult.set(GlobalConstants.TYPE_HUAWEI);
            } else if ("oppo".equalsIgnoreCase(Build.BRAND) || "oneplus".equalsIgnoreCase(Build.BRAND)
                    || "realme".equalsIgnoreCase(Build.BRAND)) {
                typeResult.set(GlobalConstants.TYPE_OPPO);
            } else if ("vivo".equalsIgnoreCase(Build.BRAND)) {
                typeResult.set(GlobalConstants.TYPE_VIVO);
            } else if (isMiui()) {
                typeResult.set(GlobalConstants.TYPE_XIAOMI);
            } else {
                // 其他品牌
                typeResult.set(5);
            }
        }
        return typeResult.get();
    }

    /**
     * Treats the device as MIUI, and so as Xiaomi, when the MIUI version property is non-empty,
     * whatever the brand.
     */
    private static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    /**
     * Reads a system property through reflection on android.os.SystemProperties.get first; if that
     * throws or gives an empty value, it runs getprop and takes the first output line, and an
     * IOException gives null.
     */
    private static String getSystemProperty(String key) {
        try {
            final Class<?> props = Class.forName("android.os.SystemProperties");
            final Method get = props.getDeclaredMethod("get", String.class);
            String value = (String) get.invoke(props, key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        } catch (Throwable e) {
        }

        BufferedReader bufferedReader = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + key);
            bufferedReader = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            return bufferedReader.readLine();
        } catch (IOException ignored) {
            return null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
