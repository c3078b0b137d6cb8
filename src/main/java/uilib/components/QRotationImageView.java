/*
 * Spins its image about the view center while running, one full turn per durationMillis, clockwise
 * unless clockwise is false. start stamps the start time, and onDraw keeps invalidating while
 * running, so the angle is recomputed from the clock on each frame. stop only clears the flag, so
 * the next draw is unrotated, and a later start begins again from 0 degrees.
 */
package uilib.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class QRotationImageView extends ImageView {
	private boolean running;
	private int centerX;
	private int centerY;
	private long startTime;
	private final int degrees = 360;
	private int durationMillis = 2000;
	private boolean clockwise = true;

	public QRotationImageView(Context context) {
		super(context);
	}

	public QRotationImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QRotationImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void start() {
		if (!running) {
			startTime = System.currentTimeMillis();
			running = true;
			invalidate();
		}
	}

	public void stop() {
		running = false;
	}

	private float currentAngle() {
		// Elapsed time over duration, keeping only the fraction past whole turns: 5000 ms at 2000
		// ms per turn gives 2.5, then 0.5, then 180 degrees, or -180 counterclockwise.
		float angle = (System.currentTimeMillis() - startTime) * 1.0F
				/ durationMillis;
		if (angle > 1.0f) {
			angle = angle - (int) angle;
		}
		angle = 360.0F * angle;
		return clockwise ? angle : angle * -1 ;
	}

	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Rotation pivot, refreshed on each layout so it follows size changes.
		this.centerX = (getWidth() / 2);
		this.centerY = (getHeight() / 2);
	}

	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap == null) {
				return;
			}
			// Drawing a recycled bitmap throws, so the frame is skipped instead.
			if (bitmap.isRecycled()) {
				return;
			}
		}
		if (running) {
			canvas.save();
			canvas.rotate(currentAngle(), this.centerX, this.centerY);
			super.onDraw(canvas);
			canvas.restore();
		} else {
			super.onDraw(canvas);
		}
		if (running) {
			invalidate();
		}
	}
}
