package com.tencent.belnonor.ui.components.obterel;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * View that darkens itself with a black overlay once startFade() is called.
 */
public class AlphaView extends View {

	private boolean fading = false;
	int alpha;

	public AlphaView(Context context) {
		super(context);
	}

	public AlphaView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AlphaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void startFade() {
		this.fading = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (this.fading) {
			// Alpha rises 5 per frame from 0; one frame draws 180, then the next clamps to 178.
			// After that the overlay stays at 178 on later redraws.
			if (this.alpha < 178) {
				this.alpha += 5;
				canvas.drawARGB(this.alpha, 0, 0, 0);
				invalidate();
			} else {
				this.fading = false;
				canvas.drawARGB(178, 0, 0, 0);
			}
		} else if (this.alpha >= 178) {
			canvas.drawARGB(178, 0, 0, 0);
		}
	}

}
