/*
 * LinearLayout that derives one dimension from the other using an integer ratio read from XML
 * attributes. With useWidthRatio, which is the default, it keeps the offered width and forces an
 * exact height. Otherwise it keeps the offered height and forces an exact width, then lets
 * LinearLayout measure the children as usual.
 */
package com.tencent.belnonor.permission.ui;

import com.tencent.belnonor.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class AspectRatioLayout extends LinearLayout {

    private int widthRatio;
    private int heightRatio;
    private boolean useWidthRatio;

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
            widthRatio = ta.getInteger(R.styleable.AspectRatioLayout_widthRatio, 0);
            heightRatio = ta.getInteger(R.styleable.AspectRatioLayout_heightRatio, 0);
            useWidthRatio = ta.getBoolean(R.styleable.AspectRatioLayout_useWidthRatio, true);
            // If either ratio is missing or zero, both fall back to 3:2, which keeps the divisions
            // in onMeasure from dividing by a zero read from XML.
            if (widthRatio == 0 || heightRatio == 0) {
                widthRatio = 3;
                heightRatio = 2;
            }
        } finally {
            ta.recycle();
        }
    }

    /**
     * The setters only store the value. The new ratio is used at the next measure pass.
     */
    public void setWidthRatio(int widthRatio) {
        this.widthRatio = widthRatio;
    }

    public void setHeightRatio(int heightRatio) {
        this.heightRatio = heightRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (useWidthRatio) {
            int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
            // Integer math truncates. For example, a width of 1080 with 3:2 gives 1080*2/3 = 720
            // px of height.
            int heightSize = widthSize * heightRatio / widthRatio;
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(heightSize, View.MeasureSpec.EXACTLY);
        } else {
            int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
            int widthSize = heightSize * widthRatio / heightRatio;
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
