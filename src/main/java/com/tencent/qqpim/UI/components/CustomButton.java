/*
 * Image view that is clickable from every constructor. In dispatchTouchEvent it lets ImageView
 * handle each event but always reports it as unconsumed to the parent.
 */
package com.tencent.qqpim.UI.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CustomButton extends ImageView {
	public CustomButton(Context context) {
		super(context);
		setClickable(true);
	}
	
	public CustomButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setClickable(true);
	}
	
	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// 交给父类处理后返回 false，不消费该事件
		super.dispatchTouchEvent(event);
		return false;
	}
}
