/*
 * A TypeEvaluator for animations that maps the animation fraction to a point on a circle of the
 * given radius centred at (1, 1); the start and end values are ignored.
 */
package com.tencent.belnonor.ui.components.obterel.rollingball;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class CircleEvaluator implements TypeEvaluator {
    PointF point = new PointF(0f, 0f);

    private final int radius;
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        return evaluatePoint(fraction, (PointF) startValue, (PointF) endValue);
    }

    public CircleEvaluator(int radius) {
        this.radius = radius;
    }

    /**
     * Returns the point on a circle of the given radius for the fraction
     */
    public PointF evaluatePoint(float fraction, PointF startValue, PointF endValue) {
        // move clock wise 360 degree
        float x = (float) (radius * Math.cos(2 * Math.PI * (fraction)) + 1.0);
        // Example: radius 10 and fraction 0.25 give an angle of π/2, so x ≈ 1 and y = 11; fraction
        // 0 or 1 gives (11, 1).
        float y = (float) (radius * Math.sin(2 * Math.PI * (fraction)) + 1.0);

        // One PointF is reused for every result and overwritten on the next call.
        point.x = x;
        point.y = y;
        return point;
    }

}
