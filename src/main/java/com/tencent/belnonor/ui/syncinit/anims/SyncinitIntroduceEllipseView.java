/*
 * Fills a frame with two or three count badges, each running an endless orbit animation around
 * this view's centre and rescaled through a ScaleListener callback. The constructors call
 * addIntroCircles, which creates the badges with counts from SyncInitUtil and hands each to
 * addOrbitingView with its own start offset. It then asks ObterelProtocolManager, on a background
 * thread, for a status that is written into the first badge. addOrbitingView defers the animation
 * until layout, so that both this view's size and the badge's size are known.
 */
package com.tencent.belnonor.ui.syncinit.anims;

import app.ui.util.SyncInitUtil;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.protocol.ObterelProtocolManager;
import com.tencent.belnonor.common.galrodor.business.softrcmd.SoftRcmdCtrl;
import common.display.ScreenUtil;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import executor.BackgroundExecutor;

public class SyncinitIntroduceEllipseView extends FrameLayout {

    public SyncinitIntroduceEllipseView(Context context) {
        super(context);
        // Layout previews skip the badges, because creating them calls app utilities and starts
        // background work.
        if (!isInEditMode()) {
            addIntroCircles();
        }
    }

    public SyncinitIntroduceEllipseView(Context context,
                                        AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            addIntroCircles();
        }
    }

    public SyncinitIntroduceEllipseView(Context context,
                                        AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            addIntroCircles();
        }
    }

    @TargetApi(11)
    public void addOrbitingView(final View view, final float oxStart, final float oxEnd) {
        // Each orbiting child is a 77 dp square.
        int marginSize = ScreenUtil.dpToPx(77.0f);
        view.setLayoutParams(new RelativeLayout.LayoutParams(marginSize, marginSize));
        addView(view);
        // Sizes are 0 before the first layout pass, so the animation is built in a one-shot global
        // layout listener that unregisters itself before doing its work.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (PlatformInfo.getSdkVersion() < 11) {
                    return;
                }

                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // The pivot is set at the badge's centre, and that pivot is passed to the
                // animation along with this frame's centre.
                view.setPivotX(view.getWidth() / 2);
                view.setPivotY(view.getHeight() / 2);

                if (Build.VERSION.SDK_INT >= 14) {
                    // Arguments: this frame's centre, the badge's pivot, the constants 120 and 75,
                    // and the start and end offsets. One cycle takes 5 s at constant speed and
                    // repeats without end.
                    EllipseTranslateAnimation animation = new EllipseTranslateAnimation(SyncinitIntroduceEllipseView.this.getWidth() / 2,
                            SyncinitIntroduceEllipseView.this.getHeight() / 2, view.getPivotX(), view.getPivotY(), 120.0f, 75.0f, oxStart, oxEnd);
                    animation.setDuration(5000);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setRepeatMode(Animation.INFINITE);
                    animation.setRepeatCount(Animation.INFINITE);
                    animation.setListener(new ScaleListener() {

                        @Override
                        public void onScale(float factory) {
                            // Clamps the scale to at least 0.7: a factor of 0.5 becomes 0.7, while
                            // 0.9 passes through unchanged.
                            factory = factory > 0.7f ? factory : 0.7f;
                            view.setScaleX(factory);
                            view.setScaleY(factory);
                        }
                    });

                    view.startAnimation(animation);
                }
            }
        });
    }

    private void addIntroCircles() {
        final SyncinitIntroduceTurningView firstView = new SyncinitIntroduceTurningView(getContext(), R.drawable.syncinit_circle_type1,
                R.string.syncinit_intro_soft, SyncInitUtil.getSyncNumber());
        SyncinitIntroduceTurningView secondView = new SyncinitIntroduceTurningView(getContext(), R.drawable.syncinit_circle_type2,
                R.string.syncinit_intro_contact, SyncInitUtil.getLocalContactCount());
        SyncinitIntroduceTurningView thirdView = new SyncinitIntroduceTurningView(getContext(), R.drawable.syncinit_circle_type3,
                R.string.syncinit_intro_calllog, SyncInitUtil.getLastSyncContactCount());

        // When startTaskIfAllowedC returns true, the first badge is left out and the other two
        // take offsets 0 and 120. Otherwise all three are placed at 0, 120 and 240, each range
        // spanning 360.
        if (SoftRcmdCtrl.startTaskIfAllowedC()) {
            addOrbitingView(secondView, 0.0f, 360.0f);
            addOrbitingView(thirdView, 120.0f, 480.0f);
        } else {
            addOrbitingView(firstView, 0.0f, 360.0f);
            addOrbitingView(secondView, 120.0f, 480.0f);
            addOrbitingView(thirdView, 240.0f, 600.0f);
        }


        // 后台获取软件数量并刷新
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // The status is passed to the first badge whether or not it was added above, and
                // refreshNumber applies it only if that badge shows no number text yet.
                ObterelProtocolManager.checkStatus(new ObterelProtocolManager.StatusCallback() {
                    @Override
                    public void onStatus(final int status) {
                        firstView.refreshNumber(status);
                    }
                });
            }
        });
    }

    /**
     * Receives scale factors from EllipseTranslateAnimation, and addOrbitingView applies them to
     * the orbiting badge.
     */
    interface ScaleListener {
        /**
         * 缩放
         */
        void onScale(float factory);
    }
}
