/*
 * Image view that reveals its drawable from the left in proportion to progress over max, animating
 * toward each new value. setProgress records a target and a step. A handler tick every 40 ms then
 * advances progress and widens the drawn bounds until the target is reached. onDraw stretches the
 * drawable over those bounds instead of drawing the image normally.
 */
package com.tencent.qqpim.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.wscl.wslib.platform.Logger;

public class SyncProgressBar extends ImageView{

	// maximum of that progress
    private int max = 100;
    
    // current progress in value
    private int progress;
    
    // the target progress
    private int targetProgress;
    
    // progress movement step size
    private int step;

    // the image bounds
    private Rect bounds;
    
    // animation handler
    private Handler handler;
    
	public SyncProgressBar(Context context, AttributeSet attr, int defStyle)
	{
		super(context, attr, defStyle);
		initialize(context);
	}

	public SyncProgressBar(Context context, AttributeSet attr)
	{
		super(context, attr);
		initialize(context);
	}

	public SyncProgressBar(Context context)
	{
		super(context);
		initialize(context);
	}
	
	// layout and initialize the object
	private void initialize(Context context)
	{
		// object rectangle bounds
		bounds = new Rect(0, 0, 0, 0);

		progress = 0;
		targetProgress = 0;
		setBackgroundResource(0);
		
		handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				if (msg.what != 42) {
					return;
				}
				
				progress = Math.min(targetProgress, progress + step);
				// With a 300 pixel wide view, max 100 and progress 40, the drawable is drawn 120
				// pixels wide.
				bounds.right = SyncProgressBar.this.getWidth() * progress / max;
				
				invalidate();

				if (progress < targetProgress) {
					sendMessageDelayed(handler.obtainMessage(42), 40);
				}
			}
		};
	}

	public void setImageResourceID(int resID)
	{
		setImageResource(resID);
	}
	
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
        bounds.left = 0;
        bounds.right = (right - left) * progress / max;
        bounds.top = 0;
        bounds.bottom = bottom - top;
	}
	
	public void setMax(int max)
	{
		// Keeps max at least 1 so the width calculations never divide by zero.
		if (max <= 0) {
			this.max = 1;
		} else {
			this.max = max;
		}
	}
	
	public void setProgress(int progress)
	{
		Logger.i("SyncProgressBar", "setProgress() " + progress);
		
		if (progress < 0 || progress > max) {
			return;
		}
		
		// Each animation starts from the previous target, skipping any part of the last animation
		// that is still running.
		this.progress = targetProgress; 

		if (progress == 0) {
			this.targetProgress = 0;
		} else {
			this.targetProgress = 0 + progress;
		}
		
		// set up the move step
		step = (targetProgress - this.progress) / 5;
		// a zero step would never reach the target
		if (step == 0) {
			step = 1;
		}

		// kick start
		handler.removeMessages(42);
		handler.sendEmptyMessage(42);
	}

	public int getProgress()
	{
		return progress;
	}

    @Override
    public void onDraw(Canvas canvas)
    {
    	Drawable dr = getDrawable();

    	if (dr != null) {
    		dr.setBounds(bounds);
    		dr.draw(canvas);
    	}
	}
}
