/*
 * Horizontal scroll view that scrolls itself by a fixed step on a handler timer, wraps back to the
 * start at the end of its content, and ignores touch. onLayout caches the child and view widths
 * that the runnable reads, so scrolling depends on the view having been laid out.
 */
package com.tencent.qqpim.UI.components;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class CloudAnimationView extends HorizontalScrollView {
	final Handler handler = new Handler();
	int step = 1;
	int gap = 150;
	int viewWidth = 0;
	int contentWidth = 0;
	
	final private Runnable scrollRunnable = new ScrollRunnable(this);
	
	public CloudAnimationView(Context context) {
		super(context);
	}
	
	public CloudAnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CloudAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false leaves touches unconsumed, so the user cannot drag it.
		return false;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Needs the single child a HorizontalScrollView holds; with none, getChildAt returns null.
		contentWidth = getChildAt(0).getWidth();
		viewWidth = getWidth();
	}
	
	public void startScroll() {
		handler.removeCallbacks(scrollRunnable);
		handler.postDelayed(scrollRunnable, 1000);
	}
	
	public void stopScroll() {
		handler.removeCallbacks(scrollRunnable);
	}
	
	public void setGap(int gap) {
		this.gap = gap;
	}
	
	public void setStep(int step) {
		this.step = step;
	}

	/**
	 * One scroll step of `step` px every `gap` ms; past the end of the content it starts over at 0.
	 */
	private static class ScrollRunnable implements Runnable {
		private final CloudAnimationView view;

		ScrollRunnable(CloudAnimationView view) {
			this.view = view;
		}

		@Override
		public void run() {
			int maxScroll = view.contentWidth - view.viewWidth;
			// Example: content 1000 and view 400 give maxScroll 600. At scrollX 599 with step 1,
			// 600 >= 600, so it jumps back to 0.
			if (maxScroll > 0 && view.getScrollX() + view.step >= maxScroll) {
				view.scrollTo(0, 0);
			} else {
				view.scrollBy(view.step, 0);
			}
			// Reposts itself, so it keeps running until stopScroll removes it.
			view.handler.postDelayed(this, view.gap);
		}
	}
}
