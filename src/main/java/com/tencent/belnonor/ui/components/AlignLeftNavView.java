/*
 * Builds a horizontally scrolling row of equal-width text tabs with a small indicator bar beneath,
 * all created in code. Callers supply titles, tab width and listener through the chained setters,
 * then call buildTabs or buildTabsWithIndicator, which creates the views and attaches a click
 * handler to each tab. A click, from a touch or from clickTab, styles that tab as selected and
 * every other tab as normal. It then slides the indicator by whole tab widths and reports the
 * index to the listener. The indicator's position is tracked in selectedIndex and indicatorOffset,
 * not read back from the view.
 */
package com.tencent.belnonor.ui.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import common.display.ScreenUtil;
import com.tencent.belnonor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 左对齐的水平滚动tab导航控件
 */
public class AlignLeftNavView extends FrameLayout {

    /**
     * These are shared defaults copied into each instance's fields. defaultBackgroundColor is
     * never assigned, so it is 0, a fully transparent colour.
     */
    private static int defaultTabWidth = ScreenUtil.dpToPx(62.0F);
    private static final int defaultIndicatorWidth = ScreenUtil.dpToPx(26.0F);
    private static int defaultIndicatorTopMargin = ScreenUtil.dpToPx(3.5F);
    private static int defaultTextSize = 16;
    private static int defaultSelectedTextSize = 18;
    private static int defaultNormalColor = Color.BLACK;
    private static int defaultSelectedColor = Color.BLACK;
    private static int defaultBackgroundColor;

    private Context context;
    private LinearLayout contentLayout;
    private HorizontalScrollView scrollView;
    private LinearLayout tabLayout;
    private View indicator;
    private FrameLayout indicatorContainer;

    private List<String> titles;
    private List<View> tabViews;
    /**
     * The index the indicator sits under and its horizontal offset in pixels from the first tab.
     * Both start at the first tab and only moveIndicator changes them.
     */
    private int selectedIndex = 0;
    private int indicatorOffset = 0;

    private OnTabSelectListener listener;

    /**
     * Of these styling fields, only tabWidth has a setter; the rest keep their defaults.
     */
    private int backgroundColor = defaultBackgroundColor;
    private int tabWidth = defaultTabWidth;
    private int textSize = defaultTextSize;
    private int selectedTextSize = defaultSelectedTextSize;
    private int normalTextColor = defaultNormalColor;
    private int selectedTextColor = defaultSelectedColor;
    private boolean flag = false;
    public AlignLeftNavView(@NonNull Context context) {
        this(context, null);
    }

    public AlignLeftNavView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * A null list is ignored and the previous titles are kept. The list is held by reference, so
     * changes made to it before a build show up in the tabs.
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

    /**
     * Negative widths are ignored. Call this before building, because the width goes into each
     * tab's layout params and the indicator margins, and moveIndicator also uses it as its step.
     */
    public AlignLeftNavView setTabWidth(int width) {
        if (width >= 0) {
            tabWidth = width;
        }
        return this;
    }

    /**
     * Does nothing when there are no titles. Otherwise it creates the scroll view and a vertical
     * column holding the tab row above the indicator container, then adds them to this view. No
     * tab is styled as selected until the first click.
     */
    public void buildTabs() {
        if (titles == null || titles.size() <= 0) {
            return;
        }
        setBackgroundColor(backgroundColor);

        //构建父容器
        scrollView = new HorizontalScrollView(context);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        tabViews = new ArrayList<>();
        //构建TAB文字
        View tabView;
        for (int i = 0; i < titles.size(); i++) {
            tabView = createTabView(titles.get(i));
            tabViews.add(tabView);
            // The index tag lets the shared click logic know which tab was pressed, and selectTab
            // reads it again for the indicator and the listener.
            tabView.setTag(R.id.nav_tab_index, i);
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every click rescans all tabs, so exactly one ends up bold and the rest
                    // normal, whatever was selected before.
                    int index = (int) view.getTag(R.id.nav_tab_index);
                    for (int i = 0; i < tabViews.size(); i++) {
                        if (index == i) {
                            selectTab(tabViews.get(i));
                        } else {
                            deselectTab(tabViews.get(i));
                        }
                    }
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            tabLayout.addView(tabView, lp);
        }
        //构建指示器
        indicatorContainer = new FrameLayout(context);
        indicator = new View(context);
        indicator.setBackgroundResource(R.drawable.nav_indicator);
        // The indicator is defaultIndicatorWidth wide and 8 raw pixels tall; the height is not
        // converted from dp.
        FrameLayout.LayoutParams indicatorContainerLp = new FrameLayout.LayoutParams(defaultIndicatorWidth, 8);
        // Equal side margins centre the indicator under the first tab. With a 186 px tab and a 78
        // px indicator, each margin is 54 px. Later positions come only from the translate
        // animation.
        indicatorContainerLp.leftMargin = (tabWidth - defaultIndicatorWidth) / 2;
        indicatorContainerLp.rightMargin = (tabWidth - defaultIndicatorWidth) / 2;
        indicatorContainer.addView(indicator, indicatorContainerLp);
        //添加指示器容器
        LinearLayout.LayoutParams contentLayoutLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayoutLp.topMargin = defaultIndicatorTopMargin;
        contentLayout.addView(tabLayout);
        contentLayout.addView(indicatorContainer, contentLayoutLp);
        scrollView.addView(contentLayout);
        addView(scrollView);

    }

    /**
     * 使用指定的指示器背景构建tab
     * @param drawable 指示器背景
     */
    public void buildTabsWithIndicator(@DrawableRes int drawable) {

        // Works like buildTabs except for colours and size. Tabs start in the topbar_background
        // colour at selectedTextSize, and the given drawable paints the indicator. Clicks set
        // every tab's text to white, so only bold weight marks the selected tab.
        if (titles == null || titles.size() <= 0) {
            return;
        }
        setBackgroundColor(backgroundColor);

        //构建父容器
        scrollView = new HorizontalScrollView(context);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        tabViews = new ArrayList<>();
        //构建TAB文字
        View tabView;
        for (int i = 0; i < titles.size(); i++) {
            tabView = createTabViewWithColor(titles.get(i), getResources().getColor(R.color.topbar_background));
            tabViews.add(tabView);
            tabView.setTag(R.id.nav_tab_index, i);
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = (int) view.getTag(R.id.nav_tab_index);
                    for (int i = 0; i < tabViews.size(); i++) {
                        if (index == i) {
                            selectTabWithColor(tabViews.get(i), Color.WHITE);
                        } else {
                            deselectTabWithColor(tabViews.get(i), Color.WHITE);
                        }
                    }
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            tabLayout.addView(tabView, lp);
        }
        //构建指示器
        indicatorContainer = new FrameLayout(context);
        indicator = new View(context);
        indicator.setBackgroundResource(drawable);
        FrameLayout.LayoutParams indicatorContainerLp = new FrameLayout.LayoutParams(defaultIndicatorWidth, 8);
        indicatorContainerLp.leftMargin = (tabWidth - defaultIndicatorWidth) / 2;
        indicatorContainerLp.rightMargin = (tabWidth - defaultIndicatorWidth) / 2;
        indicatorContainer.addView(indicator, indicatorContainerLp);
        //添加指示器容器
        LinearLayout.LayoutParams contentLayoutLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayoutLp.topMargin = defaultIndicatorTopMargin;
        contentLayout.addView(tabLayout);
        contentLayout.addView(indicatorContainer, contentLayoutLp);
        scrollView.addView(contentLayout);
        addView(scrollView);

    }

    /**
     * Makes the tab bold in selectedTextColor, slides the indicator, then notifies the listener.
     * The listener fires even when the tab was already selected, because only moveIndicator skips
     * that case.
     */
    private void selectTab(View tabView) {
        TextView tv = (TextView) tabView.getTag(R.id.nav_tab_text);
        tv.setTextColor(selectedTextColor);
        tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        moveIndicator((int) tabView.getTag(R.id.nav_tab_index));
        if (listener != null) {
            listener.onTabSelected((int) tabView.getTag(R.id.nav_tab_index));
        }
    }

    /**
     * Same as selectTab, but uses the caller's text colour instead of selectedTextColor.
     */
    private void selectTabWithColor(View tabView, int color) {
        TextView tv = (TextView) tabView.getTag(R.id.nav_tab_text);
        tv.setTextColor(color);
        tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        moveIndicator((int) tabView.getTag(R.id.nav_tab_index));
        if (listener != null) {
            listener.onTabSelected((int) tabView.getTag(R.id.nav_tab_index));
        }
    }

    /**
     * Restores normal weight and colour; the indicator and the listener are left alone.
     */
    private void deselectTab(View tabView) {
        TextView tv = (TextView) tabView.getTag(R.id.nav_tab_text);
        tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tv.setTextColor(normalTextColor);
    }

    private void deselectTabWithColor(View tabView, int color) {
        TextView tv = (TextView) tabView.getTag(R.id.nav_tab_text);
        tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tv.setTextColor(color);
    }

    /**
     * Simulates a tap through performClick, so it runs the same handler as a touch. A build must
     * have run first, and tabIndex must be below the title count or the list lookup throws.
     */
    public void clickTab(int tabIndex) {
        tabViews.get(tabIndex).performClick();
    }

    /**
     * 创建tab文字控件
     */
    private View createTabView(@NonNull String title) {
        // Each tab is a vertical LinearLayout wrapping a centred TextView. The TextView is stored
        // as a tag on the wrapper, so select and deselect reach it without a lookup. textSize is
        // in sp, the unit TextView.setTextSize(float) uses.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView tv = new TextView(context);
        tv.setText(title);
        tv.setTextSize(textSize);
        tv.setTextColor(normalTextColor);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        layout.addView(tv, lp);
        layout.setTag(R.id.nav_tab_text, tv);
        return layout;
    }

    /**
     * 创建tab文字控件
     */
    private View createTabViewWithColor(@NonNull String title, int color) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView tv = new TextView(context);
        tv.setText(title);
        // Tabs built this way start at the larger selected size. Clicks change only colour and
        // weight, so every tab keeps this size.
        tv.setTextSize(selectedTextSize);
        tv.setTextColor(color);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        layout.addView(tv, lp);
        layout.setTag(R.id.nav_tab_text, tv);
        return layout;
    }

    /**
     * Moves by whole tab widths relative to the current offset. From index 0 at offset 0 with
     * tabWidth 186, selecting 2 gives 372; selecting 1 next gives (1-2)*186+372 = 186. Reselecting
     * the current tab does nothing.
     */
    private void moveIndicator(int index) {
        if (selectedIndex == index) {
            return;
        }
        int nextIndicatorOffset = (index - selectedIndex) * tabWidth + indicatorOffset;
        TranslateAnimation translateAnimation = new TranslateAnimation(indicatorOffset, nextIndicatorOffset, 0, 0);
        translateAnimation.setDuration(250);
        // TranslateAnimation only changes where the view is drawn, so fill-after holds the
        // indicator at the end point. The next animation starts from the stored offset.
        translateAnimation.setFillAfter(true);
        indicator.startAnimation(translateAnimation);
        indicatorOffset = nextIndicatorOffset;
        selectedIndex = index;
    }

    /**
     * Receives the index of the tab chosen by a click or by clickTab.
     */
    public interface OnTabSelectListener {
        public void onTabSelected(int index);
    }
}
