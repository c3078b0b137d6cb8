/*
 * Image view that acts as a nested-scrolling child, forwarding upward finger drags to a scrolling
 * ancestor. A down event starts a vertical nested scroll and is claimed so the rest of the gesture
 * arrives here. Each move computes the raw-screen distance since the previous event and dispatches
 * it as a pre-scroll only when the finger moved up. Up or cancel stops the nested scroll, and
 * every dispatch method logs and then defers to NestedScrollingChildHelper.
 */
package com.tencent.belnonor.apps.newsv2.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

import com.tencent.wscl.wslib.platform.FileLog;

public class NewsNestedChildImageView extends ImageView implements NestedScrollingChild {

    private NestedScrollingChildHelper childHelper;

    public NewsNestedChildImageView(Context context) {
        this(context, null);
    }

    public NewsNestedChildImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public NewsNestedChildImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Enabled by default; setNestedScrollOn can turn dispatch off later.
        childHelper = new NestedScrollingChildHelper(this);
        childHelper.setNestedScrollingEnabled(true);
    }


    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        FileLog.logInfo("NESTED IMAGE", "onNestedFling velocityY:" + velocityY + "  consumed" + consumed);
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        FileLog.logInfo("NESTED IMAGE", "dispatchNestedPreFling velocityY:" + velocityY);
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }


    public void setNestedScrollOn(boolean isOn) {
        // When disabled, the helper's start and dispatch calls do nothing and report false.
        childHelper.setNestedScrollingEnabled(isOn);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        FileLog.logInfo("NESTED IMAGE", "startNestedScroll + " + Integer.toString(axes));
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, @Nullable int[] consumed, @Nullable int[] offsetInWindow) {

        FileLog.logInfo("NESTED IMAGE", "dispatchNestedPreScroll  x : " + Integer.toString(dx) + " y : " + Integer.toString(dy));
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, @Nullable int[] offsetInWindow) {
        FileLog.logInfo("NESTED IMAGE", "dispatchNestedScroll  dxConsumed : " + Integer.toString(dxConsumed) + " dyConsumed : " + Integer.toString(dyConsumed)
                + "  dxUnconsumed : " + Integer.toString(dxUnconsumed) + " dyUnconsumed : " + Integer.toString(dyUnconsumed));

        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    /**
     * Scratch arrays reused on every move to avoid per-event allocation. The parent writes into
     * them, and their contents are not read here.
     */
    private final int[] childOffset = new int[2];

    private final int[] consumed = new int[2];

    private int lastTouchY = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);
        // Raw screen coordinates are used so the parent moving this view during the drag does not
        // distort the measured delta.
        final int y = (int) (event.getRawY());

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moved up since the previous event. lastTouchY is updated
                // on every move, so this is the distance per event: a down at 800 followed by
                // moves to 780 and 770 dispatches 20, then 10.
                int deltaY = lastTouchY - y;
                lastTouchY = y;

                FileLog.logInfo("NESTED IMAGE", "MOVE : " + Integer.toString(deltaY));

                // Downward drags are not forwarded, so only pushing content up reaches the parent.
                if (deltaY > 0) {
                    dispatchNestedPreScroll(1, deltaY, consumed, childOffset);
                }
                break;

            case MotionEvent.ACTION_DOWN:
                FileLog.logInfo("NESTED IMAGE", "DOWN : " + Integer.toString(y));

                lastTouchY = y;
                // Returning true on DOWN is what makes the following MOVE and UP events come to
                // this view.
                startNestedScroll(SCROLL_AXIS_VERTICAL);
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the nested scroll so the parent's onStopNestedScroll runs.
                childHelper.stopNestedScroll();
                break;
        }


        // MOVE, UP and CANCEL still reach ImageView's own handling after the nested dispatch.
        return super.onTouchEvent(event);
    }
}
