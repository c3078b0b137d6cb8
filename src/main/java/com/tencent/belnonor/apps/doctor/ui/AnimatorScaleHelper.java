/*
 * Sets ValueAnimator's hidden static duration scale to 1.0 through reflection; below API level 11
 * it does nothing, and any reflection failure is only printed.
 */
package com.tencent.belnonor.apps.doctor.ui;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * <br>类说明：3.0版本动画时长兼容
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
class AnimatorScaleHelper {

    static void enableAnimatorDurationScale() {
        try {
            if (Build.VERSION.SDK_INT >= 11) {
                Method setDurationScale = ValueAnimator.class.getDeclaredMethod("setDurationScale", float.class);
                setDurationScale.setAccessible(true);
                // setDurationScale is static, so the receiver passed to invoke is ignored.
                setDurationScale.invoke(ValueAnimator.class, 1.0f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
