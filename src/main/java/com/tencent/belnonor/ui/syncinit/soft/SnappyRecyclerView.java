/*
 * A RecyclerView that reports flings to a registered FlingCallback. When a touch ends while
 * scrolling is idle, it also sends a zero-velocity fling, so the callback hears about taps and
 * slow releases too. The scroll state is copied from onScrollStateChanged and checked on each
 * touch-up. Item selection is handled separately: setFlag passes its number to the
 * ItemSelectListener, if one is set.
 */
package com.tencent.belnonor.ui.syncinit.soft;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class SnappyRecyclerView extends RecyclerView {

    /**
     * Latest state passed to onScrollStateChanged. It starts at 0, which equals SCROLL_STATE_IDLE,
     * so a touch-up before any scrolling still triggers the zero fling.
     */
    private int scrollState;

    private FlingCallback flingListener;

    public ItemSelectListener itemSelectListener;

    public SnappyRecyclerView(Context context) {
        this(context, null);
    }

    public SnappyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnappyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The superclass handles the event first, so the state checked below reflects what this
        // touch-up did to scrolling. Its result is returned unchanged.
        boolean b = super.onTouchEvent(e);
        final int action = e.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    fling(0, 0);
                }
            default:
                break;
        }
        return b;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        scrollState = state;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        if (flingListener != null) {
            // The listener hears every fling request before the superclass decides whether to act
            // on it, including the zero-velocity one from onTouchEvent.
            flingListener.onFling(velocityX, velocityY);
        }

        return super.fling(velocityX, velocityY);
    }

    public void setListener(FlingCallback l) {
        this.flingListener = l;
    }

    public void setFlag(int flag) {
        // Stores nothing; the flag reaches the listener as the selected position only when a
        // listener is set.
        if (itemSelectListener != null) {
            itemSelectListener.onItemSelected(flag);
        }
    }

    public void setOnItemSelectLitener(ItemSelectListener l) {
        this.itemSelectListener = l;
    }

    public interface ItemSelectListener {
        void onItemSelected(int position);
    }


    public interface FlingCallback {
        /**
         * 监听SnappyRecyclerView是否滑动
         */
        void onFling(int velocityX, int velocityY);
    }
}
