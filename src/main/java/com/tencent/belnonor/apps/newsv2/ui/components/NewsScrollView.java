/*
 * Vertical layout that drags its own content and offers each drag to a nested-scrolling parent
 * first. Down records the raw Y and starts a vertical nested scroll. Each move dispatches the
 * per-event delta as a pre-scroll, then scrolls itself by whatever the parent did not consume.
 * scrollTo keeps the result between 0 and maxScroll.
 */
package com.tencent.belnonor.apps.newsv2.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

import com.tencent.wscl.wslib.platform.FileLog;

public class NewsScrollView extends LinearLayout implements NestedScrollingChild {
    private static final String TAG = NewsScrollView.class.getSimpleName();


    private int lastTouchY;

    private NestedScrollingChildHelper childHelper;

    private final int[] consumed = new int[2];

    private final int[] offset = new int [2];

    /**
     * Upper bound applied in scrollTo.
     */
    private int maxScroll;

    public NewsScrollView(Context context) {
        this(context, null);
    }

    public NewsScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public NewsScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        FileLog.logInfo(TAG,TAG);
        childHelper = new NestedScrollingChildHelper(this);
        childHelper.setNestedScrollingEnabled(true);
    }

    /**
     * 开始滑动后寻找嵌套滑动的父类
     */
    @Override
    public boolean startNestedScroll(int axes) {

        FileLog.logInfo(TAG,"startNestedScroll + " + Integer.toString(axes));
        return childHelper.startNestedScroll(axes);
    }

    /**
     * 分发嵌套预滚动事件
     */
    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, @Nullable int[] consumed, @Nullable int[] offsetInWindow) {

        FileLog.logInfo(TAG,"dispatchNestedPreScroll  x : " + Integer.toString(dx) + " y : " + Integer.toString(dy));
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        FileLog.logInfo(TAG,"onTouchEvent  x : " + event);
        final int action = event.getAction();
        switch (action){
            case MotionEvent.ACTION_DOWN:
                // Adding 0.5 before truncation rounds the raw coordinate to the nearest pixel.
                int y = (int) (event.getRawY()+0.5f);
                lastTouchY = y;

                startNestedScroll(SCROLL_AXIS_VERTICAL);

                break;
            case MotionEvent.ACTION_MOVE:
                int y1 = (int) (event.getRawY()+0.5f);

                // Positive when the finger moved up since the previous event.
                int dy = lastTouchY-y1;
                lastTouchY = y1;



                // The third argument receives the parent's consumed amounts, so offset[1] is what
                // the parent took. For example, dy 30 with 20 taken leaves 10 for this view.
                if (dispatchNestedPreScroll(0,dy,offset,consumed)){
                    dy = dy - offset[1];
                }

                scrollBy(0,dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                childHelper.stopNestedScroll();
                break;

        }
        // Claims every event so the whole gesture stays with this view.
        return true;
    }

    @Override
    public void scrollTo(int x, int y) {
        FileLog.logInfo(TAG,"scrollTo  x : " + Integer.toString(x) + " y : " + Integer.toString(y));

        if (y > maxScroll){
            y = maxScroll;
        }

        if (y < 0){
            y = 0;
        }

        super.scrollTo(x, y);
    }
}
