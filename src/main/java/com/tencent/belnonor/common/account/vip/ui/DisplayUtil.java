/*
 * Converts dp and sp values to pixels and reports the screen size, using display metrics from
 * Resources.getSystem(). Each getter checks its own cached field for an unset value (zero or less)
 * and, if unset, refills all the static fields at once. Once filled, the values are kept for the
 * life of the process and are not read again.
 */
package com.tencent.belnonor.common.account.vip.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕相关信息的帮助类，单位转换
 */
public class DisplayUtil {

    private static float density;

    private static float scaledDensity;

    private static float widthScale;

    private static int densityDpi = 0;

    private static int screenWidth = 0;

    private static int screenHeight = 0;

    private static int statusBarHeight = 0;

    private static void initMetrics() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        density = metrics.density;
        densityDpi = metrics.densityDpi;
        scaledDensity = metrics.scaledDensity;
        // Scale against a 360-unit design width. For example, a 1080 px wide screen gives 3.0.
        widthScale = screenWidth / 360.0f;
    }

    /**
     * 屏幕密度
     */
    public static float getDensity() {
        if (density <= 0) {
            initMetrics();
        }
        return density;
    }
    
    /**
     * 根据密度进行dip单元到px单元转换
     */
    public static int dpToPx(float dpValue) {
        final float scale = getDensity();
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density
        // 2.75 is 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }
    

    /**
     * 根据给定context的密度进行dip单元到px单元转换
     */
    public static int dpToPx(Context context, float dpValue) {
        // Reads the density fresh from the given context's resources instead of from the static
        // cache.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据字体缩放密度进行sp单元到px单元转换
     */
    public static int spToPx(float spValue) {
        if (scaledDensity <= 0) {
            initMetrics();
        }
        // Uses scaledDensity, which includes the user's font-size setting. So sp results can
        // differ from dpToPx for the same number.
        return (int) (spValue * scaledDensity + 0.5f);
    }

    /**
     * dp按屏幕宽度缩放后的px值，设计稿宽度为360，例如1080px宽的屏幕上100返回300
     */
    public static int scaledDpToPx(float dpValue) {
        if (widthScale <= 0) {
            initMetrics();
        }
        return (int) (dpValue * widthScale + 0.5f);
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getScreenWidth() {
        // Zero means unset here. A zero width from the system would trigger initMetrics again on
        // every call.
        if (screenWidth == 0) {
            initMetrics();
        }
        return screenWidth;
    }

    /**
     * 屏幕高度（px）
     */
    public static int getScreenHeight() {
        if (screenHeight == 0) {
            initMetrics();
        }
        return screenHeight;
    }

}
