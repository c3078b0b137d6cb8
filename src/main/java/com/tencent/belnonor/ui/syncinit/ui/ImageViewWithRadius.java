/*
 * Extends ImageView so that its image is clipped to a rectangle with 14dp rounded corners.
 * onSizeChanged records the view's bounds. Each onDraw then builds a rounded path from those
 * bounds and clips the canvas before ImageView draws the image.
 */
package com.tencent.belnonor.ui.syncinit.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import common.display.ScreenUtil;

public class ImageViewWithRadius extends ImageView {

    private RectF bounds;
    /**
     * Path.addRoundRect reads these as four x/y radius pairs, one pair per corner, so all eight
     * entries hold the same value to give equal circular corners.
     */
    private float[] radii = new float[8];
    private Path clipPath;
    private PaintFlagsDrawFilter drawFilter;


    public ImageViewWithRadius(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float r = ScreenUtil.dpToPx(14);
        radii[0] = r;
        radii[1] = r;
        radii[2] = r;
        radii[3] = r;
        radii[4] = r;
        radii[5] = r;
        radii[6] = r;
        radii[7] = r;
        clipPath = new Path();
        // Turns on anti-aliasing and bitmap filtering for the canvas, so the clipped curve and the
        // scaled image are smoothed.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public ImageViewWithRadius(Context context) {
        this(context, null);
    }

    public ImageViewWithRadius(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Reset first, so the path holds only the current rectangle rather than the shapes of
        // every earlier frame.
        clipPath.reset();
        clipPath.addRoundRect(bounds, radii, Path.Direction.CW);
        canvas.setDrawFilter(drawFilter);
        // save and restore confine the clip to the image drawing alone.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // bounds is first set here, before the first draw after layout; onDraw depends on it.
        bounds = new RectF(0, 0, w, h);
    }

}
