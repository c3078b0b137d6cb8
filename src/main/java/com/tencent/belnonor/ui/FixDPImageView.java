/*
 * Rescales fixed layout sizes by the ratio av_2.d() / av_2.c() before measuring, and leaves
 * measurement unchanged when the two values are equal.
 */
package com.tencent.belnonor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class FixDPImageView  extends ImageView {

	public FixDPImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FixDPImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FixDPImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ViewGroup.LayoutParams params = getLayoutParams();
		int height = params.height;
		int width = params.width;
		if(av_2.d()!=av_2.c()){
			int widhModel = MeasureSpec.getMode(widthMeasureSpec);
			int heightModel = MeasureSpec.getMode(heightMeasureSpec);
			// Scales both layout sizes by the same ratio; for example, a width of 100 with d at 3
			// and c at 2 becomes 150.
			width = (int)(width*av_2.d()/av_2.c());
			height = (int)(height*av_2.d()/av_2.c());
			// Only non-negative layout sizes are rewritten, keeping the parent's mode.
			// MATCH_PARENT and WRAP_CONTENT are negative, so they keep the spec passed in.
			widthMeasureSpec = params.width >= 0 ? MeasureSpec.makeMeasureSpec(width, widhModel) : widthMeasureSpec;
			heightMeasureSpec = params.height >= 0 ? MeasureSpec.makeMeasureSpec(height, heightModel) : heightMeasureSpec;
		}
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
