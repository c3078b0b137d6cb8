package vip;

import android.graphics.Typeface;

/**
 * Typeface of the VIP pages' price and coupon figures: the bold condensed sans-serif of the
 * system, made once.
 */
public class FontUtil {

    private static Typeface typeface;

    public static synchronized Typeface getTypeface() {
        if (typeface == null) {
            typeface = Typeface.create("sans-serif-condensed", Typeface.BOLD);
        }
        return typeface;
    }
}
