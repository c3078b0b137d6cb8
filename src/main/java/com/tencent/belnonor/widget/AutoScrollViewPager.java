/*
 * A ViewPager that advances one page at a fixed interval by posting delayed messages to its own
 * Handler, pausing while a finger is down. startAutoScroll queues the first message, each handled
 * message moves to the next item and queues another, and stopAutoScroll removes any pending one.
 * dispatchTouchEvent pauses and resumes this cycle and also decides whether parent views may take
 * over the gesture.
 */
package com.tencent.belnonor.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;

/**
 * 支持自动滚动的ViewPager
 *
 */
public class AutoScrollViewPager extends ViewPager {

    private static final int SCROLL_WHAT = 0;

    private long interval = 2000; // 默认间隔2秒
    private boolean stopScrollWhenTouch = true; // 默认手碰触到时停止滚动
    private boolean isAutoScroll = false;
    private boolean isStopByTouch = false;
    private Handler handler;

    private int lastX, lastY;

    // 定时任务
    private static class ScrollHandler extends Handler {
        /**
         * Held weakly so that a message still in the queue does not keep the pager reachable; once
         * the reference is cleared, the cycle simply ends.
         */
        private final WeakReference<AutoScrollViewPager> pagerRef;

        public ScrollHandler(AutoScrollViewPager pager) {
            pagerRef = new WeakReference<AutoScrollViewPager>(pager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SCROLL_WHAT) {
                final AutoScrollViewPager pager = pagerRef.get();
                if (pager != null) {
                    // Moves one item forward with the ViewPager's default animation, then
                    // reschedules with the current interval, so a changed interval applies from
                    // the next tick.
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                    pager.sendScrollMessage(pager.interval);
                }
            }
        }
    }

    public AutoScrollViewPager(Context context) {
        super(context);
        init();
    }

    public AutoScrollViewPager(Context context, AttributeSet set) {
        super(context, set);
        init();
    }

    private void init() {
        handler = new ScrollHandler(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = androidx.core.view.MotionEventCompat.getActionMasked(ev);
        if (stopScrollWhenTouch) {
            // A touch down pauses scrolling only if it is running. isStopByTouch marks that a
            // later up or cancel should resume it.
            if ((action == MotionEvent.ACTION_DOWN) && isAutoScroll) {
                stopAutoScroll();
                isStopByTouch = true;
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isStopByTouch) {
                isStopByTouch = false;
                startAutoScroll();
            }
        }

        // Raw screen coordinates are compared between successive events to tell horizontal drags
        // from vertical ones.
        int curX = (int) ev.getRawX();
        int curY = (int) ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = curX;
                lastY = curY;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int scaledTouchSlop = 0;
                // With the slop at zero, the test is |dx| >= |dy|. A move of 10 px sideways and 4
                // px down keeps the parent from intercepting, while 3 px sideways and 12 px down
                // lets the parent take the gesture.
                if (Math.abs(curX - lastX) + scaledTouchSlop >= Math.abs(curY - lastY) + scaledTouchSlop) {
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

    public void startAutoScroll() {
        isAutoScroll = true;
        sendScrollMessage(interval);
    }

    public void stopAutoScroll() {
        isAutoScroll = false;
        // Clearing isStopByTouch here means the following up event does not undo a stop made
        // during a touch.
        isStopByTouch = false;
        handler.removeMessages(SCROLL_WHAT);
    }

    public void setInterval(long interval) {
        // Takes effect when the next message is scheduled; a message already queued keeps its old
        // delay.
        this.interval = interval;
    }

    public long getInterval() {
        return interval;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    private void sendScrollMessage(long delayTimeInMills) {
        /** remove messages before, keeps one message is running at most **/
        handler.removeMessages(SCROLL_WHAT);
        handler.sendEmptyMessageDelayed(SCROLL_WHAT, delayTimeInMills);
    }

}
