/*
 * Drives the sync button: it lets clicks through to a callback only while clickState is 0, turns
 * the icon block with chained or one-off rotations, plays and clears the show animations of the
 * core views, and passes appearance settings on to SyncBtn. The pre-animation is a loop that
 * runPreAnim starts and stopPreAnim ends. runPreAnim sets preAnimRequested and starts a 160-degree
 * step. preAnimListener starts the next step each time one ends while the flag is still true.
 * Clickability is turned off for the length of each step. Property animators are used for the
 * rotations, and view animations for the show, spin and fade effects.
 */
package com.tencent.belnonor.ui.newsync.syncmain.compoment.syncbtn;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

import common.display.ScreenUtil;

import com.tencent.belnonor.ui.newsync.syncmain.compoment.ViewOffsetAnimator;
import com.tencent.wscl.wslib.platform.FileLog;

public class SyncBtnController {
    private Activity activity;
    private ClickCallback callback;
    /**
     * Both sizes are converted from design-width units to pixels once, when the class loads;
     * RING_RADIUS is half of a 150-unit diameter.
     */
    private static final int BUTTON_SIZE = ScreenUtil.designWidthToPx(106.0F);
    private static final int RING_RADIUS = ScreenUtil.designWidthToPx(150.0F) / 2;
    /**
     * 0 lets clicks reach the callback; any other value makes both click listeners return without
     * doing anything.
     */
    private int clickState;
    private Animation scaleAnim;
    private Animation rotateAnim;
    private Animation fadeAnim;
    private Animation scaleAnimSecond;
    private ObjectAnimator preAnim;
    private ObjectAnimator rotationAnim;
    /**
     * Read by preAnimListener each time a pre-animation step ends; while true it starts another
     * step.
     */
    private boolean preAnimRequested = false;
    private ViewOffsetAnimator progressView;


    /**
     * A single linear interpolator is shared by every pre-animation step, so the chained steps
     * turn at one constant speed.
     */
    private LinearInterpolator linearInterpolator = new LinearInterpolator();

    private SyncBtn syncBtn;

    /**
     * init runs at once, so clickState is 0 and a guarded listener is installed before any
     * callback is set.
     */
    public SyncBtnController(SyncBtn syncButton, Activity a) {
        syncBtn = syncButton;
        activity = a;
        init();
    }

    /**
     * Replaces the listener that init installed. From then on, clicks reach cb only while
     * clickState is 0.
     */
    public void setCallback(ClickCallback cb) {
        // The listener reads the field at click time, not the value captured here.
        callback = cb;
        syncBtn.getIconBlockView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickState != 0) {
                    return;
                }
                callback.onClick();
            }
        });
    }

    public ViewOffsetAnimator getProgressView(){
        return progressView;
    }

    /**
     * Returns early without a progress animator; otherwise it only asks progressView to record its
     * current Y.
     */
    public void playProgress() {
        if (progressView == null) {
            return;
        }
        progressView.saveOriginalY();
    }

    /**
     * Installs a default listener that may fire before setCallback, which is why it also checks
     * callback for null.
     */
    private void init() {
        setClickState(0);

        syncBtn.getIconBlockView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickState != 0) {
                    return;
                }
                if (callback == null) {
                    return;
                }
                callback.onClick();
            }
        });

        progressView = new ViewOffsetAnimator(syncBtn, 0.25f);
    }

    public void setClickState(int i) {
        clickState = i;
    }

    public interface ClickCallback {
        void onClick();
    }

    // Blocks clicks while the pre-animation runs and restarts it as long as it is requested
    private AnimatorListenerAdapter preAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animator) {
            super.onAnimationEnd(animator);
            // Clickability comes back at the end of every step, so clicks are blocked only while a
            // step is actually running.
            syncBtn.setClickable(true);
            // Each restart builds a new animator from the icon's current rotation, so the icon
            // keeps turning in steps: 0 to 160, then 160 to 320, and so on.
            if (preAnimRequested) {
                runPreAnim();
            }
        }

        @Override
        public void onAnimationStart(Animator animator) {
            super.onAnimationStart(animator);
            syncBtn.setClickable(false);
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
            super.onAnimationRepeat(animator);
        }
    };

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void runPreAnim() {
        preAnimRequested = true;
        FileLog.logInfo("SyncBtnController","runPreAnim");
        preAnim = ObjectAnimator.ofFloat(syncBtn.getIconBlock(), "rotation", syncBtn.getIconBlock().getRotation(), syncBtn.getIconBlock().getRotation() + 160f);
        preAnim.setDuration(400L);
        preAnim.addListener(preAnimListener);
        preAnim.setInterpolator(linearInterpolator);
        preAnim.start();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void rotateButton(float angle, long duration) {

        rotationAnim = ObjectAnimator.ofFloat(syncBtn.getIconBlock(), "rotation", syncBtn.getIconBlock().getRotation(), syncBtn.getIconBlock().getRotation() + angle);
        rotationAnim.setDuration(duration);
        rotationAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        rotationAnim.start();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void stopPreAnim() {
        preAnimRequested = false;
        FileLog.logInfo("SyncBtnController","stopPreAnim");
    }

    public void startRing() {
        syncBtn.stopWave();
    }

    public void stopRing() {
        syncBtn.startWave();
    }


    /**
     * A view animation making two full turns about the icon's centre. It does not change the
     * view's rotation property, which runPreAnim and rotateButton read.
     */
    public void playRotateAnim(int duration) {
        rotateAnim = new RotateAnimation(0f, 720f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(duration);
        rotateAnim.setInterpolator(new AccelerateInterpolator());
        syncBtn.getIconBlock().startAnimation(rotateAnim);
    }

    /**
     * Both core views grow from nothing to full size about their centres and keep their end state.
     * The icon fade always lasts 100 ms, whatever duration is passed.
     */
    public void playShowAnim(int duration) {

        scaleAnim = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(duration);
        scaleAnim.setFillAfter(true);
        scaleAnim.setInterpolator(new AccelerateInterpolator());
        syncBtn.getCoreView().setVisibility(View.VISIBLE);
        syncBtn.getCoreView().startAnimation(scaleAnim);

        scaleAnimSecond = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimSecond.setDuration(duration);
        scaleAnimSecond.setFillAfter(true);
        scaleAnimSecond.setInterpolator(new AccelerateInterpolator());

        syncBtn.getCoreWhiteView().startAnimation(scaleAnimSecond);
        syncBtn.getCoreWhiteView().setVisibility(View.VISIBLE);

        fadeAnim = new AlphaAnimation(1f,0.0f);
        fadeAnim.setDuration(100L);

        fadeAnim.setFillAfter(true);

        // Because fillAfter is set, the icon stays hidden after the fade until clearAnimations
        // clears its animation.
        syncBtn.getIconBlock().startAnimation(fadeAnim);
    }


    /**
     * Undoes playShowAnim: it resets the stored animations, removes the icon's fade so the icon
     * shows again, and hides both core views.
     */
    public void clearAnimations() {
        if (scaleAnim != null) {
            scaleAnim.reset();
        }
        if (rotateAnim != null) {
            rotateAnim.reset();
        }

        syncBtn.getIconBlock().clearAnimation();
        syncBtn.getCoreWhiteView().setVisibility(View.GONE);
        syncBtn.getCoreView().setVisibility(View.GONE);
        syncBtn.getCoreView().clearAnimation();
        syncBtn.getCoreWhiteView().clearAnimation();
    }

    /**
     * These setters pass their arguments straight on to syncBtn; the controller keeps no copy of
     * them.
     */
    public void setBtnTarget(boolean target,long duration){
        syncBtn.setTarget(target,duration);
    }

    public void setBtnBackground(Drawable drawable){
        syncBtn.setSyncBtnBg(drawable);
    }

    public void setBtnDecoration(Drawable drawable){
        syncBtn.setSyncBtnDecoration(drawable);
    }
    public void setCoreGradient(int from, int to){
        syncBtn.setCoreGradientColor(from,to);
    }
    public void setBtnIconNormal(Drawable drawable){
        syncBtn.setSyncBtnIconNormal(drawable);
    }




}
