/*
 * Animates six text "meteors" that fly from fixed points around the edge toward the middle of the
 * view while shrinking and fading, each showing the next string from a shared list. init creates
 * one TextView and one empty AnimatorSet per start point. startAnimations fills each set and
 * starts it with a staggered delay, and every start or repeat of a meteor's X animation pulls a
 * new string through the shared textIndex. The sixth meteor counts its passes in loopCount, which
 * setEndListener uses to cap the very long repetition and forward the final end.
 */
package com.tencent.belnonor.ui.newsync.syncprocess.view;

import static common.display.ScreenUtil.designWidthToPx;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.ArrayList;

@RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class MeteorView extends FrameLayout {

    /**
     * Start point of each meteor as {x, y}, in design units converted to pixels. The row index
     * also picks the scale pair and the stagger delay, so startPositions, scaleValues and the
     * child count must keep the same length.
     */
    private static final int[][] startPositions = {
            {designWidthToPx(292), designWidthToPx(0)},
            {designWidthToPx(0), designWidthToPx(294)},
            {designWidthToPx(359), designWidthToPx(196)},
            {designWidthToPx(100), designWidthToPx(0)},
            {designWidthToPx(190), designWidthToPx(354)},
            {designWidthToPx(0), designWidthToPx(105)}};

    /**
     * Per meteor {start scale, middle scale}. The scale animates from the first value to the
     * second and then to 1, so row 0 runs 12, 7, 1 over one 1800 ms pass.
     */
    private static final int[][] scaleValues = {{12, 7}, {13, 7}, {11, 6}, {12, 7}, {10, 6}, {12, 7}};

    /**
     * Strings cycled onto the meteors. If this is null or empty, the text is left unchanged and
     * loopCount never advances.
     */
    private ArrayList<String> texts;

    public MeteorView(Context context) {
        super(context);
        init();
    }

    public MeteorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MeteorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Stored as given and read on every start and repeat, so a later call changes what the
     * following passes show.
     */
    public void setData(ArrayList<String> texts) {
        this.texts = texts;
    }

    private void init() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        animatorSets = new ArrayList<AnimatorSet>(startPositions.length);
        // Creates one child TextView and one empty AnimatorSet per start point, so child i and
        // animatorSets.get(i) belong to the same meteor. The sets get their animators only in
        // startAnimations.
        for (int i = 0; i < startPositions.length; i++) {
            TextView textView = new TextView(getContext());
            textView.setTextSize(5);
            textView.setTextColor(Color.WHITE);
            textView.setLayoutParams(layoutParams);
            addView(textView);
            animatorSets.add(new AnimatorSet());
        }
    }

    private ArrayList<AnimatorSet> animatorSets;
    private int textIndex;
    private int loopCount;

    /**
     * Each child is cast to TextView, so the six views from init must be the only children. The
     * delay is 1800 * i / 6, giving 0, 300, 600, 900, 1200 and 1500 ms, so launches are spread
     * evenly over one pass.
     */
    public void startAnimations() {
        for (int i = 0, size = getChildCount(); i < size; i++) {
            TextView textView = (TextView) getChildAt(i);
            animateMeteor(textView, (1800L * i) / startPositions.length, i);
        }
    }

    /**
     * end() jumps each set to its final values. Ending the sixth meteor's X animation runs its end
     * callback, so a listener stored through setEndListener is also called from here.
     */
    public void endAnimations() {
        for (int i = 0; i < animatorSets.size(); i++) {
            animatorSets.get(i).end();
        }
    }

    /**
     * Receives the sixth meteor's end. Only the most recently stored listener is kept.
     */
    private AnimatorListenerAdapter endListener;

    /**
     * Replaces the 10000 repeat count of every child animator with loopCount + 1, so the sets stop
     * soon instead of after thousands of passes. With loopCount 3, each animator ends once it has
     * repeated 4 times. This must run after startAnimations, because until then the sets have no
     * child animators and the loop does nothing.
     */
    public void setEndListener(AnimatorListenerAdapter listener) {
        for (int i = 0; i < animatorSets.size(); i++) {
            for (Animator animator : animatorSets.get(i).getChildAnimations()) {
                ((ValueAnimator) animator).setRepeatCount(loopCount + 1);
            }
        }
        this.endListener = listener;
    }

    /**
     * Builds five animators for one meteor and plays them together on the set made in init, all
     * sharing the 1800 ms duration. Each pass moves the meteor from its start point to (getWidth()
     * / 2, getWidth() / 2). getWidth() is read once here, so before layout it is 0 and the target
     * becomes the top-left corner.
     */
    private void animateMeteor(final TextView view, final long delay, final int index) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, scaleValues[index][0], scaleValues[index][1], 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, scaleValues[index][0], scaleValues[index][1], 1);
        // The nine alpha keyframes are 225 ms apart over 1800 ms. The meteor is fully opaque at
        // the 900 ms midpoint and invisible for the last 225 ms.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, View.ALPHA, 0, 0.2f, 0.4f, 0.8f, 1, 0.8f, 0.6f, 0, 0);
        ObjectAnimator translateX = ObjectAnimator.ofFloat(view, View.X, startPositions[index][0], getWidth() / 2f);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(view, View.Y, startPositions[index][1], getWidth() / 2f);

        scaleX.setRepeatMode(ValueAnimator.RESTART);
        scaleY.setRepeatMode(ValueAnimator.RESTART);
        alpha.setRepeatMode(ValueAnimator.RESTART);
        translateX.setRepeatMode(ValueAnimator.RESTART);
        translateY.setRepeatMode(ValueAnimator.RESTART);
        // With 10000 repeats the meteors keep cycling until setEndListener lowers the count or
        // endAnimations ends them.
        scaleX.setRepeatCount(10000);
        scaleY.setRepeatCount(10000);
        alpha.setRepeatCount(10000);
        translateX.setRepeatCount(10000);
        translateY.setRepeatCount(10000);

        // Only translateX carries this listener, so text changes and loop counting happen once per
        // pass rather than once per animator.
        translateX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (!(texts == null || texts.size() == 0)) {
                    // textIndex is shared by all six meteors, so strings are handed out modulo the
                    // list size in the order the meteors start or repeat.
                    view.setText(texts.get((textIndex++) % texts.size()));
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (!(texts == null || texts.size() == 0)) {
                    view.setText(texts.get((textIndex++) % texts.size()));
                    if(index == startPositions.length - 1) {
                        // Only the sixth meteor, the last to launch, advances loopCount, so it
                        // counts that meteor's repeats.
                        loopCount++;
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only the sixth meteor's end is forwarded, so the listener runs once per run
                // rather than six times.
                if (index == startPositions.length - 1 && endListener != null) {
                    endListener.onAnimationEnd(animation);
                }
            }
        });
        AnimatorSet set = animatorSets.get(index);
        set.playTogether(scaleX, scaleY, alpha, translateX, translateY);
        set.setDuration(1800);
        set.setStartDelay(delay);
        set.start();
    }
}
