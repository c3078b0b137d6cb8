/*
 * Row container for an AdapterView that turns taps and long presses on itself into the parent's
 * item-click and long-click callbacks. A GestureDetector receives events both from
 * onInterceptTouchEvent and from onTouchEvent. dispatchItemClick then looks up this row's position
 * and id in the parent before calling the listener.
 */
package com.tencent.qqpim.apps.news.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

public class NewsContentInfoListView extends RelativeLayout {
    
    public NewsContentInfoListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }
    
    public NewsContentInfoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }
    
    public NewsContentInfoListView(Context context) {
        super(context);
        initView(context, null);
    }
    
    private void initView(Context context, AttributeSet attrs) {
        // gestureDetector is only created here, and every constructor calls
        // this method.
        if (isInEditMode()) return;
        
        // Clears the ViewGroup default that skips drawing this view's own content.
        this.setWillNotDraw(false);
        
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector report the up event of a tap as handled, which
                // triggers dispatchItemClick(false).
                return true;
            }
            
            @Override
            public void onLongPress(MotionEvent e) {
                // A long press fires the parent's long-click listener.
                dispatchItemClick(true);
                super.onLongPress(e);
            }
            
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return true;
            }
        });
        
        setDrawingCacheEnabled(true);
        // Being clickable makes the view consume the down event, so the rest of the gesture still
        // reaches onTouchEvent.
        setClickable(true);
        
    }
    
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
    
    private GestureDetector gestureDetector;
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {
            dispatchItemClick(false);
        }
        return super.onTouchEvent(event);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Passing intercepted events to the detector lets taps on child views count as row clicks,
        // while the children still receive the events.
        onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }
    
    private void dispatchItemClick(Boolean isLongPressed) {
        // Only a direct AdapterView parent is handled; under any other parent the click is
        // dropped.
        if (getParent() instanceof AdapterView<?>) {
            @SuppressWarnings("unchecked")
            AdapterView<Adapter> parent = (AdapterView<Adapter>) getParent();
            final int position = parent.getPositionForView(this);
            final long id = parent.getItemIdAtPosition(position);
            if (isLongPressed) {
                // The listeners are optional, and a missing one makes the call a no-op.
                if (parent.getOnItemLongClickListener() != null) {
                    parent.getOnItemLongClickListener().onItemLongClick(parent, this, position, id);
                }
            } else {
                if (parent.getOnItemClickListener() != null) {
                    parent.getOnItemClickListener().onItemClick(parent, this, position, id);
                }
            }
        }
    }
}
