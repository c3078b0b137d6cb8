/*
 * A ViewPager that shows neighbouring cards beside the current one and wraps around by jumping
 * between pages without animation. When a drag goes left from the last item, it jumps to item 1.
 * When a drag goes right from item 1, it jumps to the last item. Auto-scroll works through delayed
 * messages to a ScrollHandler that holds the pager weakly. Each message moves forward one page,
 * jumps from count-2 back to 1, and schedules the next step after interval ms. startAutoScroll
 * queues the first step, and stopAutoScroll removes any pending one.
 */
package com.tencent.belnonor.apps.springfestival;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;
import androidx.viewpager.widget.ViewPager;

import common.display.ScreenUtil;

import java.lang.ref.WeakReference;

public class CardViewPager extends ViewPager {

    private static final String TAG = "CardViewPager";
    private static final int SCROLL_WHAT = 0;
    /**
     * Delay in ms between auto-scroll steps. It is read again for each scheduled step, so
     * setInterval affects the next one.
     */
    private long interval = 3000;

    private Handler handler;

    private boolean stopScrollWhenTouch = true;

    private boolean isAutoScroll = false;
    private boolean isStopByTouch = false;

    public CardViewPager(Context context) {
        this(context, null);
    }

    public CardViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        // Turning clipping off and adding 33 design units of side padding lets the adjacent pages
        // show at the edges, with 20 units between pages.
        setClipToPadding(false);
        setPageMargin(ScreenUtil.designWidthToPx(20.0F));
        setPadding(ScreenUtil.designWidthToPx(33.0F), 0, ScreenUtil.designWidthToPx(33.0F), 0);
        // Keeps up to four pages on each side attached, so the visible neighbours and the jump
        // targets are already laid out.
        this.setOffscreenPageLimit(4);

        handler = new ScrollHandler(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);
        if(action == MotionEvent.ACTION_DOWN){
            // Records where the gesture began. Every later event in the gesture is measured
            // against this value.
            startX = event.getX();
        }
        // Example: with 5 items and item 4 showing, moving more than 50 px left of the down point
        // jumps to item 1 without animation. This check runs on every event, not only on release.
        if(getChildCount() != 1 && getAdapter() != null && getCurrentItem() == getAdapter().getCount()-1 && event.getX() < startX && startX - event.getX()>50){
            setCurrentItem(1, false);
        }
        if(getChildCount() != 1 && getCurrentItem() == 1 && event.getX() > startX && event.getX() - startX>50){
            setCurrentItem(getAdapter().getCount()-1, false);
        }
        // Asks each ancestor not to intercept this gesture, so horizontal drags stay with the
        // pager.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

    public void startAutoScroll(){
        isAutoScroll = true;
        sendScrollMessage(interval);
    }

    public void stopAutoScroll(){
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

    private float startX;

    /**
     * Holds the pager weakly so that a queued message does not keep a discarded pager alive.
     */
    private static class ScrollHandler extends Handler{
        private final WeakReference<CardViewPager> pagerRef;

        public ScrollHandler(CardViewPager pager) {
            this.pagerRef = new WeakReference<>(pager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SCROLL_WHAT) {
                CardViewPager pager = pagerRef.get();
                if (pager == null || pager.getAdapter() == null) {
                    return;
                }
                // Example: with 6 items, item 4 (count-2) jumps to item 1 without animation; any
                // other item animates one page forward.
                if (pager.getCurrentItem() == (pager.getAdapter().getCount() - 2)) {
                    pager.setCurrentItem(1, false);
                } else {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
                // Reschedules itself, so scrolling continues until stopAutoScroll removes the
                // message or the pager or adapter is gone.
                pager.sendScrollMessage(pager.interval);
            }
        }
    }





    private void sendScrollMessage(long delayTimeInMills) {
        // Removing the pending message first keeps at most one step queued, so repeated
        // startAutoScroll calls do not speed up scrolling.
        handler.removeMessages(SCROLL_WHAT);
        handler.sendEmptyMessageDelayed(SCROLL_WHAT, delayTimeInMills);
    }
}
