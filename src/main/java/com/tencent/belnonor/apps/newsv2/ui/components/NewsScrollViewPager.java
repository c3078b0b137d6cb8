/*
 * ViewPager that can advance one page at a fixed interval and that settles touch disputes with its
 * parent. A static Handler holding a weak reference posts a delayed message. Each message moves to
 * the next page and schedules the next message. sendScrollMessage keeps at most one pending
 * message. Touch dispatch can pause auto scroll for the length of a touch, and it asks the parent
 * not to intercept while the gesture is mostly horizontal.
 */
package com.tencent.belnonor.apps.newsv2.ui.components;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;

public class NewsScrollViewPager extends ViewPager {

    /**
     * The only message code used by ScrollHandler.
     */
    private static final int SCROLL_WHAT = 0;

    private Handler handler;

    /**
     * Delay between page advances in milliseconds; also the first delay after startAutoScroll.
     */
    private long interval = 3000;

    private int lastX;
    private int lastY;

    /**
     * When true, a touch pauses auto scroll and releasing resumes it.
     */
    private boolean stopScrollWhenTouch = true;
    private boolean isAutoScroll = false;
    /**
     * Marks that the current pause came from a touch, so release does not start auto scroll that
     * was never running.
     */
    private boolean isStopByTouch = false;

    public NewsScrollViewPager(Context context) {
        super(context);
        init();
    }

    public NewsScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        handler = new ScrollHandler(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        int action = MotionEventCompat.getActionMasked(ev);
        if (stopScrollWhenTouch) {
            // DOWN stops auto scroll only if it is running. UP or CANCEL restarts it only if a
            // touch stopped it.
            if (action == MotionEvent.ACTION_DOWN && isAutoScroll) { // 开始触摸
                isStopByTouch = true;
                stopAutoScroll();
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                    && isStopByTouch) {
                isStopByTouch = false;
                startAutoScroll();
            }
        }
        // Both slops are zero, so a move with equal horizontal and vertical travel counts as
        // horizontal.
        int touchSlopY = 0;
        int touchSlopX = 0;
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int diffX = Math.abs(x - lastX) + touchSlopX;
                int diffY = Math.abs(y - lastY) + touchSlopY;
                // Horizontal-dominant moves keep the parent from intercepting; vertical-dominant
                // moves hand interception back. Deltas are per event, so the decision can change
                // during one gesture.
                if (diffX >= diffY) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                // Intercepting is blocked from the start of each gesture until a move shows
                // vertical intent.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 开始自动滚动
     */
    public void startAutoScroll() {
        isAutoScroll = true;
        sendScrollMessage(interval);
    }

    /**
     * 停止自动滚动
     */
    public void stopAutoScroll() {
        isAutoScroll = false;
        // Dropping the pending message stops the chain, because each step is scheduled by the step
        // before it.
        handler.removeMessages(SCROLL_WHAT);
    }

    /**
     * 设置自动滚动间隔时间，默认为3秒
     *
     * @param interval interval (ms)
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    public long getInterval() {
        return interval;
    }

    /**
     * 设置触摸时是否停止滚动。默认为真。
     */
    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    private void sendScrollMessage(long delayTimeInMills) {
        /** remove messages before, keeps one message is running at most **/
        handler.removeMessages(SCROLL_WHAT);
        handler.sendEmptyMessageDelayed(SCROLL_WHAT, delayTimeInMills);

    }

    /**
     * 静态内部类 Handler，以弱引用持有 ViewPager
     */
    private static class ScrollHandler extends Handler {

        /**
         * Weak reference so a pending delayed message does not keep a discarded pager alive.
         */
        private final WeakReference< NewsScrollViewPager > pagerRef;

        public ScrollHandler(NewsScrollViewPager viewPager) {
            pagerRef = new WeakReference<>(viewPager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SCROLL_WHAT) {
                final NewsScrollViewPager pager = pagerRef.get();
                if (pager != null) {
                    // At the last page ViewPager clamps the index, so the pager stays there while
                    // messages continue.
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                    pager.sendScrollMessage(pager.interval);
                }
            }
        }
    }

}
