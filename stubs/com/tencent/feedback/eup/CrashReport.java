// Stand-in for com.tencent.feedback.eup.CrashReport of the crash report SDK (not served by any
// registry): crashes and caught exceptions are not reported, and no crash handler is installed.
package com.tencent.feedback.eup;

import android.content.Context;

public class CrashReport {

    /** Nothing is reported; returns false. */
    public static boolean handleCatchException(Thread thread, Throwable throwable, String extraMessage, byte[] extraData) {
        return false;
    }

    public static void setDeviceId(Context context, String deviceId) {
    }

    public static void setDeviceModel(Context context, String model) {
    }

    public static void setLogAble(boolean isLogable, boolean isMoreDetail) {
    }

    public static void setProductVersion(Context context, String version) {
    }

    /** uploadHandler is the SDK's upload listener (may be null); no handler is installed. */
    public static void initCrashReport(Context context, CrashHandleListener crashHandler, Object uploadHandler,
                                       boolean isUploadProcess, CrashStrategyBean crashStrategy, long initDelay) {
    }

    /** No native crash handler is installed; returns false. */
    public static boolean initNativeCrashReport(Context context, String tombDirectoryPath, boolean openNativeLog) {
        return false;
    }
}
