/*
 * LinearLayout that derives one of its dimensions from the other using an integer width-to-height
 * ratio read from XML attributes. By default the width drives the height; with depend_on_width set
 * to false, the height drives the width.
 */
package com.tencent.belnonor.permission.taiji.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tencent.belnonor.permission.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AspectRatioLayout extends LinearLayout {

    private static final int defaultWidthRatio = 3;
    private static final int defaultHeightRatio = 2;

    private int widthRatio;
    private int heightRatio;
    private boolean dependOnWidth;

    public AspectRatioLayout(Context context) {
        this(context, null);
    }

    public AspectRatioLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioLayout);
        try {
            widthRatio = ta.getInteger(R.styleable.AspectRatioLayout_width_ratio, 0);
            heightRatio = ta.getInteger(R.styleable.AspectRatioLayout_height_ratio, 0);
            dependOnWidth = ta.getBoolean(R.styleable.AspectRatioLayout_depend_on_width, true);
            // If either attribute is missing or zero, both are replaced by the 3:2 default, so a
            // half-specified ratio is not kept.
            if (widthRatio == 0 || heightRatio == 0) {
                widthRatio = defaultWidthRatio;
                heightRatio = defaultHeightRatio;
            }
        } finally {
            ta.recycle();
        }
    }

    /**
     * The setters only store the value, which is used on the next measure pass.
     */
    public void setWidthRatio(int widthRatio) {
        this.widthRatio = widthRatio;
    }

    public void setHeightRatio(int heightRatio) {
        this.heightRatio = heightRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dependOnWidth) {
            // The derived dimension is forced to EXACTLY while the other spec passes through
            // unchanged. For a width of 1000 at 3:2, the height is 1000 * 2 / 3 = 666 after
            // integer division.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) * heightRatio / widthRatio, MeasureSpec.EXACTLY);
        } else {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) * widthRatio / heightRatio, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
