/*
 * Draws a circular progress indicator: a full track circle in one colour, with an arc in another
 * colour that starts at twelve o'clock and sweeps clockwise by the share of progress to
 * maxProgress. Stroke width and both colours come from styled attributes when they are present.
 * Progress is set as a percentage, either at once or through a one-second animation that redraws
 * on every frame. The view is always measured as a square so the ring stays round.
 */
package com.tencent.belnonor.ui.newsync.syncprocess.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import androidx.annotation.RequiresApi;

import com.tencent.belnonor.ResourceIds;

/**
 * 自定义的圆形进度条
 * */
public class CircleProgressBar extends View {
    private Paint paint;
    private int progressColor;
    private int trackColor;

    /**
     * Progress units for a full circle; progress is stored in these units, not as a percentage.
     */
    private int maxProgress = 100;
    private int progress = 0;
    private int strokeWidth;
    private Matrix matrix = new Matrix();

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, ResourceIds.Styleable.attrsMixW, defStyle, 0);

        // Only attributes actually present in the XML are visited. When one is absent its field
        // keeps the default assigned just below.
        // Cases 1–3 are indices into ResourceIds.Styleable.attrsMixW.
        strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        trackColor = Color.LTGRAY;
        progressColor = Color.BLUE;
        int n = typedArray.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case 1:
                    strokeWidth = typedArray.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()));
                    break;
                case 2:
                    trackColor = typedArray.getColor(attr, Color.LTGRAY);
                    break;
                case 3:
                    progressColor = typedArray.getColor(attr, Color.BLUE);
                    break;
                default:
                    break;
            }
        }

        typedArray.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        // Stroke width is fixed here at construction; the attribute value is not read again.
        paint.setStrokeWidth(strokeWidth);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Size is taken from both specs whatever their mode, and the smaller one wins: 300 by 200
        // measures 200 by 200.
        setMeasuredDimension(Math.min(width, height), Math.min(width, height));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the width serves as both the centre coordinate and the outer radius, which relies
        // on the square measurement.
        int outerR = getWidth() / 2;
        // Insetting by half the stroke keeps the stroke inside the view: width 200 and stroke 12
        // give centre 100 and radius 94, so the stroke spans 88 to 100.
        drawRing(canvas, outerR, outerR - strokeWidth / 2);
    }

    private void drawRing(Canvas canvas, int outerR, int r) {
        // The shader left from the previous arc is cleared so the track circle uses the plain
        // track colour.
        paint.setShader(null);
        //画背景圆
        paint.setColor(trackColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(outerR, outerR, r, paint);

        //画进度圆弧
        RectF oval = new RectF(outerR - r, outerR - r, outerR + r, outerR + r);
        // Both gradient stops are progressColor, so the arc is one solid colour.
        SweepGradient sweepGradient = new SweepGradient(outerR, outerR, progressColor, progressColor);
        sweepGradient.setLocalMatrix(matrix);
        //设置环形进度条开始角度
        matrix.setRotate(-90, outerR, outerR);
        paint.setShader(sweepGradient);
        paint.setColor(progressColor);
        // Starting at -90 degrees puts the arc's start at twelve o'clock; progress 25 of 100
        // sweeps 90 degrees, ending at three o'clock.
        canvas.drawArc(oval, -90.0f, 1.0f * progress * 360.0f / maxProgress, false, paint);
    }

    /**
     * 无动画设置进度条进度
     * */
    public void setProgress(int progress) {
        // Converts a percentage to progress units, which leaves it unchanged when maxProgress is
        // 100. The result is clamped to 0..100, so 150 stores 100 and -5 stores 0.
        this.progress = progress * maxProgress / 100;
        if (this.progress < 0) {
            this.progress = 0;
        }
        if (this.progress > 100) {
            this.progress = 100;
        }
        invalidate();
    }

    /**
     * 有动画设置进度条进度
     * */
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public void setProgress(int progress, boolean animated) {
        // Same conversion and clamping as the non-animated setProgress.
        int tar = progress * maxProgress / 100;
        if (tar < 0) {
            tar = 0;
        }
        if (tar > 100) {
            tar = 100;
        }
        if (animated) {
            // Always animates from 0 up to the target, not from the current progress.
            ValueAnimator animator = ValueAnimator.ofInt(0, tar);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    CircleProgressBar.this.progress = (Integer) animation.getAnimatedValue();
                    invalidate();
                }
            });
            // OvershootInterpolator carries intermediate values past tar before settling on it, so
            // the arc briefly sweeps further than the final progress.
            animator.setInterpolator(new OvershootInterpolator());
            animator.setDuration(1000);
            animator.start();
        } else {
            // Delegates with the original percentage, which is converted and clamped there.
            setProgress(progress);
        }
    }
}
