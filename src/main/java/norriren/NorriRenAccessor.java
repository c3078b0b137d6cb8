/*
 * Chooses a vendor-specific start-up step by comparing fixed strings, logging the branch taken.
 * One branch starts push support by calling a method on a class loaded by name, with every
 * reflection error printed and swallowed.
 */
package norriren;

import android.content.Context;

import androidx.annotation.NonNull;

import com.tencent.wscl.wslib.platform.FileLog;

import java.lang.reflect.Method;

public final class NorriRenAccessor {

    public static void loadVendor(@NonNull Context context) {
        if ("normal".equals("fabu")) {
            FileLog.logInfo("NorriRenAccessor", "loadVendor Normal");
        } else if ("xiaomi".equals("fabu")) {
            FileLog.logInfo("NorriRenAccessor", "loadVendor xiaomi");
            // The application context is passed on rather than the caller's context.
            startXiaomiPush(context.getApplicationContext());
        } else if ("huawei".equals("fabu")) {
            FileLog.logInfo("NorriRenAccessor", "loadVendor huawei");
            loadHuawei();
        }
    }

    private static void startXiaomiPush(Context context) {
        try {
            // A missing class or method surfaces as an exception that is printed, and start-up
            // continues without push.
            Class clazz = Class.forName("com.tencent.belnonor.norriren.access.NorriRenSdkAccessor");
            Method startXiaomiPush = clazz.getMethod("startXiaomiPush", Context.class);
            startXiaomiPush.invoke(clazz, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void loadHuawei() {

    }
}
