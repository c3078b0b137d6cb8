/*
 * Caches display metrics in static fields and converts between dp, sp, px and a 360-unit design
 * width. Metrics come from Resources.getSystem() and load lazily when a getter finds its cached
 * value still zero. One load fills every field. The navigation bar height is computed once per
 * process as real display height minus usable height, with -1 marking it not yet computed.
 * getRealHeight adds that to the screen height while realHeight stays 0.
 */
package common.display;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 屏幕信息获取
 */
public class ScreenUtil {

    /**
     * Zero, or -1 for navigationBarHeight, means not loaded yet; the getters test for exactly
     * these values.
     */
    private static int   screenWidth     = 0;
    private static int   screenHeight    = 0;
    private static float density         = 0f;
    private static float widthScale      = 0f;
    private static float scaledDensity   = 0f;
    private static int   densityDpi      = 0;
    private static int   navigationBarHeight = -1;
    private static int   realHeight      = 0;

    /**
     * Fills all cached metrics in one pass, so whichever getter triggers the load also serves the
     * others.
     */
    private static void loadDisplayMetrics() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();

        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;

        density = dm.density;
        densityDpi = dm.densityDpi;
        scaledDensity = dm.scaledDensity;
        // Maps a 360-wide design onto the screen: a 1080 px wide screen gives 3.0.
        widthScale = screenWidth/360f;
    }

    public static int getScreenWidth() {
        if(screenWidth == 0) {
            loadDisplayMetrics();
        }
        return screenWidth;
    }

    public static int getScreenHeight() {
        if(screenHeight == 0) {
            loadDisplayMetrics();
        }
        return screenHeight;
    }
    
    /**
     * While realHeight is 0 the value is recomputed from the two cached parts on each call.
     */
    public static int getRealHeight(Context context) {
        if(realHeight == 0) {
            return getNavigationBarHeight(context) + getScreenHeight();
        } else {
            return realHeight;
        }
    }
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @SuppressWarnings("deprecation")
    public static int getNavigationBarHeight(Context context) {
        // Once set, the value is returned for the rest of the process, including a 0 from a failed
        // legacy lookup.
        if(navigationBarHeight != -1) return navigationBarHeight;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            // Example: 2340 px real height and 2210 px usable height give 130.
            navigationBarHeight = metrics.heightPixels - display.getHeight();
            return navigationBarHeight;
        } else {
            navigationBarHeight = getNavigationBarHeightLegacy(context);
            return navigationBarHeight;
        }
    }
    
    /**
     * Does the same subtraction as the API 17 path, but reaches getRealMetrics through reflection.
     * Any reflection failure leaves the result at 0.
     */
    private static int getNavigationBarHeightLegacy(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int navigationBarHeight = 0;

        DisplayMetrics metrics = new DisplayMetrics();
        try {
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, metrics);
            navigationBarHeight = metrics.heightPixels - windowManager.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return navigationBarHeight;
    }

    public static float getDensity() {
        if(density <= 0) {
            loadDisplayMetrics();
        }
        return density;
    }

    public static float getWidthScale() {
        if(widthScale <= 0) {
            loadDisplayMetrics();
        }
        return widthScale;
    }

    public static float getScaledDensity() {
        if(scaledDensity <= 0) {
            loadDisplayMetrics();
        }
        return scaledDensity;
    }

    public static int getDensityDpi() {
        if(densityDpi <= 0) {
            loadDisplayMetrics();
        }
        return densityDpi;
    }

    /**
     * Converts design units to pixels with half-up rounding for positive input: 10 units at scale
     * 3.0 give 30.
     */
    public static int designWidthToPx(float dpValue) {
        return (int) (dpValue * getWidthScale()+ 0.5f);
    }

    /**
     * Example: 16 dp at density 2.75 gives 44 + 0.5, truncated to 44.
     */
    public static int dpToPx(float dp) {
        float scale = getDensity();
        return (int) (dp * scale + 0.5f);
    }
    
    /**
     * Uses the scaled density, which includes the user's font size setting: 14 sp at 3.0 gives 42
     * px.
     */
    public static int spToPx(float sp) {
        float scale = getScaledDensity();
        return (int) (sp * scale + 0.5f);
    }

    /**
     * Inverse of spToPx with the same rounding: 42 px at 3.0 gives 14.
     */
    public static int pxToSp(float px) {
        float scale = getScaledDensity();
        return (int) (px / scale + 0.5f);
    }

    // 获取系统状态栏的高度
    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }

        // 获得状态栏高度
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return statusBarHeight;
    }
}
