/*
 * A paged horizontal guide built on LegacyCalendarAccessor, in which every child is given the
 * view's full size so that each page is one view-width wide. onMeasure and onLayout force that
 * size onto the children, and onLayout works out the scroll limits from the width and the page
 * count. onFling lets the superclass handle the gesture, then snaps to maxScrollX and notifies
 * pageListener when the fling ends close to that limit. scrollToNextPage moves forward by exactly
 * one width.
 */
package com.tencent.transfer.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 可滑动的引导页
 * 
 */
public class ScrollFirstGuide extends LegacyCalendarAccessor {

    /**
     * 标签
     */
    public static final String TAG = ScrollFirstGuide.class.getSimpleName();

    /**
     * 构造函数
     *
     * @param context Context
     */
    public ScrollFirstGuide(Context context) {
        this(context, null);
    }

    /**
     * 构造函数
     *
     * @param context Context
     * @param attrs AttributeSet
     */
    public ScrollFirstGuide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The params are created once from the measure spec sizes and shared by all children;
        // onLayout replaces them with the real width and height whenever the layout changes.
        if (childLayoutParams == null) {
            childLayoutParams = new LinearLayout.LayoutParams(MeasureSpec.getSize(widthMeasureSpec),
                    MeasureSpec.getSize(heightMeasureSpec));
        }
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            v.setLayoutParams(childLayoutParams);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The limits are recomputed on the first layout, while maxScrollX is still 0, and whenever
        // the bounds change.
        if (maxScrollX == 0 || changed) {
            // slop is one sixteenth of the width, truncated by the shift: for a width of 1080 it
            // is 67. With 3 pages, maxScrollX is 1080*2+67 = 2227 and leftBound is -67, so the
            // range reaches slop pixels past both the last and the first page.
            slop = (getWidth() >> 4);
            maxScrollX = getWidth() * (getChildCount() - 1) + slop;
            leftBound = -slop;
        }
        int count = getChildCount();

        if (childLayoutParams == null || changed) {
            childLayoutParams =
                    new LinearLayout.LayoutParams(getWidth(), getHeight());
        }
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            v.setLayoutParams(childLayoutParams);
        }
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = super.onFling(e1, e2, velocityX, velocityY);
        // The snap happens only while scrollState is 1 and the position is within slop/4 of
        // maxScrollX. With a slop of 67, that means any scrollX above 2227-16 = 2211.
        if (pageListener != null && scrollState == 1
                && scrollX > maxScrollX - slop / 4) {
            scrollX = maxScrollX;
            scrollTo(scrollX, 0);
            pageListener.onScrollEnd();
        }
        return result;

    }



    /**
     * 滚动至下一页
     */
    public final void scrollToNextPage() {
        // The stored scrollX is updated before scrolling so that it keeps matching the view's
        // position; from page 0 on a 1080-wide view, this moves to 1080.
        scrollX += getWidth();
        scrollTo(scrollX, 0);
    }
}
