package com.tencent.belnonor.ui.home.datatab.header.doctor.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

/**
 * The health-check score as a ring: the arc covers score/100 of the circle in the colour given
 * with the score, over a faint track of the same colour. While a check runs (startScoreAnim) a
 * short bright arc circles the ring until stopScoreAnim. The number stands in the ring's middle in
 * the same colour. A click is passed to the OnScoreClickListener.
 */
public class DoctorScoreView extends View {

    /** Size used when the layout leaves it to the view (wrap_content), in dp. */
    private static final int DEFAULT_SIZE_DP = 100;
    private static final int RING_WIDTH_DP = 6;
    private static final float SCAN_SWEEP = 40f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scanPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();

    private int score = 0;
    private int color = Color.WHITE;
    private float scanAngle = 0f;
    private ValueAnimator scanAnimator;
    private OnScoreClickListener listener;

    public DoctorScoreView(Context context) {
        this(context, null);
    }

    public DoctorScoreView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoctorScoreView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float ringWidth = RING_WIDTH_DP * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(ringWidth);
        scorePaint.setStyle(Paint.Style.STROKE);
        scorePaint.setStrokeWidth(ringWidth);
        scorePaint.setStrokeCap(Paint.Cap.ROUND);
        scanPaint.setStyle(Paint.Style.STROKE);
        scanPaint.setStrokeWidth(ringWidth);
        scanPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        applyColor();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onScoreClicked();
                }
            }
        });
    }

    /**
     * Shows score (clamped to 0..100) in the given colour.
     */
    public void setScore(int score, int color) {
        this.score = Math.max(0, Math.min(100, score));
        this.color = color;
        applyColor();
        invalidate();
    }

    public int getScore() {
        return score;
    }

    /**
     * Starts the circling arc of a running check; a running animation is left as it is.
     */
    public void startScoreAnim() {
        if (scanAnimator != null && scanAnimator.isRunning()) {
            return;
        }
        scanAnimator = ValueAnimator.ofFloat(0f, 360f);
        scanAnimator.setDuration(1200);
        scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scanAnimator.setInterpolator(new LinearInterpolator());
        scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scanAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        scanAnimator.start();
    }

    /**
     * Stops the circling arc; the score ring stays.
     */
    public void stopScoreAnim() {
        if (scanAnimator != null) {
            scanAnimator.cancel();
            scanAnimator = null;
        }
        invalidate();
    }

    public void setListener(OnScoreClickListener listener) {
        this.listener = listener;
    }

    private void applyColor() {
        trackPaint.setColor(Color.argb(0x33, Color.red(color), Color.green(color), Color.blue(color)));
        scorePaint.setColor(color);
        scanPaint.setColor(color);
        textPaint.setColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        int width = resolveSize(defaultSize, widthMeasureSpec);
        int height = resolveSize(defaultSize, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopScoreAnim();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = scorePaint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        ringRect.set(left + inset, top + inset, left + size - inset, top + size - inset);

        canvas.drawArc(ringRect, 0f, 360f, false, trackPaint);
        // The score arc starts at the top and runs clockwise.
        canvas.drawArc(ringRect, -90f, 360f * score / 100f, false, scorePaint);
        if (scanAnimator != null && scanAnimator.isRunning()) {
            canvas.drawArc(ringRect, scanAngle - 90f, SCAN_SWEEP, false, scanPaint);
        }
        textPaint.setTextSize(size * 0.4f);
        canvas.drawText(String.valueOf(score), ringRect.centerX(),
                ringRect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
    }

    public interface OnScoreClickListener {
        void onScoreClicked();
    }
}
