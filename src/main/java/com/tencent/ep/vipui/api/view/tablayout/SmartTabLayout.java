package com.tencent.ep.vipui.api.view.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Scrollable row of tabs for a ViewPager: one tab per page (made by the TabViewProvider, or a
 * text view with the page title), an indicator under the selected tab that follows the paging,
 * and a border along the bottom. Tapping a tab shows its page; each page change tells the
 * OnTabSelectedChangeListener which tab is selected and which are not.
 */
public class SmartTabLayout extends HorizontalScrollView {

    /**
     * Told for every tab whether it is the selected one, after each page change.
     */
    public interface OnTabSelectedChangeListener {
        void onTabSelectedChange(View tab, int position, boolean selected);
    }

    /**
     * Makes the view of one tab.
     */
    public interface TabViewProvider {
        View createTabView(ViewGroup container, int position, PagerAdapter adapter);
    }

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private boolean distributeEvenly;
    private OnTabSelectedChangeListener onTabSelectedChangeListener;
    private TabViewProvider tabViewProvider;

    public SmartTabLayout(Context context) {
        this(context, null);
    }

    public SmartTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        tabStrip = new TabStrip(context);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Tabs share the width equally instead of taking their own width.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
        setFillViewport(distributeEvenly);
    }

    public void setOnTabSelectedChangeListener(OnTabSelectedChangeListener listener) {
        this.onTabSelectedChangeListener = listener;
    }

    public void setCustomTabView(TabViewProvider provider) {
        this.tabViewProvider = provider;
    }

    public void setIndicatorThickness(int thickness) {
        tabStrip.indicatorThickness = thickness;
        tabStrip.invalidate();
    }

    /**
     * Distance of the indicator from each side of its tab.
     */
    public void setIndicatorLeftLeft(int inset) {
        tabStrip.indicatorInset = inset;
        tabStrip.invalidate();
    }

    public void setBottomBorderThickness(int thickness) {
        tabStrip.bottomBorderThickness = thickness;
        tabStrip.invalidate();
    }

    public void setBottomBorderColor(int color) {
        tabStrip.bottomBorderPaint.setColor(color);
        tabStrip.invalidate();
    }

    /**
     * Colors of the indicator, used in turn for the tabs (tab i takes color i modulo the count).
     */
    public void setSelectedIndicatorColors(int... colors) {
        if (colors != null && colors.length > 0) {
            tabStrip.indicatorColors = colors;
            tabStrip.invalidate();
        }
    }

    /**
     * Builds one tab per page of the pager's adapter and follows the pager from now on.
     */
    public void setViewPager(ViewPager viewPager) {
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        viewPager.addOnPageChangeListener(new PageListener());
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = tabViewProvider != null
                    ? tabViewProvider.createTabView(tabStrip, i, adapter)
                    : createDefaultTabView(adapter.getPageTitle(i));
            if (tab == null) {
                throw new IllegalStateException("tab view is null at position " + i);
            }
            if (distributeEvenly) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                lp.weight = 1;
                tab.setLayoutParams(lp);
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SmartTabLayout.this.viewPager != null) {
                        SmartTabLayout.this.viewPager.setCurrentItem(position);
                    }
                }
            });
            tabStrip.addView(tab);
        }
        int current = viewPager.getCurrentItem();
        tabStrip.onPageScrolled(current, 0f);
        updateSelection(current);
    }

    private View createDefaultTabView(CharSequence title) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setText(title);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        int padding = dp(16);
        textView.setPadding(padding, 0, padding, 0);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return textView;
    }

    private void updateSelection(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            if (onTabSelectedChangeListener != null) {
                onTabSelectedChangeListener.onTabSelectedChange(tab, i, selected);
            }
        }
    }

    /**
     * Scrolls so that the tab at position, moved on by offset toward the next one, is in view.
     */
    private void scrollToTab(int position, float offset) {
        if (position < 0 || position >= tabStrip.getChildCount()) {
            return;
        }
        View tab = tabStrip.getChildAt(position);
        int x = tab.getLeft();
        if (offset > 0f && position + 1 < tabStrip.getChildCount()) {
            x += (int) ((tabStrip.getChildAt(position + 1).getLeft() - tab.getLeft()) * offset);
        }
        // Keeps the tab in the middle of the row where there is room.
        x -= (getWidth() - tab.getWidth()) / 2;
        scrollTo(Math.max(0, x), 0);
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabStrip.onPageScrolled(position, positionOffset);
            scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            updateSelection(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Holds the tabs and draws the bottom border and the indicator.
     */
    private static class TabStrip extends LinearLayout {
        int indicatorThickness;
        int indicatorInset;
        int bottomBorderThickness;
        int[] indicatorColors = new int[]{0xFF33B5E5};
        final Paint bottomBorderPaint = new Paint();
        private final Paint indicatorPaint = new Paint();
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
            float density = getResources().getDisplayMetrics().density;
            indicatorThickness = (int) (2 * density);
            bottomBorderThickness = (int) (2 * density);
            bottomBorderPaint.setColor(Color.argb(0x26, 0, 0, 0));
        }

        void onPageScrolled(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int height = getHeight();
            if (bottomBorderThickness > 0) {
                canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);
            }
            if (getChildCount() == 0 || selectedPosition >= getChildCount() || indicatorThickness <= 0) {
                return;
            }
            View selected = getChildAt(selectedPosition);
            float left = selected.getLeft();
            float right = selected.getRight();
            int color = indicatorColors[selectedPosition % indicatorColors.length];
            if (selectionOffset > 0f && selectedPosition + 1 < getChildCount()) {
                View next = getChildAt(selectedPosition + 1);
                left = selectionOffset * next.getLeft() + (1f - selectionOffset) * left;
                right = selectionOffset * next.getRight() + (1f - selectionOffset) * right;
                int nextColor = indicatorColors[(selectedPosition + 1) % indicatorColors.length];
                color = blend(nextColor, color, selectionOffset);
            }
            indicatorPaint.setColor(color);
            canvas.drawRect(left + indicatorInset, height - indicatorThickness, right - indicatorInset, height, indicatorPaint);
        }

        /**
         * Mixes two colors, ratio parts of the first and the rest of the second.
         */
        private static int blend(int color1, int color2, float ratio) {
            float inverse = 1f - ratio;
            int a = (int) (Color.alpha(color1) * ratio + Color.alpha(color2) * inverse);
            int r = (int) (Color.red(color1) * ratio + Color.red(color2) * inverse);
            int g = (int) (Color.green(color1) * ratio + Color.green(color2) * inverse);
            int b = (int) (Color.blue(color1) * ratio + Color.blue(color2) * inverse);
            return Color.argb(a, r, g, b);
        }
    }
}
