/*
 * A RelativeLayout that clips its own drawing to a rounded rectangle covering its full bounds. The
 * corner radius starts at the pixel value DensityUtil.dip2px gives for 5f and can be replaced
 * through setRadius.
 */
package com.tencent.ep.vipui.impl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import util.DensityUtil;

public class RoundClipLayout extends RelativeLayout {
    private Context context;
    private Paint paint;
    private int radius;

    public RoundClipLayout(Context context) {
        super(context);
        this.context = context;
        initPaint();
    }

    public RoundClipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        radius = DensityUtil.dip2px(context, 5f);
    }

    /**
     * Builds a new path from the current width and height on each draw, so a resize needs no extra
     * bookkeeping. The clip has to be set before super.onDraw so that what it draws stays inside
     * the rounded shape. A clipping error is printed and drawing goes on unclipped.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            Path path = new Path();
            path.addRoundRect(new RectF(0f, 0f, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
            canvas.clipPath(path);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        super.onDraw(canvas);
    }

    /**
     * The radius is in pixels and is used for both corner axes; invalidate redraws with the new
     * clip.
     */
    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

}
