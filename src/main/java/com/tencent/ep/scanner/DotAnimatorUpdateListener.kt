/*
 * Drives one dot's fade and pulse from a float ValueAnimator: alpha is the animated value itself,
 * and both scale axes follow from it.
 */
package com.tencent.ep.scanner

import android.animation.ValueAnimator
import android.view.View

/**
 * Animator update listener for fade + scale animations.
 */
internal class DotAnimatorUpdateListener(private val index: Int, private val dot: View) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(anim: ValueAnimator) {
        val value = anim.animatedValue as Float
        dot.alpha = value
        // Maps alpha to scale linearly, so alpha 0.2 gives scale 0.8 and alpha 1.0 gives 0.8 + 0.8
        // * 0.5 = 1.2.
        val scale = 0.8f + (value - 0.2f) * 0.5f
        dot.scaleX = scale
        dot.scaleY = scale
    }
}
