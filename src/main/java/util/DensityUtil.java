package util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Converts dip values to pixels.
 */
public class DensityUtil {

    /**
     * Converts dip to px with the density of the given context's display. Adding 0.5 rounds
     * positive results to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Converts dip to px with the system display density, for callers without a Context.
     */
    public static int dip2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
