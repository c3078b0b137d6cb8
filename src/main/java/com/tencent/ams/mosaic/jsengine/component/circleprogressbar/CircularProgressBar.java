/*
 * Draws a ring-shaped progress indicator: a full grey background circle with a white arc on top
 * that starts at the top and grows clockwise in proportion to progress. Every constructor builds
 * the two paints once through initPaints. onDraw recomputes the arc bounds from the current size,
 * padding and stroke width on each draw, so the setters only change shared paint and width state
 * that the next draw picks up.
 */
package com.tencent.ams.mosaic.jsengine.component.circleprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import dl.ViewUtils;

public class CircularProgressBar extends View {

    private Paint backgroundPaint;
    private Paint progressPaint;
    private RectF arcBounds;
    private float progress = 0f;
    private float barWidth;

    public CircularProgressBar(Context context) {
        super(context);
        initPaints();
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        // Default stroke of 4dp is shared by both paints, and onDraw also uses barWidth to inset
        // the ring.
        barWidth = ViewUtils.dp2px(4.0f);
        // 初始化背景Paint
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(barWidth);
        backgroundPaint.setColor(Color.GRAY);// 默认背景色
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);// 圆形端点

        // 初始化进度Paint
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(barWidth);
        progressPaint.setColor(Color.WHITE);// 默认进度色
        progressPaint.setStrokeCap(Paint.Cap.ROUND);// 圆形端点

        // arcBounds is created once and refilled on every onDraw, so no rectangle is allocated
        // while drawing.
        arcBounds = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        // 计算绘制区域
        float strokeWidth = barWidth;
        // A stroke is centred on its path, so insetting by half the stroke keeps the whole ring
        // inside the padded area; e.g. width 100, no padding and a 4px stroke give left 2 and
        // right 98. A non-square area gives an ellipse.
        arcBounds.set(paddingLeft + strokeWidth / 2, paddingTop + strokeWidth / 2, width - paddingRight - strokeWidth / 2,
                height - paddingBottom - strokeWidth / 2);

        // 绘制背景圆环
        canvas.drawArc(arcBounds, 0, 360, false, backgroundPaint);

        // 绘制进度
        float sweepAngle = 360 * progress;
        // Android measures -90 degrees at 12 o'clock and a positive sweep runs clockwise, so
        // progress 0.25 sweeps 90 degrees to 3 o'clock. Progress is used as given, with no
        // clamping.
        canvas.drawArc(arcBounds, -90, sweepAngle, false, progressPaint);
    }

    /**
     * 设置进度
     * @param progress 0.0 到 1.0 之间的浮点数
     */
    public void setProgress(float progress) {
        this.progress = progress;
        // The new value is stored first, then a redraw is requested through ViewUtils.post.
        ViewUtils.post(this::invalidate);// 触发重绘
    }

    /**
     * 设置背景颜色
     */
    public void setBarBackground(int color) {
        // The colour is applied at the next onDraw.
        backgroundPaint.setColor(color);
    }

    /**
     * 设置进度颜色
     */
    public void setBarForeground(int color) {
        progressPaint.setColor(color);
    }

    /**
     * 设置圆环宽度
     */
    public void setBarWidth(float width) {
        // barWidth is updated along with both paints, so the next onDraw inset matches the new
        // stroke.
        this.barWidth = width;
        backgroundPaint.setStrokeWidth(width);
        progressPaint.setStrokeWidth(width);
    }
}
