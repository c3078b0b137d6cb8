/*
 * ViewOffsetAnimator variant that drives only the target's top edge through layout, keeping left,
 * right and bottom fixed. The view stretches or shrinks instead of shifting. Finger moves and
 * animations both go through View.layout, and animateBack inherited from the parent ends up in the
 * overridden animateBetween.
 */
package com.tencent.belnonor.ui.newsync.syncmain.compoment;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class ViewLayoutAnimator extends ViewOffsetAnimator {
    private static final String TAG = "b";

    /**
     * Subclass copies of the parent's private offset, duration, interpolator and animated value,
     * since those cannot be reached from here.
     */
    private int offset2;
    private int duration2;
    private Interpolator interpolator2;
    private int animatedY2;

    public ViewLayoutAnimator(View target, float factor) {
        super(target, factor);
    }

    @Override
    public void moveBy(float deltaY){
        // Truncates toward zero: with factor 0.35, a 2 px step gives 0 and a 20 px step moves the
        // top down 7 px, making the view 7 px shorter.
        offset2 = (int)(deltaY * factor);
        target.layout(target.getLeft(), target.getTop() + offset2, target.getRight(), target.getBottom());
    }

    @Override
    public void animateSlide(View target, float to, float from){
        // Passing -1 and null selects 400 ms and a new DecelerateInterpolator in animateBetween.
        animateBetween(target, to, from, -1, null);
    }

    @Override
    public void animateBetween(View target, float to, float from, int duration, Interpolator interpolator){
        if(Build.VERSION.SDK_INT >= 14) {
            // Cancelling the running animator stops two animators from writing the top edge at
            // once. It reuses the parent's protected animator field but attaches this class's own
            // listener. Below SDK 14 nothing happens.
            if (animator != null) {
                animator.cancel();
            }
            animator = ValueAnimator.ofInt((int) from, (int) to);
            duration2 = duration == -1 ? 400 : duration;
            interpolator2 = interpolator == null ? new DecelerateInterpolator() : interpolator;
            animator.setDuration(duration2);
            animator.setInterpolator(interpolator2);
            animator.addUpdateListener(updateListener);
            animator.start();
        }
    }

    /**
     * Each frame sets the top to the animated integer while the bottom stays put. Sliding from 100
     * to 0 therefore grows the view by 100 px rather than moving it.
     */
    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if(Build.VERSION.SDK_INT >= 14) {
                animatedY2 = (int) animation.getAnimatedValue();
                target.layout(target.getLeft(), animatedY2, target.getRight(), target.getBottom());
            }
        }
    };
}
