/*
 * Shows one icon per status: a fixed drawable for the static statuses and a self-repeating
 * animation for LOADING. Drawables load lazily and are cached on the Status constants, so every
 * instance shares them. The LOADING animation either swaps the ACTIVE and DISABLE icons every 500
 * ms or rotates the loading icon about the view centre, and each frame schedules the next.
 */
package com.tencent.belnonor.apps.recommend.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.belnonor.R;

public class StatusImageView extends ImageView {

	static public enum AnimationMode {
		BREATH, PROGRESS
	}

	static public enum Status {
		/**
		 * The wizard layout reads textColor to colour the caption beside each icon; DISABLE uses
		 * half-transparent white.
		 */
		DISABLE(R.drawable.wizard_disable, Color.argb(127, 255, 255, 255)),

		ACTIVE(R.drawable.wizard_active, Color.WHITE),

		LOADING(R.drawable.wizard_loading, Color.WHITE),

		SUCCESS(R.drawable.wizard_success, Color.WHITE),

		ERROR(R.drawable.wizard_error, Color.WHITE),

		;

		int mDrawableRes;
		/**
		 * Filled on first use and kept for the life of the process. Its bounds are set to the
		 * intrinsic size, so the icon draws from the canvas origin.
		 */
		Drawable mDrawable;
		int textColor;

		private Status(int drawableRef, int textColor) {
			this.mDrawableRes = drawableRef;
			this.textColor = textColor;
		}
	}

	private Status status = Status.DISABLE;

	public StatusImageView(Context context) {
		super(context);
		initView();
	}

	public StatusImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public StatusImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		this.setScaleType(ScaleType.CENTER_INSIDE);
	}

	private AnimationMode animationMode = AnimationMode.BREATH;

	private int frameCount = 0;
	private int rotation = 0;
	/**
	 * A value of -1 marks the pivot as not yet known; the first LOADING draw takes it from the
	 * measured size.
	 */
	private float pivotX = -1, pivotY = -1;

	public void setStatus(final Status status) {
		if (this.status != status) {
			this.status = status;

			// Entering LOADING restarts the animation at the first blink frame and zero rotation.
			if (this.status == Status.LOADING) {
				rotation = 0;
				frameCount = 0;
			}

			postInvalidate();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		if (status == Status.DISABLE || status == Status.ACTIVE
				|| status == Status.SUCCESS || status == Status.ERROR) {
			// 静态提示状态：禁用、激活、成功、出错
			if (status.mDrawable == null) {
				status.mDrawable = loadDrawable(status.mDrawableRes);
			}

			status.mDrawable.draw(canvas);
		} else if (status == Status.LOADING) {
			// 动态等待状态
			if (pivotX <= 0) {
				// Before layout the measured size is 0, so the pivot stays unset and the next
				// frame tries again; once it is positive it is never recomputed.
				pivotX = this.getMeasuredWidth() / 2f;
			}
			if (pivotY <= 0) {
				pivotY = this.getMeasuredHeight() / 2f;
			}
			switch (animationMode) {
			case PROGRESS:
				drawProgress(canvas);
				break;
			case BREATH:
				drawBlink(canvas);
				break;
			}
		} else {
			// 动态缺省状态：纯ImageView实现
			super.dispatchDraw(canvas);
		}
	}

	private void drawBlink(Canvas canvas) {
		Drawable drawable;
		// Even frames show ACTIVE and odd frames show DISABLE.
		if ((frameCount % 2) == 0) {
			// blink on
			if (Status.ACTIVE.mDrawable == null) {
				Status.ACTIVE.mDrawable = loadDrawable(Status.ACTIVE.mDrawableRes);
			}
			drawable = Status.ACTIVE.mDrawable;
		} else {
			// blink off
			if (Status.DISABLE.mDrawable == null) {
				Status.DISABLE.mDrawable = loadDrawable(Status.DISABLE.mDrawableRes);
			}
			drawable = Status.DISABLE.mDrawable;
		}
		drawable.draw(canvas);
		frameCount++;
		// The loop lasts only while the status stays LOADING, since dispatchDraw stops calling
		// here otherwise.
		this.postInvalidateDelayed(500);
	}

	private void drawProgress(Canvas canvas) {
		if (status.mDrawable == null) {
			status.mDrawable = loadDrawable(status.mDrawableRes);
		}

		final int count = canvas.save();
		canvas.rotate(rotation, pivotX, pivotY);
		status.mDrawable.draw(canvas);
		canvas.restoreToCount(count);
		// 时序 0 25 50 75 100(every 16ms)
		rotation += 25;
		this.postInvalidateDelayed(16);
	}

	private Drawable loadDrawable(int resId) {
		Drawable drawable = getResources().getDrawable(resId);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		return drawable;
	}
}
