/*
 * Measures how visible a view is on screen. It gives a yes or no answer from the window's, the
 * view's and the ancestors' visibility, and a percentage from 0 to 100 from the share of the
 * measured size that getLocalVisibleRect reports.
 */
package com.tencent.ep.vipui.impl.view.exposure;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;

public class VisibilityChecker {

    /**
     * Each getVisiblePercent call overwrites it.
     */
    private final Rect visibleRect = new Rect();

    /**
     * 检查view是否在屏幕上
     */
    public boolean isViewVisible(View view) {

        if (view == null) {
            return false;
        }

        // Any exception thrown by these calls counts as not visible.
        try {
            return view.getWindowVisibility() == View.VISIBLE &&
                    view.getVisibility() == View.VISIBLE &&
                    view.isShown();
        } catch (Throwable t) {
        }

        return false;
    }

    /**
     * 获取view位于屏幕中的可见部分（用百分数表示）
     */
    public int getVisiblePercent(View v) {

        if (v == null) {
            return 0;
        }

        // A view that has not been measured yet, or has zero size, reports 0.
        int height = v.getMeasuredHeight();
        int width = v.getMeasuredWidth();

        if (height <= 0 || width <= 0) {
            return 0;
        }

        Rect visibleRect = this.visibleRect;

        try {
            v.getLocalVisibleRect(visibleRect);
        } catch (Throwable t) {
            Log.w("VisibilityPercentsView", t.getLocalizedMessage());
            return 0;
        }

        if (isHorizontallyOut(visibleRect, width) ||
                isVerticallyOut(visibleRect, height)) {
            return 0;
        }

        // Only one crop per axis is applied: top is tested before bottom, and left before right.
        // Example: a view 100 tall and 200 wide with visible top 40, bottom 100 and full width
        // gets visibleHeight 60, which gives 60 percent.
        int visibleHeight = height;
        if (isTopCropped(visibleRect)) {
            visibleHeight = height - visibleRect.top;
        } else if (isBottomCropped(visibleRect, height)) {
            visibleHeight = visibleRect.bottom;
        }

        int visibleWidth = width;
        if (isLeftCropped(visibleRect)) {
            visibleWidth = width - visibleRect.left;
        } else if (isRightCropped(visibleRect, width)) {
            visibleWidth = visibleRect.right;
        }

        // Using long keeps height times width times 100 from overflowing int. The division
        // truncates, so 59.9 percent becomes 59.
        return (int) ((long) visibleHeight * visibleWidth * 100 / ((long) height * width));
    }

    /**
     * True when the visible rect lies wholly to the right or wholly to the left of the view's own
     * bounds.
     */
    private boolean isHorizontallyOut(Rect rect, int width) {
        return (rect.left >= width && rect.right > width) ||
                (rect.left < 0 && rect.right <= 0);
    }

    private boolean isVerticallyOut(Rect rect, int height) {
        return (rect.top >= height && rect.bottom > height) ||
                (rect.top < 0 && rect.bottom <= 0);
    }

    private boolean isTopCropped(Rect rect) {
        return rect.top > 0;
    }

    private boolean isRightCropped(Rect rect, int width) {
        return rect.right > 0 && rect.right < width;
    }

    private boolean isBottomCropped(Rect rect, int height) {
        return rect.bottom > 0 && rect.bottom < height;
    }

    private boolean isLeftCropped(Rect rect) {
        return rect.left > 0;
    }
}
