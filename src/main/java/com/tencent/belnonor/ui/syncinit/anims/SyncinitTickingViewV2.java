package com.tencent.belnonor.ui.syncinit.anims;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * The tick shown when the first sync has finished: a white ring is closed first, then the check
 * mark inside it is drawn stroke by stroke. AnimListener.onFinished is called once the whole tick
 * has been drawn.
 */
public class SyncinitTickingViewV2 extends View {

    /**
     * Told when the ticking animation has ended.
     */
    public interface AnimListener {
        void onFinished();
    }

    private static final long RING_DURATION = 400;
    private static final long TICK_DURATION = 400;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tickPath = new Path();
    private final Path drawnTick = new Path();
    private PathMeasure tickMeasure;

    /**
     * 0 to 1 for the ring, then 1 to 2 for the check mark.
     */
    private float fraction = 0f;
    private ValueAnimator animator;
    private AnimListener listener;

    public SyncinitTickingViewV2(Context context) {
        super(context);
        initPaint();
    }

    public SyncinitTickingViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public SyncinitTickingViewV2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setAnimListener(AnimListener listener) {
        this.listener = listener;
    }

    /**
     * Draws the tick from the start. A running animation is restarted.
     */
    public void startTicking() {
        cancelTicking();
        fraction = 0f;
        animator = ValueAnimator.ofFloat(0f, 2f);
        animator.setDuration(RING_DURATION + TICK_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled tick is not reported as finished.
                if (!cancelled && listener != null) {
                    listener.onFinished();
                }
            }
        });
        animator.start();
    }

    /**
     * Stops the animation without calling the listener.
     */
    public void cancelTicking() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float size = Math.min(w, h);
        float left = (w - size) / 2f;
        float top = (h - size) / 2f;
        paint.setStrokeWidth(Math.max(2f, size / 20f));
        // The check mark runs from the left middle down to the lower centre, then up to the right.
        tickPath.reset();
        tickPath.moveTo(left + size * 0.28f, top + size * 0.52f);
        tickPath.lineTo(left + size * 0.44f, top + size * 0.68f);
        tickPath.lineTo(left + size * 0.74f, top + size * 0.36f);
        tickMeasure = new PathMeasure(tickPath, false);
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelTicking();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (fraction <= 0f) {
            return;
        }
        float size = Math.min(getWidth(), getHeight());
        float half = paint.getStrokeWidth() / 2f;
        float left = (getWidth() - size) / 2f + half;
        float top = (getHeight() - size) / 2f + half;
        float right = left + size - 2 * half;
        float bottom = top + size - 2 * half;

        float ringSweep = Math.min(fraction, 1f) * 360f;
        canvas.drawArc(left, top, right, bottom, -90f, ringSweep, false, paint);

        if (fraction > 1f && tickMeasure != null) {
            drawnTick.reset();
            float length = tickMeasure.getLength() * Math.min(fraction - 1f, 1f);
            tickMeasure.getSegment(0f, length, drawnTick, true);
            canvas.drawPath(drawnTick, paint);
        }
    }
}
