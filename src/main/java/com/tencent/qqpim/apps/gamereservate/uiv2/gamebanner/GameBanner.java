/*
 * A ViewPager that shows neighbouring pages in its side padding, scrolls itself on a timer, and
 * pauses that timer while a finger is down. startAutoScroll posts a delayed SCROLL_WHAT message.
 * AutoScrollHandler moves one page and posts the message again with the current interval, so the
 * loop runs until stopAutoScroll removes the pending message. The jumps at count - 2 and at page
 * 1, both in touch handling and in the timer, match an adapter that adds a copy page at each end,
 * as BannerAdapter does for more than one item.
 */
package com.tencent.qqpim.apps.gamereservate.uiv2.gamebanner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;
import androidx.viewpager.widget.ViewPager;

import common.display.ScreenUtil;

import java.lang.ref.WeakReference;

public class GameBanner extends ViewPager {
    private Handler handler;
    /**
     * Delay in ms between automatic moves; it is read each time the message is posted again, so
     * setInterval takes effect from the next move.
     */
    private long interval = 3000;
    private static final int SCROLL_WHAT = 0;
    private boolean stopScrollWhenTouch = true;
    private boolean isAutoScroll = false;
    private float startX;
    /**
     * Set only when a press stopped auto-scroll, so that only the matching release restarts it; a
     * press while auto-scroll is off leaves it off.
     */
    private boolean isStopByTouch = false;

    public GameBanner(Context context) {
        this(context, null);
    }

    public GameBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // With clipping turned off, pages draw into the side padding set below, so the neighbours
        // peek in.
        setClipToPadding(false);
        //ViewPager控件项之间的间隙
        setPageMargin(ScreenUtil.designWidthToPx(5.0F));
        //设置显示之外的左右边距
        setPadding(ScreenUtil.designWidthToPx(10.0F), 0, ScreenUtil.designWidthToPx(10.0F), 0);
        //预加载数量
        setOffscreenPageLimit(4);

        // The handler holds the banner only weakly, so a queued message does not keep the view
        // reachable.
        handler = new AutoScrollHandler(this);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);
        // startX is recorded on every press, so the wrap checks below measure from the latest
        // press.
        if (action == MotionEvent.ACTION_DOWN) {
            startX = ev.getX();
        }
        if (stopScrollWhenTouch) {
            // A press during auto-scroll stops it, and the following release starts it again.
            if ((action == MotionEvent.ACTION_DOWN) && isAutoScroll) {
                isStopByTouch = true;
                stopAutoScroll();
            } else if (ev.getAction() == MotionEvent.ACTION_UP && isStopByTouch) {
                isStopByTouch = false;
                startAutoScroll();
            }
        }

        //最后一页时，手指滑动一定距离切换第一页
        if (getChildCount() != 1 && this.getCurrentItem() == getAdapter().getCount() - 2 && ev.getX() < startX && startX - ev.getX() > 50) {
            // This runs on every event after the press. On count - 2, the last real item, a
            // leftward drag of more than 50 px jumps without animation to page 0; with 3 items,
            // page 3 and page 0 both show C.
            this.setCurrentItem(0, false);
        }
        if (getChildCount() != 1 && this.getCurrentItem() == 1 && ev.getX() > startX && ev.getX() - startX > 50) {
            // Mirror case: on page 1, a rightward drag of more than 50 px jumps to the last page;
            // with 3 items, page 1 and page 4 both show A.
            this.setCurrentItem(getAdapter().getCount() - 1, false);
        }

        // Sent on every event, so an enclosing scrolling parent does not take over the drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    public void startAutoScroll() {
        isAutoScroll = true;
        // sendScrollMessage clears any pending message first, so calling start repeatedly does not
        // stack timers.
        sendScrollMessage(interval);
    }

    public void stopAutoScroll() {
        isAutoScroll = false;
        handler.removeMessages(SCROLL_WHAT);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public long getInterval() {
        return interval;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    private void sendScrollMessage(long delayTimeInMills) {
        // Removing before sending keeps at most one SCROLL_WHAT message queued.
        handler.removeMessages(SCROLL_WHAT);
        handler.sendEmptyMessageDelayed(SCROLL_WHAT, delayTimeInMills);
    }

    private static class AutoScrollHandler extends Handler {
        private final WeakReference<GameBanner> bannerRef;

        public AutoScrollHandler(GameBanner banner) {
            bannerRef = new WeakReference<>(banner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SCROLL_WHAT) {
                GameBanner banner = bannerRef.get();
                if (banner == null) {
                    //实例已销毁或BannerAdapter为空时不执行动画
                    return;
                }
                if (banner.getAdapter() == null) {
                    return;
                }
                //最后一页时跳回第一页
                if (banner.getCurrentItem() == banner.getAdapter().getCount()
                        - 2) {
                    // From the last real item it jumps without animation to page 1 rather than
                    // animating onto the copy page; with 3 items, page 3 (C) goes to page 1 (A).
                    banner.setCurrentItem(1, false);
                } else {
                    // In every other case it animates one page forward.
                    banner.setCurrentItem(banner.getCurrentItem() + 1);
                }

                // Posts again only while the banner is still alive and has an adapter, and reads
                // the interval fresh each time.
                banner.sendScrollMessage(
                        banner.interval);
            }
        }
    }
}
