/*
 * An ImageView that clips its image to rounded corners when the radius is positive, then draws a
 * rounded border inset by half the stroke width. setActive swaps the shared paint between normal
 * and active width and colour, and setRadius replaces the XML radius. Both trigger a redraw. The
 * path and rectangles are kept in fields and reset on each onDraw.
 */
package com.tencent.ep.dococr.impl.view.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.belnonor.R;

/**
 * description:  带有边框的圆角ImageView
 */
public class RoundStrokeImageView extends ImageView {

    private final int strokeWidth;
    private final int activeStrokeWidth;
    private final int strokeColor;
    private final int activeStrokeColor;
    /**
     * Shared by onDraw and setActive. Its current stroke width also sets how far onDraw insets the
     * border.
     */
    private final Paint paint;

    private final Path path;
    private final RectF bounds;
    private final RectF strokeBounds;
    /**
     * With a radius of 0 the image is not clipped, but the border is still drawn with square
     * corners.
     */
    private float radius;

    public RoundStrokeImageView(Context context) {
        this(context, null);
    }

    /**
     * Only this constructor reads the styled attributes. The one-argument form passes null attrs
     * here, so every final field is set on both paths.
     */
    public RoundStrokeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundStrokeImageView);
        strokeWidth = a.getDimensionPixelSize(R.styleable.RoundStrokeImageView_strokeWidth, 0);
        activeStrokeWidth = a.getDimensionPixelSize(R.styleable.RoundStrokeImageView_activeStrokeWidth, 0);
        strokeColor = a.getColor(R.styleable.RoundStrokeImageView_strokeColor, 0);
        activeStrokeColor = a.getColor(R.styleable.RoundStrokeImageView_activeStrokeColor, 0);
        radius = a.getDimension(R.styleable.RoundStrokeImageView_radius, 0.0f);
        a.recycle();

        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(strokeWidth);
        this.paint.setColor(strokeColor);

        this.path = new Path();
        this.bounds = new RectF();
        this.strokeBounds = new RectF();

        initPaint();
    }

    private void initPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * The int is stored as float pixels. invalidate makes the next onDraw use it for both the clip
     * and the border.
     */
    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        this.path.reset();
        // The same path object is reused for the border after the reset below.
        if (this.radius > 0.0f) {
            this.bounds.set(0.0f, 0.0f, (float) this.getWidth(), (float) this.getHeight());
            this.path.addRoundRect(this.bounds, this.radius, this.radius, Path.Direction.CW);
            canvas.clipPath(this.path);
        }
        super.onDraw(canvas);

        this.path.reset();
        // Insetting by half the stroke keeps the whole line inside the view. For example, a 4 px
        // width on a 100×60 view gives a border rect from (2,2) to (98,58).
        float halfStroke = paint.getStrokeWidth() / 2.0f;
        this.strokeBounds.set(
                halfStroke,
                halfStroke,
                (float) this.getWidth() - halfStroke,
                (float) this.getHeight() - halfStroke);
        this.path.addRoundRect(this.strokeBounds, this.radius, this.radius, Path.Direction.CW);
        canvas.drawPath(this.path, paint);
    }
    /**
     * Switches the shared paint between active and normal values. invalidate makes onDraw re-inset
     * the border using the new width.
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
