/*
 * Plays a box-opening frame animation on the activity's center view and, when
 * AnimationFinishDrawable reports its end, shows the bg view and moves six icons from their
 * laid-out positions by fixed dp offsets. Each icon gets its own Tween, whose update listener lays
 * the icon out directly and records the position in iconStates. A parent layout pass would put the
 * icon back at its original place, so on API 11 and up a layout-change listener reads iconStates
 * and re-applies the last animated position. The callback is called from the tween updates once
 * progress reaches 1.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import tween.Tween;
import tween.TweenListener;
import tween.TweenManager;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.SoftCounter;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.component.AnimationFinishDrawable;

import common.display.ScreenUtil;

class OpenBoxAnimator {
    private Activity activity;
    private OpenBoxAnimator.OnBoxAnimationEndListener callback;
    /**
     * Keyed by icon view id. completed and total hold the icon's laid-out left and top, while
     * failed and waiting hold its current animated left and top; the fields serve as coordinates
     * here, not as counters.
     */
    private SparseArray<SoftCounter> iconStates = new SparseArray();

    OpenBoxAnimator(Activity activity, OpenBoxAnimator.OnBoxAnimationEndListener callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Needs the activity's layout to contain center, bg and icon1 to icon6, and the background
     * resource must inflate to an AnimationDrawable or the cast fails.
     */
    void start() {
        ImageView center = (ImageView) this.activity.findViewById(R.id.center);
        center.setBackgroundResource(R.drawable.obterel_open_box);
        AnimationDrawable animationDrawable = (AnimationDrawable) center.getBackground();
        AnimationFinishDrawable animationFinishDrawable = new AnimationFinishDrawable(animationDrawable);
        animationFinishDrawable.setOnAnimationFinishedListener(new AnimationFinishDrawable.OnAnimationFinishedListener() {
            @Override
            public void onAnimationFinished() {
                ImageView bg = (ImageView) OpenBoxAnimator.this.activity.findViewById(R.id.bg);
                bg.setVisibility(View.VISIBLE);
                // dx and dy are pixel offsets. Positive dx moves right and dy is subtracted from
                // y, so the icons move up; icons 3 and 4 move left.
                OpenBoxAnimator.this.animateIcon((ImageView) OpenBoxAnimator.this.activity.findViewById(R.id.icon1), ScreenUtil.dpToPx(70.0F), ScreenUtil.dpToPx(215.0F), 200.0D, 15.0D);
                OpenBoxAnimator.this.animateIcon((ImageView) OpenBoxAnimator.this.activity.findViewById(R.id.icon2), ScreenUtil.dpToPx(26.0F), ScreenUtil.dpToPx(215.0F), 200.0D, 15.0D);
                OpenBoxAnimator.this.animateIcon((ImageView) OpenBoxAnimator.this.activity.findViewById(R.id.icon3), -ScreenUtil.dpToPx(60.0F), ScreenUtil.dpToPx(150.0F), 200.0D, 15.0D);
                OpenBoxAnimator.this.animateIcon((ImageView) OpenBoxAnimator.this.activity.findViewById(R.id.icon4), -ScreenUtil.dpToPx(33.0F), ScreenUtil.dpToPx(175.0F), 200.0D, 15.0D);
                OpenBoxAnimator.this.animateIcon((ImageView) OpenBoxAnimator.this.activity.findViewById(R.id.icon5), ScreenUtil.dpToPx(55.0F), ScreenUtil.dpToPx(150.0F), 200.0D, 15.0D);
                OpenBoxAnimator.this.animateIcon((ImageView) OpenBoxAnimator.this.activity.findViewById(R.id.icon6), ScreenUtil.dpToPx(7.0F), ScreenUtil.dpToPx(140.0F), 200.0D, 15.0D);
            }
        });
        // setBackground exists from API 16; older versions fall back to setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            center.setBackground(animationFinishDrawable);
        } else {
            center.setBackgroundDrawable(animationFinishDrawable);
        }

        animationFinishDrawable.start();
    }

    @TargetApi(11)
    private void animateIcon(final ImageView icon, final int dx, final int dy, final double amplitude, final double frequency) {
        final Tween tween = TweenManager.getInstance().createTween();
        int[] location = new int[2];
        icon.getLocationInWindow(location);
        final int startX = location[0];
        final int startY = location[1];
        // Offset of the parent in the window, so that window positions can be turned into layout positions.
        final int offsetX = startX - icon.getLeft();
        final int offsetY = startY - icon.getTop();
        SoftCounter info = new SoftCounter();
        info.completed = icon.getLeft();
        info.total = icon.getTop();
        info.failed = icon.getLeft();
        info.waiting = icon.getTop();
        // Keyed by view id, so the six icons need distinct ids; a repeated id would overwrite the
        // earlier state.
        this.iconStates.put(icon.getId(), info);
        tween.addListener(new TweenListener() {
            @Override
            public void onUpdate(Tween animation) {
                // The duration is startY - dy milliseconds and the easing is linear, so this
                // fraction runs from 0 to 1 with the elapsed time. Example: startY 1000, dy 600
                // and elapsed 200 of 400 give 0.5, so y = 700 and x = startX + dx / 2.
                float elapsedPercent = (float) tween.getProgress();
                float deltaY = startY - dy * elapsedPercent - offsetY;
                float deltaX = startX + dx * elapsedPercent - offsetX;
                icon.layout((int) deltaX, (int) deltaY, (int) (deltaX + icon.getWidth()), (int) (deltaY + icon.getHeight()));
                // Stores this frame's position so that the layout-change listener can put the icon
                // back there.
                SoftCounter iconState = OpenBoxAnimator.this.iconStates.get(icon.getId());
                if (iconState != null) {
                    iconState.failed = (int) deltaX;
                    iconState.waiting = (int) deltaY;
                }

                // The last frame of a tween comes with progress 1: the icon has arrived.
                if (tween.getProgress() >= 1.0D && OpenBoxAnimator.this.callback != null) {
                    OpenBoxAnimator.this.callback.onAnimationEnd();
                }
            }
        });
        // The duration depends on the icon's window y rather than on dx or dy, so with equal dy an
        // icon that starts lower on screen moves more slowly.
        tween.setDuration((startY - dy) / 1000.0D);
        icon.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= 11) {
            // Re-applies the animated position when the parent lays the icon out at its original place again.
            icon.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    SoftCounter finalState = OpenBoxAnimator.this.iconStates.get(icon.getId());
                    // Acts only when the parent has laid the icon out at its original left and
                    // top. Any other layout is left alone, so the icon stays where the last frame
                    // put it.
                    if (finalState != null && left == finalState.completed && top == finalState.total) {
                        icon.layout(finalState.failed, finalState.waiting, finalState.failed + icon.getWidth(), finalState.waiting + icon.getHeight());
                    }

                }
            });
        }

    }

    /**
     * Called from each icon's tween on updates at progress 1 or more, so it can fire more than
     * once per start().
     */
    public interface OnBoxAnimationEndListener {
        void onAnimationEnd();
    }
}
