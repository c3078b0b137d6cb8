/*
 * Animates a left and a right icon in a sync-mode picker, with three one-shot sequences and an
 * endless badge rotation. setupAnimations reads the current size and positions to build an open
 * sequence (both spread, merge to the center, grow), a left sequence (right icon takes the center)
 * and a close sequence (left icon takes the center). Each start method first calls resetViews,
 * which puts the icons back at leftPos and rightPos at normal scale and alpha, then plays its
 * sequence. The rotation set is restarted on attach and cancelled on detach.
 */
package com.tencent.belnonor.ui.syncinit.anims;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.tencent.belnonor.R;

public class SyncinitSelectAnimView extends RelativeLayout {
    public static final String TAG = SyncinitSelectAnimView.class.getSimpleName();

    View leftAlphaView;
    View rightAlphaView;
    View centerAlphaView;
    View leftView;
    View rightView;
    View localNewView;
    View cloudNewView;

    AnimatorSet openAnimSet;
    AnimatorSet closeAnimSet;
    AnimatorSet leftAnimSet;
    AnimatorSet rotateAnimSet;

    /**
     * These points store the icon centres: resetViews places each view so that its pivot sits on
     * them.
     */
    Point leftPos = new Point();
    Point rightPos = new Point();

    /**
     * width is integer-divided by 2 below, so for an odd width the centre target is rounded down.
     */
    int width;
    int height;
    int layoutWidth;
    int layoutHeight;

    /**
     * Starts the rotating icons and builds the open, left and close animations
     * from the current view positions.
     */
    static void setupAnimations(SyncinitSelectAnimView view) {
        // Reads getX, getPivotX and width when called, so it must run after layout. The targets
        // are fixed at that moment and must be rebuilt if the size changes. Each call also restarts
        // the endless rotation of the two badge icons.
        view.localNewView = view.findViewById(R.id.imageViewLeftNew_local);
        // The two badges spin in opposite directions, one full turn every 5 seconds.
        view.cloudNewView = view.findViewById(R.id.imageViewRightNew_cloud);
        ObjectAnimator localRotate = ObjectAnimator.ofFloat(view.localNewView, View.ROTATION, 0f, 360f);
        ObjectAnimator cloudRotate = ObjectAnimator.ofFloat(view.cloudNewView, View.ROTATION, 360f, 0f);
        localRotate.setDuration(5000);
        localRotate.setRepeatMode(ObjectAnimator.RESTART);
        localRotate.setRepeatCount(ObjectAnimator.INFINITE);
        cloudRotate.setDuration(5000);
        cloudRotate.setRepeatMode(ObjectAnimator.RESTART);
        cloudRotate.setRepeatCount(ObjectAnimator.INFINITE);
        // Any earlier rotation is cancelled so repeated setup leaves only one running set.
        if (view.rotateAnimSet != null) {
            view.rotateAnimSet.cancel();
        }
        view.rotateAnimSet = new AnimatorSet();
        view.rotateAnimSet.playTogether(localRotate, cloudRotate);
        view.rotateAnimSet.setInterpolator(new LinearInterpolator());
        view.rotateAnimSet.start();
        // The open sequence needs all five views. If any is missing it is not built, and
        // startOpenAnimation then does nothing.
        if (view.leftView != null && view.rightView != null && view.leftAlphaView != null
                && view.rightAlphaView != null && view.centerAlphaView != null) {
            ObjectAnimator leftSpread = ObjectAnimator.ofFloat(view.leftView, View.TRANSLATION_X, -100f);
            ObjectAnimator rightSpread = ObjectAnimator.ofFloat(view.rightView, View.TRANSLATION_X, 100f);
            AnimatorSet spreadSet = new AnimatorSet();
            spreadSet.playTogether(leftSpread, rightSpread);
            spreadSet.setDuration(200);
            ObjectAnimator leftToCenter = ObjectAnimator.ofFloat(view.leftView, View.TRANSLATION_X,
                    view.width / 2 - view.leftPos.x);
            new StringBuilder("mWidth=").append(view.width).append("|mHeight=").append(view.height);
            ObjectAnimator rightToCenter = ObjectAnimator.ofFloat(view.rightView, View.TRANSLATION_X,
                    view.width / 2 - view.rightPos.x);
            ObjectAnimator leftFade = ObjectAnimator.ofFloat(view.leftAlphaView, View.ALPHA, 1f, 0f);
            ObjectAnimator rightFade = ObjectAnimator.ofFloat(view.rightAlphaView, View.ALPHA, 1f, 0f);
            AnimatorSet mergeSet = new AnimatorSet();
            mergeSet.setInterpolator(new AccelerateInterpolator(1.0f));
            mergeSet.playTogether(leftToCenter, rightToCenter, leftFade, rightFade);
            mergeSet.setDuration(300);
            ObjectAnimator leftScaleX = ObjectAnimator.ofFloat(view.leftView, View.SCALE_X, 1.2f);
            ObjectAnimator leftScaleY = ObjectAnimator.ofFloat(view.leftView, View.SCALE_Y, 1.2f);
            ObjectAnimator rightScaleX = ObjectAnimator.ofFloat(view.rightView, View.SCALE_X, 1.2f);
            ObjectAnimator rightScaleY = ObjectAnimator.ofFloat(view.rightView, View.SCALE_Y, 1.2f);
            ObjectAnimator centerShow = ObjectAnimator.ofFloat(view.centerAlphaView, View.ALPHA, 0f, 1f);
            AnimatorSet scaleSet = new AnimatorSet();
            scaleSet.playTogether(leftScaleX, leftScaleY, rightScaleX, rightScaleY, centerShow);
            scaleSet.setDuration(200);
            scaleSet.setInterpolator(new DecelerateInterpolator());
            view.openAnimSet = new AnimatorSet();
            view.openAnimSet.playSequentially(spreadSet, mergeSet, scaleSet);
        }

        // The left sequence nudges the right icon 100 further right, then moves it to the centre
        // while the left icon flies off, then grows it to 1.2.
        ObjectAnimator rightShift = ObjectAnimator.ofFloat(view.rightView, View.TRANSLATION_X, 100f);
        rightShift.setInterpolator(new DecelerateInterpolator());
        rightShift.setDuration(200);
        ObjectAnimator rightMove = ObjectAnimator.ofFloat(view.rightView, View.TRANSLATION_X,
                -(view.rightView.getX() + view.rightView.getPivotX() - view.width / 2));
        rightMove.setInterpolator(new AccelerateInterpolator());
        // Half the width leftward for the left icon, -540 for width 1080, sped up sharply by the
        // strong accelerate factor.
        ObjectAnimator leftAway = ObjectAnimator.ofFloat(view.leftView, View.TRANSLATION_X, -view.width / 2.0f);
        leftAway.setInterpolator(new AccelerateInterpolator(4.0f));
        AnimatorSet rightMoveSet = new AnimatorSet();
        rightMoveSet.playTogether(rightMove, leftAway);
        rightMoveSet.setDuration(300);
        ObjectAnimator rightGrowX = ObjectAnimator.ofFloat(view.rightView, View.SCALE_X, 1.2f);
        ObjectAnimator rightGrowY = ObjectAnimator.ofFloat(view.rightView, View.SCALE_Y, 1.2f);
        AnimatorSet rightGrowSet = new AnimatorSet();
        rightGrowSet.setDuration(200);
        rightGrowSet.playTogether(rightGrowX, rightGrowY);
        rightGrowSet.setInterpolator(new DecelerateInterpolator());
        view.leftAnimSet = new AnimatorSet();
        view.leftAnimSet.playSequentially(rightShift, rightMoveSet, rightGrowSet);

        // Mirror of the left sequence: the left icon dips 100 left, moves its pivot to the centre,
        // and the right icon leaves by half the width.
        ObjectAnimator leftShift = ObjectAnimator.ofFloat(view.leftView, View.TRANSLATION_X, -100f);
        leftShift.setInterpolator(new DecelerateInterpolator());
        leftShift.setDuration(200);
        ObjectAnimator leftMove = ObjectAnimator.ofFloat(view.leftView, View.TRANSLATION_X,
                view.width / 2 - view.leftView.getX() - view.leftView.getPivotX());
        leftMove.setInterpolator(new AccelerateInterpolator());
        ObjectAnimator rightAway = ObjectAnimator.ofFloat(view.rightView, View.TRANSLATION_X, view.width / 2.0f);
        rightAway.setInterpolator(new AccelerateInterpolator(4.0f));
        AnimatorSet leftMoveSet = new AnimatorSet();
        leftMoveSet.playTogether(leftMove, rightAway);
        leftMoveSet.setDuration(300);
        ObjectAnimator leftGrowX = ObjectAnimator.ofFloat(view.leftView, View.SCALE_X, 1.2f);
        ObjectAnimator leftGrowY = ObjectAnimator.ofFloat(view.leftView, View.SCALE_Y, 1.2f);
        AnimatorSet leftGrowSet = new AnimatorSet();
        leftGrowSet.playTogether(leftGrowX, leftGrowY);
        leftGrowSet.setInterpolator(new DecelerateInterpolator());
        leftGrowSet.setDuration(200);
        view.closeAnimSet = new AnimatorSet();
        view.closeAnimSet.playSequentially(leftShift, leftMoveSet, leftGrowSet);
    }

    public SyncinitSelectAnimView(Context context) {
        super(context);

        if (!isInEditMode()) {
            setupLayoutListener();
        }
    }

    public SyncinitSelectAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            setupLayoutListener();
        }
    }

    public SyncinitSelectAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            setupLayoutListener();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (rotateAnimSet != null && !rotateAnimSet.isStarted()) {
            rotateAnimSet.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (rotateAnimSet != null) {
            rotateAnimSet.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Registers a global layout listener on this view.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setupLayoutListener() {
        // The listener is added only outside edit mode, matching the other work that edit-mode
        // previews skip.
        getViewTreeObserver().addOnGlobalLayoutListener(new SelectAnimLayoutListener(this));
    }
    
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void resetViews() {
        try {
            // end() jumps each set to its final values first, so a running sequence cannot
            // overwrite the reset that follows. If a set or view is still null, the exception is
            // caught and the rest of the reset is skipped.
            openAnimSet.end();
            leftAnimSet.end();
            closeAnimSet.end();
            
            new StringBuilder("mLeftPos.x=").append(leftPos.x).append("|mLeftPivotX=").append(leftView.getPivotX());
            new StringBuilder("mLeftPos.y=").append(leftPos.y).append("|mLeftPivotY=").append(leftView.getPivotY());
            // Setting X and Y places each view so its pivot lands back on the stored point,
            // undoing the translations.
            leftView.setX(leftPos.x - leftView.getPivotX());
            leftView.setY(leftPos.y - leftView.getPivotY());
            rightView.setX(rightPos.x - rightView.getPivotX());
            rightView.setY(rightPos.y - rightView.getPivotY());

            leftView.setScaleX(1f);
            leftView.setScaleY(1f);
            rightView.setScaleX(1f);
            rightView.setScaleY(1f);

            leftAlphaView.setAlpha(1f);
            rightAlphaView.setAlpha(1f);
            // The centre view starts hidden because only the open sequence fades it in.
            centerAlphaView.setAlpha(0f);
        } catch (NullPointerException ex) {
            ex.toString();
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public final void startOpenAnimation() {
        try {
            if (openAnimSet != null) {
                // Resetting first means each run starts from the same resting layout, whatever
                // sequence played before.
                resetViews();
                openAnimSet.start();
            }
        } catch (Exception ex) {
            ex.toString();
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public final void startCloseAnimation() {
        try {
            if (closeAnimSet != null) {
                // Exceptions from the reset or the start are swallowed, so a failure leaves the
                // views as they were.
                resetViews();
                closeAnimSet.start();
            }
        } catch (Exception ex) {
            ex.toString();
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public final void startLeftAnimation() {
        try {
            if (leftAnimSet != null) {
                // Nothing plays until setupAnimations has built leftAnimSet, so a call made
                // earlier is ignored.
                resetViews();
                leftAnimSet.start();
            }
        } catch (Exception ex) {
            ex.toString();
        }
    }    

}
