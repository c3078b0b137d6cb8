/*
 * Custom view that draws a gauge: a filled disc, a 270-degree track arc open at the bottom, a
 * progress arc of `progress` degrees over the track, dots at the track ends and at the progress
 * tip, and one or two centred text lines. onMeasure squares the view and derives every size from
 * its width. Animation is a main-thread loop: each draw posts a message while steps remain, and
 * the handler advances the angle and redraws.
 */
package uilib.components;

import com.tencent.wscl.wslib.platform.Logger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;

import helper.ResourceHelper;

import com.tencent.belnonor.R;

public class AnimateArc extends QView {

    protected int fillColor;
    protected int strokeColor;
    protected int progressColor = 0xFFFFFFFF;
    protected int width;
    protected int height;
    protected int centerX;
    protected int centerY;
    protected int radius;
    protected int arcRadius;

    protected int textColor = 0xFFFFFFFF;

    protected Paint strokePaint;
    protected Paint fillPaint;
    protected Paint progressPaint;
    protected Paint dotPaint;
    protected Paint dotOutlinePaint;
    /**
     * Sweep in degrees, clockwise from the track start at 135 degrees; a value of 270 covers the
     * whole track.
     */
    protected float progress;

    protected float strokeWidth = 10f;
    protected boolean roundCaps = true;
    protected float dotSize = 5f;
    protected float startOffset = 0f;
    protected boolean smallSize = false;

    protected boolean showDots = true;

    /**
     * Each message adds step to angle, counts one step off and redraws; onDraw posts the next
     * message while remainingSteps is above zero, so the loop runs for that many frames.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            angle += step;
            remainingSteps--;
            setProgress(angle);
        }
    };

    private float angle;
    private float lastAngle;
    private RectF arcRect;

    private float step;
    private int remainingSteps;

    private CharSequence primaryText;
    private CharSequence secondaryText;
    private float textScale = 0.0833f;

    public AnimateArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    /**
     * Clears both angles so a later animation starts from an empty arc; progress itself keeps its
     * value until the next handler message.
     */
    public void resetAngles() {
        angle = 0f;
        lastAngle = 0f;
    }

    private void initPaints() {
        resetAngles();
        // Colours are resolved before any paint is built; the progress and dot paints use the
        // fixed white progressColor.
        fillColor = ResourceHelper.getColor(context, R.color.arcFill);
        strokeColor = ResourceHelper.getColor(context, R.color.arcTrack);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(progressColor);
        dotPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        dotOutlinePaint = new Paint();
        dotOutlinePaint.setAntiAlias(true);
        dotOutlinePaint.setColor(strokeColor);
        dotOutlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);

    }

    private void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Built on the first draw after each measure, so it follows the current centre and arcRadius.
     */
    private void createArcRect() {
        if (arcRect == null) {
            arcRect = new RectF(centerX - arcRadius, centerY - arcRadius, centerX + arcRadius, centerY
                    + arcRadius);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Logger.d("AnimateArc", "onDraw");
        createArcRect();

        canvas.drawCircle(centerX, centerY, radius, fillPaint);

        // Start of the track, 45 degrees to the left of straight down: with centre (150,150) and
        // arcRadius 135, x1 is about 54.5 and y1 about 245.5.
        float x1 = (float) (centerX - Math.sin(Math.toRadians(45)) * arcRadius);
        float y1 = (float) (centerY + Math.cos(Math.toRadians(45)) * arcRadius);

        if (showDots) {
            if (progress > 0.0001f) {
                canvas.drawCircle(x1, y1, strokeWidth / 2f, dotPaint);

            } else {
                canvas.drawCircle(x1, y1, strokeWidth / 2f, dotOutlinePaint);
            }
        }

        float x2 = centerX + (centerX - x1);
        if (showDots) {
            canvas.drawCircle(x2, y1, strokeWidth / 2f, dotOutlinePaint);
        }

        if (arcRect != null) {
            // Canvas angles run clockwise from three o'clock, so 135 starts at the lower left and
            // a 270-degree sweep ends at the lower right.
            canvas.drawArc(arcRect, 135, 270, false, strokePaint);
            canvas.drawArc(arcRect, 135, progress, false, progressPaint);
        }

        // dot at the end of the progress arc
        if ((int) progress == (int) lastAngle && progress > 0.0001f) {
            // The tip is reached along the chord from the start point: length 2·r·sin(θ/2),
            // direction 45+θ/2 degrees upward from the start. For θ = 90 the chord is 1.414·r at
            // 90 degrees, so x stays x1 and y rises by 1.414·r, landing on the 225-degree point of
            // the circle.
            float hypot = (float) (2d * arcRadius * Math.sin(Math
                    .toRadians(progress / 2f)));
            float x = x1 - (float) (hypot * Math.cos(Math.toRadians(45f + progress / 2f)));
            float y = y1 - (float) (hypot * Math.sin(Math.toRadians(45f + progress / 2f)));

            if (showDots) {
                canvas.drawCircle(x, y, strokeWidth / 2f, dotPaint);
            }
        }

        // Posting from onDraw ties the animation pace to actual redraws; with no steps left, no
        // further message is sent.
        if (remainingSteps > 0) {
            handler.sendEmptyMessage(0);
        }

        // The text is centred on centerX at the height of the track's end points.
        drawCenterText(canvas, (x1 + x2) / 2, (y1 + y1) / 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Logger.d("AnimateArc", "onMeasure");
        height = MeasureSpec.getSize(heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);

        if (width > height) {
            width = height;
        } else {
            height = width;
        }

        centerX = width / 2;
        centerY = height / 2;
        radius = width / 2;
        // For width 300: radius 150, arcRadius (int)135.0 = 135, strokeWidth 7.8; with smallSize
        // and width 150 the stroke becomes 3.9 × 1.2 = 4.68.
        arcRadius = (int) (0.9f * width / 2);
        strokeWidth = 0.026f * width;

        if (smallSize && width < 200) {
            strokeWidth = (float) (strokeWidth * 1.2);
        }
        // The paints were built with the default width of 10, so they must be updated here.
        strokePaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeWidth(strokeWidth);
        arcRect = null;
        setMeasuredDimension(width, height);
    }

    private Paint createTextPaint() {
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        return textPaint;
    }

    private void drawCenterText(Canvas canvas, float textCenterX, float textCenterY) {
        if (TextUtils.isEmpty(primaryText)) {
            return;
        }

        // With width 300 the size is (int)(300 × 0.0833) = 24 pixels.
        int textSize = (int) (width * textScale);
        int startIndex1 = 0;
        int endIndex1 = primaryText.length();

        Paint p = createTextPaint();
        p.setTextSize(textSize);
        p.setTextAlign(Paint.Align.CENTER);

        // A single line drops by half the text size so it sits around the point; with two lines
        // the primary baseline is at the point and the 90%-size secondary line one full text size
        // below.
        if (TextUtils.isEmpty(secondaryText)) {
            canvas.drawText(primaryText, startIndex1, endIndex1, textCenterX, textCenterY
                    + textSize / 2, p);
        } else {
            int startIndex2 = 0;
            int endIndex2 = secondaryText.length();

            canvas.drawText(primaryText, startIndex1, endIndex1, textCenterX, textCenterY, p);
            p.setTextSize((int) (textSize * 0.9));
            canvas.drawText(secondaryText, startIndex2, endIndex2, textCenterX, textCenterY
                    + textSize, p);
        }
    }

}
