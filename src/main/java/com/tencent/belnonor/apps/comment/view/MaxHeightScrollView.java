package com.tencent.belnonor.apps.comment.view;

import common.display.ScreenUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 具有高度限制的ScrollView
 */
public class MaxHeightScrollView extends ScrollView {

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // The height is capped at a quarter of the real screen height (2400 px gives 600), or at
        // the parent's bound when that is smaller, and is passed as AT_MOST so that shorter
        // content keeps its own height.
        int height = ScreenUtil.getRealHeight(getContext()) / 4;
        if (heightMode != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }

        int maxHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        // 以屏幕高度的四分之一作为最大测量高度
        super.onMeasure(widthMeasureSpec, maxHeightSpec);
    }
}
