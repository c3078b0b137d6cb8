package com.tencent.ep.vipui.impl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view whose picture is clipped to a rectangle with rounded corners: all four, or only the
 * top two. Without a radius it draws like a plain image view.
 */
public class RoundImageView extends ImageView {

    /**
     * Which corners are rounded.
     */
    public enum CornerType {
        ALL,
        TOP
    }

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float radius;
    private CornerType cornerType = CornerType.ALL;

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param radius radius of the rounded corners in pixels
     */
    public void setCornerRadius(int radius, CornerType cornerType) {
        this.radius = radius;
        this.cornerType = cornerType == null ? CornerType.ALL : cornerType;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radius <= 0) {
            super.onDraw(canvas);
            return;
        }
        bounds.set(0, 0, getWidth(), getHeight());
        float bottom = cornerType == CornerType.TOP ? 0 : radius;
        float[] radii = {radius, radius, radius, radius, bottom, bottom, bottom, bottom};
        clipPath.reset();
        clipPath.addRoundRect(bounds, radii, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
