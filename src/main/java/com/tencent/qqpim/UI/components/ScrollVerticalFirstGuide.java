/*
 * A vertical panel that rests at one of two positions, 0 and scrollMax. Touches drive a
 * GestureDetector, and when the finger lifts, startScrollAnimation gives BottomScroller the
 * distance to whichever end is nearer. scrollTo is overridden so that landing exactly on either
 * end reports to the OnScrollToBottomListener: true at scrollMax, false at 0. A listener therefore
 * has to be set before scrolling reaches an end. setRunningAnimation lets callers block all
 * touches.
 */
package com.tencent.qqpim.UI.components;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

public class ScrollVerticalFirstGuide extends LinearLayout implements
		GestureDetector.OnGestureListener {
	public ScrollVerticalFirstGuide(Context context, AttributeSet paramAttributeSet) {
		super(context, paramAttributeSet);
		// In the layout editor, the constructor returns before creating the detector and scroller,
		// leaving them null.
		if (isInEditMode())
			return;
		// scrollMax is density times 160 * 160 / 240 pixels, about 106.7 per density unit. Density
		// 1.5 gives 160 and density 2 gives 213.
		this.scrollMax = (int) (context.getResources().getDisplayMetrics().density
				* 160.0F * 160.0F / 240.0F);
		this.gestureDetector = new GestureDetector(this);
		setLongClickable(true);
		this.bottomScroller = new BottomScroller(this);
	}

	public ScrollVerticalFirstGuide(Context paramContext) {
		this(paramContext, null);
	}

	private LinearLayout.LayoutParams childParams;

	private boolean runningAnimation = false;

	private GestureDetector gestureDetector;

	private int scrollMax = 0;

	int scrollPosition;

	private BottomScroller bottomScroller;

	boolean scrolling = false;

	private OnScrollToBottomListener bottomListener;

	private DecelerateInterpolator interpolator = new DecelerateInterpolator();

	Handler handler = new Handler();

	private void clampScroll() {
		if (this.scrollPosition >= this.scrollMax) {
			this.scrollPosition = this.scrollMax;
		} else if (this.scrollPosition < 0) {
			this.scrollPosition = 0;
		}
		scrollTo(0, this.scrollPosition);
	}

	/**
	 * Follows the same flow as the horizontal guide: on finger up after a scroll it settles to an
	 * end, and events the detector consumes become cancel events for children.
	 */
	public boolean dispatchTouchEvent(MotionEvent paramMotionEvent) {
		boolean handled;
		if (this.runningAnimation) {
			// swallow all touches while the animation runs
			handled = true;
		} else {
			if (this.scrolling && paramMotionEvent.getAction() == 1) {
				if ((this.scrollPosition >= 0) && (this.scrollPosition <= this.scrollMax)) {
					if (this.gestureDetector != null)
						this.gestureDetector.onTouchEvent(paramMotionEvent);
					startScrollAnimation();
					handled = true;
				} else {
					handled = false;
				}
				paramMotionEvent.setAction(3);
				this.scrolling = false;
			} else if ((this.gestureDetector != null)
					&& (this.gestureDetector.onTouchEvent(paramMotionEvent))) {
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
		}
		return handled;
	}

	public boolean onDown(MotionEvent paramMotionEvent) {
		return false;
	}

	public boolean onFling(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2) {
		return true;
	}

	public void onLongPress(MotionEvent paramMotionEvent) {
	}

	/**
	 * Distance y is positive when the finger moves up, which scrolls toward scrollMax. The method
	 * rejects horizontal-dominant moves and any push beyond either end.
	 */
	public boolean onScroll(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2) {
		if ((Math.abs(paramFloat1) > Math.abs(paramFloat2))
				|| ((this.scrollPosition == this.scrollMax) && (paramFloat2 > 0.0F))
				|| ((this.scrollPosition <= 0) && (paramFloat2 < 0.0F)))
			return false;
		if ((this.scrollPosition > this.scrollMax) && (paramFloat2 > 0.0F)) {
			paramFloat2 = (this.scrollMax - this.scrollPosition) * paramFloat2 / 0.0F;
		}
		this.scrollPosition = ((int) (paramFloat2 + this.scrollPosition));
		clampScroll();
		this.scrolling = true;
		return true;
	}

	public void onShowPress(MotionEvent paramMotionEvent) {
	}

	public boolean onSingleTapUp(MotionEvent paramMotionEvent) {
		return false;
	}

	/**
	 * Places the position two pixels to the chosen side of the midpoint, which makes
	 * startScrollAnimation settle at that end. With scrollMax 160, 82 settles at 160 (distance 78)
	 * and 78 settles at 0 (distance -78).
	 */
	public void setExpanded(boolean paramBoolean) {
		if (paramBoolean) {
			this.scrollPosition = ((this.scrollMax >> 1) + 2);
			startScrollAnimation();
		} else {
			this.scrollPosition = ((this.scrollMax >> 1) - 2);
			startScrollAnimation();
		}
	}

	/**
	 * Rebuilds the shared child params whenever the size changes, so each child fills the panel,
	 * then lays out again so they apply.
	 */
	protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
		super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);
		if (this.childParams == null || this.childParams.width != paramInt3 - paramInt1
				|| this.childParams.height != paramInt4 - paramInt2) {
			this.childParams = new LinearLayout.LayoutParams(paramInt3 - paramInt1, paramInt4 - paramInt2);
		}
		int i = getChildCount();
		for (int j = 0; j < i; j++) {
			getChildAt(j).setLayoutParams(this.childParams);
		}
		super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);
	}

	public void setRunningAnimation(boolean bool) {
		this.runningAnimation = bool;
	}

	/**
	 * Positions from half of scrollMax up to scrollMax go to the bottom; lower positions go back
	 * to 0. With scrollMax 160, position 100 gives a distance of 60 and position 50 gives -50.
	 */
	private void startScrollAnimation() {
		int i = 0;
		if (this.scrollPosition > this.scrollMax) {
			i = 0;
		} else if ((this.scrollPosition >= this.scrollMax >> 1)
				&& (this.scrollPosition <= this.scrollMax)) {
			i = this.scrollMax - this.scrollPosition;
		} else {
			i = -this.scrollPosition;
		}
		this.bottomScroller.startBottomScroll(this.interpolator, i);
	}

	public void setOnScrollToBottomListener(OnScrollToBottomListener bottomListener) {
		this.bottomListener = bottomListener;
	}

	/**
	 * Only exact end values trigger the listener; positions in between just scroll.
	 */
	public void scrollTo(int x, int y) {
		if (y == this.scrollMax)
			this.bottomListener.onScrollToBottom(true);
		else if (y == 0)
			this.bottomListener.onScrollToBottom(false);
		super.scrollTo(x, y);
	}
}
