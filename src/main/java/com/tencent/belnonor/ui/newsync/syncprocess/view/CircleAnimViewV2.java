/*
 * Shows three stacked ring images that spin at different constant speeds while a sync runs, and
 * fades them out when it stops. Each constructor inflates the ring layout and builds four
 * animators once. startAnimations and stopAnimations only start or cancel those shared animators,
 * so they can be called again and again. onMeasure also places the view vertically by rewriting
 * its own top margin from a shared card offset.
 */
package com.tencent.belnonor.ui.newsync.syncprocess.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.newsync.syncmain.SyncMainFragment;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 自定义环形旋转的动画效果
 *
 */
public class CircleAnimViewV2 extends RelativeLayout {
    private ImageView firstRing;
    private ImageView secondRing;
    private ImageView thirdRing;
    /**
     * One animator per ring, each running from 0 to 360 degrees; only their durations differ, so
     * the rings turn at different speeds.
     */
    private ValueAnimator firstSpinAnimator, secondSpinAnimator, thirdSpinAnimator;
    private ValueAnimator fadeAnimator;

    public CircleAnimViewV2(Context context) {
        super(context);
        initViews();
    }

    public CircleAnimViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CircleAnimViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This is read before super.onMeasure, so w is the width from the previous measure pass,
        // and 0 on the first one.
        int w = getMeasuredWidth();
        // The cast requires the parent to be a LinearLayout; any other parent throws
        // ClassCastException here.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
        // Puts the view's vertical centre at the card offset below the toolbar: with w 400, offset
        // 500 and toolbar 100, the margin is 500 - 200 + 100 = 400.
        layoutParams.topMargin = SyncMainFragment.cardTopOffset -
                w / 2 + (int) getContext().getResources().getDimension(R.dimen.belnonor_home_page_tool_bar_height);
        setLayoutParams(layoutParams);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    private void initViews() {
        // The inflated children are attached to this layout, so img1 to img3 must exist in
        // view_syncline or the ring fields below are null.
        LayoutInflater.from(getContext()).inflate(R.layout.view_syncline, this, true);
        firstRing = findViewById(R.id.img1);
        secondRing = findViewById(R.id.img2);
        thirdRing = findViewById(R.id.img3);

        // Linear interpolation with INFINITE repeat and RESTART gives constant angular speed with
        // no pause at 360 degrees; this ring takes 3 seconds per turn.
        firstSpinAnimator = ValueAnimator.ofFloat(0.0f, 360.0f);
        firstSpinAnimator.setInterpolator(new LinearInterpolator());
        firstSpinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        firstSpinAnimator.setDuration(3 * 1000);
        firstSpinAnimator.setRepeatMode(ValueAnimator.RESTART);
        firstSpinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                firstRing.setRotation((Float) animation.getAnimatedValue());

            }
        });
        secondSpinAnimator = ValueAnimator.ofFloat(0.0f, 360.0f);
        secondSpinAnimator.setInterpolator(new LinearInterpolator());
        secondSpinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // 1.5 seconds per turn, twice the speed of the first ring.
        secondSpinAnimator.setDuration(3 * 500);
        secondSpinAnimator.setRepeatMode(ValueAnimator.RESTART);
        secondSpinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                secondRing.setRotation((Float) animation.getAnimatedValue());
            }
        });

        thirdSpinAnimator = ValueAnimator.ofFloat(0.0f, 360.0f);
        thirdSpinAnimator.setInterpolator(new LinearInterpolator());
        thirdSpinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // Evaluates to 2000 ms per turn.
        thirdSpinAnimator.setDuration(3 * 2 * 1000 / 3);
        thirdSpinAnimator.setRepeatMode(ValueAnimator.RESTART);
        thirdSpinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thirdRing.setRotation((Float) animation.getAnimatedValue());
            }

        });
        // Lowers the alpha of all three rings together from 1 to 0 over 200 ms, once, with no
        // repeat.
        fadeAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        fadeAnimator.setDuration(200);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                firstRing.setAlpha((float) animation.getAnimatedValue());
                secondRing.setAlpha((float) animation.getAnimatedValue());
                thirdRing.setAlpha((float) animation.getAnimatedValue());
            }
        });
    }

    public void startAnimations() {
        // The fade is cancelled and alpha reset first; otherwise a fade still running from
        // stopAnimations would keep dimming rings that are spinning again.
        fadeAnimator.cancel();
        firstRing.setAlpha(1.0f);
        secondRing.setAlpha(1.0f);
        thirdRing.setAlpha(1.0f);
        // Each start begins again from 0 degrees, so a ring stopped mid-turn jumps back to its
        // start angle.
        firstSpinAnimator.start();
        secondSpinAnimator.start();
        thirdSpinAnimator.start();

    }

    public void stopAnimations() {
        FileLog.logInfo(this.toString(), "stopImmediately");
        // Cancelling leaves each ring at its current angle, so the fade runs on rings frozen where
        // they stopped.
        firstSpinAnimator.cancel();
        secondSpinAnimator.cancel();
        thirdSpinAnimator.cancel();

        fadeAnimator.start();
    }


}
