/*
 * Spins its image continuously. After startRotating, a Runnable on the view's Handler adds
 * rotationStep degrees every refreshTime ms and invalidates, and onDraw then rotates the canvas
 * about the view's centre before ImageView draws. The loop stops when the view leaves the window
 * and resumes on reattach if rotation had been started.
 */
package com.tencent.transfer.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RotateImageView extends ImageView {
	
	/**
	 * Accumulated angle in degrees; it is never wrapped.
	 */
	private int rotation;
	private int rotationStep;
	private float pivotX;
	private float pivotY;
	
	private final Handler handler = new Handler();
	
	private int refreshTime = 40;
	
	private boolean rotating;
	
	private final Runnable rotateTask = new Runnable() {

		@Override
		public void run() {
			
			// Example: a step of 10 with refreshTime 40 gives 250 degrees per second.
			rotation = rotation + rotationStep;
			
			invalidate();
			
			// The task re-posts itself, so the loop runs until its callbacks are removed.
			handler.postDelayed(rotateTask, refreshTime);
			
		}
	};
	
	private final Matrix matrix = new Matrix();

    public RotateImageView(Context context, AttributeSet attrs) {
    	
    	super(context, attrs);
    	
    }
    
    public void setRefreshTime(int refreshTime) {
    	
    	this.refreshTime = refreshTime;
    	
    }

    public void startRotating(int rotationStep) {
    	
    	this.rotationStep = rotationStep;
    	
    	rotating = true;
    	
    	// Removing first keeps a single pending task when startRotating is called again.
    	handler.removeCallbacks(rotateTask);
    	
    	handler.postDelayed(rotateTask, refreshTime);
    	
    }

    @Override
    protected void onAttachedToWindow() {
    	
    	super.onAttachedToWindow();
    	
    	if (rotating) {
    		handler.removeCallbacks(rotateTask);
    		handler.postDelayed(rotateTask, refreshTime);
    	}
    	
    }

    @Override
    protected void onDetachedFromWindow() {
    	
    	// Without this the task would keep re-posting itself after the view is gone.
    	handler.removeCallbacks(rotateTask);
    	
    	super.onDetachedFromWindow();
    	
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	
        if (changed) {
        	
            // The pivot is half the width and height; for example, a view 101 px wide gives 50.
            pivotX = (right - left) >> 1;
            
            pivotY = (bottom - top) >> 1;
            
        }
        
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	
        matrix.setRotate(rotation, pivotX, pivotY);

        // The rotation is applied to the canvas before super.onDraw, so the drawable itself is
        // drawn turned.
        canvas.concat(matrix);
        
        super.onDraw(canvas);
        
    }
}
