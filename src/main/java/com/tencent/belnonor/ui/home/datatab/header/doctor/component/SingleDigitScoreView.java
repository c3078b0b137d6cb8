/*
 * Shows one digit as a slot-machine reel built on a ListView and SingleDigitAdapter. startSpin
 * scrolls the reel endlessly until setScore cancels that timer and swaps in a fresh adapter.
 * setScore then either runs a bounded scroll before snapping to the target position or snaps at
 * once, and after that it notifies the finish listener. setScore dereferences spinTimer, so
 * startSpin must have run first, and setTextColor relies on the adapter and list built in init.
 */
package com.tencent.belnonor.ui.home.datatab.header.doctor.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;

import com.tencent.belnonor.R;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;

public class SingleDigitScoreView extends LinearLayout {
    private static final String logTag = "SingleDigitScoreView";
    private Context context;
    /**
     * Listed from 9 down to 0, so adapter position p shows 9 - (p % 10); for example, position 3
     * shows 6.
     */
    private List<String> digits = Arrays.asList("9", "8", "7", "6", "5", "4", "3", "2", "1", "0");
    private ListView listView;
    private SingleDigitAdapter adapter;
    private Timer spinTimer;
    private Timer scrollTimer;
    private int layoutType = 0;

    private boolean hasScore;
    private int targetPosition;
    private int scrollSteps;
    private int scrollPeriod;
    private OnScoreFinishListener finishListener;


    public SingleDigitScoreView(Context context) {
        super(context);
        init(context, null);
    }

    public SingleDigitScoreView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SingleDigitScoreView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        try {
            if (attrs != null) {
                TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SingleDigitScoreView);
                // scoreLayoutType defaults to 0. Value 1 switches both this view's layout and the
                // adapter's rows to the doctor-activity variants.
                layoutType = typedArray.getInt(R.styleable.SingleDigitScoreView_scoreLayoutType, 0);
                typedArray.recycle();
            }
            View layout = layoutType != 1 ? LayoutInflater.from(context).inflate(R.layout.scoreviewlayout, this, true)
                : LayoutInflater.from(context).inflate(R.layout.score_view_layout_for_doctor_activity, this, true);
            listView = (ListView) layout.findViewById(R.id.listView);

            adapter = new SingleDigitAdapter(this.context, digits, layoutType);
            listView.setAdapter(adapter);

            listView.setOnScrollListener (new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    Log.i(logTag, "state:" + scrollState);
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    Log.i(logTag, firstVisibleItem + ":" + visibleItemCount + ":" + totalItemCount);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void applyScore() {
        adapter = new SingleDigitAdapter(context, digits, layoutType);
        listView.setAdapter(adapter);
        // With scrollSteps 10 and scrollPeriod 30, the task first fires after 20 ms and then
        // scrolls 50 px every 30 ms for ten ticks, 500 px in all. The eleventh tick snaps to
        // targetPosition, cancels this timer and notifies the listener.
        if (scrollSteps > 0) {
            scrollTimer = new Timer();
            scrollTimer.schedule(new AutoScrollTask(context, listView, 50, scrollSteps, new AutoScrollTask.ScrollEndCallback() {
                @Override
                public void onFinish() {
                    Log.i("DoctorScoreView", "END");
                    listView.setSelection(targetPosition);
                    scrollTimer.cancel();
                    if (finishListener != null) {
                        finishListener.onFinish();
                    }
                }
            }), 20, scrollPeriod);
        } else {
            // Zero or negative steps skip the animation and snap straight to the target.
            listView.setSelection(targetPosition);
            if (finishListener != null) {
                finishListener.onFinish();
            }
        }
    }


    public void startSpin(int stepSize, int repeat) {
        spinTimer = new Timer();
        // A maxCount of -1 makes the task scroll stepSize pixels every repeat milliseconds, after
        // a 20 ms delay, until stopSpin or setScore cancels the timer.
        spinTimer.schedule(new AutoScrollTask(context, listView, stepSize, -1, null), 20,  repeat);
    }

    public void stopSpin() {
        if (spinTimer != null) {
            try {
                spinTimer.cancel();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void setScore(int target, int scrollSteps, int scrollPeriod, OnScoreFinishListener finishListener) {
        this.hasScore = true;
        this.targetPosition = target;
        this.scrollSteps = scrollSteps;
        this.scrollPeriod = scrollPeriod;
        this.finishListener = finishListener;
        // The spin timer is cancelled before applyScore, so the endless scroll stops before the
        // bounded scroll or snap takes over.
        spinTimer.cancel();
        applyScore();
        Log.i(logTag, "mTimer.cancel()");
    }

    public void setTextColor(@ColorRes int textColor) {
        adapter.setTextColor(textColor);
        View itemCover = listView.getChildAt(0);
        if (itemCover != null) {
            SingleDigitAdapter.ViewHolder holder = (SingleDigitAdapter.ViewHolder) itemCover.getTag();
            holder.textView.setTextColor(context.getResources().getColor(textColor));
            // Only the first visible child is recoloured. Its text is reset by indexing digits
            // with targetPosition, which must then lie in 0 to 9.
            holder.textView.setText(digits.get(targetPosition));
        }
    }

    public interface OnScoreFinishListener {
        void onFinish();
    }
}
