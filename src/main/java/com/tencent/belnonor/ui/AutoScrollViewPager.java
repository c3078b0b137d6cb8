/*
 * A ViewPager that, while auto scroll is on, moves to the next page each interval (2000 ms unless
 * setInterval changes it) and pauses while a finger is down. PagerHandler holds the pager weakly;
 * each SCROLL_WHAT message advances one page and posts the next, so the loop keeps going until
 * stopAutoScroll removes the pending message. dispatchTouchEvent also asks the parent not to
 * intercept while a drag is mostly horizontal.
 */
package com.tencent.belnonor.ui;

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
    private long interval = 2 * 1000L;
    private boolean stopScrollWhenTouch = true;
    private int lastX;
    private int lastY;
    private Handler handler;
    private boolean isAutoScroll = false;
    /**
     * Set only when a touch paused auto scroll, so lifting the finger resumes scrolling only in
     * that case.
     */
    private boolean isStopByTouch = false;

    public AutoScrollViewPager(Context context) {
        super(context);
        init();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        handler = new PagerHandler(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);

        // A touch pauses only running auto scroll. UP or CANCEL restarts it with a full interval
        // before the next page.
        if (stopScrollWhenTouch) {
            if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
                isStopByTouch = true;
                stopAutoScroll();
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                    && isStopByTouch) {
                isStopByTouch = false;
                startAutoScroll();
            }
        }
        // diffX and diffY start at 0 on every event, so they hold only the movement since the
        // previous event.
        int diffX = 0, diffY = 0;
        int currentX = (int) ev.getRawX();
        int currentY = (int) ev.getRawY();

        // 横向滑动为主时阻止父控件拦截触摸事件
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = currentX;
                lastY = currentY;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                diffX += Math.abs(currentX - lastX);
                diffY += Math.abs(currentY - lastY);
                // Example: a move of 10 px across and 30 px down lets the parent take the gesture;
                // equal movement keeps it in the pager.
                if (diffX < diffY) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                lastX = currentX;
                lastY = currentY;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void startAutoScroll() {
        isAutoScroll = true;
        // The first page change comes one full interval after the start, not at once.
        sendScrollMessage(interval);
    }

    public void stopAutoScroll() {
        isAutoScroll = false;
        handler.removeMessages(SCROLL_WHAT);
    }

    public void setInterval(long interval) {
        // A new interval applies from the next message posted; a message already pending keeps its
        // old delay.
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

    private static class PagerHandler extends Handler {
        private final WeakReference<AutoScrollViewPager> pagerRef;

        public PagerHandler(AutoScrollViewPager pager) {
            super();
            pagerRef = new WeakReference<>(pager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SCROLL_WHAT:
                    AutoScrollViewPager pager = pagerRef.get();
                    if (pager != null) {
                        // ViewPager clamps an index past the end, so on the last page the pager
                        // stays there while the messages keep coming.
                        pager.setCurrentItem(pager.getCurrentItem() + 1);
                        pager.sendScrollMessage(pager.interval);
                    }
                default:
                    break;
            }
        }
    }
}
