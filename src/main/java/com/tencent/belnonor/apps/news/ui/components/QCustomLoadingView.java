package com.tencent.belnonor.apps.news.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * Loading indicator that spins a caller-supplied image around its centre, one turn per second,
 * while loading is started.
 */
public class QCustomLoadingView extends ImageView {

    private RotateAnimation rotateAnimation;

    private boolean loading = false;

    public QCustomLoadingView(Context context) {
        super(context);
    }

    public QCustomLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QCustomLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the image that is spun while loading.
     */
    public void setLoadingImgResId(int resId) {
        setImageResource(resId);
    }

    /**
     * Starts spinning the image. A call while already spinning does nothing.
     */
    public void startLoading() {
        if (loading) {
            return;
        }
        loading = true;
        if (rotateAnimation == null) {
            rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setRepeatMode(Animation.RESTART);
            rotateAnimation.setInterpolator(new LinearInterpolator());
        }
        startAnimation(rotateAnimation);
    }

    /**
     * Stops spinning and leaves the image at rest.
     */
    public void stopLoading() {
        loading = false;
        clearAnimation();
    }
}
