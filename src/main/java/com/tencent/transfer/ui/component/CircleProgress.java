package com.tencent.transfer.ui.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.tencent.belnonor.R;

/**
 * A ring that fills from 0 to 100. setValue moves the fill to a new value over the animation time
 * (setAnimTime), so a transfer's estimated duration can drive it.
 */
public class CircleProgress extends View {

    private static final float STROKE_WIDTH = 12f;

    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float value = 0;
    private long animTime = 0;
    private ValueAnimator animator = null;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(STROKE_WIDTH);
        backPaint.setColor(getResources().getColor(R.color.common_gray));
        frontPaint.setStyle(Paint.Style.STROKE);
        frontPaint.setStrokeWidth(STROKE_WIDTH);
        frontPaint.setColor(getResources().getColor(R.color.common_green));
    }

    /** How long the next setValue takes, in ms. */
    public void setAnimTime(long animTime) {
        this.animTime = animTime;
    }

    /** The value shown now, 0 to 100. */
    public float getValue() {
        return value;
    }

    /** The part filled now, 0 to 1. */
    public float getRatio() {
        return value / 100f;
    }

    /** Moves the fill to target (0 to 100) over the animation time. */
    public void setValue(int target) {
        stopAnim();
        float to = Math.max(0, Math.min(100, target));
        if (animTime <= 0) {
            showValue(to);
            return;
        }
        animator = ValueAnimator.ofFloat(value, to);
        animator.setDuration(animTime);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                showValue((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /** Stops the fill where it is. */
    public void stopAnim() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /** Empties the ring. */
    public void reset() {
        stopAnim();
        showValue(0);
    }

    /** Fills the ring at once. */
    public void complete() {
        stopAnim();
        showValue(100);
    }

    private void showValue(float v) {
        value = v;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = STROKE_WIDTH / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(oval, 0, 360, false, backPaint);
        canvas.drawArc(oval, -90, 360 * getRatio(), false, frontPaint);
    }
}
