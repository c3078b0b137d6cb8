/*
 * Static helpers that read and cache display measurements and convert dp to pixels. Each value is
 * loaded lazily on first request, with 0 (or -1 for the bar height) meaning not loaded yet, and is
 * never refreshed once set.
 */
package com.tencent.belnonor.permission.taiji.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class ViewUtil {

    /**
     * 屏幕显示宽度
     */
    private static int sDisplayWidth = 0;

    /**
     * 屏幕显示高度
     */
    private static int sDisplayHeight = 0;

    /**
     * 屏幕高度
     */
    private static int sScreenRealHeight = 0;

    /**
     * 底部虚拟按键的高度
     */
    private static int sVirtualBarHeight = -1;

    /**
     * Display density scale factor, 0 until getDisplayMetrics first runs.
     */
    private static float sDensity;


    /**
     * Uses the system resources, so no context is needed, and fills width, height and density in
     * one call.
     */
    private static void getDisplayMetrics() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        sDisplayHeight = dm.heightPixels;
        sDisplayWidth = dm.widthPixels;
        sDensity = dm.density;
    }

    public static int getDisplayWidth() {
        if (sDisplayWidth == 0) {
            getDisplayMetrics();
        }
        return sDisplayWidth;
    }

    public static int getDisplayHeight() {
        if (sDisplayHeight == 0) {
            getDisplayMetrics();
        }
        return sDisplayHeight;
    }

    public static int getScreenHeight(Context context) {
        if (sScreenRealHeight == 0) {
            return getVirtualBarHeight(context) + getDisplayHeight();
        }
        return sScreenRealHeight;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static int getVirtualBarHeight(Context context) {
        // -1 marks the value as not computed, because 0 is a valid bar height.
        if (sVirtualBarHeight != -1) {
            return sVirtualBarHeight;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getRealMetrics(dm);
            // Real display height minus the height available to apps, e.g. 2340-2210=130 pixels.
            sVirtualBarHeight = dm.heightPixels - display.getHeight();
            return sVirtualBarHeight;
        } else {
            return getVirtualBarHeightBelow17(context);
        }
    }

    private static int getVirtualBarHeightBelow17(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        try {
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("android.view.Display");
            @SuppressWarnings({"unchecked", "all"})
            Method method = c.getMethod("getRealMetrics", new Class[]{DisplayMetrics.class});
            method.invoke(display, dm);
            sVirtualBarHeight = dm.heightPixels - windowManager.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            e.printStackTrace();
            // Failure is cached as 0 so later calls return at once without retrying the
            // reflection.
            sVirtualBarHeight = 0;
        }
        return sVirtualBarHeight;
    }

    public static float getDensity() {
        if (sDensity <= 0) {
            getDisplayMetrics();
        }
        return sDensity;
    }

    public static int dip2px(float dipValue) {
        float scale = getDensity();
        // Adding 0.5 before truncation rounds to the nearest pixel, e.g. 15 dp at density 2.75
        // gives 41.25+0.5=41.75, which becomes 41.
        return (int) (dipValue * scale + 0.5f);
    }
}
