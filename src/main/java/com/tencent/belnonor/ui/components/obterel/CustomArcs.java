/*
 * Draws up to four nested light grey circle outlines in turn. Each one grows as an arc by 24
 * degrees per redraw and is then kept as a full circle while the next one grows. Geometry is given
 * in units of a 720-pixel square and multiplied by scale, which onLayout sets from the smaller of
 * right and bottom. setMarginTop shifts every circle down by the same unscaled amount. onDraw
 * drives the sequence with arcIndex and sweepAngle and keeps invalidating until the last circle
 * closes.
 */
package com.tencent.belnonor.ui.components.obterel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.wscl.wslib.platform.FileLog;

public class CustomArcs extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private float scale = 1f;
    private float marginTop;

    private int arcIndex = 0;
    private float sweepAngle = 24f;

    /**
     * Index i describes circle i: a square of side ARC_SIZES[i] with its top-left corner at
     * ARC_X[i], ARC_Y[i], before the margin and scale are applied.
     */
    private static final int[] ARC_SIZES = {300, 400, 500, 600};
    private static final int ARC_SIZE_0 = ARC_SIZES[0];
    public static final int ARC_SIZE_1 = ARC_SIZES[1], ARC_SIZE_2 = ARC_SIZES[2], ARC_SIZE_3 = ARC_SIZES[3];
    private static final int[] ARC_X = {186, 148, 87, 66};
    private static final int ARC_X_0 = ARC_X[0];
    public static final int ARC_X_1 = ARC_X[1], ARC_X_2 = ARC_X[2], ARC_X_3 = ARC_X[3];
    private static final int[] ARC_Y = {151, 131, 51, 0};
    private static final int ARC_Y_0 = ARC_Y[0];
    public static final int ARC_Y_1 = ARC_Y[1], ARC_Y_2 = ARC_Y[2], ARC_Y_3 = ARC_Y[3];

    public CustomArcs(Context context) {
        super(context);
        initPaint();
    }

    public CustomArcs(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public CustomArcs(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint.setColor(0xffdedede);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * scale);
    }

    public void setMarginTop(float marginTop) {
        // The stored value is one less than the argument because drawArc and drawDot add 1 back.
        // The net vertical shift therefore equals the argument, in the same units as the arc
        // tables.
        this.marginTop = marginTop - 1;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        FileLog.logError("CustomArcs", "onLayout:" + changed + ", " +  left + ", " + top + ", " + right + ", " + bottom);
        if (changed) {
            if (right <= bottom) {
                scale = right / 720f;
            } else {
                scale = bottom / 720f;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A sweep past 360 means the current arc was drawn complete on the previous frame, so move
        // to the next arc and restart its sweep at 0. For example, arc 0 draws 24, 48 … 360, then
        // the sweep becomes 384 and arc 1 begins.
        if (sweepAngle > 360f) {
            arcIndex++;
            if (arcIndex > 3) {
                return;
            }

            sweepAngle = 0f;
        }

        switch (arcIndex) {
        case 0:
            drawArc(arcIndex, canvas, sweepAngle);
            break;
        case 1:
            drawDot(0, canvas);
            drawArc(arcIndex, canvas, sweepAngle);
            break;
        case 2:
            drawDot(0, canvas);
            drawDot(1, canvas);
            drawArc(arcIndex, canvas, sweepAngle);
            break;
        case 3:
            drawDot(0, canvas);
            drawDot(1, canvas);
            drawDot(2, canvas);
            drawArc(arcIndex, canvas, sweepAngle);
            break;
        }

        sweepAngle += 24f;
        // The last arc stops once its sweep reaches 360 after the increment, that is, after
        // drawing 336. Drawing dot 3 then shows it closed, and without an invalidate the animation
        // ends.
        if (arcIndex >= 3 && sweepAngle >= 360f) {
            drawDot(3, canvas);
        } else {
            invalidate();
        }
    }
    
    private void drawDot(int arcIndex, Canvas canvas) {
        // Draws the full circle inscribed in the square of arc arcIndex, with integer division
        // halving the sums first. For arc 0 the centre is (336, 301 + marginTop + 1) and the
        // radius is 150, all multiplied by scale.
        canvas.drawCircle((ARC_X[arcIndex] + ARC_SIZES[arcIndex] + ARC_X[arcIndex]) / 2 * scale,
                        ((ARC_Y[arcIndex] + ARC_SIZES[arcIndex] + ARC_Y[arcIndex]) / 2 + marginTop + 1f) * scale,
                        ARC_SIZES[arcIndex] / 2 * scale, paint);
    }
    
    private void drawArc(int arcIndex, Canvas canvas, float sweepAngle) {
        arcRect.left = ARC_X[arcIndex] * scale;
        arcRect.top = (ARC_Y[arcIndex] + 1f + marginTop) * scale;
        arcRect.right = (ARC_X[arcIndex] + ARC_SIZES[arcIndex]) * scale;
        arcRect.bottom = (ARC_Y[arcIndex] + ARC_SIZES[arcIndex] + 1 + marginTop) * scale;
        canvas.drawArc(arcRect, 0f, sweepAngle, false, paint);
    }
}
