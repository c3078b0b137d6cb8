/*
 * Frame layout that reports each touch-down to an optional listener as screen coordinates. It then
 * passes the event on unchanged, so children and click handling still receive it.
 */
package com.tencent.ep.dococr.impl.view.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ClickPositionLinearLayout extends FrameLayout {

    public interface OnClickPositionListener {
        void onClickPosition(int x, int y);
    }

    private OnClickPositionListener listener;

    public void setOnCallbackClickPositionListener(OnClickPositionListener listener) {
        this.listener = listener;
    }

    public ClickPositionLinearLayout(Context context) {
        super(context);
    }

    public ClickPositionLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickPositionLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Example: a view at screen position (50, 300) touched at local point (10, 20) reports
        // (60, 320).
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Only the down event is reported. Moves and ups pass through without a callback.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX() + location[0];
            int y = (int) event.getY() + location[1];
            if (listener != null)
                listener.onClickPosition(x, y);
        }
        // The result comes from normal dispatch, so the listener never consumes the touch.
        return super.dispatchTouchEvent(event);
    }
}
