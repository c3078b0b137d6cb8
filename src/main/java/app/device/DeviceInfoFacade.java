/*
 * Gives static access to app version, build number, channel, version-change and package-signature
 * queries by handing each call to AppInfo, holding no state of its own.
 */
package app.device;

import app.util.AppInfo;

import android.content.Context;

/**
 * Each method forwards to the AppInfo method of the same name.
 */
public class DeviceInfoFacade {

    public static int getVersionCode(Context context) {
        return AppInfo.getVersionCode(context);
    }

    /**
     * The Context and package-name overloads reach the matching AppInfo overloads, so AppInfo
     * decides which package each form queries.
     */
    public static int getVersionCode(String packageName) {
        return AppInfo.getVersionCode(packageName);
    }

    public static String getVersionName(Context context) {
        return AppInfo.getVersionName(context);
    }

    public static String getVersionName(String packageName) {
        return AppInfo.getVersionName(packageName);
    }

    /**
     * Both strings go through unchanged; the signature comparison itself is done by AppInfo.
     */
    public static boolean checkPackageSignature(String packageName, String signatureKey) {
        return AppInfo.checkPackageSignature(packageName, signatureKey);
    }

    public static String getFullVersion(Context context) {
        return AppInfo.getFullVersion(context);
    }

    public static String getBuildString() {
        return AppInfo.getBuildString();
    }

    public static int getBuildNo() {
        return AppInfo.getBuildNo();
    }

    public static String getChannel() {
        return AppInfo.getChannel();
    }

    public static String getChannelOrFallback() {
        return AppInfo.getChannelOrFallback();
    }

    public static boolean isVersionChanged() {
        return AppInfo.isVersionChanged();
    }

    public static long getVersionChangeTime() {
        return AppInfo.getVersionChangeTime();
    }

    /**
     * recordVersion is the only call here that writes; isVersionChanged and getVersionChangeTime
     * report what AppInfo has recorded.
     */
    public static void recordVersion() {
        AppInfo.recordVersion();
    }

}
