/*
 * A BaseScrollView pager that makes each child exactly as wide as the view with wrap-content
 * height. It sets the scroll range from 0 to (child count − 1) × width, with no extra margin. The
 * inherited layoutParams object is shared by every child.
 */
package com.tencent.belnonor.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ScrollFirst33003 extends BaseScrollView {
	
	
	
	
	public ScrollFirst33003(Context context) {
		this(context, null);
	}

	public ScrollFirst33003(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		if( layoutParams == null ){
			// MeasureSpec keeps its mode in the top bits. AT_MOST sets the sign bit, so such specs
			// are negative and the params wait for onLayout; EXACTLY specs, and UNSPECIFIED ones
			// with a nonzero size, pass.
			if( widthMeasureSpec > 0 && heightMeasureSpec > 0 ){
				layoutParams = new LinearLayout.LayoutParams( MeasureSpec.getSize(widthMeasureSpec) , LayoutParams.WRAP_CONTENT);
			}
		}
		
		
		// 为子视图设置布局参数
		int count = getChildCount();
		for (int index = 0; index < count && layoutParams != null; index++) {
			View currentChild = getChildAt(index);
			currentChild.setLayoutParams(layoutParams);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Recomputed on the first layout or a size change; e.g. width 720 with 3 children gives
		// maxPosition 1440.
		if( maxPosition == 0 || changed ){
			pageSize = 0;
			minPosition = 0;
			maxPosition = getWidth() * (getChildCount() - 1);
		}
		
		
		int count = getChildCount();
		// Rebuilt after a layout change, so children follow the real width.
		if( layoutParams == null || changed ){
			layoutParams = new LinearLayout.LayoutParams(getWidth(), LayoutParams.WRAP_CONTENT);
		}
		
		for (int index = 0; index < count; index++) {
			View currentChild = getChildAt(index);
			currentChild.setLayoutParams(layoutParams);
		}

		super.onLayout(changed, l, t, r, b);
	}
	
}
