/*
 * Card that turns in 3D between two children inflated from XML: a DoctorFrontView at index 0 and a
 * DoctorBackView at index 1. startFlip runs one FlipAnimation on the whole layout. It rotates 180
 * degrees about the Y axis (or the X axis), moves back in depth, and at the halfway point swaps
 * which child is visible. frontFacing toggles at each animation end and sets the turning
 * direction. The listener hears onFlipStart on the first non-zero frame and onFlipEnd at the end.
 */
package com.tencent.belnonor.apps.doctor.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.tencent.belnonor.R;
import common.display.ScreenUtil;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FlipLayout extends RelativeLayout implements Animation.AnimationListener {

    /**
     * Values for setAxle: AXLE_Y turns about the vertical axis, AXLE_X about the horizontal one.
     */
    private static int AXLE_X = 0;
    private static int AXLE_Y = 1;

    private DoctorFrontView frontView;

    private DoctorBackView backView;

    private FlipAnimation flipAnimation;

    /**
     * Which child is visible now, toggled mid-flip; frontFacing is separate and toggles only when
     * an animation ends.
     */
    private boolean showingBack;

    private boolean frontFacing = true;

    private int axle = AXLE_Y;

    FlipListener callback;

    public FlipLayout(Context context) {
        super(context);
        initAnimation();
    }

    public FlipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimation();
    }

    public FlipLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAnimation();
    }

    public void setAxle(int axle) {
        this.axle = axle;
    }

    private void initAnimation() {
        flipAnimation = new FlipAnimation();
        flipAnimation.setAnimationListener(this);
        flipAnimation.setInterpolator(new DecelerateInterpolator());
    }

    /**
     * Needs onFinishInflate to have run, since backView is null until then.
     */
    public void setOnButtonClickListener(OnClickListener onClickListener) {
        backView.setOnButtonClickListener(onClickListener);
        backView.setOnClickListener(onClickListener);
    }

    public void setOnCloseClickListener(OnClickListener onClickListener) {
        if (backView == null) {
            return;
        }
        backView.setOnCloseClickListener(onClickListener);
    }

    public void setButtonText(CharSequence text) {
        backView.setButtonText(text);
    }
    public void setButtonVisibility(boolean isShow){
    	backView.setButtonVisibility(isShow);
    }

    public void setCallback(FlipListener callback) {
        this.callback = callback;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The casts require child 0 to be a DoctorFrontView and child 1 a DoctorBackView.
        if (this.getChildCount() > 2) {
            throw new IllegalStateException("FlipLayout inflate Error");
        }
        frontView = (DoctorFrontView) this.getChildAt(0);
        backView = (DoctorBackView) this.getChildAt(1);
        reset();
    }

    private void swapVisibility() {
        if (frontView == null || backView == null) {
            return;
        }
        if (showingBack) {
            frontView.setVisibility(View.VISIBLE);
            backView.setVisibility(View.INVISIBLE);
        } else {
            frontView.setVisibility(View.INVISIBLE);
            backView.setVisibility(View.VISIBLE);
        }
        showingBack = !showingBack;
    }

    public void reset() {
        showingBack = false;
        frontFacing = true;
        frontView.setVisibility(View.VISIBLE);
        backView.setVisibility(View.INVISIBLE);
    }

    /**
     * resetSwapState must come before startAnimation so this run swaps the faces and fires
     * onFlipStart again; waitTime delays the start.
     */
    public void startFlip(int duration, int waitTime) {
        flipAnimation.setDuration(duration);
        flipAnimation.setStartOffset(waitTime);
        flipAnimation.resetSwapState();
        startAnimation(flipAnimation);
    }

    public void setFrontTips1(CharSequence text) {
        if (!TextUtils.isEmpty(text))
            frontView.setText(text);
    }

    public void setBackTips1(CharSequence text) {
        backView.setTips(text);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Renders to a hardware layer during the flip; onAnimationEnd clears it.
        if (Build.VERSION.SDK_INT > 15)
            this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Toggled after the run, so the next flip turns the other way.
        frontFacing = !frontFacing;
        if (Build.VERSION.SDK_INT > 15)
            this.setLayerType(View.LAYER_TYPE_NONE, null);
        if (callback != null) {
            callback.onFlipEnd();
        }
    }

    public class FlipAnimation extends Animation {
        private Camera camera;
        private float centerX;
        private float centerY;
        private float depth = ScreenUtil.getDensity() * 100;
        private boolean swapped;
        private boolean startNotified;

        public FlipAnimation() {
            // With no fill, the matrix is dropped after the last frame and the view is drawn flat,
            // showing whichever face was left visible.
            this.setFillAfter(false);
            this.setFillBefore(false);
        }

        public void resetSwapState() {
            this.swapped = false;
            this.startNotified = false;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            this.camera = new Camera();
            this.centerX = width >> 1;
            this.centerY = height >> 1;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            // A frame at time 0 leaves the view untouched and does not yet fire onFlipStart.
            if (interpolatedTime == 0)
                return;
            if (!startNotified) {
                startNotified = true;
                if (callback != null) {
                    callback.onFlipStart();
                }
            }

            final float degree = 180.0f * interpolatedTime;
            float rotateAngle = frontFacing ? -degree : degree;

            // Past halfway the angle shifts by 180 degrees so the newly shown face is not
            // mirrored. At t=0.75 a front-facing flip goes from -135 to 45 and a back-facing one
            // from 135 to -45, and both end at 0.
            if (interpolatedTime >= 0.5f) {
                rotateAngle += frontFacing ? 180.0f : 0f;
                rotateAngle -= !frontFacing ? 180.0f : 0f;
                // swapped makes the swap happen once per run, though many frames pass the
                // midpoint.
                if (!swapped) {
                    swapVisibility();
                    swapped = true;
                }
            }
            final Matrix matrix = transformation.getMatrix();
            this.camera.save();
            // The z offset follows sin(pi*t): zero at both ends and 100 dp in pixels at the
            // midpoint, so the card recedes while edge-on.
            this.camera.translate(0.0f, 0.0f,
                    (float) (depth * Math.sin(interpolatedTime * Math.PI)));
            if (axle == AXLE_Y) {
                this.camera.rotateY(-rotateAngle);
            } else {
                this.camera.rotateX(-rotateAngle);
            }
            this.camera.getMatrix(matrix);
            this.camera.restore();
            // The camera rotates about the origin, so shifting the center there and back turns the
            // card about its middle.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
    }

    /**
     * A null drawable, or an exception from setDrawable, falls back to the bundled default image.
     */
    public void setDialogBackDrawable(Drawable drawable) {
        if (drawable == null) {
            backView.setDrawable(FlipLayout.this.getResources().getDrawable(R.drawable.dr_anim_contact));
            return;
        }
        try {
            backView.setDrawable(drawable);
        } catch (Exception e) {
            backView.setDrawable(FlipLayout.this.getResources().getDrawable(R.drawable.dr_anim_contact));
            e.printStackTrace();
            return;
        }
    }

    /**
     * 设置完成后重新布局
     */
    public void setDialogBackDrawable2(Drawable drawable) {
        // Same fallback as above, but a successful set is followed by relayout, which the null
        // path does not run.
        if (drawable == null) {
            backView.setDrawable(FlipLayout.this.getResources().getDrawable(R.drawable.dr_anim_contact));
            return;
        }
        try {
            backView.setDrawable(drawable);
            backView.relayout();
        } catch (Exception e) {
            backView.setDrawable(FlipLayout.this.getResources().getDrawable(R.drawable.dr_anim_contact));
            e.printStackTrace();
            return;
        }
    }

    public DoctorBackView getBackView() {
        return backView;
    }

    public interface FlipListener {
        void onFlipStart();

        void onFlipEnd();
    }

}
