package com.tencent.belnonor.ui.syncinit.anims;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The animation of the first sync: turning rings with the names being synced passing through the
 * centre one after another. When the progress reaches 100 the names stop and the tick is drawn;
 * the ticking listener is told when the tick has been drawn.
 */
public class SyncinitSyncAnimView extends FrameLayout {

    /**
     * How long one name stays in the centre.
     */
    private static final long NAME_INTERVAL = 150;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> names = new ArrayList<String>();
    private int nameIndex = 0;
    private boolean running = false;
    private boolean finished = false;

    private SyncinitCircleView circleView;
    private TextView nameView;
    private SyncinitTickingViewV2 tickingView;

    private final Runnable nameTicker = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            showNextName();
            handler.postDelayed(this, NAME_INTERVAL);
        }
    };

    public SyncinitSyncAnimView(Context context) {
        super(context);
        if (!isInEditMode()) {
            initViews();
        }
    }

    public SyncinitSyncAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            initViews();
        }
    }

    public SyncinitSyncAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            initViews();
        }
    }

    private void initViews() {
        circleView = new SyncinitCircleView(getContext());
        addView(circleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        nameView = new TextView(getContext());
        nameView.setTextColor(Color.WHITE);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        nameView.setSingleLine(true);
        nameView.setGravity(Gravity.CENTER);
        addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        tickingView = new SyncinitTickingViewV2(getContext());
        tickingView.setVisibility(View.INVISIBLE);
        addView(tickingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTickingAnimListener(SyncinitTickingViewV2.AnimListener listener) {
        if (tickingView != null) {
            tickingView.setAnimListener(listener);
        }
    }

    /**
     * The names shown while syncing, in this order and then from the start again. Null clears
     * them.
     */
    public void setNamesToDisplay(List<String> names) {
        this.names.clear();
        if (names != null) {
            for (String name : names) {
                if (name != null && name.length() > 0) {
                    this.names.add(name);
                }
            }
        }
        nameIndex = 0;
    }

    public void startAnimations() {
        if (nameView == null || running) {
            return;
        }
        running = true;
        finished = false;
        tickingView.cancelTicking();
        tickingView.setVisibility(View.INVISIBLE);
        nameView.setVisibility(View.VISIBLE);
        handler.post(nameTicker);
    }

    public void stopAnimations() {
        running = false;
        handler.removeCallbacks(nameTicker);
    }

    /**
     * At 100 (or more) the names stop and the tick is drawn, once per run.
     */
    public void setProgress(int progress) {
        if (nameView == null || progress < 100 || finished) {
            return;
        }
        finished = true;
        stopAnimations();
        nameView.setVisibility(View.INVISIBLE);
        tickingView.setVisibility(View.VISIBLE);
        tickingView.startTicking();
    }

    private void showNextName() {
        if (names.isEmpty()) {
            nameView.setText("");
            return;
        }
        if (nameIndex >= names.size()) {
            nameIndex = 0;
        }
        nameView.setText(names.get(nameIndex));
        nameIndex++;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimations();
        super.onDetachedFromWindow();
    }
}
