/*
 * Animates a white-to-transparent radial glow that, once startAnimation is called, slides up and
 * sideways while shrinking over 26 redraws, then stops and draws nothing. onLayout places the glow
 * at rest from the right and bottom coordinates. onDraw repositions it each frame from those
 * values and the frame counter.
 */
package com.tencent.belnonor.ui.components.obterel;

import common.display.ScreenUtil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

public class GradientCircle extends View {
	
	private GradientDrawable gradient;
	private int frame;
	private int diameter;
	private boolean animating = false;
	private int centerX, centerY;

	public GradientCircle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDrawable();
	}

	public GradientCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDrawable();
	}

	public GradientCircle(Context context) {
		super(context);
		initDrawable();
	}
	
	private void initDrawable() {
		this.gradient = new GradientDrawable(GradientDrawable.Orientation.BL_TR, 
				new int[] {0xFFFFFFFF, 0x00000000});
		this.gradient.setGradientType(GradientDrawable.RADIAL_GRADIENT);
	}
	
	public void startAnimation() {
		this.animating = true;
		invalidate();
	}
	
	public void setDiameter(int diameter) {
		this.diameter = diameter;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if (changed) {
			this.centerX = right;
			this.centerY = bottom;
			// Diameter is a quarter of right and replaces any setDiameter value whenever the
			// layout changes. The resting bounds are centred on (right/2, bottom/2).
			this.diameter = this.centerX / 4;
			this.gradient.setBounds((this.centerX - diameter) >> 1, 
					(this.centerY - diameter) >> 1, 
					(this.centerX + diameter) >> 1, 
					(this.centerY + diameter) >> 1);
			this.gradient.setGradientRadius(this.diameter * 1.4142135F / 3F);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!this.animating) {
			return;
		}
		// Frames 0 to 25 each draw and invalidate. The next pass resets frame and animating
		// without drawing, so the glow disappears. Across those frames the centre moves from 82 to
		// 75 density-scaled pixels left of centerX and rises by (centerY/2)/25 per frame, with
		// integer division first. Over the same frames the gradient radius falls to half its
		// starting value.
		if (this.frame <= 25) {
			this.gradient.setBounds(
					centerX - (int) (82F * ScreenUtil.getDensity() - 7F * ScreenUtil.getDensity() * this.frame / 25F) - this.diameter / 2,
					((centerY - diameter) >> 1) - (centerY >> 1) / 25 * this.frame, 
					centerX - (int) (82F * ScreenUtil.getDensity() - 7F * ScreenUtil.getDensity() * this.frame / 25F) + this.diameter / 2,
					((centerY + diameter) >> 1) - (centerY >> 1) / 25 * this.frame);
			this.gradient.setGradientRadius(this.diameter * 1.4142135F / 3F * (1F - this.frame / 50F));
			this.frame++;
			this.gradient.draw(canvas);
			this.invalidate();
		} else {
			this.frame = 0;
			this.animating = false;
		}
	}
}
