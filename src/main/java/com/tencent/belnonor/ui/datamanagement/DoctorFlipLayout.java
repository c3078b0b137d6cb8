/*
 * Flips between two stacked ImageView children with a 3D rotation that runs three times in a row
 * per startFlip call. onAnimationEnd counts the runs in endCount and restarts the animation until
 * flipCycle is reached, then toggles showingBack and notifies the FlipListener. Each run of
 * FlipAnimation swaps which child is visible at its midpoint, so three runs leave the opposite
 * child showing. frontView and backView are set only in onFinishInflate, so the image setters rely
 * on inflation having finished.
 */
package com.tencent.belnonor.ui.datamanagement;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;

public class DoctorFlipLayout extends FrameLayout implements
		Animation.AnimationListener {
	public interface FlipListener {
		public void onFlipStart();

		public void onFlipEnd();
	}

	private FlipListener listener;

	private boolean reverse = true;
	private boolean frontShowing;
	private int orientation = verticalOrientation;
	private ImageView frontView, backView;
	private FlipAnimation animation;

	public DoctorFlipLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAnimation();
	}

	public DoctorFlipLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAnimation();
	}

	public DoctorFlipLayout(Context context) {
		super(context);
		initAnimation();
	}

	/**
	 * Routes to whichever child showingBack marks as current; showingBack changes only when a full
	 * cycle of flips ends.
	 */
	public final void setCurrentViewImageResource(int id) {
		
		if (showingBack) {
			setBackViewImageResource(id);
		} else {
			setFrontViewImageResource(id);
		}
	}

	public final ImageView getCurrentView() {
		
		return showingBack ? backView : frontView;
	}

	public void setFrontViewImageResource(int id) {
		
		frontView.setImageResource(id);
	}

	public void setBackViewImageResource(int id) {
		
		backView.setImageResource(id);
	}

	private void initAnimation() {
		
		animation = new FlipAnimation();
		animation.setAnimationListener(this);
	}

	public void setCallback(FlipListener listener) {
		
		this.listener = listener;
	}

	@Override
	protected void onFinishInflate() {
		
		super.onFinishInflate();
		if (getChildCount() > 2) {
			throw new IllegalStateException("FlipLayout inflate Error");
		} else {
			// Children 0 and 1 must be ImageViews; frontShowing starts false, so the first
			// midpoint swap hides the front and shows the back.
			frontView = (ImageView) getChildAt(0);
			backView = (ImageView) getChildAt(1);
			frontShowing = false;
			reverse = true;
			frontView.setVisibility(View.VISIBLE);
			backView.setVisibility(View.INVISIBLE);
		}
	}
	
	private final int flipCycle = 3;
	private int endCount = 0;

	/**
	 * Resetting swapped lets each run do its own midpoint swap; onAnimationEnd calls this again
	 * for the second and third runs of a cycle.
	 */
	public final void startFlip() {
		animation.setDuration(flipDuration);
		animation.resetSwap();
		startAnimation(animation);
	}

	@Override
	public void onAnimationStart(Animation animation) {
		if (android.os.Build.VERSION.SDK_INT > 15) {
			 this.setLayerType(LAYER_TYPE_HARDWARE, null);
		 }
		// On the very first run started is still false, so onFlipStart comes from
		// applyTransformation instead; later cycles fire it here, and endCount == 0 keeps the
		// restarted runs inside a cycle from firing it again.
		if (listener != null && endCount == 0 && started()) {
			listener.onFlipStart();
		}
	}

	private boolean started() {
		return animation.started;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		
		endCount++;
		if (android.os.Build.VERSION.SDK_INT > 15) {
			 this.setLayerType(LAYER_TYPE_NONE , null);
		 }
		// Example: with flipCycle 3, the first and second ends restart the flip, and the third
		// resets endCount and toggles showingBack.
		if (endCount >= flipCycle) {
			endCount = 0;
			showingBack = !showingBack;
			if (listener != null) {
				listener.onFlipEnd();
			}
		} else {
			startFlip();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	
	private final int flipDuration = 300;
	public final int cameraDepth = 900;

	public final class FlipAnimation extends Animation {
		private Camera camera;

		private float centerX;

		private float centerY;

		private boolean started;

		private boolean swapped;

		/**
		 * Peak push-away distance in pixels, scaled by screen density; for example, density 2
		 * gives 200.
		 */
		private float depth = 100.0F * DisplayUtil.getDensity();

		public FlipAnimation() {
			setFillAfter(false);
			setFillBefore(false);
		}

		public final void resetSwap() {
			
			this.swapped = false;
		}

		@Override
		public final void initialize(int width, int height, int parentWidth,
				int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			camera = new Camera();
			// Halving with a shift truncates odd sizes; for example, width 301 gives a pivot of
			// 150.
			centerX = width >> 1;
			centerY = height >> 1;
		}

		@Override
		protected final void applyTransformation(float interpolatedTime,
				Transformation t) {
			
			// At time zero the transformation stays the identity, and onFlipStart is not yet
			// fired.
			if (interpolatedTime == 0) {
				return;
			}
			if (!started) {
				started = true;
				if (listener != null) {
					listener.onFlipStart();
				}

			}

			float degrees = 180 * interpolatedTime;
			if (reverse) {
				degrees = -degrees;
			}

			// Past the midpoint the angle is shifted by 180 so the newly shown child faces
			// forward; with reverse true, t 0.5 gives -90+180=90 and t 1 gives -180+180=0.
			if (interpolatedTime >= 0.5f) {

				if (reverse) {
					degrees += 180;
				}
				if (!reverse) {
					degrees -= 180;
				}
				// swapped limits the visibility swap to one per run, even though this branch is
				// reached on every later frame.
				if (!swapped) {
					if (frontView != null && backView != null) {
						if (frontShowing) {
							frontView.setVisibility(View.VISIBLE);
							backView.setVisibility(View.INVISIBLE);
						} else {
							frontView.setVisibility(View.INVISIBLE);
							backView.setVisibility(View.VISIBLE);
						}
						frontShowing = !frontShowing;
					}

					swapped = true;
				}
			}

			final Matrix matrix = t.getMatrix();
			camera.save();
			// Depth follows sin(pi*t), which is zero at both ends and full at the midpoint, so the
			// view recedes most while edge-on.
			camera.translate(0, 0, (float) (depth * Math.sin(Math.PI
					* interpolatedTime)));
			if (orientation == verticalOrientation) {
				camera.rotateY(-degrees);
			} else {
				camera.rotateX(-degrees);
			}
			camera.getMatrix(matrix);
			camera.restore();
			// Moving the pivot to the origin before rotating and back afterward makes the rotation
			// turn about the view's center.
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}
	
	private boolean showingBack = false;

	private static int horizontalOrientation = 0;
	private static int verticalOrientation = 1;
}
