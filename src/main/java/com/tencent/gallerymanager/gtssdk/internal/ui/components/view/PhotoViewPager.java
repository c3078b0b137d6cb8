/*
 * A ViewPager whose touch paging can be turned off with setLocked. While locked it neither
 * intercepts nor handles touch events, so they stay with its children. An IllegalArgumentException
 * thrown by the superclass's touch handling is caught and reported as not handled.
 */
package com.tencent.gallerymanager.gtssdk.internal.ui.components.view;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PhotoViewPager extends ViewPager {
    private boolean isLocked;

    public PhotoViewPager(Context context) {
        this(context, null);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        isLocked = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isLocked) {
            try {
                // The copy keeps the x position but has y set to 1, so the superclass decides on
                // intercepting from horizontal movement at a fixed height; the original event is
                // left untouched.
                MotionEvent cloneEvent = MotionEvent.obtain(ev);
                cloneEvent.setLocation(ev.getX(), 1);
                boolean result = super.onInterceptTouchEvent(cloneEvent);
                cloneEvent.recycle();
                return result;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // Short-circuit: while locked, the superclass never sees the event.
            return !isLocked && super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    public boolean isLocked() {
        return isLocked;
    }
}
