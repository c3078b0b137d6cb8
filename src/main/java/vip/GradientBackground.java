package vip;

import android.graphics.drawable.GradientDrawable;

/**
 * Left-to-right gradient background with a chosen set of rounded corners. The corner flags come in
 * the order of GradientDrawable.setCornerRadii: top-left, top-right, bottom-right, bottom-left; a
 * corner whose flag is false stays square.
 */
public class GradientBackground extends GradientDrawable {

    public GradientBackground(int startColor, int endColor, boolean topLeft, boolean topRight,
                              boolean bottomRight, boolean bottomLeft, int radius) {
        super(Orientation.LEFT_RIGHT, new int[]{startColor, endColor});
        float tl = topLeft ? radius : 0f;
        float tr = topRight ? radius : 0f;
        float br = bottomRight ? radius : 0f;
        float bl = bottomLeft ? radius : 0f;
        // Each corner takes an x and a y radius.
        setCornerRadii(new float[]{tl, tl, tr, tr, br, br, bl, bl});
    }
}
