/*
 * Horizontal row of hot-word tabs with a small bar under the selected one. Callers chain setHints
 * and setListener, then call buildLayout, which splits the screen width evenly among the words. A
 * click on a word or its container recolours all words, reports the chosen text to the listener
 * and slides the bar to that word. moveIndicator keeps the bar's accumulated offset and selected
 * index in fields, and the first word starts selected.
 */
package com.tencent.belnonor.apps.news.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tencent.belnonor.R;
import common.display.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 热词标题栏，选中项下方有可移动的指示条
 */
public class SearchHintTitleBlock extends FrameLayout {

    private Context context;

    private List<String> hints;

    /**
     * Screen width divided by the number of words, in px. This is the distance the bar moves per
     * tab.
     */
    private int itemWidth;

    private LinearLayout hintLayout;
    private OnHintSelectedListener listener;

    private LinearLayout indicatorLayout;
    private View indicator;
    private List<TextView> hintViews;
    /**
     * Index of the tab under the bar and the bar's total horizontal translation in px.
     * moveIndicator updates both after each move.
     */
    private int selectedIndex = 0;
    private int indicatorOffset = 0;

    public interface OnHintSelectedListener {
        void onHintSelected(String name);
    }

    public SearchHintTitleBlock(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SearchHintTitleBlock(Context context) {
        super(context);
        this.context = context;
    }

    public SearchHintTitleBlock setHints(List<String> hints) {
        this.hints = hints;
        return this;
    }

    public SearchHintTitleBlock setListener(OnHintSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public void buildLayout() {
        setBackgroundColor(getResources().getColor(R.color.obterel_search_view_bg));
        // 热词行
        hintLayout = new LinearLayout(context);
        hintLayout.setOrientation(LinearLayout.HORIZONTAL);
        hintLayout.setGravity(Gravity.CENTER_VERTICAL);
        hintLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        // Requires setHints to have been called with a list before this method runs.
        int itemCount = hints.size();
        hintLayout.setWeightSum(itemCount);

        hintViews = new ArrayList<TextView>();
        // hintLayout宽度均分
        itemWidth = (int) (getResources().getDisplayMetrics().widthPixels / (float) itemCount);
        // item布局参数
        LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(0, ScreenUtil.dpToPx(20.0f));
        itemLayoutParams.weight = 1;
        // These margins are raw pixels, unlike the 20 dp height.
        itemLayoutParams.setMargins(0, 10, 0, 10);

        // item容器TextLayout
        for (int i = 0; i < hints.size(); i++) {
            String hint = hints.get(i);
            RelativeLayout itemView = createHintItem(hint, i == 0);
            hintLayout.addView(itemView, itemLayoutParams);
        }

        indicatorLayout = new LinearLayout(context);
        indicator = new View(context);
        indicator.setBackgroundResource(R.drawable.more_data_v2_header);

        //防止此布局拦截掉其它事件
        indicatorLayout.setClickable(false);
        indicator.setClickable(false);
        FrameLayout.LayoutParams indicatorLayoutParams = new FrameLayout.LayoutParams(60, 8);
        indicatorLayout.addView(indicator, indicatorLayoutParams);
        // The side padding centres the 60 px bar in the first tab: (270 - 60) / 2 = 105 px in the
        // example above. The top padding places it at 80% of 44 dp, near the bottom of the row.
        indicatorLayout.setPadding((itemWidth - 60) / 2, (int) (ScreenUtil.dpToPx(44.0f) * 0.8), (itemWidth - 60) / 2, 0);

        LayoutParams layParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Added before hintLayout, so the words are drawn above the bar and get touches first.
        addView(indicatorLayout, layParams);

        layParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(hintLayout, layParams);
    }

    /**
     * 热词item
     *
     * @param hint
     * @param isSelected
     * @return
     */
    private RelativeLayout createHintItem(String hint, boolean isSelected) {
        // 热词
        TextView hintView = new TextView(context);
        RelativeLayout relativeLayout = new RelativeLayout(context);
        hintView.setText(hint);
        hintView.setTextSize(13);
        hintView.setBackgroundColor(getResources().getColor(R.color.transparent));
        // Opaque black marks the selected word and grey the others; only the first item starts
        // black.
        hintView.setTextColor(isSelected ? 0xff000000 : 0xff9b9b9b);
        // Views are appended in creation order, so a view's index in hintViews is its tab index,
        // which the click handler relies on.
        hintViews.add(hintView);

        RelativeLayout.LayoutParams relaLayParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relaLayParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayout.addView(hintView, relaLayParams);

        relativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The container forwards its click to the text so both share one handler.
                hintView.performClick();
            }
        });
        hintView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a click changes nothing, not even the colours or the bar.
                if (listener != null) {
                    int i = 0;
                    // This local shadows the field. It holds the clicked tab's index found by the
                    // loop and is passed to moveIndicator, which updates the field.
                    int selectedIndex = 0;
                    for (TextView tv : hintViews) {
                        tv.setTextColor(0xff9B9B9B);
                        if (tv == (TextView) v) {
                            selectedIndex = i;
                        }
                        i++;
                    }
                    hintView.setTextColor(0xff000000);
                    listener.onHintSelected(hintView.getText().toString());
                    moveIndicator(selectedIndex);
                }
            }
        });
        return relativeLayout;
    }

    private void moveIndicator(int targetIndex) {
        if (selectedIndex == targetIndex) {
            return;
        }
        // Moves by whole tabs from the current position. From tab 0 to tab 2 with 270 px tabs the
        // bar goes from 0 to 540 px, and then back to tab 1 it goes from 540 to 270.
        int selectedOffset = (targetIndex - selectedIndex) * itemWidth;
        int selectedX = indicatorOffset + selectedOffset;
        Animation blackLineAnimation = new TranslateAnimation(indicatorOffset, selectedX, 0, 0);
        blackLineAnimation.setDuration(250);
        // Fill-after keeps the bar at its end position because the view itself never moves. For
        // the same reason, the next animation starts from indicatorOffset.
        blackLineAnimation.setFillAfter(true);
        indicator.startAnimation(blackLineAnimation);
        indicatorOffset = selectedX;
        selectedIndex = targetIndex;
    }
}
