/*
 * Animated sync button made of a background CustomButton, a foreground image and an oval image.
 * setSyncing disables the control, spins the oval indefinitely around its centre, and plays a
 * one-off rotate, scale and fade on the foreground image. setNormal and resetState run the same
 * steps as each other: they re-enable the control, restore the grey image, and stop and hide the
 * oval. Errors during set-up are caught and logged in initView, and bgButton and ovalImage are
 * null-checked wherever they are used.
 */
package com.tencent.belnonor.ui.components;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import tween.Easing;
import tween.Tween;
import tween.TweenListener;
import tween.TweenManager;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.FileLog;

public class SyncButton extends FrameLayout {
    private ImageView animateImage = null;

    private ImageView ovalImage = null;

    private CustomButton bgButton = null;

    private RotateAnimation rotateAnimation;

    public SyncButton(Context context) {
        super(context);
        initView();
    }

    public SyncButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        try {
            // attachToRoot set to true puts the layout's children inside this view, so the lookups
            // that follow search them.
            View root = LayoutInflater.from(getContext()).inflate(R.layout.button_sync, this, true);
            if (root != null) {
                animateImage = (ImageView) findViewById(R.id.sync_button_animate);
                bgButton = (CustomButton) findViewById(R.id.sync_button_bg);
                ovalImage = (ImageView) findViewById(R.id.sync_button_oval);
            }
            // Runs after the lookups because it hides ovalImage.
            initAnimation();
        } catch (Exception e) {
            FileLog.logError("SyncButton", "initUI:" + e.toString());
        }
    }

    public void setImage(int resId) {
        animateImage.setImageResource(resId);
    }

    private void initAnimation() {
        FileLog.logInfo("SyncButton", "initAnimation");
        // One full turn every 3000 ms about the view's centre (pivot 0.5, 0.5 relative to itself).
        // It is linear and restarts forever until clearAnimation is called in setNormal or
        // resetState.
        rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(3000);
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // The oval stays hidden until setSyncing shows it.
        ovalImage.setVisibility(View.INVISIBLE);

    }

    public void setSyncing() {
        // Disables both this view and the background button for the duration of the sync.
        this.setEnabled(false);
        if (bgButton != null) {
            bgButton.setEnabled(false);
        }
        if (ovalImage != null) {
            ovalImage.setVisibility(View.VISIBLE);
            ovalImage.startAnimation(rotateAnimation);
        }
        startSyncAnimation();
        FileLog.logDebug("SyncButton", "stateSyncing()...");
    }

    private void startSyncAnimation() {
        Tween tween = TweenManager.getInstance().createTween();
        {
            tween.setEasing(Easing.create(1.0, 3.0));
            tween.addListener(new TweenListener() {

                @Override
                public void onUpdate(Tween tween) {
                    // Maps tween progress 0..1 to a factor of 1.0..0.5, so the image rotation runs
                    // from 720 degrees down to 360 and ends looking the same as its unrotated
                    // pose.
                    float dt = 1.0f - (float) tween.getProgress() * 0.5f;
                    // setRotation, setScaleX, setAlpha and ValueAnimator need API level 11
                    // (Honeycomb), so older devices skip these effects.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        animateImage.setRotation(dt * 720);
                    }
                }
            });
            tween.setDuration(1.0);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Scales and fades the image from 0.2 to 1.0 over one second. The anticipate-overshoot
            // curve briefly dips below the start value and passes the end value before settling at
            // 1.0.
            ValueAnimator va = ValueAnimator.ofFloat(0.2f, 1.0f);
            va.setDuration(1000);
            va.setInterpolator(new AnticipateOvershootInterpolator());
            va.addUpdateListener(new AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        float cVal = (Float) animation.getAnimatedValue();
                        animateImage.setScaleX(cVal);
                        animateImage.setScaleY(cVal);
                        animateImage.setAlpha(cVal);
                    }
                }
            });
            va.start();
        }
    }

    public void setNormal() {
        this.setEnabled(true);
        // Resets the foreground image to the grey resource, replacing any image set through
        // setImage.
        animateImage.setImageResource(R.drawable.btn_sync_exchange_grey);
        if (bgButton != null) {
            bgButton.setEnabled(true);
            bgButton.setVisibility(View.VISIBLE);
        }
        if (ovalImage != null) {
            ovalImage.clearAnimation();
            ovalImage.setVisibility(View.GONE);
        }
    }

    /**
     * Performs exactly the same steps as setNormal.
     */
    public void resetState() {
        this.setEnabled(true);
        animateImage.setImageResource(R.drawable.btn_sync_exchange_grey);
        if (bgButton != null) {
            bgButton.setEnabled(true);
            bgButton.setVisibility(View.VISIBLE);
        }
        if (ovalImage != null) {
            ovalImage.clearAnimation();
            ovalImage.setVisibility(View.GONE);
        }
    }


}
