/*
 * Draws two vertical and two horizontal lines across the whole view, framing a centred band 47% of
 * its width and 47% of its height, with the line colour and width read from XML attributes.
 */
package com.tencent.ep.dococr.impl.view.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.belnonor.R;

public class GridLineView extends View {
    // 画笔
    private final Paint gridPaint;

    public GridLineView(Context context) {
        this(context, null);
    }

    public GridLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Falls back to a 1px line width. The paint is built once here and reused on every draw.
     */
    public GridLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray tintAttrs = context.obtainStyledAttributes(
                attrs,
                R.styleable.GridLineView);
        int borderColor = tintAttrs.getColor(
                R.styleable.GridLineView_lineColor, 0xFF4AFFFF);
        int borderWidth = tintAttrs.getDimensionPixelSize(
                R.styleable.GridLineView_lineWidth, 1);

        tintAttrs.recycle();

        gridPaint = new Paint();
        gridPaint.setColor(borderColor);
        gridPaint.setStrokeWidth(borderWidth);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();

        // Each line sits (1 - 0.47) / 2 = 26.5% in from its edge, so a 1000px-wide view gets
        // vertical lines at 265 and 735.
        double horizontalPadding = (h - h * 0.47d) / 2d;
        double verticalPadding = (w - w * 0.47d) / 2d;

        // 垂直方向
        canvas.drawLine((float) verticalPadding,
                0,
                (float) verticalPadding,
                h,
                gridPaint);
        canvas.drawLine((float) (w - verticalPadding),
                0,
                (float) (w - verticalPadding),
                h,
                gridPaint);

        // 水平方向
        canvas.drawLine(0,
                (float) horizontalPadding,
                w,
                (float) horizontalPadding,
                gridPaint);
        canvas.drawLine(0,
                (float) (h - horizontalPadding),
                w,
                (float) (h - horizontalPadding),
                gridPaint);
    }
}
