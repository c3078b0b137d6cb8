/*
 * ViewPager that takes over a gesture only after a clearly horizontal drag longer than a quarter
 * of the screen width. The down position is stored in startX and startY, and each move is compared
 * with it and logged.
 */
package com.tencent.qqpim.apps.news.ui.components;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.tencent.wscl.wslib.platform.FileLog;

public class NewsBaseViewPager extends ViewPager {

    static final String TAG = "BaseViewPager";
    PointF downP = new PointF();
    PointF curP = new PointF();
    private int mScreenWidth;
    
    public NewsBaseViewPager(Context context) {
        super(context);
        // The width is read once at construction, so a later rotation keeps the old threshold.
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public NewsBaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }
    
    private float startX;
    private float startY;
    private GestureDetector mGestureDetector;
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            startX = ev.getX();
            startY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // Distances are truncated to whole pixels.
            int dX = (int) (ev.getX() - startX);
            int dY = (int) (ev.getY() - startY);
            
            FileLog.logInfo(TAG, "mScreen:" + mScreenWidth);
            FileLog.logInfo(TAG, "start:" + startX + "  ev.getX():" + ev.getX() + "  startY:" + startY + "  ev.getY():" + ev.getY());
            FileLog.logInfo(TAG, "Math.abs(dX):" + Math.abs(dX) + "   Math.abs(dY):" + Math.abs(dY));
            // Example on a 1080-pixel-wide screen: a move of 300 px across and 40 px down is
            // intercepted (300 > 40 and 300 > 270), while 200 px across is not. Move events never
            // reach ViewPager's own interception check, but down and other events still do.
            if (Math.abs(dX) > Math.abs(dY) && Math.abs(dX) > mScreenWidth / 4) {
                return true;
            } else {
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
