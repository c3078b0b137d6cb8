/*
 * Lets the user drag a view that sits in its own window by moving that window's layout position as
 * the finger moves. ACTION_DOWN records the start point both inside the view and on screen.
 * ACTION_MOVE compares the screen position with that start; once past the system touch slop, it
 * moves the window through WindowManager and reports the new x and y to the callback. The return
 * value tells the caller whether the event was taken as a drag.
 */
package com.tencent.belnonor.permission.taiji.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

public class MoveTouchListener implements View.OnTouchListener {

    private boolean mIsDrag;
    private float mTouchDownX;
    private float mTouchDownY;
    private float mTouchDownRawX;
    private float mTouchDownRawY;
    private View mView;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    /**
     * Distance in pixels, scaled for the display, that a finger may travel before the gesture
     * counts as a drag.
     */
    private int mTouchSlop;
    private UpdatePositionCallback mCallback;

    /**
     * Instantiates a new Move touch listener.
     *
     * @param context       the context
     * @param view          the view
     * @param windowManager the window manager
     * @param layoutParams  the layout params
     * @param callback      the callback
     */
    public MoveTouchListener(Context context, View view, WindowManager windowManager, WindowManager.LayoutParams layoutParams, UpdatePositionCallback callback) {
        this.mView = view;
        this.mWindowManager = windowManager;
        this.mLayoutParams = layoutParams;
        this.mCallback = callback;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsDrag = false;
                mTouchDownX = event.getX();
                mTouchDownY = event.getY();
                mTouchDownRawX = event.getRawX();
                mTouchDownRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used because the view moves with its window, so its
                // local coordinates would stay near the grab point.
                int offsetX = (int) Math.abs(event.getRawX() - mTouchDownRawX);
                int offsetY = (int) Math.abs(event.getRawY() - mTouchDownRawY);
                if (offsetX > mTouchSlop || offsetY > mTouchSlop) {
                    mIsDrag = true;
                    // Subtracting the grab point inside the view keeps the finger over the same
                    // spot. Grabbed at (20, 30) and moved to raw (540, 800), the window goes to
                    // (520, 770).
                    mLayoutParams.x = (int) event.getRawX() - (int) mTouchDownX;
                    mLayoutParams.y = (int) event.getRawY() - (int) mTouchDownY;
                    mWindowManager.updateViewLayout(mView, mLayoutParams);
                    if (mCallback != null) {
                        mCallback.updatePosition(mLayoutParams.x, mLayoutParams.y);
                    }
                } else {
                    // Coming back within the slop of the start point clears the flag, even after
                    // the window has already moved.
                    mIsDrag = false;
                }
                break;
            default:
                break;
        }
        // Returning false for a tap lets the view's own click handling run. ACTION_UP falls into
        // default and returns the flag left by the last move.
        return mIsDrag;
    }

    public interface UpdatePositionCallback {
        void updatePosition(int x, int y);
    }
}
