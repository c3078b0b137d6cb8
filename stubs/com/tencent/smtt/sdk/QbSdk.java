// Stands in for com.tencent.smtt.sdk.QbSdk of the X5 browser core SDK (no registry serves it). Web
// content is handed on to the system's android.webkit WebView, which needs no core download: the
// "core" counts as initialised once initX5Environment has run in this process, and the init
// callback reports the view as not X5 (false), as the SDK does when it falls back to the system
// WebView. The SDK's own settings and identifier switches have nothing to act on here.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class QbSdk {

    private static volatile boolean coreInited;

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    public static boolean isTbsCoreInited() {
        return coreInited;
    }

    /**
     * The system WebView is always there, so there is nothing to fetch on a first run.
     */
    public static boolean isNeedInitX5FirstTime() {
        return false;
    }

    public static void initX5Environment(Context context, final PreInitCallback callback) {
        coreInited = true;
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCoreInitFinished();
                callback.onViewInitFinished(false);
            }
        });
    }

    public static void initTbsSettings(Map<String, Object> settings) {
        // The class-loader and dex-loader options tune the X5 core, which is not used.
    }

    public static void canGetAndroidId(boolean allowed) {
        // android.webkit reads no device identifiers on the app's behalf.
    }

    public static void canGetDeviceId(boolean allowed) {
        // android.webkit reads no device identifiers on the app's behalf.
    }

    public static void canGetSubscriberId(boolean allowed) {
        // android.webkit reads no device identifiers on the app's behalf.
    }
}
