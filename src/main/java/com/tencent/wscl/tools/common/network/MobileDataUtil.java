package com.tencent.wscl.tools.common.network;

import android.content.Context;
import android.net.ConnectivityManager;

import java.lang.reflect.Method;

/**
 * The phone's mobile-data switch, through the connectivity service's hidden calls. Where the
 * system refuses them (ordinary apps on newer Android), reading answers false and setting does
 * nothing.
 */
public class MobileDataUtil {

    public static boolean isMobileDataEnabled(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Method get = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            get.setAccessible(true);
            return (Boolean) get.invoke(cm);
        } catch (Exception e) {
            return false;
        }
    }

    public static void setMobileDataEnabled(Context context, boolean enabled) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Method set = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
            set.setAccessible(true);
            set.invoke(cm, enabled);
        } catch (Exception e) {
            // not allowed on this phone
        }
    }
}
