/*
 * Bounce curve: a cubic-plus-quadratic rise below 0.13, then a sine wave damped by exp(2t) that
 * settles around 1.0.
 */
package com.tencent.belnonor.apps.doctor.ui;

import android.animation.TimeInterpolator;

/**
 * <br>类说明：Bounce动画插值器
 */
public class DoctorBounceInterpolator implements TimeInterpolator {

    @Override
    public float getInterpolation(float paramFloat) {
        if (paramFloat < 0.13D) {
            // At input 0 this gives (-1)^3 * 4 + 1 + 3 * 1 = 0, so the curve starts at 0.
            return (float) (Math.pow(paramFloat * 2.2D - 1.0D, 3.0D) * 4.0D + 1.0D + 3.0D * Math.pow(paramFloat * 2.3D - 1.0D, 2.0D));
        }
        return (float) (0.2D * Math.sin(3.141592653589793D * (4.0F * paramFloat) * 2.0D + 22.0D) / Math.exp(2.0F * paramFloat) + 1.0D);
    }
}
