/*
 * Loops an icon burst animation. Each cycle shows the next drawable from a list, zooms in from 4x
 * to 1.3x while fading in, shakes, then shrinks to zero while rotating 90 degrees and jittering.
 * The cycle's end listener starts the next cycle while running is true. playWithListener clears
 * running, so the current cycle ends and then one final cycle plays with the caller's listener.
 * stop cancels the current cycle, hides the view and blocks any further playBounce.
 */
package com.tencent.belnonor.ui.newsync.syncprocess.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import common.display.ScreenUtil;

import java.util.ArrayList;

/**
 * 图标彩球动画
 *  */
@SuppressLint("AppCompatCustomView")
@RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class IconImageView extends ImageView {

    /**
     * Five x/y pixel offsets, replayed twice with 0 at both ends, to make the shake.
     */
    private static final float[][] shakeOffsets = {
            {ScreenUtil.designWidthToPx(2.0f), ScreenUtil.designWidthToPx(-0.46f)}, // offset 0
            {ScreenUtil.designWidthToPx(-1.1f), ScreenUtil.designWidthToPx(2.0f)}, // offset 1
            {ScreenUtil.designWidthToPx(0.0f), ScreenUtil.designWidthToPx(-2.0f)}, // offset 2
            {ScreenUtil.designWidthToPx(1.22f), ScreenUtil.designWidthToPx(2.0f)}, // offset 3
            {ScreenUtil.designWidthToPx(-2.0f), ScreenUtil.designWidthToPx(-0.46f)}, // offset 4
    };

    /**
     * Each entry is the matching shake offset divided by 1.4, e.g. 2.0/1.4 = 1.4285715, a smaller
     * jitter used during the shrink.
     */
    private static final float[][] jumpOffsets = {
            {ScreenUtil.designWidthToPx(1.4285715f), ScreenUtil.designWidthToPx(-0.32857144f)}, // offset 0
            {ScreenUtil.designWidthToPx(-0.78571427f), ScreenUtil.designWidthToPx(1.4285715f)}, // offset 1
            {ScreenUtil.designWidthToPx(0.0f), ScreenUtil.designWidthToPx(-1.4285715f)}, // offset 2
            {ScreenUtil.designWidthToPx(0.87142855f), ScreenUtil.designWidthToPx(1.4285715f)}, // offset 3
            {ScreenUtil.designWidthToPx(-1.4285715f), ScreenUtil.designWidthToPx(-0.32857144f)}, // offset 4
    };

    /**
     * True while cycles chain. stop and playWithListener clear it so the current cycle doesn't
     * restart.
     */
    private boolean running = false;
    /**
     * Once stop sets this, no code here clears it, so playBounce returns at once for the rest of
     * this instance's life.
     */
    private boolean stopped;

    private LinearInterpolator interpolator = new LinearInterpolator();
    /**
     * Only the latest loop cycle is kept here. playFinish's set isn't stored, so stop can't cancel
     * it.
     */
    private AnimatorSet runningAnimator;
    /**
     * Grows by one per cycle and picks the drawable modulo the list size; with three drawables,
     * cycles show 0, 1, 2, 0 and so on.
     */
    private int frameIndex;
    private ArrayList<Drawable> drawables;

    /**
     * Set by playWithListener and run when a cycle ends while running is false.
     */
    private AnimationCallback endCallback;

    interface AnimationCallback {
        void onCycleEnd();
    }

    /**
     * 构造器
     * @param context
     */
    public IconImageView(Context context) {
        super(context);
        init();
    }

    /**
     * 构造器
     * @param context
     * @param attrs
     */
    public IconImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 构造器
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public IconImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 启动
     */
    private void init() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // A hardware layer is requested only above API 15.
            setLayerType(LAYER_TYPE_HARDWARE, null);
        }
        // Stays gone until the first playBounce.
        setVisibility(GONE);
    }

    /**@param d
     * 设置图片
     */
    public void setDrawableList(ArrayList<Drawable> d) {
        // Keeps the caller's list itself, so later changes to that list affect which drawables are
        // shown.
        drawables = d;
    }

    /**
     * @return
     * 返回running
     */
    public boolean isRunning() {
        return running;
    }

    /**
     *回弹动画
     */
    public void playBounce() {
        // A stopped view never starts another cycle.
        if (stopped) {
            // canceled
            return;
        }

        running = true;

        setVisibility(VISIBLE);
        if (drawables != null && drawables.size() > 0) {
            setImageDrawable(drawables.get((frameIndex++) % drawables.size()));
        }

        // Twelve keyframes over 132 ms, about 12 ms per step.
        ObjectAnimator translationX = ObjectAnimator.ofFloat(this, View.TRANSLATION_X, 0,
                shakeOffsets[0][0], shakeOffsets[1][0], shakeOffsets[2][0], shakeOffsets[3][0], shakeOffsets[4][0],
                shakeOffsets[0][0], shakeOffsets[1][0], shakeOffsets[2][0], shakeOffsets[3][0], shakeOffsets[4][0], 0);
        translationX.setDuration(132);
        translationX.setInterpolator(interpolator);

        ObjectAnimator translationY = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, 0,
                shakeOffsets[0][1], shakeOffsets[1][1], shakeOffsets[2][1], shakeOffsets[3][1], shakeOffsets[4][1],
                shakeOffsets[0][1], shakeOffsets[1][1], shakeOffsets[2][1], shakeOffsets[3][1], shakeOffsets[4][1], 0);
        translationY.setDuration(132);
        translationY.setInterpolator(interpolator);

        ObjectAnimator scaleX12 = ObjectAnimator.ofFloat(this, View.SCALE_X, 1.3f, 0);
        scaleX12.setDuration(1221);

        ObjectAnimator scaleY12 = ObjectAnimator.ofFloat(this, View.SCALE_Y, 1.3f, 0);
        scaleY12.setDuration(1221);

        ObjectAnimator rotation12 = ObjectAnimator.ofFloat(this, View.ROTATION, 0, 90);
        // Resets the rotation after the 90-degree turn, so the next cycle's zoom-in starts
        // upright.
        rotation12.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setRotation(0);
            }
        });
        rotation12.setDuration(1221);

        // No duration is set, so the jitter uses the animator's default of 300 ms.
        ObjectAnimator translationX14 = ObjectAnimator.ofFloat(this, View.TRANSLATION_X, 0,
                jumpOffsets[0][0], jumpOffsets[1][0], jumpOffsets[2][0], jumpOffsets[3][0], jumpOffsets[4][0], 0);

        ObjectAnimator translationY14 = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, 0,
                jumpOffsets[0][1], jumpOffsets[1][1], jumpOffsets[2][1], jumpOffsets[3][1], jumpOffsets[4][1], 0);

        // The zoom-in starts at 4x and settles at 1.3x, the value the shrink starts from.
        ObjectAnimator scaleX9 = ObjectAnimator.ofFloat(this, View.SCALE_X, 4, 1.3f);
        scaleX9.setDuration(297);

        ObjectAnimator scaleY9 = ObjectAnimator.ofFloat(this, View.SCALE_Y, 4, 1.3f);
        scaleY9.setDuration(297);

        ObjectAnimator alpha9 = ObjectAnimator.ofFloat(this, View.ALPHA, 0, 1.0f);
        alpha9.setDuration(297);

        AnimatorSet firstSet =  new AnimatorSet();
        // Every before() is relative to translationX. After the shake, the shrink, rotation and
        // jitter start together.
        firstSet.play(translationX).with(translationY)
                .before(scaleX12).before(scaleY12).before(rotation12)
                .before(translationX14).before(translationY14);
        // An interpolator set on an AnimatorSet applies to all its children, so every part runs
        // linearly.
        firstSet.setInterpolator(interpolator);

        AnimatorSet secondSet = new AnimatorSet();
        // The zoom-in runs first, then the rest, so one cycle takes about 297 + 132 + 1221 ms.
        secondSet.play(scaleX9).with(scaleY9).with(alpha9)
                .before(firstSet);
        secondSet.setInterpolator(interpolator);

        secondSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // AnimatorSet.cancel also delivers onAnimationEnd. With running already false, a
                // cancel from stop still runs any endCallback that playWithListener set.
                if (running) {
                    playBounce();
                } else {
                    if (endCallback != null) {
                        endCallback.onCycleEnd();
                    }
                }
            }
        });

        secondSet.start();
        // Assigned after start, so stop always cancels the cycle most recently started here.
        runningAnimator = secondSet;
    }

    /**
     * 结束动画
     */
    public void stop() {
        // running is cleared before cancel so the end listener does not start another cycle. The
        // view is hidden only if a cycle was ever started.
        running = false;
        stopped = true;
        if (runningAnimator != null) {
            runningAnimator.cancel();
            setVisibility(GONE);
        }
    }

    /**@param listener
     * 当前循环结束后播放结束动画
     */
    public void playWithListener(final Animator.AnimatorListener listener) {
        // Doesn't cancel anything; the finish plays only after a looping cycle ends. If no cycle
        // is running, the callback never fires.
        running = false;
        endCallback = new AnimationCallback() {
            @Override
            public void onCycleEnd() {
                // The listener must accept a null animator here. It gets onAnimationStart again
                // when the finish set starts.
                listener.onAnimationStart(null);
                playFinish(listener);
            }
        };
    }

    /**@param listener
     * 播放结束动画
     */
    private void playFinish(Animator.AnimatorListener listener) {
        // The finish cycle also moves on to the next drawable.
        if (drawables != null && drawables.size() > 0) {
            setImageDrawable(drawables.get((frameIndex++) % drawables.size()));
        }
        ObjectAnimator scaleX9 = ObjectAnimator.ofFloat(this, View.SCALE_X, 4, 1.3f);
        scaleX9.setDuration(297);

        ObjectAnimator scaleY9 = ObjectAnimator.ofFloat(this, View.SCALE_Y, 4, 1.3f);
        scaleY9.setDuration(297);

        ObjectAnimator alpha9 = ObjectAnimator.ofFloat(this, View.ALPHA, 0, 1.0f);
        alpha9.setDuration(297);

        ObjectAnimator translationX12 = ObjectAnimator.ofFloat(this, View.TRANSLATION_X, 0,
                shakeOffsets[0][0], shakeOffsets[1][0], shakeOffsets[2][0], shakeOffsets[3][0], shakeOffsets[4][0],
                shakeOffsets[0][0], shakeOffsets[1][0], shakeOffsets[2][0], shakeOffsets[3][0], shakeOffsets[4][0], 0);

        ObjectAnimator translationY12 = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, 0,
                shakeOffsets[0][1], shakeOffsets[1][1], shakeOffsets[2][1], shakeOffsets[3][1], shakeOffsets[4][1],
                shakeOffsets[0][1], shakeOffsets[1][1], shakeOffsets[2][1], shakeOffsets[3][1], shakeOffsets[4][1], 0);

        translationX12.setDuration(132);
        translationY12.setDuration(132);

        translationX12.setInterpolator(interpolator);
        translationY12.setInterpolator(interpolator);

        // Like the loop's jitter, no duration is set, so the default applies.
        ObjectAnimator translationX9 = ObjectAnimator.ofFloat(this, View.TRANSLATION_X, 0,
                jumpOffsets[0][0], jumpOffsets[1][0], jumpOffsets[2][0], jumpOffsets[3][0], jumpOffsets[4][0], 0);

        ObjectAnimator translationY9 = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, 0,
                jumpOffsets[0][1], jumpOffsets[1][1], jumpOffsets[2][1], jumpOffsets[3][1], jumpOffsets[4][1], 0);

        // Nothing resets this rotation, so the view ends turned 90 degrees and scaled to zero.
        ObjectAnimator rotation9 = ObjectAnimator.ofFloat(this, View.ROTATION, 0, 90);
        rotation9.setDuration(1221);

        ObjectAnimator scaleX3 = ObjectAnimator.ofFloat(this, View.SCALE_X, 1.3f, 0);
        scaleX3.setDuration(1221);

        ObjectAnimator scaleY3 = ObjectAnimator.ofFloat(this, View.SCALE_Y, 1.3f, 0);
        scaleY3.setDuration(1221);

        AnimatorSet firstSet =  new AnimatorSet();
        // Same ordering as in playBounce: the shake first, then the shrink, rotation and jitter
        // together.
        firstSet.play(translationX12).with(translationY12)
                .before(scaleX3).before(scaleY3).before(rotation9)
                .before(translationX9).before(translationY9);
        firstSet.setInterpolator(interpolator);

        AnimatorSet secondSet = new AnimatorSet();
        secondSet.play(scaleX9).with(scaleY9).with(alpha9)
                .before(firstSet);
        secondSet.setInterpolator(interpolator);

        // The caller's listener replaces the chaining listener, so this cycle does not repeat.
        secondSet.addListener(listener);

        secondSet.start();
    }
}
