/*
 * Image view that draws the resource at currentIndex of a supplied id array. A handler posts
 * flipRunnable, which is built with this view. scheduleFlip removes any earlier post before adding
 * a new one, so at most one is pending.
 */
package com.tencent.qqpim.UI.components;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ChangePicImageView extends ImageView {
	final Handler handler = new Handler();
	int frameDelay = 100;
	final Runnable flipRunnable;
	int currentIndex = 0;
	int[] imageResIds;
	

	
	public ChangePicImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		flipRunnable = new FlipRunnable(this);
	}

	public void setImageResIds(int[] ids) {
		this.imageResIds = ids;
		// -1 is outside the array, so onDraw sets no new image until the index moves into range.
		currentIndex = -1;
	}
	
	public void startFlip(int delay) {
		scheduleFlip(delay, 0);
	}
	
	public void scheduleFlip(int frameDelay, int delay) {
		this.frameDelay = frameDelay;
		handler.removeCallbacks(flipRunnable);
		handler.postDelayed(flipRunnable, delay);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (imageResIds != null && imageResIds.length != 0 && currentIndex >= 0 && currentIndex < imageResIds.length) {
			setImageResource(imageResIds[currentIndex]);
		}
	}
}
