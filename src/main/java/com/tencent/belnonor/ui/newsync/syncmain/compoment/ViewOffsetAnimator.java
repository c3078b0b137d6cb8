/*
 * Moves a target view vertically by a scaled fraction of finger movement and animates it between Y
 * positions with a ValueAnimator. moveBy shifts the whole view. animateBack slides from the
 * current Y back to the Y recorded by saveOriginalY. Each new animateBetween cancels the previous
 * animation first. Below SDK 14, saving and animating do nothing; only moveBy works there.
 */
package com.tencent.belnonor.ui.newsync.syncmain.compoment;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class ViewOffsetAnimator {
    private static final String TAG = "a";
    protected View target;

    /**
     * Rest position for animateBack. It stays 0 until saveOriginalY is called after the target has
     * been laid out.
     */
    protected float originalY = 0;
    /**
     * Finger-to-view ratio; 0.18 means the view travels 18% of the finger distance.
     */
    protected float factor;

    protected float releaseRatio = 0.7f;

    int offset = 0;

    protected int defaultDuration;
    private int duration = 0;
    protected ValueAnimator animator;

    private Interpolator interpolator;
    private Interpolator defaultInterpolator = new DecelerateInterpolator();

    private int animatedY;

    public ViewOffsetAnimator(View target, float factor) {
        this.target = target;
        this.factor = factor;

        defaultDuration = 200;
    }

    public void saveOriginalY(){
        if(Build.VERSION.SDK_INT >= 14) {
            originalY = target.getY();
        }
    }

    /**
     * The cast truncates each step separately: with factor 0.18, a 50 px step shifts 9 px, but any
     * step under about 5.6 px shifts nothing. Very slow drags may therefore not move the view at
     * all.
     */
    public void moveBy(float deltaY){
        offset = (int)(deltaY * factor);
        target.offsetTopAndBottom(offset);
    }

    /**
     * Moves the top to the animated value and the bottom by the same amount, preserving height.
     * With top 100, bottom 300 and a value of 80, the view is laid out at 80 to 280.
     */
    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if(Build.VERSION.SDK_INT >= 14) {
                animatedY = (int) animation.getAnimatedValue();
                target.layout(target.getLeft(), animatedY, target.getRight(), target.getBottom() + animatedY - target.getTop());
            }
        }
    };

    /**
     * Reads the current getY as the start point, so the slide begins wherever pulls left the view.
     */
    public void animateBack(){
        if(Build.VERSION.SDK_INT>=14){
            animateSlide(target, originalY, target.getY());
        }
    }

    public void animateSlide(View target, float to, float from){
        animateBetween(target, to, from, -1, null);
    }

    public void animateBetween(View target, float to, float from, int duration, Interpolator interpolator){
        if(Build.VERSION.SDK_INT >= 14) {
            if (animator != null) {
                animator.cancel();
            }
            animator = ValueAnimator.ofInt((int) from, (int) to);
            // -1 selects 400 ms; any other value is used as given, including 0. A null
            // interpolator uses the shared DecelerateInterpolator instance.
            this.duration = duration == -1 ? 400 : duration;
            this.interpolator = interpolator == null ? defaultInterpolator : interpolator;
            animator.setDuration(this.duration);
            animator.setInterpolator(this.interpolator);
            animator.addUpdateListener(updateListener);
            animator.start();
        }
    }
}
