/*
 * Holds a mutable static ViewPager page transformer class, which is NoopTransformer by default.
 */
package vip;

import androidx.viewpager.widget.ViewPager;

public class PageTransformerHolder {
    public static Class<? extends ViewPager.PageTransformer> pageTransformerClass = NoopTransformer.class;
}
