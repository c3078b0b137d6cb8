/*
 * Draws three full-size ring images stacked in one layout and spins each of them endlessly. All
 * three take 15 seconds per turn at a constant speed. They start from different angles, and the
 * middle ring turns the other way. The animators are built and started in the constructor,
 * restarted on attach if stopped, and cancelled on detach.
 */
package com.tencent.belnonor.ui.syncinit.anims;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.belnonor.R;

public class SyncinitCircleView extends RelativeLayout {
    public static final String TAG = SyncinitCircleView.class.getSimpleName();

    private ImageView outerImage;
    private ImageView middleImage;
    private ImageView innerImage;
    private ObjectAnimator anim1;
    private ObjectAnimator anim2;
    private ObjectAnimator anim3;

    public SyncinitCircleView(Context context) {
        super(context);
        // Layout previews in edit mode skip building views and animators, which leaves the layout
        // empty.
        if (!isInEditMode()) {
            initCircles();
        }
    }

    public SyncinitCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            initCircles();
        }
    }

    public SyncinitCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            initCircles();
        }
    }

	private void initCircles() {
        outerImage = new ImageView(getContext());
        // The outer and inner rings use the same drawable and differ only in their rotation
        // offset.
        outerImage.setImageResource(R.drawable.syncinit_circle_outer_blue_1);
        outerImage.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(outerImage);
        middleImage = new ImageView(getContext());
        middleImage.setImageResource(R.drawable.syncinit_circle_outer_blue_2);
        middleImage.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(middleImage);
        innerImage = new ImageView(getContext());
        innerImage.setImageResource(R.drawable.syncinit_circle_outer_blue_1);
        innerImage.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(innerImage);
        // Below API 14 no animators are created, the fields stay null, and the rings are drawn
        // still.
        if (Build.VERSION.SDK_INT >= 14) {
            anim1 = ObjectAnimator.ofFloat(outerImage, View.ROTATION, 0f, 360f);
            anim1.setDuration(15000).setInterpolator(new LinearInterpolator());
            anim1.setRepeatMode(ObjectAnimator.RESTART);
            anim1.setRepeatCount(ObjectAnimator.INFINITE);
            anim1.start();

            // Runs from 480 down to 120, a reverse turn starting 120 degrees ahead, so it
            // counter-rotates against the other two rings.
            anim2 = ObjectAnimator.ofFloat(middleImage, View.ROTATION, 480f, 120f);
            anim2.setDuration(15000).setInterpolator(new LinearInterpolator());
            anim2.setRepeatMode(ObjectAnimator.RESTART);
            anim2.setRepeatCount(ObjectAnimator.INFINITE);
            anim2.start();

            // Runs 240 to 600, a clockwise turn offset by 240 degrees, so no two rings line up.
            anim3 = ObjectAnimator.ofFloat(innerImage, View.ROTATION, 240f, 600f);
            anim3.setDuration(15000).setInterpolator(new LinearInterpolator());
            anim3.setRepeatMode(ObjectAnimator.RESTART);
            anim3.setRepeatCount(ObjectAnimator.INFINITE);
            anim3.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only anim1 is checked because all three are created together. A view that is detached
        // and reattached starts spinning again here.
        if (anim1 != null && !anim1.isStarted()) {
            anim1.start();
            anim2.start();
            anim3.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (anim1 != null) {
            // Cancelling on detach stops the infinite animators from running for a view that is
            // off screen.
            anim1.cancel();
            anim2.cancel();
            anim3.cancel();
        }
        super.onDetachedFromWindow();
    }

}
