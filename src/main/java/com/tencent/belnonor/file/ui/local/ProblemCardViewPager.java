/*
 * A ViewPager whose paging can be switched off with setNoScroll, and which decides on each move
 * event whether its parent may take the touch. Moves that lean horizontal keep the gesture in the
 * pager, and moves that lean vertical let the parent intercept it.
 */
package com.tencent.belnonor.file.ui.local;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ProblemCardViewPager extends ViewPager {
    private boolean noScroll = false;
    private int lastX;
    private int lastY;

    public ProblemCardViewPager(Context context) {
        super(context);
    }

    public ProblemCardViewPager(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * When true, the pager neither consumes nor intercepts touches, so swipes do not change pages,
     * though setCurrentItem still works.
     */
    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Any exception from ViewPager's own handling is printed and the event is reported as not
        // handled.
        try {

            if (noScroll) {
                return false;
            } else {
                return super.onTouchEvent(ev);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Uses raw screen coordinates. lastX and lastY are updated on every move, so each decision
        // compares only with the previous event.
        int curX = (int) ev.getRawX();
        int curY = (int) ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = curX;
                lastY = curY;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = curX - lastX;
                int dy = curY - lastY;
                // Ties count as horizontal: dx = 5, dy = 12 lets the parent intercept, while dx =
                // 12, dy = 5 or dx equal to dy keeps the gesture in the pager.
                if (Math.abs(dx) >= Math.abs(dy)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }

                lastX = curX;
                lastY = curY;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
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
        }
        return false;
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
