/*
 * Forces a LinearLayout into a fixed width-to-height ratio by rewriting one of the two measure
 * specs before normal measurement. The constructor reads the ratio and the driving axis from XML
 * attributes, and onMeasure derives the other side from the incoming size before handing both
 * specs to LinearLayout.
 */
package com.tencent.belnonor.permission.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tencent.belnonor.R;

/**
 * Lay out itself a specified aspect ratio
 *
 */
@TargetApi(11)
public class AspectRatioLayout extends LinearLayout {
    private int widthRatio;
    private int heightRatio;
    private boolean measureByWidth;

    public AspectRatioLayout(Context context) {
        this(context, null);
    }

    public AspectRatioLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioLayout);

        try {
            widthRatio = a.getInteger(R.styleable.AspectRatioLayout_widthRatio, 0);
            heightRatio = a.getInteger(R.styleable.AspectRatioLayout_heightRatio, 0);
            measureByWidth = a.getBoolean(R.styleable.AspectRatioLayout_measureByWidth, true);

            // A missing or zero value in either attribute resets both to 3:2, so a zero read from
            // XML never reaches the division in onMeasure.
            if (widthRatio == 0 || heightRatio == 0) {
                widthRatio = 3;
                heightRatio = 2;
            }

        } finally {
            a.recycle();
        }

    }

    public void setWidthRatio(int widthRatio) {
        this.widthRatio = widthRatio;
    }

    public void setHeightRatio(int heightRatio) {
        this.heightRatio = heightRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpec;
        int heightSpec;
        // Width drives by default: the height becomes EXACTLY width * heightRatio / widthRatio
        // with integer truncation. For example, 301 px at 3:2 gives 301*2/3 = 200 px. Otherwise
        // the width is derived from the height the same way.
        if (measureByWidth) {
            widthSpec = widthMeasureSpec;
            int width = MeasureSpec.getSize(widthSpec);
            int height = width * heightRatio / widthRatio;
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = heightMeasureSpec;
            int height = MeasureSpec.getSize(heightSpec);
            int width = height * widthRatio / heightRatio;
            widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthSpec, heightSpec);

    }
}
