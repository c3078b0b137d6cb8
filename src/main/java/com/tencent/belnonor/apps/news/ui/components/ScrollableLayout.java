package com.tencent.belnonor.apps.news.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

/**
 * A vertical container whose first child is a header that scrolls away before the content below
 * it (tabs and a ViewPager of lists) takes over. Scrolling up first hides the header; scrolling
 * down shows it again only once the current page's list (see getScrollableHelper) is at its top.
 * Horizontal drags are left to the ViewPager.
 */
public class ScrollableLayout extends LinearLayout {

    private final ScrollableViewHelper scrollableHelper = new ScrollableViewHelper();

    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private int minimumVelocity;
    private int maximumVelocity;

    private ViewPager childViewPager;

    /**
     * Height of the header: the largest scrollY, reached when the header is fully hidden.
     */
    private int maxY = 0;

    private float downX;
    private float downY;
    private float lastY;
    private boolean dragDecided;
    private boolean verticalDrag;
    private int lastScrollerY;

    public ScrollableLayout(Context context) {
        super(context);
        init(context);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollableLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * The helper that knows the list of the page now shown; callers point it at the visible page.
     */
    public ScrollableViewHelper getScrollableHelper() {
        return scrollableHelper;
    }

    /**
     * The pager below the header; while it is being swiped sideways the layout does not scroll.
     */
    public void setViewPager(ViewPager viewPager) {
        this.childViewPager = viewPager;
    }

    /**
     * Called once a caller scrolls to the tabs itself: a fling still running would fight that
     * scroll, so it is stopped.
     */
    public void afterScrollToTabs() {
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View headerView = getChildCount() > 0 ? getChildAt(0) : null;
        if (headerView != null) {
            measureChildWithMargins(headerView, widthMeasureSpec, 0, MeasureSpec.UNSPECIFIED, 0);
            maxY = headerView.getMeasuredHeight();
        } else {
            maxY = 0;
        }
        // The content below the header gets the full height of this view, so the layout is as
        // tall as the header plus one screen of content.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + maxY, MeasureSpec.EXACTLY));
    }

    @Override
    public void scrollTo(int x, int y) {
        if (y > maxY) {
            y = maxY;
        } else if (y < 0) {
            y = 0;
        }
        super.scrollTo(x, y);
    }

    @Override
    public void scrollBy(int x, int y) {
        scrollTo(getScrollX() + x, getScrollY() + y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastY = y;
                dragDecided = false;
                verticalDrag = false;
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = Math.abs(x - downX);
                float deltaY = Math.abs(y - downY);
                if (!dragDecided && (deltaX > touchSlop || deltaY > touchSlop)) {
                    dragDecided = true;
                    verticalDrag = deltaY > deltaX;
                }
                if (verticalDrag && shouldScrollSelf(downY - y)) {
                    lastY = y;
                    if (childViewPager != null) {
                        childViewPager.requestDisallowInterceptTouchEvent(true);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                int distance = (int) (lastY - y);
                lastY = y;
                if (shouldScrollSelf(distance)) {
                    scrollBy(0, distance);
                }
                return true;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                int velocityY = (int) -velocityTracker.getYVelocity();
                if (Math.abs(velocityY) > minimumVelocity) {
                    lastScrollerY = getScrollY();
                    scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                    invalidate();
                }
                recycleVelocityTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                recycleVelocityTracker();
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    /**
     * distance > 0 moves the content up: the layout takes it while the header still shows.
     * distance < 0 moves it down: the layout takes it only when the page's list is at its top.
     */
    private boolean shouldScrollSelf(float distance) {
        if (distance > 0) {
            return getScrollY() < maxY;
        }
        if (distance < 0) {
            return getScrollY() > 0 && scrollableHelper.isAtTop();
        }
        return false;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int currY = scroller.getCurrY();
            int deltaY = currY - lastScrollerY;
            lastScrollerY = currY;
            if (deltaY > 0 && getScrollY() >= maxY) {
                // Header hidden while flinging up: the rest of the fling goes to the page's list.
                int velocity = (int) scroller.getCurrVelocity();
                scroller.forceFinished(true);
                scrollableHelper.fling2(velocity, 0, scroller.getFinalY() - currY);
                return;
            }
            if (deltaY < 0 && getScrollY() <= 0) {
                scroller.forceFinished(true);
                return;
            }
            if (deltaY < 0 && !scrollableHelper.isAtTop()) {
                // Flinging down while the list is not at its top: the list scrolls, not the header.
                scroller.forceFinished(true);
                return;
            }
            scrollBy(0, deltaY);
            postInvalidate();
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
