/*
 * Sizes an ImageView so its drawable spans the screen width minus a fixed margin, with the height
 * scaled to keep the drawable's aspect ratio. Each measure pass forces both sizes as exact specs.
 */
package com.tencent.belnonor.ui.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import common.display.ScreenUtil;

/**
 * 根据屏幕宽度对图片进行等比缩放的自适应ImageView
 */
@SuppressLint("AppCompatCustomView")
public class AdaptiveImageView extends ImageView {

    /**
     * Read once at construction, so a later change in screen width is not seen by an existing
     * view.
     */
    private int screenWidth;

    public AdaptiveImageView(Context context) {
        super(context);
        screenWidth = ScreenUtil.getScreenWidth();
    }

    public AdaptiveImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenWidth = ScreenUtil.getScreenWidth();
    }

    public AdaptiveImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        screenWidth = ScreenUtil.getScreenWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            // With no drawable there is no ratio to keep, so plain ImageView measuring applies.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int orgWidth = drawable.getIntrinsicWidth();
        int orgHeight = drawable.getIntrinsicHeight();
        int width = screenWidth - ScreenUtil.designWidthToPx(24f);
        // Height follows the drawable's ratio, rounded up. For example, a 500x250 drawable with a
        // computed width of 1008 gives ceil(1008*250/500) = 504.
        int height = (int) Math.ceil((width * orgHeight) / (double) orgWidth);

        // Exact specs make ImageView's own measuring keep these two sizes.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        setMeasuredDimension(width, height);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
