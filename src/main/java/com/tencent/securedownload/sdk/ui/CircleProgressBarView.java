/*
 * Draws a circular progress ring: a thin grey circle with a thicker gradient arc over it that
 * sweeps clockwise from the top in proportion to progress divided by max. Both constructors call
 * initPaints, which builds the paints and the arc rectangle once; onDraw then reuses them on every
 * frame. setProgress stores the value and invalidates so the view redraws, while setMax only
 * stores. max starts at 0, so setMax has to be called before progress is drawn, or the float ratio
 * becomes infinite or NaN instead of throwing.
 */
package com.tencent.securedownload.sdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;

public class CircleProgressBarView extends View {
    private static String TAG = "CircleProgressBarView";
    private final Context context;
    private Paint bgPaint;
    private Paint progressPaint;
    private int strokeWidth;
    private int max;
    private int progress;
    private RectF rect;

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

    private void initPaints() {
        // The stroke width is converted from 0.75dp to pixels once. The progress arc uses twice
        // this width, and onDraw insets both shapes by it.
        strokeWidth = DisplayUtil.dpToPx(0.75f);
        bgPaint = new Paint();
        rect = new RectF();
        progressPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(0xffa0a0a0);
        bgPaint.setStrokeWidth(strokeWidth);
        bgPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);
        progressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStrokeWidth(strokeWidth * 2);
        progressPaint.setStyle(Paint.Style.STROKE);
        // The gradient spans fixed coordinates from (0,0) to (100,100) pixels. MIRROR makes it
        // reflect back and forth beyond that square, so on a larger view the colours repeat rather
        // than stretching across the ring.
        LinearGradient gradient = new LinearGradient(0, 0f, 100f, 100f, 0xff3e78c1, 0xff01bcd4,
                Shader.TileMode.MIRROR);
        progressPaint.setShader(gradient);
    }

    /**
     * @param max
     *            the max to set
     */
    public void setMax(int max) {
        this.max = max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * 绘制方法：先画背景圆环（颜色0xffa0a0a0），再从顶部开始画渐变进度弧；
     * 进度弧线宽为圆环的2倍，渐变方向为左上角到右下角。
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int width = getWidth();
        getHeight();
        // Only the width sets the centre and the radius, so the ring assumes a square view and the
        // height is ignored.
        canvas.drawCircle(width / 2, width / 2, width / 2 - strokeWidth, bgPaint);
        rect.set(strokeWidth, strokeWidth, width - strokeWidth,
                width - strokeWidth);
        // A start angle of -90 degrees is twelve o'clock. For example, progress 25 with max 100
        // gives 360 * 0.25 = 90 degrees, which ends at three o'clock. With useCenter false, only
        // the arc is stroked, with no wedge.
        canvas.drawArc(rect, -90, (360f) * ((float) progress / max), false,
                progressPaint);
    }

}
