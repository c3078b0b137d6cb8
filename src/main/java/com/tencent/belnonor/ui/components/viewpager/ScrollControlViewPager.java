package com.tencent.belnonor.ui.components.viewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off. While not scrollable, touches are neither
 * intercepted nor handled by the pager, so the user cannot swipe to another page; setCurrentItem
 * still moves it.
 */
public class ScrollControlViewPager extends ViewPager {

    private boolean scrollable = true;

    public ScrollControlViewPager(@NonNull Context context) {
        super(context);
    }

    public ScrollControlViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }
}
