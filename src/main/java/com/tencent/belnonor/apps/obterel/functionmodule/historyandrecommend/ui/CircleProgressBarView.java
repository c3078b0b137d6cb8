/*
 * Draws a circular progress ring: a thin full circle as a track, and on top of it a thicker arc
 * that starts at twelve o'clock and sweeps clockwise in proportion to progress/max. setProgress
 * stores the value and invalidates, so the next onDraw repaints with it. setMax only stores its
 * value, so a new max appears on the next redraw. Both stroke widths are derived from strokeWidth,
 * a density-scaled base width set once in initPaints.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBarView extends View {
    private static String TAG = "CircleProgressBarView";
    /**
     * Denominator of the sweep. It defaults to 100, so a progress given as a percentage fills the
     * ring at 100.
     */
    private int max = 100;
    private int progress;
    private Paint bgPaint, progressPaint;
    private final Context context;
    private RectF arcBounds;
    /**
     * Computed once as 0.75dp in pixels. At density 2 this is (int)(0.75*2+0.5) = 2.
     */
    private int strokeWidth; // 画笔线所占像素

    public CircleProgressBarView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public CircleProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setProgress(int i) {
        this.progress = i;
        invalidate();
    }

    private void initPaints() {
        strokeWidth = dpToPx(context, 0.75f);
        bgPaint = new Paint();
        arcBounds = new RectF();
        progressPaint = new Paint();

        // 背景圆环
        bgPaint.setAntiAlias(true);
        bgPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(0xff8fc31f);
        // The track stroke is half the base width (1px at density 2).
        bgPaint.setStrokeWidth(strokeWidth * 0.5f);
        bgPaint.setStyle(Paint.Style.STROKE);

        // 进度条
        progressPaint.setAntiAlias(true);
        progressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // The arc stroke is four times the base width (8px at density 2), so it visibly covers the
        // thin track.
        progressPaint.setStrokeWidth(strokeWidth * 4);
        progressPaint.setStyle(Paint.Style.STROKE);
        // Both gradient stops use the same colour, so the arc is painted in one colour.
        LinearGradient mShader = new LinearGradient(0, 0, 100, 100, 0xff8fc31f,
                0xff8fc31f, Shader.TileMode.MIRROR);
        progressPaint.setShader(mShader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // Only the width is read, for both the centre and the size, so the view is drawn as a
        // square of side getWidth().
        int circleCenter = width / 2;
        canvas.drawCircle(circleCenter, circleCenter, (width / 2)
                - (strokeWidth * 2), bgPaint);

        // The arc box is inset by 2*strokeWidth on every side, matching the track radius. With
        // width 100 and strokeWidth 2, the box runs from 4 to 96 and the circle radius is 46.
        arcBounds.set(strokeWidth * 2, strokeWidth * 2, width
                - (strokeWidth * 2), width - (strokeWidth * 2));
        // -90 degrees is the top of the circle. The sweep is progress/max*360, so progress 25 of
        // max 100 draws a 90-degree quarter arc.
        canvas.drawArc(arcBounds, -90, (float) (1.0 * progress) / max * 360,
                false, progressPaint);
    }

    private int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
        return (int) (dp * density + 0.5f);
    }
}
