package com.tencent.qqpim.ui.components.nestedceiling.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

/**
 * Scroll parent for a page made of a header above a scrolling list (the list is the last view of
 * this view's content). An upward scroll started on the list first scrolls this view until the
 * header is gone and the list sits at the top ("ceiling"); only the rest scrolls the list. A
 * downward scroll goes to the list first and brings the header back once the list is at its top,
 * as NestedScrollView does by itself.
 */
public class NestedParentScrollView extends NestedScrollView {

    public NestedParentScrollView(@NonNull Context context) {
        super(context);
    }

    public NestedParentScrollView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedParentScrollView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The list gets this view's own height, so that once the header has scrolled away it fills
     * the page and scrolls by itself instead of being laid out at its full content height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() == 0 || !(getChildAt(0) instanceof ViewGroup)) {
            return;
        }
        ViewGroup content = (ViewGroup) getChildAt(0);
        if (content.getChildCount() == 0) {
            return;
        }
        View list = content.getChildAt(content.getChildCount() - 1);
        ViewGroup.LayoutParams lp = list.getLayoutParams();
        int height = getMeasuredHeight();
        if (lp != null && height > 0 && lp.height != height) {
            lp.height = height;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * While the header is still (partly) shown, an upward scroll of the list is spent on this view
     * first; what is left over after the header is gone is left to the list.
     */
    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        if (dy > 0 && canScrollVertically(1)) {
            int before = getScrollY();
            scrollBy(0, dy);
            consumed[1] = getScrollY() - before;
            return;
        }
        super.onNestedPreScroll(target, dx, dy, consumed, type);
    }

    /**
     * An upward fling of the list while the header is shown flings this view instead, so the
     * header scrolls away first.
     */
    @Override
    public boolean onNestedPreFling(@NonNull View target, float velocityX, float velocityY) {
        if (velocityY > 0 && canScrollVertically(1)) {
            fling((int) velocityY);
            return true;
        }
        return super.onNestedPreFling(target, velocityX, velocityY);
    }
}
