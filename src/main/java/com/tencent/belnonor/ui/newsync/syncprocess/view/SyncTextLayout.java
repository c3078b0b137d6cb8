/*
 * Shows a progress bar, its percentage label, a status line and local and cloud counters, and
 * slides the whole panel in and out. The bar reports changes through a listener that rewrites the
 * percentage label. setProgress also moves both counters between the values stored by setLocalNum
 * and setCloudNum. showLayout and hideLayout animate position and alpha together over 300 ms, and
 * a finished hide also makes the panel invisible and resets the bar to 0.
 */
package com.tencent.belnonor.ui.newsync.syncprocess.view;

import static common.display.ScreenUtil.designWidthToPx;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.tencent.belnonor.R;

@RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class SyncTextLayout extends ConstraintLayout {

    ContentProgressBar progressBar;
    TextView syncText;
    TextView localNumView;
    TextView cloudNumView;
    TextView progressNumView;
    TextView localLabelView;
    TextView cloudLabelView;
    View gapView;

    public SyncTextLayout(Context context) {
        super(context);
        initViews(context);
    }

    public SyncTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SyncTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        inflate(context, R.layout.layout_sync_text, this);
        progressBar = findViewById(R.id.syncProgressTextProgress);
        syncText = findViewById(R.id.syncProgressTextSync);
        localNumView = findViewById(R.id.syncProgressTextLocal);
        cloudNumView = findViewById(R.id.syncProgressTextCloud);
        progressNumView = findViewById(R.id.progress_num);
        localLabelView = findViewById(R.id.syncProgressTextLocal2);
        cloudLabelView = findViewById(R.id.syncProgressTextCloud2);
        gapView = findViewById(R.id.syncProgressTextGap);

        // Progress values are in hundredths of a percent, so 4250 shows as "42%". Integer division
        // drops the remainder.
        progressBar.setProgressListener(new ContentProgressBar.ProgressListener() {
            @Override
            public void onProgressChanged(int progress) {
                progressNumView.setText(Integer.toString(progress / 100) + "%");
            }
        });
    }

    /**
     * Counter ranges used by setProgress. They stay 0 until setLocalNum or setCloudNum is called.
     */
    private int localStart;
    private int localEnd;
    private int cloudStart;
    private int cloudEnd;

    /**
     * Counters are rewritten only while progress is at most 50, so they reach their end values at
     * 50 and stay there. With localStart 10, localEnd 30 and progress 25, the label shows 10 + 20
     * * 25 * 2 / 100 = 20. The division comes last, so only the final result is truncated.
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        if (progress <= 50) {
            localNumView.setText(Integer.toString(localStart + (localEnd - localStart) * progress * 2 / 100));
            cloudNumView.setText(Integer.toString(cloudStart + (cloudEnd - cloudStart) * progress * 2 / 100));
        }
    }

    public void setProgressRange(int start, int end) {
        progressBar.startProgress(start, end);
    }

    public void setProgressSteps(int steps, int duration) {
        progressBar.stopProgress(steps, duration);
    }

    public void setLocalNum(int finished, int total) {
        localNumView.setText(Integer.toString(finished));
        localStart = finished;
        localEnd = total;
    }

    public void setCloudNum(int finished, int total) {
        cloudNumView.setText(Integer.toString(finished));
        cloudStart = finished;
        cloudEnd = total;
    }

    /**
     * Uses INVISIBLE rather than GONE, so the hidden counters keep their space and the views
     * constrained to them do not shift.
     */
    public void setNumShow(boolean show) {
        cloudNumView.setVisibility(show ? VISIBLE : INVISIBLE);
        localNumView.setVisibility(show ? VISIBLE : INVISIBLE);
        localLabelView.setVisibility(show ? VISIBLE : INVISIBLE);
        cloudLabelView.setVisibility(show ? VISIBLE : INVISIBLE);
        gapView.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    /**
     * Makes the panel visible before animating. It then moves from 70 design units above its place
     * down to 0 while fading from 0 to 1 over 300 ms, and starts the bar's secondary animation at
     * the same time.
     */
    public void showLayout() {
        int translate = designWidthToPx(70);
        setVisibility(VISIBLE);
        ObjectAnimator y = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, -translate, 0);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(this, View.ALPHA, 0, 1);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(y, alpha);
        set.setDuration(300);
        set.start();
        progressBar.startSecondaryAnimation();
    }

    /**
     * Reverse of showLayout: the panel rises 70 design units and fades out over 300 ms. The bar's
     * animation is cancelled right after the slide starts, and listener may be null.
     */
    public void hideLayout(final AnimatorListenerAdapter listener) {
        int translate = designWidthToPx(70);
        ObjectAnimator y = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, 0, -translate);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(this, View.ALPHA, 1, 0);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(y, alpha);
        set.setDuration(300);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The caller is notified first. Only after it returns is the panel set INVISIBLE
                // and the bar reset to 0, ready for the next showLayout.
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
                setVisibility(INVISIBLE);
                progressBar.setProgress(0);
            }
        });
        set.start();
        progressBar.cancelAnimation();
    }

    public void setSyncText(String text) {
        syncText.setText(text);
    }
}
