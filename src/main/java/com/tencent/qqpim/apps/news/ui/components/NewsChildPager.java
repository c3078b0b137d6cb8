/*
 * Nested pager that stops its ancestors from intercepting once a touch starts on it. A tap that
 * ends exactly where it began is reported to an OnSingleTouchListener. Interception still uses the
 * threshold check from NewsBaseViewPager.
 */
package com.tencent.qqpim.apps.news.ui.components;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tencent.wscl.wslib.platform.FileLog;

public class NewsChildPager extends NewsBaseViewPager{
    static final String TAG = "BaseViewPager";
    /**
     * These fields hide the same-named fields of NewsBaseViewPager, and this class uses only its
     * own copies.
     */
    PointF downP = new PointF();
    PointF curP = new PointF();
    
    public NewsChildPager(Context context) {
        super(context);
    }

    public NewsChildPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    OnSingleTouchListener onSingleTouchListener;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        FileLog.logInfo(TAG, "子控件收到点击事件 onTouchEvent");
        // The current point is updated on every event, so on up it holds the release position.
        curP.x = event.getX();
        curP.y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {// 点击屏幕
            FileLog.logInfo(TAG, "子控件收到点击事件 下");
            // 当按下时将父控件都禁止拦截点击事件，禁止自动切换到左右下一张了
            downP.x = event.getX();// 获取第一个点的坐标
            downP.y = event.getY();
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {// 移动
            FileLog.logInfo(TAG, "子控件收到点击事件 move");
            // 当按下后移动时将父控件都禁止拦截点击事件，禁止自动切换到左右下一张了
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {// 抬起
            FileLog.logInfo(TAG, "子控件收到点击事件 上");
            // The comparison is exact, so even a sub-pixel move between down and up counts as a
            // drag and is passed on to the pager.
            if (downP.x == curP.x && downP.y == curP.y) {
                onSingleTouch();
                // A tap is consumed here and never reaches ViewPager's touch handling.
                return true;
            }
        }
        
        FileLog.logInfo(TAG, "子控件收到点击事件 返回给父控件");
        return super.onTouchEvent(event);
    }
    
    /**
    * 单击
    */
    public void onSingleTouch() {
        // Without a listener the tap is still consumed but has no effect.
        if (onSingleTouchListener != null) {
            onSingleTouchListener.onSingleTouch2();
        }
    }

    public interface OnSingleTouchListener {
        public void onSingleTouch2(); // 单击
    }

    public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
        this.onSingleTouchListener = onSingleTouchListener;
    }

}
