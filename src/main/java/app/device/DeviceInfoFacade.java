package app.device;

import app.util.AppInfo;

import android.content.Context;

/**
 * Each method returns whatever its AppInfo call returns, whatever its own name says. For example,
 * isRooted forwards to isVersionChanged and getTotalMemory to getVersionChangeTime.
 */
public class DeviceInfoFacade {

    public static int getStatusCodeFromContext(Context context) {
        return AppInfo.getVersionCode(context);
    }

    public static int getStatusCodeFor(String packageName) {
        return AppInfo.getVersionCode(packageName);
    }

    public static String getDeviceIdFromContext(Context context) {
        return AppInfo.getVersionName(context);
    }

    public static String getDeviceIdFor(String packageName) {
        return AppInfo.getVersionName(packageName);
    }

    /**
     * Passes first and second to checkPackageSignature in the same order.
     */
    public static boolean matches(String first, String second) {
        return AppInfo.checkPackageSignature(first, second);
    }

    public static String getModelName(Context context) {
        return AppInfo.getFullVersion(context);
    }

    public static String getAppVersion() {
        return AppInfo.getBuildString();
    }

    public static int getVersionCode() {
        return AppInfo.getBuildNo();
    }

    public static String getChannelId() {
        return AppInfo.getChannel();
    }

    public static String getSerialNumber() {
        return AppInfo.getChannelOrFallback();
    }

    public static boolean isRooted() {
        return AppInfo.isVersionChanged();
    }

    public static long getTotalMemory() {
        return AppInfo.getVersionChangeTime();
    }

    public static void refreshState() {
        AppInfo.recordVersion();
    }

}
