package com.tencent.belnonor.ui.components;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * One line of text that rolls upwards through the texts of an {@link AbstractTextList}, one item
 * every few seconds, while rolling is started. A click reports the item showing.
 */
public class VerticalRollingTextView extends TextView {

    public interface OnItemClickListener {
        void onItemClick(VerticalRollingTextView textView, int index);
    }

    private static final long ROLL_INTERVAL_MS = 3000;
    private static final long ROLL_DURATION_MS = 400;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AbstractTextList<?> dataSet;
    private int currentIndex;
    private boolean rolling;
    private OnItemClickListener itemClickListener;

    private final Runnable rollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!rolling || dataSet == null || dataSet.getItemCount() < 2) {
                return;
            }
            showItem((currentIndex + 1) % dataSet.getItemCount(), true);
            handler.postDelayed(this, ROLL_INTERVAL_MS);
        }
    };

    public VerticalRollingTextView(Context context) {
        super(context);
        init();
    }

    public VerticalRollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerticalRollingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSingleLine(true);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null && dataSet != null && !dataSet.isEmpty()) {
                    itemClickListener.onItemClick(VerticalRollingTextView.this, currentIndex);
                }
            }
        });
    }

    /** Sets the texts to roll through and shows the first one. */
    public void setDataSetAdapter(AbstractTextList<?> dataSet) {
        this.dataSet = dataSet;
        showItem(0, false);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /** Starts rolling from the item showing; a list of fewer than two items does not roll. */
    public void startRolling() {
        rolling = true;
        handler.removeCallbacks(rollRunnable);
        handler.postDelayed(rollRunnable, ROLL_INTERVAL_MS);
    }

    /** Rolls on from the item showing after a stop. */
    public void resumeRolling() {
        startRolling();
    }

    public void stopRolling() {
        rolling = false;
        handler.removeCallbacks(rollRunnable);
    }

    private void showItem(int index, boolean animate) {
        currentIndex = index;
        setText(dataSet == null || dataSet.isEmpty() ? "" : dataSet.getItemText(index));
        if (animate) {
            TranslateAnimation in = new TranslateAnimation(0, 0, getHeight(), 0);
            in.setDuration(ROLL_DURATION_MS);
            startAnimation(in);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(rollRunnable);
    }
}
