/*
 * An ImageView that draws its image rotated about its center by the rotation field. A Handler
 * posts rotateRunnable, which is built with this view, 40 ms after rotation starts. The rotating
 * flag survives detaching, so reattaching posts again, while stopRotating cancels the callback and
 * redraws at angle 0.
 */
package com.tencent.qqpim.UI.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RotateImageView extends ImageView {
    
    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    int rotation, speed;

    final Runnable rotateRunnable = new RotateRunnable(this);

    final Handler handler = new Handler();

    private final Matrix matrix = new Matrix();

    private boolean rotating;

    public void startRotating(int speed) {
        this.speed = speed;
        rotating = true;
        // Removing before posting leaves at most one pending callback, even when startRotating is
        // called repeatedly.
        handler.removeCallbacks(rotateRunnable);
        handler.postDelayed(rotateRunnable, 40);
    }

    public void stopRotating() {
        rotating = false;
        handler.removeCallbacks(rotateRunnable);
        rotation = 0;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (rotating) {
            handler.removeCallbacks(rotateRunnable);
            handler.postDelayed(rotateRunnable, 40);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(rotateRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Shifting right by one halves each size to find the pivot, so a 48x48 view rotates about
        // (24, 24).
        matrix.setRotate(rotation, getWidth() >> 1, getHeight() >> 1);
        canvas.concat(matrix);
        super.onDraw(canvas);
    }

}
