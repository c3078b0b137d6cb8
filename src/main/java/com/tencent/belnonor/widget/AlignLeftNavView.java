/*
 * Builds a horizontally scrollable tab bar of fixed-width text cells, with a small bar under the
 * selected tab. Callers set titles, listener and width through the chained setters, then call
 * build, which creates the scroll view, the tab row and the indicator row. A tab click restyles
 * every tab, slides the indicator by whole tab widths from the last selected index and reports the
 * index to the listener. selectedIndex and indicatorOffset carry the indicator's position from one
 * click to the next.
 */
package com.tencent.belnonor.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;
import com.tencent.belnonor.ui.R;

import java.util.ArrayList;
import java.util.List;

public class AlignLeftNavView extends FrameLayout {

    /**
     * Never assigned, so it holds 0, which as a color int is fully transparent.
     */
    private static int defaultBackgroundColor;
    private static int defaultItemWidth = DisplayUtil.dpToPx(62);
    private static int defaultTextSize = 16;
    private static int defaultNormalTextColor = 0xff000000;
    private static int defaultSelectedTextColor = 0xff000000;
    private static int defaultIndicatorTopMargin = DisplayUtil.dpToPx(3.5f);
    private static final int indicatorWidth = DisplayUtil.dpToPx(26);

    private Context context;
    private LinearLayout tabContainer;
    private HorizontalScrollView scrollView;
    private View indicator;
    private FrameLayout indicatorContainer;
    private LinearLayout contentLayout;
    private List<View> tabViews;


    private int selectedIndex = 0;
    /**
     * Horizontal translation in pixels already applied to the indicator by earlier animations;
     * each new move starts from it.
     */
    private int indicatorOffset = 0;

    private List<String> titles;
    private OnTabSelectListener listener;
    private int backgroundColor = defaultBackgroundColor;
    private int itemWidth = defaultItemWidth;
    private int textSize = defaultTextSize;
    private int normalTextColor = defaultNormalTextColor;
    private int selectedTextColor = defaultSelectedTextColor;

    public AlignLeftNavView(Context context) {
        this(context, null);
    }

    public AlignLeftNavView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    /**
     * A null list is ignored and the previous titles are kept; the list is stored as given and
     * read only by build.
     */
    public AlignLeftNavView setTitles(List<String> titles) {
        if (titles != null) {
            this.titles = titles;
        }
        return this;
    }


    public AlignLeftNavView setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
        return this;
    }


    public AlignLeftNavView setItemWidth(int width) {
        // Negative widths are ignored; zero is accepted.
        if (width >= 0) {
            itemWidth = width;
        }
        return this;
    }

    public void build() {
        // With no titles, build returns before adding any view.
        if (titles == null || titles.size() <= 0) {
            return;
        }
        setBackgroundColor(backgroundColor);

        //处理tab滚动
        scrollView = new HorizontalScrollView(context);

        //包括标题和bar
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        //上面tabs
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);

        tabViews = new ArrayList<>();
        for (int i = 0; i < titles.size(); i++) {
            View tab = createTabView(titles.get(i));
            tabViews.add(tab);

            // The position is stored on the view itself so the shared click handler can tell which
            // tab was clicked.
            tab.setTag(R.id.nav_tab_index, Integer.valueOf(i));

            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer) v.getTag(R.id.nav_tab_index);

                    // Every tab is visited, so exactly one ends up styled as selected and the rest
                    // as normal. Clicking the already selected tab still restyles it and still
                    // notifies the listener.
                    for (int k = 0; k < tabViews.size(); k++) {

                        if (index == k) {
                            activateTab(tabViews.get(k));
                        } else {
                            deactivateTab(tabViews.get(k));
                        }
                    }
                }
            });

            // Each tab gets the same fixed width, which moveIndicator relies on to turn an index
            // difference into a pixel distance; -2 is WRAP_CONTENT height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, -2);
            tabContainer.addView(tab, params);
        }

        //下面bar
        indicatorContainer = new FrameLayout(context);
        indicator = new View(context);
        indicator.setBackgroundResource(R.drawable.nav_indicator);

        // Equal side margins centre the bar under the first tab. With 62 dp tabs and a 26 dp bar,
        // each margin is (62-26)/2 = 18 dp. The bar height is 8 raw pixels.
        FrameLayout.LayoutParams param0 = new FrameLayout.LayoutParams(indicatorWidth, 8);
        param0.leftMargin = (itemWidth - indicatorWidth) / 2;
        param0.rightMargin = (itemWidth - indicatorWidth) / 2;

        indicatorContainer.addView(indicator, param0);


        LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(-1, -2);
        indicatorParams.topMargin = defaultIndicatorTopMargin;


        contentLayout.addView(tabContainer);
        contentLayout.addView(indicatorContainer, indicatorParams);


        scrollView.addView(contentLayout);

        addView(scrollView);
    }




    private void activateTab(View tab) {

        TextView title = (TextView) tab.getTag(R.id.nav_tab_title);
        title.setTextColor(selectedTextColor);
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        moveIndicator((Integer) tab.getTag(R.id.nav_tab_index));

        if (listener != null) {
            listener.onTabSelected((Integer) tab.getTag(R.id.nav_tab_index));
        }
    }

    private void deactivateTab(View tab) {
        TextView title = (TextView) tab.getTag(R.id.nav_tab_title);
        title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        title.setTextColor(normalTextColor);
    }


    /**
     * Runs the same path as a user tap. build must already have created the tabs, and index must
     * be within tabViews.
     */
    public void selectTab(int index) {
        tabViews.get(index).performClick();
    }

    private View createTabView(String title) {
        LinearLayout tab = new LinearLayout(context);
        tab.setOrientation(LinearLayout.VERTICAL);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(textSize);
        titleView.setTextColor(normalTextColor);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.gravity = Gravity.CENTER;

        tab.addView(titleView, params);


        // Keeping the TextView as a tag lets activateTab and deactivateTab restyle it without
        // searching the tab's children.
        tab.setTag(R.id.nav_tab_title, titleView);

        return tab;
    }


    /**
     * 移动indicator
     *
     * @param target 移到目标位置
     */
    private void moveIndicator(int target) {
        if (selectedIndex == target) {
            return;
        }
        //delta
        int t = (target - selectedIndex) * itemWidth;
        int value = (int) (indicatorOffset + t);

        Animation cornerScaleAnim = new TranslateAnimation(indicatorOffset, value, 0, 0);
        cornerScaleAnim.setDuration(250);
        // setFillAfter keeps the bar drawn at its end position, because its layout margins are
        // never changed. The next animation starts from indicatorOffset, so the bar does not jump.
        cornerScaleAnim.setFillAfter(true);

        indicator.startAnimation(cornerScaleAnim);

        indicatorOffset = value;
        selectedIndex = target;
    }


    public interface OnTabSelectListener {

        void onTabSelected(int position);
    }
}
