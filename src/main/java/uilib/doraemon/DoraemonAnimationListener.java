// An animation listener of the renderer whose callbacks do nothing until overridden.
package uilib.doraemon;

import android.animation.AnimatorListenerAdapter;

/**
 * Listener for an animation's start, end, cancel and repeat; every callback is empty by default.
 */
public abstract class DoraemonAnimationListener extends AnimatorListenerAdapter {
}
