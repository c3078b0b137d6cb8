/*
 * A ViewPager whose swiping can be switched off with setNoScroll. While it is set, both touch
 * callbacks return false, so the pager neither intercepts nor consumes touches and leaves them to
 * child views. The scrollTo and setCurrentItem overrides only call super, so code can still change
 * the page.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.transfercenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {
    /**
     * Starts false, so the pager swipes normally until told otherwise.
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
        // Exceptions from the pager's own touch handling are printed, and the event is reported as
        // not handled instead of propagating.
        try {
            if (noScroll) {
                return false;
            } else {
                return super.onTouchEvent(ev);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (noScroll) {
                return false;
            } else {
                return super.onInterceptTouchEvent(ev);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /*
     * 重写setCurrentItem
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    /*
     * 重写setCurrentItem
     */
    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }
}
