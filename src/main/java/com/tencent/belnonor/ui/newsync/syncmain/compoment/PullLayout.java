/*
 * Turns vertical finger drags into incremental Y deltas and hands them to every registered
 * ViewOffsetAnimator. onInterceptTouchEvent watches moves aimed at children and takes over the
 * gesture once a single step exceeds the touch slop. onTouchEvent then passes each step's delta to
 * moveBy on all listeners. On up or cancel after any move, it calls animateBack on each listener
 * so they slide back to their saved positions. lastY is shared by both methods and holds raw
 * screen Y, so the positions stay unaffected by views being moved.
 */
package com.tencent.belnonor.ui.newsync.syncmain.compoment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

import common.display.ScreenUtil;

public class PullLayout extends FrameLayout{
    private static final String TAG = PullLayout.class.getSimpleName();

    /**
     * Raw Y of the previous event. It is reset to -1 on up, and every gesture rewrites it at
     * ACTION_DOWN before use.
     */
    private float lastY = -1;
    /**
     * Becomes 1 once a move is seen, in either method. An up or cancel in onTouchEvent with state
     * 1 sets it to 3 and triggers the snap-back.
     */
    private int state = 0;

    private float deltaY = -1;
    private float touchSlop = 0f;

    public PullLayout(@NonNull Context context) {
        this(context, null);
    }

    public PullLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchSlop();
    }

    private void initTouchSlop(){
        // Slop is whatever ScreenUtil.getDensity() returns, in pixels; a return value of 3 gives a
        // 3 px threshold.
        touchSlop = ScreenUtil.getDensity() * 1;
        FileLog.logInfo(TAG, "SLOT : " + Float.toString(touchSlop));
    }

    /**
     * Animators receive moves and releases in insertion order; nulls are dropped and duplicates
     * are kept, so a duplicate moves twice per step.
     */
    private List<ViewOffsetAnimator> listeners = new ArrayList<ViewOffsetAnimator>();

    public void addListener(ViewOffsetAnimator animator){
        if(animator != null){
            listeners.add(animator);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN returns true, which makes this layout the gesture's target when no
        // child took the down.
        boolean consume = false;
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
            {
                FileLog.logInfo(TAG, "onTouchEvent ACTION_DOWN");
                lastY = event.getRawY();
                FileLog.logInfo(TAG, "mLast : " + Float.toString(lastY));
                interceptAllowed = false;
                consume = true;
            }
            break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                FileLog.logInfo(TAG, "onTouchEvent ACTION_UP");
                lastY = -1;
                // Snap back only if the gesture actually moved; a plain tap leaves the listeners
                // alone.
                if (state == 1) {
                    state = 3;
                    onRelease();
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                FileLog.logInfo(TAG, "onTouchEvent ACTION_MOVE");
                // Deltas are per event, not cumulative, and lastY advances each time. Raw steps of
                // 10 then 15 px dispatch 10 and 15, not 10 and 25.
                deltaY = event.getRawY() - lastY;
                lastY = event.getRawY();
                FileLog.logInfo(TAG, "deltaY : " + Float.toString(deltaY));
                state = 1;
                onMove(deltaY);
            }
            break;
        }
        return consume;
    }

    private void onMove(float deltaY){
        FileLog.logInfo(TAG, "---------" + "move slot------" + Float.toString(deltaY));
        dispatchMove(deltaY);
    }

    private void onRelease(){
        dispatchRelease();
    }

    private void dispatchMove(float deltaY){
        for(ViewOffsetAnimator animator : listeners){
            animator.moveBy(deltaY);
        }
    }

    private void dispatchRelease(){
        for(ViewOffsetAnimator animator : listeners){
            animator.animateBack();
        }
    }

    private boolean interceptAllowed = true;
    /**
     * 0 means free to intercept, 2 means already intercepted, and 1 means an up was seen; only a
     * new ACTION_DOWN resets it to 0.
     */
    private int interceptState = 0;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;

        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:{
                interceptState = 0;
                interceptAllowed = true;
                lastY = ev.getRawY();
                FileLog.logInfo(TAG, "onInterceptTouchEvent ACTION_DOWN");
            }
            break;
            case MotionEvent.ACTION_MOVE:{
                FileLog.logInfo(TAG, "onInterceptTouchEvent ACTION_MOVE");
                state = 1;
                float _deltaY = ev.getRawY() - lastY;
                // Slop is checked per move step against the last stored Y. On intercept, lastY is
                // deliberately not advanced, so the first move that reaches onTouchEvent still
                // includes the step that crossed the slop.
                if(interceptState == 0 && (_deltaY > touchSlop || _deltaY < -touchSlop)) {
                    FileLog.logInfo(TAG, Float.toString(_deltaY) + "   intercept");
                    interceptState = 2;
                    intercept = true;
                }else {
                    // Below the slop the child keeps the event and the baseline moves along, so
                    // slow drags with every step under the slop are never taken over.
                    lastY = ev.getRawY();
                }
            }
            break;
            case MotionEvent.ACTION_UP: {
                FileLog.logInfo(TAG, "onInterceptTouchEvent ACTION_UP");
                lastY = -1;
                interceptState = 1;
            }
            break;
        }
        return intercept;
    }
}
