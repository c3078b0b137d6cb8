/*
 * Caches the system display metrics in static fields and converts dp and sp values to pixels. Each
 * getter reloads every metric when its own cached value is still unset (zero), so the first call
 * to any getter fills in the rest.
 */
package app.share;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ScreenUtil
{
    private static int screenHeight;
    private static int screenWidth;
    private static float density;
    private static float scaledDensity;
    private static float widthScale;
    private static int densityDpi;
    private static int unsetMarker = -1;
    private static int reserved;

    private static void loadDisplayMetrics()
    {
        DisplayMetrics displaymetrics = Resources.getSystem().getDisplayMetrics();
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;
        density = displaymetrics.density;
        densityDpi = displaymetrics.densityDpi;
        scaledDensity = displaymetrics.scaledDensity;
        // The screen width divided by 360; for example, a width of 1080 px gives 3.0.
        widthScale = (float)screenWidth / 360f;
    }

    public static int getScreenHeight()
    {
        // Zero means the metrics have not been loaded yet.
        if(screenHeight == 0)
        {
            loadDisplayMetrics();
            return screenHeight;
        } else
        {
            return screenHeight;
        }
    }

    public static float getDensity()
    {
        if(density <= 0.0F)
        {
            loadDisplayMetrics();
            return density;
        } else
        {
            return density;
        }
    }

    public static float getScaledDensity()
    {
        if(scaledDensity <= 0.0F)
        {
            loadDisplayMetrics();
            return scaledDensity;
        } else
        {
            return scaledDensity;
        }
    }

    public static int dpToPx(float f)
    {
        // Adds 0.5 before truncating, which rounds to the nearest pixel for non-negative input.
        // For example, 10 dp at density 2.75 is 27.5, which becomes 28.
        return (int)(f * getDensity() + 0.5F);
    }

    public static int spToPx(float f)
    {
        // Uses the scaled density, which also reflects the user's font size setting, with the same
        // rounding as dpToPx.
        return (int)(f * getScaledDensity() + 0.5F);
    }
}
