/*
 * A full-screen guide pager on BaseScrollView: each child gets the view's full width and height.
 * The scroll range reaches one sixteenth of the width past each end. A forward fling past the last
 * page snaps back and calls foldListener.onFoldFinish. scrollToNextPage moves the offset on by one
 * width.
 */
package com.tencent.belnonor.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class ScrollFirstGuide extends BaseScrollView {
	
	
	public ScrollFirstGuide(Context context) {
		this(context, null);
	}

	public ScrollFirstGuide(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if( layoutParams == null ){
			// Built from the spec sizes only when none exists yet; onLayout replaces it with the
			// laid-out size after a change.
			layoutParams = new LinearLayout.LayoutParams(MeasureSpec.getSize(widthMeasureSpec),  MeasureSpec.getSize(heightMeasureSpec));
		}
		
		
		// 为子视图设置布局参数
		int count = getChildCount();
		for (int index = 0; index < count; index++) {
			View currentChild = getChildAt(index);
			currentChild.setLayoutParams(layoutParams);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if( maxPosition == 0 || changed ){
			// width >> 4 is width / 16; width 720 with 3 children gives pageSize 45, maxPosition
			// 1485 and minPosition -45.
			pageSize = getWidth() >> 4;
			maxPosition = getWidth() * (getChildCount() - 1) + pageSize;
			minPosition = -pageSize;
		}
		
		
		int count = getChildCount();
		if( layoutParams == null || changed ){
			layoutParams = new LinearLayout.LayoutParams(getWidth(), getHeight());
		}
		
		for (int index = 0; index < count; index++) {
			View currentChild = getChildAt(index);
			currentChild.setLayoutParams(layoutParams);
		}

		super.onLayout(changed, l, t, r, b);
	}
	
	
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// The base fling runs first, so its updates to position and flingDirection are seen by the
		// check below.
		boolean flag = super.onFling(e1, e2, velocityX, velocityY);
		

		// 滑动方向为1且越过尾页时，复位到尾页并调用监听器
		if( foldListener != null && flingDirection == 1 && position > maxPosition - pageSize ){
			
			// maxPosition includes the pageSize margin, so the view settles at 1485 rather than
			// 1440 in the example above.
			position = maxPosition;
			this.scrollTo(position, 0);
			

			// 反馈最后一页
			foldListener.onFoldFinish();
		}
		
		
		return flag;
	}

	/**
	 * Moves one page on from the current offset; FirstGuideActivity turns to the name page with it.
	 */
	public final void scrollToNextPage() {
		// The inherited position is updated before scrolling, so it stays equal to the scroll
		// offset; maxPosition is not checked here.
		position += getWidth();
		this.scrollTo(position, 0);
	}
	
}
