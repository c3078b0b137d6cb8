/*
 * ViewPager that moves one page forward every interval milliseconds while auto scroll is on.
 * startAutoScroll posts a delayed SCROLL_WHAT message; AutoScrollHandler advances the page and
 * posts the next one, so the loop runs until stopAutoScroll removes the pending message. When
 * stopScrollWhenTouch is set, a touch pauses the loop on ACTION_DOWN and resumes it on ACTION_UP.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;

public class ScrollViewPager extends ViewPager {

    private static final int SCROLL_WHAT = 0;

    private Handler handler;
    private long interval = 3000;
    private boolean stopScrollWhenTouch = true; // 触摸时是否停止滚动
    private boolean isAutoScroll = false;
    /**
     * Set only when a touch stopped scrolling, so ACTION_UP restarts only a loop that touch
     * paused, not one a caller stopped.
     */
    private boolean isStopByTouch = false;

    private static class AutoScrollHandler extends Handler {
        private final WeakReference<ScrollViewPager> pagerRef;

        public AutoScrollHandler(ScrollViewPager pager) {
            pagerRef = new WeakReference<>(pager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SCROLL_WHAT) {
                ScrollViewPager pager = pagerRef.get();
                if (pager != null) {
                    // Goes one page forward; on the last page ViewPager clamps the index, so the
                    // pager stays put while ticks keep coming.
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                    // interval is read on every tick, so setInterval takes effect from the next
                    // message on.
                    pager.sendScrollMessage(pager.interval);
                }
            }
        }
    }

    public ScrollViewPager(Context context) {
        super(context);
        init();
    }

    public ScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        handler = new AutoScrollHandler(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);
        if (stopScrollWhenTouch) {
            if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
                isStopByTouch = true;
                stopAutoScroll();
            } else if (ev.getAction() == MotionEvent.ACTION_UP && isStopByTouch) {
                isStopByTouch = false;
                startAutoScroll();
            }
        }

        // 通知父控件不要拦截本控件的触摸事件
        getParent().requestDisallowInterceptTouchEvent(true);

        // The parent is asked not to intercept on every event, whether or not auto scroll is
        // running.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 开始滚动
     */
    public void startAutoScroll() {
        isAutoScroll = true;
        sendScrollMessage(interval);
    }

    /**
     * 停止滚动
     */
    public void stopAutoScroll() {
        isAutoScroll = false;
        handler.removeMessages(SCROLL_WHAT);
    }

    /**
     * 设置间隔时间
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    public long getInterval() {
        return this.interval;
    }

    /**
     * 触摸时是否停止滚动
     */
    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    /**
     * 发送滚动消息
     */
    private void sendScrollMessage(long delayTimeInMills) {
        // Removing first keeps at most one message pending: two startAutoScroll calls 1000 ms
        // apart with interval 3000 give a single tick 3000 ms after the second call.
        handler.removeMessages(SCROLL_WHAT);
        handler.sendEmptyMessageDelayed(SCROLL_WHAT, delayTimeInMills);
    }
}
