/*
 * A horizontal pager built on LinearLayout. Every child is sized to the full view, and drags move
 * the content with scrollTo between scrollMin and scrollMax, where scrollMax is the width times
 * one less than the child count. A GestureDetector drives onScroll, which updates scrollPosition
 * and sets scrolling, and onFling, which records a direction. When the finger lifts,
 * dispatchTouchEvent calls snapToPage, which picks a distance from the position and direction and
 * hands it to PageScroller to animate. Events the detector consumes, and the up event that ends a
 * scroll, are turned into cancel events before children receive them.
 */
package com.tencent.qqpim.UI.components;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

public class ScrollFirstGuide extends LinearLayout implements GestureDetector.OnGestureListener {
	public ScrollFirstGuide(Context context, AttributeSet paramAttributeSet) {
		super(context, paramAttributeSet);
		setLongClickable(true);
		this.pageScroller = new PageScroller(this);
		// Fling thresholds are 450 per second scaled by screen density. On a density 2 screen,
		// only flings faster than 900 pixels per second in either direction count.
		float f = context.getResources().getDisplayMetrics().density;
		this.flingRightVelocity = (f * 450.0F);
		this.flingLeftVelocity = (f * -450.0F);
	}

	public ScrollFirstGuide(Context paramContext) {
		this(paramContext, null);
	}

	private LinearLayout.LayoutParams childParams = null;

	/**
	 * Keeps scrollPosition inside the allowed range before applying it, so the stored offset and
	 * the view's real scroll stay equal.
	 */
	private void clampScroll() {
		if (this.scrollPosition >= this.scrollMax) {
			this.scrollPosition = this.scrollMax;
		} else if (this.scrollPosition < this.scrollMin) {
			this.scrollPosition = this.scrollMin;
		}
		scrollTo(this.scrollPosition, 0);
	}

	public boolean dispatchTouchEvent(MotionEvent paramMotionEvent) {
		boolean handled;
		// on ACTION_UP after a horizontal scroll, snap to the nearest page and cancel the event for children
		if (this.scrolling && paramMotionEvent.getAction() == 1) {
			if ((this.scrollPosition >= this.scrollMin) && (this.scrollPosition <= this.scrollMax)) {
				this.flingDirection = 0;
				if (this.gestureDetector != null)
					this.gestureDetector.onTouchEvent(paramMotionEvent);
				snapToPage();
				handled = true;
			} else {
				handled = false;
			}
			// 3 is MotionEvent.ACTION_CANCEL, so children see the gesture abandoned instead of
			// completed as a tap.
			paramMotionEvent.setAction(3);
			this.scrolling = false;
		} else if ((this.gestureDetector != null) && (this.gestureDetector.onTouchEvent(paramMotionEvent))) {
			paramMotionEvent.setAction(3);
			handled = true;
		} else {
			handled = false;
		}
		if (super.dispatchTouchEvent(paramMotionEvent))
			handled = true;
		if (handled) {
			invalidate();
		}
		return handled;
	}

	private float flingRightVelocity;

	private float flingLeftVelocity;

	/**
	 * The current horizontal scroll offset in pixels, which clampScroll applies through scrollTo.
	 */
	int scrollPosition;

	private PageScroller pageScroller;

	private int scrollMax = 0;

	private int snapThreshold = 0;

	private int scrollMin = 0;

	boolean scrolling = false;

	private DecelerateInterpolator interpolator = new DecelerateInterpolator();

	Handler handler = new GuideHandler(this);

	private GestureDetector gestureDetector = new GestureDetector(this);

	public boolean onDown(MotionEvent paramMotionEvent) {
		return false;
	}

	private int flingDirection = 0;

	/**
	 * Flings that are more vertical than horizontal are ignored. A velocity below the left
	 * threshold sets direction 1, one above the right threshold sets 2, and anything in between
	 * leaves 0, meaning no fling.
	 */
	public boolean onFling(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float xVelocity, float yVelocity) {
		if (Math.abs(yVelocity) > Math.abs(xVelocity))
			return false;
		this.flingDirection = 0;
		if (xVelocity < this.flingLeftVelocity) {
			this.flingDirection = 1;
		} else if (xVelocity > this.flingRightVelocity) {
			this.flingDirection = 2;
		}
		return true;
	}

	/**
	 * Works out a distance relative to the current offset, not a target position. j is the offset
	 * within the current page: width 1080 and position 1500 give j 420. With no fling, j below
	 * snapThreshold moves back by j; otherwise it moves forward by 1080 - 420 = 660 to the next
	 * page. Direction 1 moves forward except near the end, and direction 2 moves back to the page
	 * start, or to 0 from a negative offset.
	 */
	public void snapToPage() {
		int i = this.scrollPosition;
		if (this.scrollPosition == this.scrollMin) {
			i = -this.scrollMin;
		} else if (this.scrollPosition == this.scrollMax) {
			i = -this.snapThreshold;
		} else {
			int j = this.scrollPosition % getWidth();
			switch (this.flingDirection) {
			default:
				if (j < this.snapThreshold) {
					i = -j;
					break;
				} else {
					i = getWidth() - j;
					break;
				}

			case 1:
				if (this.scrollPosition > this.scrollMax - this.snapThreshold) {
					i = -j;
					break;
				} else {
					i = getWidth() - j;
					break;
				}

			case 2:
				if (this.scrollPosition < 0) {
					i = -this.scrollPosition;
					break;
				} else {
					i = -j;
					break;
				}
			}
		}
		this.pageScroller.startPageScroll(this.interpolator, i);
	}

	public void onLongPress(MotionEvent paramMotionEvent) {
	}

	/**
	 * Distance x is positive when the finger moves left, which scrolls toward later pages. The
	 * method rejects vertical-dominant moves and any push past either end. Within snapThreshold of
	 * scrollMax, the step shrinks in proportion to the distance still left before the end.
	 */
	public boolean onScroll(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2) {
		if ((Math.abs(paramFloat2) > Math.abs(paramFloat1)) || ((this.scrollPosition == this.scrollMax) && (paramFloat1 > 0)) || ((this.scrollPosition <= this.scrollMin) && (paramFloat1 < 0)))
			return false;
		float delta;
		if ((this.scrollPosition < 0) && (paramFloat1 < 0)) {
			delta = (this.scrollMin - this.scrollPosition) * paramFloat1 / this.scrollMin;
		} else if ((this.scrollPosition > this.scrollMax - this.snapThreshold) && (paramFloat1 > 0)) {
			delta = (this.scrollMax - this.scrollPosition) * paramFloat1 / this.snapThreshold;
		} else {
			delta = paramFloat1;
		}
		this.scrollPosition = (int) (delta + this.scrollPosition);
		clampScroll();
		this.scrolling = true;
		return true;
	}

	public void onShowPress(MotionEvent paramMotionEvent) {
	}

	public boolean onSingleTapUp(MotionEvent paramMotionEvent) {
		return false;
	}

	public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent) {
		return false;
	}

	/**
	 * Pages are numbered from 1. With width 1080, target page 3 and position 1080, the distance is
	 * 2160 - 1080 = 1080. Asking for the current page does nothing.
	 */
	public void setSelectView(int paramInt1, int paramInt2) {
		if (paramInt1 != paramInt2) {
			int i = getWidth() * (paramInt2 - 1) - this.scrollPosition;
			this.pageScroller.startPageScroll(this.interpolator, i);
		}
	}

	/**
	 * Recomputes the range when it is unset or the layout changed, then gives every child the
	 * shared full-size params and lays out again so they take effect. childParams is built only
	 * once, from the first known size.
	 */
	protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
		super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);
		if ((this.scrollMax == 0) || (paramBoolean)) {
			this.scrollMin = 0;
			this.snapThreshold = 0;
			this.scrollMax = (getWidth() * (-1 + getChildCount()));
		}
		int i = getChildCount();
		if (this.childParams == null) {
			this.childParams = new LinearLayout.LayoutParams(getWidth(), getHeight());
		}
		for (int j = 0; j < i; j++) {
			getChildAt(j).setLayoutParams(this.childParams);
		}
		super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);
	}

	/**
	 * On the first measure, the child size comes from the spec sizes, because getWidth is still 0
	 * before layout.
	 */
	protected void onMeasure(int paramInt1, int paramInt2) {
		if (this.childParams == null) {
			int i = View.MeasureSpec.getSize(paramInt1);
			int j = View.MeasureSpec.getSize(paramInt2);
			this.childParams = new LinearLayout.LayoutParams(i, j);
		}
		for (int k = -1 + getChildCount(); k >= 0; k--) {
			getChildAt(k).setLayoutParams(this.childParams);
		}
		super.onMeasure(paramInt1, paramInt2);
	}

	FoldFinishListener foldFinishListener;

	public void setOnFoldFinishListener(FoldFinishListener foldFinishListener) {
		this.foldFinishListener = foldFinishListener;
	}

}
