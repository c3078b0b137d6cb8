/*
 * Provides a transition that hides one chosen view with a shrinking circular reveal centred on a
 * configurable point. Callers chain setTargetId, setCenterX and setCenterY before use. When any
 * other view disappears, the transition supplies no animator.
 */
package com.tencent.belnonor.ui.newsync.syncprocess.view;

import android.animation.Animator;
import android.content.Context;
import android.os.Build;
import android.transition.TransitionValues;
import android.transition.Visibility;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;

import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class CircularReveal extends Visibility {
    private int centerX, centerY;
    private int targetId;

    /**
     * Only this constructor excludes the status and navigation bar backgrounds; the XML
     * constructor leaves them in.
     */
    public CircularReveal() {
        super();
        excludeTarget(android.R.id.navigationBarBackground, true);
        excludeTarget(android.R.id.statusBarBackground, true);
    }

    public CircularReveal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Setters return this so they can be chained; centre coordinates that are never set stay 0,
     * the view's top-left corner.
     */
    public CircularReveal setTargetId(int targetId) {
        this.targetId = targetId;
        return this;
    }

    public CircularReveal setCenterX(int centerX) {
        this.centerX = centerX;
        return this;
    }

    public CircularReveal setCenterY(int centerY) {
        this.centerY = centerY;
        return this;
    }

    @Override
    public Animator onDisappear(ViewGroup sceneRoot, View view, TransitionValues startValues, TransitionValues endValues) {
        if (view.getId() != targetId) {
            return null;
        }
        setMode(MODE_OUT);
        // The reveal starts at the view's diagonal, which covers the whole view from any centre
        // inside it: a 300 by 400 view starts at radius 500.
        return createRevealAnimator(view, (float) Math.sqrt(Math.pow(view.getMeasuredHeight(), 2) + Math.pow(view.getMeasuredWidth(), 2)), 0);
    }

    Animator createRevealAnimator(final View view, float startRadius, float endRadius) {
        // Equal radii, such as 0 to 0 from a 0 by 0 view, return no animator.
        if (startRadius == endRadius) {
            return null;
        }
        return ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius);
    }

}
