/*
 * A ViewPager that can stop reacting to swipes. While the flag is set, both touch hooks report the
 * event as unhandled, so the page changes only through setCurrentItem calls.
 */
package com.tencent.belnonor.file.ui.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {

    /**
     * Starts false, so swiping works until setNoScroll(true) is called.
     */
    private boolean noScroll = false;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // Returning false leaves the touch to parent views. Exceptions from the ViewPager's
            // own handling are printed and treated as not handled.
            if (noScroll)
                return false;
            else
                return super.onTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        try {
            // Not intercepting lets child views keep the touch stream, so with the flag set the
            // pager never takes over a drag.
            if (noScroll)
                return false;
            else
                return super.onInterceptTouchEvent(arg0);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }
}
