package com.tencent.belnonor.permission.taiji.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tencent.belnonor.permission.R;

/**
 * LinearLayout that derives one side from the other using widthRatio:heightRatio. The default is
 * 3:2.
 */
public class AspectRatioLayout extends LinearLayout{
	private int widthRatio;
	private int heightRatio;

	private boolean dependOnWidth;

	private static final int defaultWidthRatio = 3;
	private static final int defaultHeightRatio = 2;

	public AspectRatioLayout(final Context context) {
		this(context, null);
	}

	public AspectRatioLayout(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AspectRatioLayout(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioLayout);
		try {
			widthRatio = a.getInteger(R.styleable.AspectRatioLayout_width_ratio, 0);
			heightRatio = a.getInteger(R.styleable.AspectRatioLayout_height_ratio, 0);
			dependOnWidth = a.getBoolean(R.styleable.AspectRatioLayout_depend_on_width, true);
			// If either ratio is missing or 0, both fall back to 3:2, so setting only one
			// attribute has no effect.
			if (widthRatio == 0 || heightRatio == 0) {
				widthRatio = defaultWidthRatio;
				heightRatio = defaultHeightRatio;
			}
		} finally {
			a.recycle();
		}
	}

	/**
	 * The setters do not request a layout. New ratios apply at the next measure pass.
	 */
	public void setWidthRatio(final int widthRatio) {
		this.widthRatio = widthRatio;
	}

	public void setHeightRatio(final int heightRatio) {
		this.heightRatio = heightRatio;
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		if (dependOnWidth) {
			// Multiplying before dividing keeps precision. For example, width 300 at 3:2 gives
			// height 300*2/3 = 200, EXACTLY; the integer division rounds down.
			int measuredHeightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) * heightRatio / widthRatio, MeasureSpec.EXACTLY);
			super.onMeasure(widthMeasureSpec, measuredHeightSpec);
		} else {
			// Mirror case: height 200 at 3:2 gives width 200*3/2 = 300.
			int measuredWidthSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) * widthRatio / heightRatio, MeasureSpec.EXACTLY);
			super.onMeasure(measuredWidthSpec, heightMeasureSpec);
		}
	}
}
