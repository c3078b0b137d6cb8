/*
 * An ImageView that spins its image about its centre. startRotation posts a runnable to a Handler
 * bound to the thread that creates the view. The runnable adds rotateStep degrees to the angle
 * every refreshTime ms and invalidates the view. onDraw rotates the canvas by that angle about the
 * pivot computed in onLayout. The rotating flag stays set across detach, so onAttachedToWindow
 * restarts the loop.
 */
package com.tencent.belnonor.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 以中点为旋转轴持续旋转的ImageView
 */
public class RotateImageView extends ImageView {
    private final Handler handler = new Handler();
    /**
     * Delay between steps in ms; setRefreshTime takes effect from the next post.
     */
    private int refreshTime = 40;

    private float pivotX;
    private float pivotY;

    private int rotateStep;
    /**
     * Accumulated degrees; it is not wrapped to 360, since setRotate accepts any angle.
     */
    private int rotateAngle;

    private final Matrix matrix = new Matrix();

    private boolean rotating;

    /**
     * Reposts itself every refreshTime ms, adding rotateStep each time; it stops on detach and
     * resumes on attach.
     */
    private final Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {

            rotateAngle += rotateStep;
            invalidate();
            handler.postDelayed(rotateRunnable, refreshTime);
        }
    };

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshTime(int refreshTm) {
        refreshTime = refreshTm;
    }

    /**
     * 开始旋转
     *
     * @param speed 每次刷新旋转的角度
     */
    public void startRotation(int speed) {
        rotateStep = speed;
        rotating = true;
        // Removing first means repeated starts never stack runnables, which would speed up the
        // spin.
        handler.removeCallbacks(rotateRunnable);
        handler.postDelayed(rotateRunnable, refreshTime);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (rotating) {
            handler.removeCallbacks(rotateRunnable);
            handler.postDelayed(rotateRunnable, refreshTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(rotateRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            int widthSize = right - left;
            int heightSize = bottom - top;
            // Half the laid-out size, e.g. 120 x 80 gives pivot (60, 40); it is recomputed only
            // when the bounds change.
            pivotX = widthSize >> 1;
            pivotY = heightSize >> 1;
        }
    }

    /**
     * Antialiasing and bitmap filtering smooth the edges of the rotated image.
     */
    private DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
            | Paint.FILTER_BITMAP_FLAG);

    @Override
    protected void onDraw(Canvas canvas) {
        matrix.setRotate(rotateAngle, pivotX, pivotY);
        if (drawFilter == null) {
            drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        }
        canvas.setDrawFilter(drawFilter);
        // The rotation is applied before super.onDraw, so the drawable is drawn already turned.
        canvas.concat(matrix);
        super.onDraw(canvas);
    }
}
