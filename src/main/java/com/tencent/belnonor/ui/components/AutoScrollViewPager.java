/*
 * Advances a ViewPager one page at a time on a timer, wrapping from the last page to the first,
 * and pauses while a finger is down. startAutoScroll posts a delayed message to a ScrollHandler.
 * The handler moves to the next page and posts the next message, so the loop runs until
 * stopAutoScroll removes the pending one. dispatchTouchEvent stops the loop on a down and restarts
 * it on up or cancel. It also asks the parent not to intercept while the drag is mostly
 * horizontal.
 */
package com.tencent.belnonor.ui.components;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;

public class AutoScrollViewPager extends ViewPager {
    private static final int SCROLL_WHAT = 0;

    /**
     * Raw screen coordinates of the previous down or move, used to compare horizontal with
     * vertical travel between events.
     */
    private int lastX;
    private int lastY;
    private Handler handler;
    /**
     * Delay in milliseconds before each page change; it is read whenever a message is posted, so
     * setInterval applies from the next scheduled step and not to one already queued.
     */
    private long interval = 2000;
    private boolean stopScrollWhenTouch = true;
    private boolean isAutoScroll = false;
    /**
     * Set only when a down stopped an active loop. stopAutoScroll clears it, so an explicit stop
     * is not undone by a later up.
     */
    private boolean isStopByTouch = false;

    public AutoScrollViewPager(final Context context) {
        super(context);
        init();
    }

    public AutoScrollViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The handler holds this view only through a weak reference and posts to the looper of the
        // thread that builds the view.
        handler = new ScrollHandler(this);
    }

    @Override public boolean dispatchTouchEvent(final MotionEvent ev) {
        // The masked action drops the pointer index bits, while the switch below compares the
        // unmasked getAction value.
        final int action = MotionEventCompat.getActionMasked(ev);
        if (stopScrollWhenTouch) {
            // A down while auto scrolling stops it and marks the stop as touch-caused. Only that
            // mark lets a later ACTION_UP or ACTION_CANCEL restart scrolling.
            if ((action == MotionEvent.ACTION_DOWN) && isAutoScroll) {
                stopAutoScroll();
                isStopByTouch = true;
            } else {
                if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isStopByTouch) {
                    isStopByTouch = false;
                    startAutoScroll();
                }
            }
        }

        final int endX = (int) ev.getRawX();
        final int endY = (int) ev.getRawY();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastX = endX;
            lastY = endY;
            // On down the parent is told not to intercept, so the pager keeps the gesture until a
            // move decides otherwise.
            getParent().requestDisallowInterceptTouchEvent(true);
            break;

        case MotionEvent.ACTION_MOVE:
            // Horizontal travel at least as large as vertical keeps the gesture here; e.g. dx 12,
            // dy 5 keeps it, while dx 3, dy 9 lets the parent intercept.
            if (Math.abs(endX - lastX) + 0 >= Math.abs(endY - lastY) + 0) {
                getParent().requestDisallowInterceptTouchEvent(true);
            } else {
                getParent().requestDisallowInterceptTouchEvent(false);
            }

            lastX = endX;
            lastY = endY;
            break;

        case MotionEvent.ACTION_UP:
            break;
        }

        return super.dispatchTouchEvent(ev);
    }

    public void startAutoScroll() {
        isAutoScroll = true;
        // sendScrollMessage removes any pending step first, so calling start twice still leaves
        // one message queued.
        sendScrollMessage(interval);
    }

    public void stopAutoScroll() {
        isAutoScroll = false;
        isStopByTouch = false;
        handler.removeMessages(SCROLL_WHAT);
    }

    public void setInterval(final long interval) {
        this.interval = interval;
    }

    public long getInterval() {
        return interval;
    }

    public void setStopScrollWhenTouch(final boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    private void sendScrollMessage(final long delayTimeInMills) {
        handler.removeMessages(SCROLL_WHAT);
        handler.sendEmptyMessageDelayed(SCROLL_WHAT, delayTimeInMills);
    }

    private static class ScrollHandler extends Handler {
        /**
         * Weak so a queued message does not keep a discarded pager reachable; once it is cleared
         * nothing reposts and the loop ends.
         */
        private final WeakReference<AutoScrollViewPager> pagerRef;

        public ScrollHandler(final AutoScrollViewPager pager) {
            pagerRef = new WeakReference<AutoScrollViewPager>(pager);
        }

        @Override public void handleMessage(final Message message) {
            super.handleMessage(message);
            switch (message.what) {
            case SCROLL_WHAT:
            final AutoScrollViewPager pager = pagerRef.get();
                if (pager != null) {
                    // Wraps to page 0 after the last page, e.g. 3 pages at item 2 go to 0.
                    // Skipped while there are no pages, since a modulo by zero throws ArithmeticException.
                    final int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
                    if (count > 0) {
                        pager.setCurrentItem((pager.getCurrentItem() + 1) % count);
                    }
                    // Reposts even when the adapter is missing or empty, so the loop keeps
                    // checking until pages exist.
                    pager.sendScrollMessage(pager.interval);
                }
                break;
            }
        }
    }
}
