// Stands in for com.king.common.SdkConfig of the root shell SDK (no registry serves it): the
// context and mode the SDK was set up with.
package com.king.common;

import android.content.Context;

public class SdkConfig {

    private static volatile Context context;
    private static volatile int mode;

    public static void setContext(Context ctx) {
        context = ctx == null ? null : (ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx);
    }

    public static Context getContext() {
        return context;
    }

    public static void setMode(int sdkMode) {
        mode = sdkMode;
    }
}
