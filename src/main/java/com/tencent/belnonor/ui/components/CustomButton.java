/*
 * Image view made clickable in each constructor, whose touch dispatch runs the normal handling and
 * then reports the event as unhandled.
 */
package com.tencent.belnonor.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 自定义button
 * 分发触摸事件后总是返回false
 *
 */
public class CustomButton extends ImageView {

    public CustomButton(final Context context) {
        super(context);

        setClickable(true);
    }

    public CustomButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public CustomButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
    }

    @Override public boolean dispatchTouchEvent(final MotionEvent event) {
        // The view still gets the down and can show its pressed state, but a standard ViewGroup
        // parent does not route the rest of the gesture here after the down reports false.
        super.dispatchTouchEvent(event);
        return false;
    }
}
