package com.tencent.belnonor.ui.syncinit.anims;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import common.display.ScreenUtil;

/**
 * Moves a view along an ellipse around a centre: the view's pivot runs from startAngle to endAngle
 * (degrees) on an ellipse with the given half axes (dp). The listener gets a scale for each step,
 * 1 at the front (bottom) of the ellipse and 0.5 at the back, so the orbit looks three-dimensional.
 */
public class EllipseTranslateAnimation extends Animation {

    private final float centerX;
    private final float centerY;
    private final float pivotX;
    private final float pivotY;
    private final float radiusX;
    private final float radiusY;
    private final float startAngle;
    private final float endAngle;
    private SyncinitIntroduceEllipseView.ScaleListener listener;

    public EllipseTranslateAnimation(float centerX, float centerY, float pivotX, float pivotY,
                                     float radiusX, float radiusY, float startAngle, float endAngle) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.radiusX = ScreenUtil.dpToPx(radiusX);
        this.radiusY = ScreenUtil.dpToPx(radiusY);
        this.startAngle = startAngle;
        this.endAngle = endAngle;
    }

    public void setListener(SyncinitIntroduceEllipseView.ScaleListener listener) {
        this.listener = listener;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        double angle = Math.toRadians(startAngle + (endAngle - startAngle) * interpolatedTime);
        float x = centerX + (float) (radiusX * Math.cos(angle)) - pivotX;
        float y = centerY + (float) (radiusY * Math.sin(angle)) - pivotY;
        t.getMatrix().setTranslate(x, y);
        if (listener != null) {
            listener.onScale(0.75f + 0.25f * (float) Math.sin(angle));
        }
    }
}
