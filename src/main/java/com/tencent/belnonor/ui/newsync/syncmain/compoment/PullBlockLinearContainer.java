/*
 * RelativeLayout that follows a pull gesture through a ViewOffsetAnimator with factor 0.18, which
 * shifts the whole view. Call saveOriginalY before pulling so a later snap-back knows where to
 * return. animateOut slides it to a target Y while always fading it to transparent. setMarginTop
 * applies a top margin.
 */
package com.tencent.belnonor.ui.newsync.syncmain.compoment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

public class PullBlockLinearContainer extends RelativeLayout {

    private static final String TAG = PullBlockLinearContainer.class.getSimpleName();

    public PullBlockLinearContainer(Context context) {
        this(context, null);
    }

    public PullBlockLinearContainer(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Created in the constructor, so saveOriginalY's null check only matters if construction fails
     * partway.
     */
    private ViewOffsetAnimator animator;

    public PullBlockLinearContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimator();
    }

    private void initAnimator(){
        // Factor 0.18 turns a 50 px finger step into a 9 px shift of both edges.
        animator = new ViewOffsetAnimator(this, 0.18f);

    }

    public void saveOriginalY(){
        if(animator == null){
            return;
        }
        animator.saveOriginalY();
    }

    public ViewOffsetAnimator getAnimator(){
        return animator;
    }

    /**
     * A duration of zero or less becomes 300 ms. Unlike ArcBg, the fade runs on every SDK level.
     */
    public void animateOut(int destY, int duration){
        if(duration <= 0){
            duration = 300;
        }
        this.animator.animateBetween(this, destY, getY(), duration, new AccelerateInterpolator());
        AlphaAnimation _alpha_anim = new AlphaAnimation(1F, 0F);
        _alpha_anim.setFillAfter(true);
        _alpha_anim.setDuration(duration);
        this.startAnimation(_alpha_anim);
    }

    /**
     * Zero means leave the margin as it is. The cast requires the parent to give this view
     * RelativeLayout.LayoutParams, and the existing params object is changed in place.
     */
    public void setMarginTop(int marginTop) {
        if (marginTop == 0) {
            return;
        }

        RelativeLayout.LayoutParams params = (LayoutParams) getLayoutParams();
        params.setMargins(0, marginTop, 0, 0);
    }

}
