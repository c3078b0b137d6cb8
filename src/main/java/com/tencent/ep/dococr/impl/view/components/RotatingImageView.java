/*
 * An ImageView that spins around its own centre, one full turn every 2000 ms, repeating until
 * stopRotation clears the animation.
 */
package com.tencent.ep.dococr.impl.view.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * description:  旋转的图标
 */
public class RotatingImageView extends ImageView {

    private final RotateAnimation rotateAnimation;

    public RotatingImageView(Context context) {
        this(context, null);
    }

    public RotatingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotatingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The 0.5/0.5 self-relative pivot puts the axis at the view's centre. The animation is
        // built once and reused by each startRotation call.
        this.rotateAnimation =
                new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        this.rotateAnimation.setDuration(2000L);
        this.rotateAnimation.setRepeatCount(Animation.INFINITE);
    }

    public void startRotation() {
        // Clearing first makes a repeated call restart the spin from 0 degrees.
        stopRotation();
        this.startAnimation(rotateAnimation);
    }

    public void stopRotation() {
        this.clearAnimation();
    }
}
