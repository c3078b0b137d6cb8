/*
 * An EditText that reports a touch-down inside the horizontal band of its right compound drawable
 * to a DrawableRightClickListener, then passes the event on to the normal EditText handling.
 */
package com.tencent.belnonor.file.ui.search.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class DrawableTextView extends EditText {

    public DrawableRightClickListener rightClickListener;

    public DrawableTextView(Context context) {
        super(context);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 添加点击事件
    public void setDrawableRightClick(DrawableRightClickListener listener) {
        this.rightClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (rightClickListener == null) {
                return super.onTouchEvent(event);
            }
            final int DRAWABLE_INDEX = 2; // drawableRight所在数组位置
            Drawable drawable = getCompoundDrawables()[DRAWABLE_INDEX];
            // Only x is tested, against the last drawable-width pixels of the view: with a
            // 40-pixel drawable on a 300-pixel view, a touch at x 260 or more fires, whatever its
            // y.
            if (drawable != null) {
                // 判段点击区域
                if (event.getX() >= (getWidth() - drawable.getBounds().width())) {
                    rightClickListener.onRightClick(this);
                }
            }
        }

        // The listener fires on ACTION_DOWN but nothing is consumed here, so the EditText still
        // gets the whole gesture.
        return super.onTouchEvent(event);
    }

    /**
     * 自定义drawableRight点击事件接口
     */
    public interface DrawableRightClickListener {
        void onRightClick(View view);
    }
}
