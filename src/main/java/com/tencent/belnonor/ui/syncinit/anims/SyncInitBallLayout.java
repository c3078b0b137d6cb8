/*
 * Animates two circle views and an add button inside a relative layout between three arrangements:
 * both circles untranslated; one circle enlarged to 1.3 and shifted to the centre while the other
 * is pushed half a screen width aside; and a paired layout where both sit either side of the
 * centre at scale 1 with the add button shown. onAttachedToWindow finds the child views and reads
 * the screen width, and onMeasure then derives the two translation targets that every public
 * method relies on. No state is kept beyond the views themselves. A scaleX above 1 marks which
 * circle is enlarged, and translationX tells the paired layout from the initial one, so each
 * public method branches on those properties. Each branch starts its animators from the values its
 * arrangement implies rather than reading the current ones.
 */
package com.tencent.belnonor.ui.syncinit.anims;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import com.tencent.belnonor.R;
import common.display.ScreenUtil;

@RequiresApi(api = 11)
public class SyncInitBallLayout extends RelativeLayout {

    public SyncInitBallLayout(Context context) {
        super(context);
    }

    public SyncInitBallLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SyncInitBallLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Looked up by id in onAttachedToWindow. onMeasure and all three public methods dereference
     * these, so the laid-out children must carry these ids.
     */
    private View firstCircle;
    private View secondCircle;
    private View addButton;

    /**
     * Translation that puts the first circle's centre on the horizontal screen centre, with the
     * second circle using its negation for the mirrored move. It is set in onMeasure and stays 0
     * until the first measure pass.
     */
    private float startTranslation;
    /**
     * Translation for the paired layout: the first circle uses it and the second uses its
     * negation. The first circle then stops with its right edge a ninth of its width past the
     * centre.
     */
    private float endTranslation;

    /**
     * Taken from ScreenUtil rather than from this view's width, so the centre used below is the
     * screen centre. Half of it is also how far the non-enlarged circle is pushed aside.
     */
    private int layoutWidth;

    @Override
    protected void onAttachedToWindow() {
        // Children are resolved here, before super, so they exist by the time onMeasure runs; the
        // layout must already contain them when it is attached.
        firstCircle = findViewById(R.id.sync_init_select_circle1);
        secondCircle = findViewById(R.id.sync_init_select_circle2);
        addButton = findViewById(R.id.sync_init_select_add);
        layoutWidth = ScreenUtil.getScreenWidth();
        super.onAttachedToWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only the first circle's size and left margin are read; the second circle's moves reuse
        // the same values negated.
        int circleSize = firstCircle.getMeasuredWidth();

        // The cast needs the first circle's params to be margin params, which
        // RelativeLayout.LayoutParams are.
        ViewGroup.MarginLayoutParams rp = (ViewGroup.MarginLayoutParams) firstCircle.getLayoutParams();

        int marginLeft = rp.leftMargin;

        // Example: screen width 1080, circle 200 and left margin 40 give 540 - 40 - 100 = 400.
        // That moves the left edge from 40 to 440, so the circle's centre lands on 540.
        startTranslation = layoutWidth / 2.0f - marginLeft - circleSize / 2.0f;

        // Same example: 540 - 200 - 40 + 200/9 ≈ 322.2. The left edge then sits near 362.2 and the
        // right edge near 562.2, about 22 past the centre.
        endTranslation = layoutWidth / 2.0f - circleSize - marginLeft + ((float) circleSize) / 9;
    }

    /**
     * Moves both circles into the paired layout and pops in the add button, picking start values
     * from whichever arrangement the circles are in now.
     */
    public void selectFirst() {
        // This is an exact float comparison. The translation animators finish on endTranslation
        // itself, so once an earlier call has completed, a repeat call returns here.
        if (firstCircle.getTranslationX() == endTranslation) {
            return;
        }

        // The first circle is enlarged and centred: it slides from startTranslation to the paired
        // spot and shrinks to 1.0, while the second comes back from half a screen width to the
        // right.
        if (firstCircle.getScaleX() > 1) {
            addButton.setVisibility(VISIBLE);

            // Nine evenly spaced keyframes: the button stays at scale 0 for 6 of the 8 intervals,
            // peaks at 1.2 and settles at 1, so it stays hidden until late in the move.
            PropertyValuesHolder addX = PropertyValuesHolder.ofFloat("scaleX", 0f, 0f, 0f, 0f, 0f, 0f,
                    0f, 1.2f, 1f);
            PropertyValuesHolder addY = PropertyValuesHolder.ofFloat("scaleY", 0f, 0f, 0f, 0f, 0f, 0f,
                    0f, 1.2f, 1f);
            ObjectAnimator addAnimator = ObjectAnimator.ofPropertyValuesHolder(addButton, addX, addY);
            addAnimator.setDuration(300);
            addAnimator.setInterpolator(new AccelerateInterpolator());

            PropertyValuesHolder firstTrans = PropertyValuesHolder.ofFloat("translationX", startTranslation, endTranslation);
            PropertyValuesHolder secondTrans = PropertyValuesHolder.ofFloat("translationX", layoutWidth / 2.0f, -endTranslation);

            ObjectAnimator firstAnimator = ObjectAnimator.ofPropertyValuesHolder(firstCircle, firstTrans);
            ObjectAnimator secondAnimator = ObjectAnimator.ofPropertyValuesHolder(secondCircle, secondTrans);

            PropertyValuesHolder firstX = PropertyValuesHolder.ofFloat("scaleX", 1.3f, 1.0f);
            PropertyValuesHolder firstY = PropertyValuesHolder.ofFloat("scaleY", 1.3f, 1.0f);
            ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(firstCircle, firstX, firstY);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(addAnimator, firstAnimator, secondAnimator, scaleAnimator);
            // The set's duration and interpolator are applied to every child, so all four run for
            // 300 ms with the same acceleration.
            set.setDuration(300);
            set.setInterpolator(new AccelerateInterpolator());
            set.start();
        } else if (secondCircle.getScaleX() > 1) {
            addButton.setVisibility(VISIBLE);

            PropertyValuesHolder addX = PropertyValuesHolder.ofFloat("scaleX", 0f, 0f, 0f, 0f, 0f, 0f,
                    0f, 1.2f, 1f);
            PropertyValuesHolder addY = PropertyValuesHolder.ofFloat("scaleY", 0f, 0f, 0f, 0f, 0f, 0f,
                    0f, 1.2f, 1f);
            ObjectAnimator addAnimator = ObjectAnimator.ofPropertyValuesHolder(addButton, addX, addY);
            addAnimator.setDuration(300);
            addAnimator.setInterpolator(new AccelerateInterpolator());

            PropertyValuesHolder firstTrans = PropertyValuesHolder.ofFloat("translationX", -layoutWidth / 2.0f, endTranslation);
            PropertyValuesHolder secondTrans = PropertyValuesHolder.ofFloat("translationX", -startTranslation, -endTranslation);

            ObjectAnimator firstAnimator = ObjectAnimator.ofPropertyValuesHolder(firstCircle, firstTrans);
            ObjectAnimator secondAnimator = ObjectAnimator.ofPropertyValuesHolder(secondCircle, secondTrans);

            PropertyValuesHolder secondX = PropertyValuesHolder.ofFloat("scaleX", 1.3f, 1.0f);
            PropertyValuesHolder secondY = PropertyValuesHolder.ofFloat("scaleY", 1.3f, 1.0f);
            ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(secondCircle, secondX, secondY);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(addAnimator, firstAnimator, secondAnimator, scaleAnimator);
            set.setDuration(300);
            set.setInterpolator(new AccelerateInterpolator());
            set.start();
        } else {
            PropertyValuesHolder firstTrans = PropertyValuesHolder.ofFloat("translationX", 0, endTranslation);
            PropertyValuesHolder secondTrans = PropertyValuesHolder.ofFloat("translationX", 0, -endTranslation);

            ObjectAnimator firstAnimator = ObjectAnimator.ofPropertyValuesHolder(firstCircle, firstTrans);
            firstAnimator.setDuration(300);
            firstAnimator.setInterpolator(new AccelerateInterpolator());

            ObjectAnimator secondAnimator = ObjectAnimator.ofPropertyValuesHolder(secondCircle, secondTrans);
            secondAnimator.setDuration(300);
            secondAnimator.setInterpolator(new AccelerateInterpolator());

            addButton.setVisibility(VISIBLE);

            PropertyValuesHolder addX = PropertyValuesHolder.ofFloat("scaleX", 0f, 0f, 0f, 0f, 0f, 0f,
                    0f, 1.2f, 1f);
            PropertyValuesHolder addY = PropertyValuesHolder.ofFloat("scaleY", 0f, 0f, 0f, 0f, 0f, 0f,
                    0f, 1.2f, 1f);
            ObjectAnimator addAnimator = ObjectAnimator.ofPropertyValuesHolder(addButton, addX, addY);
            addAnimator.setDuration(300);
            addAnimator.setInterpolator(new AccelerateInterpolator());

            // No duration is set on this set, so each animator keeps the 300 ms and interpolator
            // given to it above.
            AnimatorSet set = new AnimatorSet();
            set.playTogether(firstAnimator, secondAnimator, addAnimator);
            set.start();
        }
    }

    /**
     * Enlarges the first circle and moves it to startTranslation, pushing the second half a screen
     * width to the right. The add button is hidden at once, without animation, even on the early
     * return.
     */
    public void restoreFromFirst() {
        addButton.setVisibility(View.GONE);

        // Already enlarged, so there is nothing to animate.
        if (firstCircle.getScaleX() > 1) {
            return;
        }

        // Swap: the first returns from the left to startTranslation while growing to 1.3, and the
        // second shrinks back to 1.0 and leaves to the right.
        if (secondCircle.getScaleX() > 1) {
            PropertyValuesHolder firstTrans = PropertyValuesHolder.ofFloat("translationX", -layoutWidth / 2.0f, startTranslation);
            PropertyValuesHolder secondTrans = PropertyValuesHolder.ofFloat("translationX", -startTranslation, layoutWidth / 2.0f);

            ObjectAnimator firstAnimator = ObjectAnimator.ofPropertyValuesHolder(firstCircle, firstTrans);
            ObjectAnimator secondAnimator = ObjectAnimator.ofPropertyValuesHolder(secondCircle, secondTrans);

            PropertyValuesHolder secondX = PropertyValuesHolder.ofFloat("scaleX", 1.3f, 1.0f);
            PropertyValuesHolder secondY = PropertyValuesHolder.ofFloat("scaleY", 1.3f, 1.0f);
            ObjectAnimator secondScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(secondCircle, secondX, secondY);

            PropertyValuesHolder firstX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.3f);
            PropertyValuesHolder firstY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.3f);
            ObjectAnimator firstScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(firstCircle, firstX, firstY);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(firstAnimator, secondAnimator, secondScaleAnimator, firstScaleAnimator);
            set.setDuration(300);
            set.setInterpolator(new AccelerateInterpolator());
            set.start();
        } else {
            // A positive translation marks the paired layout left by selectFirst (endTranslation
            // is about 322 in the onMeasure example); otherwise the circles are taken to be
            // untranslated.
            if (firstCircle.getTranslationX() > 0) {
                addButton.setVisibility(View.GONE);

                PropertyValuesHolder firstTrans = PropertyValuesHolder.ofFloat("translationX", endTranslation, startTranslation);
                PropertyValuesHolder secondTrans = PropertyValuesHolder.ofFloat("translationX", -endTranslation, layoutWidth / 2.0f);

                ObjectAnimator firstAnimator = ObjectAnimator.ofPropertyValuesHolder(firstCircle, firstTrans);
                ObjectAnimator secondAnimator = ObjectAnimator.ofPropertyValuesHolder(secondCircle, secondTrans);

                PropertyValuesHolder firstX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.3f);
                PropertyValuesHolder firstY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.3f);
                ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(firstCircle, firstX, firstY);

                AnimatorSet set = new AnimatorSet();
                set.playTogether(firstAnimator, secondAnimator, scaleAnimator);
                set.setDuration(300);
                set.setInterpolator(new AccelerateInterpolator());
                set.start();
            } else {
                PropertyValuesHolder firstTrans = PropertyValuesHolder.ofFloat("translationX", 0, startTranslation);
                PropertyValuesHolder secondTrans = PropertyValuesHolder.ofFloat("translationX", 0, layoutWidth / 2.0f);

                ObjectAnimator firstAnimator = ObjectAnimator.ofPropertyValuesHolder(firstCircle, firstTrans);
                ObjectAnimator secondAnimator = ObjectAnimator.ofPropertyValuesHolder(secondCircle, secondTrans);

                PropertyValuesHolder firstX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.3f);
                PropertyValuesHolder firstY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.3f);
                ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(firstCircle, firstX, firstY);

                AnimatorSet set = new AnimatorSet();
                set.playTogether(firstAnimator, secondAnimator, scaleAnimator);
                set.setDuration(300);
                set.setInterpolator(new AccelerateInterpolator());
                set.start();
            }
        }
    }

    /**
     * Mirror of restoreFromFirst: the second circle grows to 1.3 and moves to -startTranslation,
     * while the first is pushed half a screen width to the left.
     */
    public void restoreFromSecond() {
        addButton.setVisibility(View.GONE);

        if (secondCircle.getScaleX() > 1) {
            return;
        }

        // The first circle is the enlarged one: it shrinks and leaves to the left while the second
        // enters from the right and grows.
        if (firstCircle.getScaleX() > 1) {
            PropertyValuesHolder firstTrans = PropertyValuesHolder.ofFloat("translationX", startTranslation, -layoutWidth / 2.0f);
            PropertyValuesHolder secondTrans = PropertyValuesHolder.ofFloat("translationX", layoutWidth / 2.0f, -startTranslation);

            ObjectAnimator firstAnimator = ObjectAnimator.ofPropertyValuesHolder(firstCircle, firstTrans);
            ObjectAnimator secondAnimator = ObjectAnimator.ofPropertyValuesHolder(secondCircle, secondTrans);

            PropertyValuesHolder firstX = PropertyValuesHolder.ofFloat("scaleX", 1.3f, 1.0f);
            PropertyValuesHolder firstY = PropertyValuesHolder.ofFloat("scaleY", 1.3f, 1.0f);
            ObjectAnimator firstScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(firstCircle, firstX, firstY);

            PropertyValuesHolder secondX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.3f);
            PropertyValuesHolder secondY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.3f);
            ObjectAnimator secondScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(secondCircle, secondX, secondY);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(firstAnimator, secondAnimator, firstScaleAnimator, secondScaleAnimator);
            set.setDuration(300);
            set.setInterpolator(new AccelerateInterpolator());
            set.start();
        } else {
            // Same paired-layout test as in restoreFromFirst, judged on the first circle's
            // translation alone.
            if (firstCircle.getTranslationX() > 0) {
                addButton.setVisibility(View.GONE);

                PropertyValuesHolder firstTrans = PropertyValuesHolder.ofFloat("translationX", endTranslation, -layoutWidth / 2.0f);
                PropertyValuesHolder secondTrans = PropertyValuesHolder.ofFloat("translationX", -endTranslation, -startTranslation);

                ObjectAnimator firstAnimator = ObjectAnimator.ofPropertyValuesHolder(firstCircle, firstTrans);
                ObjectAnimator secondAnimator = ObjectAnimator.ofPropertyValuesHolder(secondCircle, secondTrans);

                PropertyValuesHolder secondX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.3f);
                PropertyValuesHolder secondY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.3f);
                ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(secondCircle, secondX, secondY);

                AnimatorSet set = new AnimatorSet();
                set.playTogether(firstAnimator, secondAnimator, scaleAnimator);
                set.setDuration(300);
                set.setInterpolator(new AccelerateInterpolator());
                set.start();
            } else {
                PropertyValuesHolder firstTrans = PropertyValuesHolder.ofFloat("translationX", 0, -layoutWidth / 2.0f);
                PropertyValuesHolder secondTrans = PropertyValuesHolder.ofFloat("translationX", 0, -startTranslation);

                ObjectAnimator firstAnimator = ObjectAnimator.ofPropertyValuesHolder(firstCircle, firstTrans);
                ObjectAnimator secondAnimator = ObjectAnimator.ofPropertyValuesHolder(secondCircle, secondTrans);

                PropertyValuesHolder secondX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.3f);
                PropertyValuesHolder secondY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.3f);
                ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(secondCircle, secondX, secondY);

                AnimatorSet set = new AnimatorSet();
                set.playTogether(firstAnimator, secondAnimator, scaleAnimator);
                set.setDuration(300);
                set.setInterpolator(new AccelerateInterpolator());
                set.start();
            }
        }
    }
}
