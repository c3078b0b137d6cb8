package uilib.xComponents.xDialog;

import android.content.Context;

/**
 * Unit conversions with the density of a context's display.
 */
public class DensityUtils {

    /**
     * Converts dip to px. Adding 0.5 rounds positive results to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Converts a text size in px (as read from a dimension resource) to the sp value that
     * TextView.setTextSize expects.
     */
    public static float scaleTextSize(Context context, float pxValue) {
        final float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return pxValue / scaledDensity;
    }

    /**
     * Scales a button height in px (as read from a dimension resource) by the user's font scale,
     * so that a button keeps room for its scaled text.
     */
    public static float scaleHeight(Context context, float pxValue) {
        return pxValue * context.getResources().getConfiguration().fontScale;
    }
}
