/*
 * Draws a fixed-size badge: a filled white circle with a vertical bar above a round dot, both
 * stroked in strokeColor. Measurement forces a square of 170 design units, which matches the
 * circle's diameter.
 */
package com.tencent.belnonor.ui.newsync.syncprocess.view;

import common.display.ScreenUtil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 *
 * 错误样式View
 *
 */
public class ErrorView extends View {

    private static final int circleRadius = ScreenUtil.designWidthToPx(85);
    private static final int strokeColor = Color.parseColor("#FFFFB950");
    private static final int strokeWidth = ScreenUtil.designWidthToPx(14);
    private static final int crossSize = ScreenUtil.designWidthToPx(86.5f);
    private static final int crossOffset = ScreenUtil.designWidthToPx(51);
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * 构造器
     * @param context
     */
    public ErrorView(Context context) {
        super(context);
    }

    /**
     * 构造器
     * @param context
     * @param attrs
     */
    public ErrorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 构造器
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public ErrorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Fixed at 170 design units, twice circleRadius, so the circle fills the view; the
        // parent's modes are kept, except an unspecified mode, which is measured exactly.
        int size = ScreenUtil.designWidthToPx(170);

        super.onMeasure(MeasureSpec.makeMeasureSpec(size,
                        widthMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.EXACTLY : widthMode),
                MeasureSpec.makeMeasureSpec(size,
                        heightMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.EXACTLY : heightMode));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Used for both x and y, which assumes the square size from onMeasure was honoured.
        int center = getWidth() >> 1;

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(center, center, circleRadius, paint);

        // The paint is shared, so stroke settings are applied after the fill and again on every
        // draw.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);

        // The bar starts crossSize/2 above the centre and runs crossOffset down. In design units
        // that is from about 43 above the centre to about 8 below it, and the round caps add half
        // the stroke width at each end.
        canvas.drawLine(center, center - (crossSize >> 1), center, center - (crossSize >> 1) + crossOffset,
                paint);

        // A 1-pixel segment with a round cap renders as a dot whose diameter is the stroke width,
        // about 35 units below the bar.
        canvas.drawLine(center, center + (crossSize >> 1), center, center + (crossSize >> 1) + 1,
                paint);
    }

}
