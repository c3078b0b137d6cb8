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
        // The height is always a quarter of the real screen height (2400 px gives 600) and is
        // passed with the parent's mode. Under EXACTLY, the view takes that height even when its
        // content is shorter.
        int height = ScreenUtil.getRealHeight(getContext()) / 4;

        int maxHeightSpec = MeasureSpec.makeMeasureSpec(height, heightMode);
        // 以屏幕高度的四分之一作为测量高度
        super.onMeasure(widthMeasureSpec, maxHeightSpec);
    }
}
