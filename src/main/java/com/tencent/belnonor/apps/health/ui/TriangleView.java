/*
 * Draws a solid triangle filling the view's bounds, with its direction taken from an integer
 * attribute and its color from a color attribute of the attrsMixO styleable. onDraw rebuilds the
 * shared Path each frame from the current width and height, so the shape follows any size change.
 */
package com.tencent.belnonor.apps.health.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.belnonor.ResourceIds;

public class TriangleView extends View {

    private final int POINT_LEFT = 0;

    private final int POINT_UP = 1;

    private final int POINT_RIGHT = 2;

    private final int POINT_DOWN = 3;

    private Point originPoint;
    private Point edgePoint;
    private Point anchorPoint;
    private Path path;
    private Paint fillPaint;
    private int shapeType;
    private int fillColor;

    public TriangleView(Context context) {
        this(context, null);
    }

    public TriangleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TriangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillPaint = new Paint();
        path = new Path();
        originPoint = new Point(0, 0);
        edgePoint = new Point(0, this.getWidth());
        anchorPoint = new Point(87, 50);
        // Attribute index 1 selects the direction, defaulting to 3 (the downward case), and index
        // 0 gives the fill color, defaulting to opaque white; the TypedArray is recycled once both
        // are read.
        TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.attrsMixO);
        shapeType = array.getInt(1, 3);
        fillColor = array.getColor(0, 0xffffffff);
        array.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        fillPaint.setColor(fillColor);
        // Resetting clears the previous frame's outline, since the same Path object is reused on
        // every draw.
        path.reset();
        path.setFillType(Path.FillType.WINDING);

        // Any shape value other than the four cases leaves the path empty, so nothing is drawn.
        switch (shapeType) {
            case POINT_LEFT:
                path.moveTo(getWidth(), 0);
                path.lineTo(0, getHeight() / 2.0f);
                path.lineTo(getWidth(), 0);
                path.lineTo(getWidth(), getHeight());
                path.close();
                break;
            // Up: apex at the top centre, base along the bottom edge from (width,height) to
            // (0,height).
            case POINT_UP:
                path.moveTo(getWidth(), getHeight());
                path.lineTo(getWidth(), getHeight());
                path.lineTo(0, getHeight());
                path.lineTo(getWidth() / 2.0f, 0);
                path.close();
                break;
            // Right: apex at the middle of the right edge, with the left edge from (0,0) to
            // (0,height) as base.
            case POINT_RIGHT:
                path.moveTo(getWidth(), getHeight() / 2.0f);
                path.lineTo(0, 0);
                path.lineTo(getWidth(), getHeight() / 2.0f);
                path.lineTo(0, getHeight());
                path.close();
                break;
            // Down: the path starts at the origin, runs along the top edge to (width,0) and ends
            // at the bottom-centre apex.
            case POINT_DOWN:
                path.lineTo(0, 0);
                path.lineTo(getWidth(), 0);
                path.lineTo(getWidth() / 2.0f, getHeight());
                path.close();
                break;
        }
        canvas.drawPath(path, fillPaint);
    }
}
