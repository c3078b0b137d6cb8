/*
 * Reports whether the device screen is interactive, choosing the PowerManager call by API level.
 */
package com.tencent.wscl.wslib.platform;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

public final class ScreenUtil {
    
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
	public static boolean isScreenInteractive(Context paramContext) {
         PowerManager pm = (PowerManager) paramContext
                 .getSystemService(Context.POWER_SERVICE);
        // isInteractive exists only from API 20, so API 19 and earlier fall back to isScreenOn.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
             return pm.isScreenOn();
        } else {
             return pm.isInteractive();
        }
   }
}
