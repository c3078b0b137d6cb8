/*
 * A FrameLayout that clips its children to a rounded rectangle and then draws a rounded border
 * over them. The border's width and colour come from XML, with a normal pair and an active pair.
 * setActive switches one shared Paint between the two pairs, and the change shows on the next
 * dispatchDraw.
 */
package com.tencent.ep.dococr.impl.view.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.belnonor.R;

/**
 * description:  带有圆角边框的FrameLayout
 */
public class RoundStrokeFrameLayout extends FrameLayout {

    /**
     * Missing attributes default to 0. A colour of 0 is fully transparent, and a width of 0 gives
     * the thinnest line the canvas can draw.
     */
    private final int strokeWidth;
    private final int activeStrokeWidth;
    private final int strokeColor;
    private final int activeStrokeColor;
    private final float radius;

    private final Paint paint;

    public RoundStrokeFrameLayout(Context context) {
        this(context, null);
    }

    public RoundStrokeFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundStrokeFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundStrokeFrameLayout);
        strokeWidth = a.getDimensionPixelSize(R.styleable.RoundStrokeFrameLayout_strokeWidth, 0);
        activeStrokeWidth = a.getDimensionPixelSize(R.styleable.RoundStrokeFrameLayout_activeStrokeWidth, 0);
        strokeColor = a.getColor(R.styleable.RoundStrokeFrameLayout_strokeColor, 0);
        activeStrokeColor = a.getColor(R.styleable.RoundStrokeFrameLayout_activeStrokeColor, 0);
        radius = a.getDimension(R.styleable.RoundStrokeFrameLayout_radius, 0.0f);
        // All five values are copied into fields before the TypedArray is recycled. It must not be
        // read after this line.
        a.recycle();

        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(strokeWidth);
        this.paint.setColor(strokeColor);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Path path = new Path();
        // Four x/y radius pairs, one per corner, all set to the same radius. The path is rebuilt
        // on each draw from the current width and height.
        float[] radii = new float[8];
        radii[0] = radius;
        radii[1] = radius;
        radii[2] = radius;
        radii[3] = radius;
        radii[4] = radius;
        radii[5] = radius;
        radii[6] = radius;
        radii[7] = radius;
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        path.addRoundRect(rectF, radii, Path.Direction.CW);
        // Clipping before super.dispatchDraw keeps the children inside the rounded shape. The
        // border is drawn afterwards so it lies on top of them.
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        // The stroke is centred on the view's edge and still clipped, so only its inner half
        // shows. For example, a 4 px width shows about 2 px.
        canvas.drawPath(path, paint);
    }

    /**
     * invalidate is needed because only the paint changes, so nothing else would schedule a
     * redraw.
     */
    public void setActive(boolean isActive) {
        if (isActive) {
            paint.setStrokeWidth(activeStrokeWidth);
            paint.setColor(activeStrokeColor);
        } else {
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
        }
        invalidate();
    }
}
