/*
 * Image view that rescales its fixed layout size when the screen's width scale differs from its
 * density, so a size given in dp is measured in proportion to screen width; match-parent and
 * wrap-content sizes pass through unchanged.
 */
package com.tencent.belnonor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import common.display.ScreenUtil;

public class FixDPImageView extends ImageView {

    public FixDPImageView(Context context) {
        super(context);
    }

    public FixDPImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixDPImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        int h = layoutParams.height, w = layoutParams.width;
        // With equal factors the ratio is 1 and the specs are left as they are; otherwise a width
        // of 100 px with width scale 3 and density 2 becomes 150 px, keeping the mode the parent
        // sent.
        if (ScreenUtil.getWidthScale() != ScreenUtil.getDensity()) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int realWidth = (int) (w * ScreenUtil.getWidthScale() / ScreenUtil.getDensity());
            int realHeight = (int) (h * ScreenUtil.getWidthScale() / ScreenUtil.getDensity());
            // Negative sizes are the match-parent and wrap-content constants, which have no pixel
            // value to scale, so the parent's spec is kept.
            widthMeasureSpec = w >= 0 ? MeasureSpec.makeMeasureSpec(realWidth, widthMode) : widthMeasureSpec;
            heightMeasureSpec = h >= 0 ? MeasureSpec.makeMeasureSpec(realHeight, heightMode) : heightMeasureSpec;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
