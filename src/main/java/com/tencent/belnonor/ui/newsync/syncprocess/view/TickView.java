/*
 * Draws a filled white circle with a green tick centred inside it, on a view that measures itself
 * as a 170 design-unit square. All drawing positions are fixed design-unit constants, converted to
 * pixels once when the class loads.
 */
package com.tencent.belnonor.ui.newsync.syncprocess.view;

import static common.display.ScreenUtil.designWidthToPx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * 一个显示在圆圈中间的对勾View
 */
@SuppressLint("AppCompatCustomView")
public class TickView extends View {

    /**
     * A radius of 85 is half of the 170-unit view size, so the circle touches all four edges.
     */
    private static final int circleRadius = designWidthToPx(85);
    private static final int strokeColor = Color.parseColor("#FF3CCA81");
    private static final int strokeWidth = designWidthToPx(10);
    // 这两个为当前页面适配后的最终像素值
    private static final int tickWidth = designWidthToPx(81);
    private static final int tickHeight = designWidthToPx(55);
    /**
     * Tick points are relative to the top-left of the 81 by 55 tick box. The short stroke runs
     * from (9, 26) down to (32, 52), then the long stroke rises to (79, 8).
     */
    private static final int tickStartX = designWidthToPx(9);
    private static final int tickStartY = designWidthToPx(26);
    private static final int tickMidX = designWidthToPx(32);
    private static final int tickMidY = designWidthToPx(52);
    private static final int tickEndX = designWidthToPx(79);
    private static final int tickEndY = designWidthToPx(8);

    private Paint paint;

    public TickView(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public TickView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public TickView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 设置自身宽高
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (widthMode == MeasureSpec.UNSPECIFIED) widthMode = MeasureSpec.EXACTLY;
        if (heightMode == MeasureSpec.UNSPECIFIED) heightMode = MeasureSpec.EXACTLY;
        // Both sides are forced to 170 design units. The parent's measure mode is kept, except
        // that an unspecified mode is treated as exact.
        int size = designWidthToPx(170);
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(size, widthMode);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, heightMode);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 这里长度都按170的设计稿走，在draw前经过了适配
        int centerX = getWidth() >> 1;
        // Uses the width for both axes, which relies on onMeasure making the view square.
        int centerY = centerX;

        // 绘制外层白色圆
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        // The circle is drawn first so the tick strokes land on top of it.
        canvas.drawCircle(centerX, centerY, circleRadius, paint);

        paint.setStyle(Paint.Style.STROKE);
        // Round caps and joins smooth the stroke ends and the corner at the middle point.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(strokeColor);

        // Shifts the canvas so the tick box is centred. At one pixel per design unit, the shift is
        // 85 - 40 = 45 across and 85 - 27 = 58 down, because the right shifts halve 81 and 55 with
        // truncation.
        int translateX = centerX - (tickWidth >> 1);
        int translateY = centerY - (tickHeight >> 1);
        canvas.translate(translateX, translateY);
        canvas.drawLine(tickStartX, tickStartY, tickMidX, tickMidY, paint);
        canvas.drawLine(tickMidX, tickMidY, tickEndX, tickEndY, paint);
    }

}
