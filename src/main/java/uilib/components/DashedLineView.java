/*
 * Draws one horizontal dashed line in a resource colour, spanning the view's width inside its left
 * and right padding. The width is taken in onLayout, and onMeasure fixes the height at two pixels.
 */
package uilib.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import helper.ResourceHelper;

import com.tencent.belnonor.R;

public class DashedLineView extends QView {

    private Paint linePaint;
    private Path linePath;
    private Context context2;
    private int width;

    public DashedLineView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    public DashedLineView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context2 = context;

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(ResourceHelper.getColor(this.context2, R.color.dashedLine));

        // Alternating 5-pixel dashes and 5-pixel gaps, with the pattern starting at its beginning.
        DashPathEffect dpe = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 0);
        linePaint.setPathEffect(dpe);

        linePath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        linePath.reset();
        // y = 1 is the middle of the two-pixel height set in onMeasure.
        linePath.moveTo(getPaddingLeft(), 1);
        linePath.lineTo(width - getPaddingRight(), 1);
        canvas.drawPath(linePath, linePaint);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed,  left,  top, right,  bottom);
        // Stored for onDraw, which ends the line at this width minus the right padding.
        width = right - left;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width follows the parent's spec as getDefaultSize resolves it.
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(w, 2);
    }

}
