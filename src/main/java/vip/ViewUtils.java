/*
 * Tells whether any part of a view is visible within the scroll view's hit rectangle, using
 * getLocalVisibleRect.
 */
package vip;

import android.graphics.Rect;
import android.view.View;
import android.widget.ScrollView;

public class ViewUtils {
    public static boolean isViewVisible(View view, ScrollView scrollView) {
        Rect scrollBounds = new Rect();
        scrollView.getHitRect(scrollBounds);
        return view.getLocalVisibleRect(scrollBounds);
    }
}
