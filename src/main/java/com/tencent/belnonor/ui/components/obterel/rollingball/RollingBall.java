/*
 * Draws the drawable of a BallDrawable at that object's x and y, shifted by a rotation radius and
 * margins. Sizes come through setters in units of a 720-unit reference. Each reference value is
 * kept beside its pixel value so that onLayout can recompute every pixel value when the scale
 * changes. Each draw also enlarges ballShape by one unit until its height reaches the ball radius
 * in pixels.
 */
package com.tencent.belnonor.ui.components.obterel.rollingball;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a ball positioned by a BallDrawable. Sizes are given against a 720-unit reference and
 * converted to pixels by scale.
 */
public class RollingBall extends View {

    private OvalShape ballShape;
    private float scale = 1.0f;
    private ValueAnimator animator = null;
    private ValueAnimator.AnimatorUpdateListener updateListener = null;
    private BallDrawable motion = null;
    private BallCallback callback = null;
    /**
     * Each size pairs a pixel field with the reference value it came from, and onDraw reads only
     * the pixel one.
     */
    private int ballRadiusPx = 100;
    private int ballRadius = 100;
    private int rotateRadiusPx = 100;
    private int rotateRadius = 100;
    private int marginTopPx;
    private int marginLeftPx;
    private int marginTop;
    private int marginLeft;
    private int duration = 1000;
    private int color = 0xffff0000;

    public RollingBall(Context context) {
        super(context);
        init();
    }

    public RollingBall(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RollingBall(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(11)
    private void init() {

        if (Build.VERSION.SDK_INT >= 11) {
            // Redraw the view on every animation frame
            updateListener = new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    invalidate();
                }
            };
        }
    }

    /**
     * Converts with the current scale, which stays 1.0 until the first changed layout, so an early
     * call keeps the raw value until onLayout rescales it.
     */
    public void setBallRadius(int ballRadius) {
        this.ballRadius = ballRadius;
        this.ballRadiusPx = (int) (ballRadius * scale);
    }

    public void setRotateRadius(int rotateRadius) {
        this.rotateRadius = rotateRadius;
        this.rotateRadiusPx = (int) (rotateRadius * scale);
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
        this.marginLeftPx = (int) (marginLeft * scale);
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
        this.marginTopPx = (int) (marginTop * scale);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            //根据整个布局计算一个scale，这样就能保证长宽都能显示了
            if (right <= bottom) {
                // The smaller of right and bottom maps to 720 units; with right 1080 and bottom
                // 1920, scale is 1.5, so a ball radius of 100 becomes 150 pixels.
                scale = (float)right / 720.0f;
            } else {
                scale = (float)bottom / 720.0f;
            }
            // Recomputed here because the setters used the previous scale.
            this.marginTopPx = (int) (marginTop * scale);
            this.marginLeftPx = (int) (marginLeft * scale);
            this.rotateRadiusPx = (int) (rotateRadius * scale);
            this.ballRadiusPx = (int) (ballRadius * scale);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (motion != null) {
            // With rotateRadiusPx 150 and marginLeftPx 30, a motion x of 0 puts the drawing origin
            // at 180.
            canvas.translate(motion.getX() + rotateRadiusPx + marginLeftPx, motion.getY()
                            + rotateRadiusPx + marginTopPx);
            motion.getDrawable().draw(canvas);
            // The shape grows one unit per draw, so it reaches ballRadiusPx over several frames.
            if (ballShape.getHeight() < ballRadiusPx) {
                ballShape.resize(ballShape.getHeight() + 1.0f, ballShape.getHeight() + 1.0f);
            }
        }
    }

}
