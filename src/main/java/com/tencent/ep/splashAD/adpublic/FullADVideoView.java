/*
 * VideoView that always measures itself to a screen size computed once at construction and passes
 * all touches on to its parent.
 */
package com.tencent.ep.splashAD.adpublic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.VideoView;

import com.tencent.ep.splashAD.inner.ScreenUtils;

/**
 * 全屏展示的VideoView
 */
public class FullADVideoView extends VideoView {

    private int mScreenWidth;
    private int mScreenHeight;

    public FullADVideoView(Context context) {
        super(context);
        computeSize();
    }

    public FullADVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        computeSize();
    }

    public FullADVideoView(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        computeSize();
    }

    /**
     * Uses the physical height when it is more than 1.78 times the width; for example, 1080x2340
     * gives 2.17 and keeps 2340. Otherwise, for example 1080x1920 (1.777), a physical height above
     * the usable height is reduced by the navigation bar height.
     */
    private void computeSize() {
        mScreenWidth = ScreenUtils.getScreenWidth();
        mScreenHeight = ScreenUtils.getScreenHeight();
        int realHeight = ScreenUtils.getRealScreenHeight(); //获得真实机器物理高度
        if (((double) realHeight) / mScreenWidth > 1.78) {
            mScreenHeight = realHeight; //对于某些全屏手机实际高度大于有效高度。
        } else {
            if (realHeight > mScreenHeight) {
                mScreenHeight = realHeight - ScreenUtils.getNavigationBarHeight(getContext());   //去除navi bar
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs, so layout params cannot shrink the view.
        setMeasuredDimension(mScreenWidth, mScreenHeight);
    }

    // 重写它是为了让View不拦截事件
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

}
