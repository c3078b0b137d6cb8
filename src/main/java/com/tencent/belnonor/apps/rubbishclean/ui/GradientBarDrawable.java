/*
 * Paints its bounds with a two-color linear gradient, with the color pair chosen by a byte code in
 * the constructor. onBoundsChange rebuilds the shader for the new width, and draw fills the bounds
 * with it, clipped to a top strip when clipHeight is set.
 */
package com.tencent.belnonor.apps.rubbishclean.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class GradientBarDrawable extends Drawable {
	private LinearGradient gradient;
	/**
	 * These defaults equal the byte constructor's default case, so both constructors give the same
	 * colors.
	 */
	private int startColor = 0xff23ffff;
	private int endColor = 0xff472bf4;
	private Paint paint;
	private int alpha = 255;
	/**
	 * A negative value means no clip; otherwise draw clips from the canvas origin down to this
	 * height.
	 */
	private int clipHeight = -1;

	public GradientBarDrawable(byte color) {

		switch (color) {
		case 0x01:
			startColor = 0xffc6ff72;
			endColor = 0xff00bc61;
			break;
		case 0x02:
			startColor = 0xfffbff42;
			endColor = 0xffff8200;
			break;
		case 0x03:
			startColor = 0xffffbd38;
			endColor = 0xfff40b30;
			break;
		default:
			startColor = 0xff23ffff;
			endColor = 0xff472bf4;
			break;
		}
		paint = new Paint();
	}

	public GradientBarDrawable() {
		paint = new Paint();
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		float w = bounds.width();
		// The gradient runs bottom-left to top-right over a box w wide and w*16/9 tall, measured
		// from 0 rather than bounds.left; a 90px bar spans y=160 to y=0, with colors clamped past
		// that.
		gradient = new LinearGradient(0f, w * 16 / 9, w, 0f, startColor,
				endColor, Shader.TileMode.CLAMP);
		paint.setShader(gradient);
		paint.setAlpha(alpha);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();

		if (clipHeight >= 0) {
			canvas.clipRect(0, 0, this.getBounds().width(), clipHeight);
		}

		canvas.drawRect(getBounds(), paint);

		canvas.restore();

	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		if (paint != null) {
			paint.setAlpha(alpha);
		}
	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	@Override
	public int getOpacity() {
		return 0;
	}

	@Override
	public int getAlpha() {
		return alpha;
	}
}
