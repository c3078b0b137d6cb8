/*
 * ViewPager whose paging can be switched off with setScrollble, and which leaves horizontal drags
 * over nested pagers and HorizontalListViews to those children.
 */
package com.tencent.ep.vipui.api.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.tencent.ep.vipui.impl.view.HorizontalListView;

public class VIPCenterPageViewPager extends ViewPager {

    private boolean scrollble = true;

    public VIPCenterPageViewPager(@NonNull Context context) {
        super(context);
    }

    public VIPCenterPageViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Reporting that any nested ViewPager or HorizontalListView can scroll, whatever dx or
        // position, stops this pager from intercepting the drag. The inner view scrolls instead of
        // the page changing.
        if(v != this && (v instanceof ViewPager || v instanceof HorizontalListView)){
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    public boolean isScrollble() {
        return scrollble;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When locked, touches that reach this view are consumed without paging.
        // onInterceptTouchEvent returns false, so children still receive them.
        if(!scrollble){
            return true;
        }else{
            return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(!scrollble){
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setScrollble(boolean scrollble) {
        this.scrollble = scrollble;
    }
}
