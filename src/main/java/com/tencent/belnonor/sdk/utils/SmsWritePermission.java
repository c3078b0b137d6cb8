/*
 * Uses reflection on the AppOpsManager instance: it reads two declared fields whose names come
 * from TextCodec-decoded byte arrays, takes the object held in one, and invokes a four-argument
 * method on it with the int held in the other, this app's uid, its package name and 0. Once that
 * call succeeds, the result depends only on comparisons of the PlatformInfo model and
 * Build.DISPLAY. Any failure, from a missing field or method to denied access, is logged and
 * returns false.
 */
package com.tencent.belnonor.sdk.utils;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;

import app.util.TextCodec;

import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class SmsWritePermission {

    /**
     * Invokes a hidden app-ops method through reflection, then decides from the platform info.
     */
    public static boolean isSmsPermissionGranted(Context context) {
        try {
            // The uid is what the reflected call receives as its second argument.
            int uid = context.getPackageManager().getApplicationInfo(context.getPackageName(), 1).uid;
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Class appOpsManagerClass = (Class) Class.forName(appOpsManager.getClass().getName());
            Field instanceField = appOpsManagerClass
                    .getDeclaredField(new String(TextCodec.decode(new byte[]{}), "UTF-8"));
            Field valueField = appOpsManagerClass
                    .getDeclaredField(new String(TextCodec.decode(new byte[]{}), "UTF-8"));
            // setAccessible is needed because getDeclaredField and getDeclaredMethod also find
            // non-public members, which cannot be read or invoked without it.
            valueField.setAccessible(true);
            instanceField.setAccessible(true);
            Object instance = instanceField.get(appOpsManager);
            Class instanceClass = Class.forName(instance.getClass().getName());
            Method targetMethod = instanceClass.getDeclaredMethod(
                    new String(TextCodec.decode(new byte[]{}), "UTF-8"), int.class, int.class,
                    String.class, int.class);
            targetMethod.setAccessible(true);
            targetMethod.invoke(instance, valueField.getInt(appOpsManager), uid,
                    context.getPackageName(), 0);
            if ((!PlatformInfo.getModel().equals("") || !Build.DISPLAY.equals(""))
                    && (!PlatformInfo.getModel().equals("") || !Build.DISPLAY.equals(""))
                    && (!PlatformInfo.getModel().equals("") || !Build.DISPLAY.equals(""))
                    && (!PlatformInfo.getModel().equals("") || !Build.DISPLAY.equals(""))) {
                if (!PlatformInfo.getModel().equals("")) {
                    return true;
                }
                if (!Build.DISPLAY.equals("")) {
                    return true;
                }
            }
            return false;
        } catch (Throwable tr) {
            FileLog.logError("SmsWritePermission", tr.toString());
            return false;
        }
    }
}
