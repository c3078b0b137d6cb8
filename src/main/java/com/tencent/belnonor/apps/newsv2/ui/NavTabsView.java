/*
 * Builds a tab bar entirely in code. It is a row of equally weighted tabs, each a title with a
 * red-spot badge and a "can clean" label to its right, plus a gradient underline that slides
 * between tabs. Callers set titles, colours, text size, width and starting tab, then call
 * buildViews. The badge setters, clickTab and tab clicks all use lists that buildViews creates. A
 * click recolours the tabs, hides the chosen tab's badges, calls the OnTabSelectedListener (which
 * must be set) and animates the underline by multiples of tabWidth.
 */
package com.tencent.belnonor.apps.newsv2.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;

import common.display.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class NavTabsView extends FrameLayout {
    private List<String> titles;
    private int textSize = 14;
    /**
     * Title colour of the selected tab; deselectTab always resets the other titles to opaque
     * black.
     */
    private int textColorChosen = 0xff000000;
    /**
     * Start and end colours of the underline's left-to-right gradient.
     */
    private int lineStartColor = 0xff1259ff;
    private int lineEndColor = 0xff3acfff;
    /**
     * Total width in pixels to lay the tabs out in; zero or less means the screen width is used.
     */
    private int width;
    /**
     * Holds a colour resource id until buildViews resolves it into a colour value. The public
     * setters store their argument unchanged, so they must be given a resource id.
     */
    private int backgroundColor;

    /**
     * Index of the selected tab; moveIndicator updates it each time the underline moves.
     */
    private int currentIndex = 0;
    private List<View> tabViews;
    private FrameLayout underlineContainer;
    private LinearLayout tabContainer;
    private int tabWidth;
    /**
     * Horizontal translation in pixels of the underline from its laid-out position; the next
     * animation starts from it.
     */
    private int indicatorOffset = 0;
    private View indicator;
    private Context context;
    /**
     * One entry per tab in title order, filled by createTab; null until buildViews runs.
     */
    private List<TextView> cleanTextViews;
    private List<ImageView> redSpotViews;
    private OnTabSelectedListener tabSelectedListener;

    public NavTabsView(Context context) {
       this(context, null);
    }

    public NavTabsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Starts with two fixed titles, which setData can replace, and with a colour resource id as
     * the background.
     */
    public NavTabsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        titles = new ArrayList<>(2);
        titles.add("今日知晓");
        titles.add("我的手机");
        backgroundColor = R.color.background_new_standard;
    }

    public NavTabsView setOnTabSelectedListener(OnTabSelectedListener tabSelectedListener) {
        this.tabSelectedListener = tabSelectedListener;
        return this;
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int pos);
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    /**
     * Only 0 or 1 is accepted; other values are ignored. The offset resets because buildViews
     * places the underline by gravity, not by translation. The call does not move an underline
     * that is already built.
     */
    public NavTabsView setCurrentTab(int tab) {
        if (tab == 1 || tab == 0) {
            currentIndex = tab;
            indicatorOffset = 0;
        }
        return this;
    }

    public void setTextSize(int size) {
        textSize = size;
    }

    public void setTextColorChose(int colorChose) {
        textColorChosen = colorChose;
    }

    public void setLineStartColor(int color) {
        lineStartColor = color;
    }

    public void setLineEndColor(int color) {
        lineEndColor = color;
    }

    /**
     * Ids outside the built tab list are ignored.
     */
    public void setRedSpots(int id) {
        if (id < 0 || id >= redSpotViews.size()) {
            return;
        }

        redSpotViews.get(id).setVisibility(View.VISIBLE);
    }

    public void setCleanFinish(int id) {
        if (id < 0 || id >= cleanTextViews.size()) {
            return;
        }

        cleanTextViews.get(id).setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the clean label and hides the red spot of the same tab, since both sit right of the
     * title.
     */
    public void setCanClean(int id) {
        if (id < 0 || id >= cleanTextViews.size()) {
            return;
        }
        cleanTextViews.get(id).setVisibility(View.VISIBLE);
        if (id < 0 || id >= redSpotViews.size()) {
            return;
        }
        redSpotViews.get(id).setVisibility(View.INVISIBLE);
    }

    /**
     * Copies into the existing list; tabs are only created from it when buildViews runs.
     */
    public void setData(ArrayList<String> titles) {
        this.titles.clear();
        this.titles.addAll(titles);
    }

    public void setWidth(int w) {
        this.width = w;
    }

    public void setBackgroudColor(int color) {
        backgroundColor = color;
    }

    /**
     * Uses the state gathered by the setters, so it runs after them, and adds both child layers to
     * this view.
     */
    public void buildViews() {
        // The overridden setBackgroundColor only stores its argument. This call therefore does not
        // paint this view; it turns the resource id into a colour and writes it back into
        // backgroundColor, and tabContainer then uses that colour.
        setBackgroundColor(getResources().getColor(backgroundColor));
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.setGravity(Gravity.CENTER_VERTICAL);
        // 120 px is padded on each side; the same amount is taken twice (240) from the width and
        // added back when centring the underline.
        tabContainer.setPadding(120, 0, 120, 0);
        tabContainer.setBackgroundColor(backgroundColor);
        int weight = titles.size();
        tabContainer.setWeightSum(weight);
        tabViews = new ArrayList<>();
        redSpotViews = new ArrayList<>();
        cleanTextViews = new ArrayList<>();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int w;
        if (width <= 0) {
            w = dm.widthPixels;
        } else {
            w = width;
        }
        w = w - 240;
        // Example: a 1080 px screen with two titles gives w = 1080 - 240 = 840 and tabWidth = 420.
        tabWidth = (int) (w / (float) weight);
        // Zero width with weight 1 out of a sum equal to the tab count makes the tabs share the
        // row equally; height is fixed at 20 dp.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ScreenUtil.dpToPx(20));
        params.weight = 1;
        params.setMargins(0, 10, 0, 10);
        for (int i = 0; i < titles.size(); i++) {
            RelativeLayout tabTemp = createTab(titles.get(i), i);
            tabTemp.setTag(i);
            tabContainer.addView(tabTemp, params);
        }

        underlineContainer = new FrameLayout(context);
        indicator = new View(context);
        GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{lineStartColor, lineEndColor});
        shape.setCornerRadius(4);
        indicator.setBackgroundDrawable(shape);
        underlineContainer.setClickable(false);
        indicator.setClickable(false);
        // The underline is 80x8 px and starts under the first tab. With two tabs and symmetric
        // padding, RIGHT gravity places it under the second tab when currentIndex is 1.
        LayoutParams indicatorParams = new LayoutParams(80, 8);
        if (currentIndex == 1) {
            indicatorParams.gravity = Gravity.RIGHT;
        }
        underlineContainer.addView(indicator, indicatorParams);
        // Horizontal padding centres the bar under a tab: (tabWidth - 80) / 2 + 120, so tabWidth
        // 420 gives 170 + 120 = 290 px each side. Top padding is 80% of 44 dp plus 2 dp per
        // text-size point above 14, and less below 14.
        underlineContainer.setPadding((tabWidth - 80) / 2 + 120, (int) (ScreenUtil.dpToPx(44) * 0.8 + ScreenUtil.dpToPx((textSize - 14) * 2)), (tabWidth - 80) / 2 + 120, 0);

        // The tab row fills this FrameLayout and the non-clickable underline layer is stacked on
        // top of it, so taps still reach the tabs.
        LayoutParams paramsContainer = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(tabContainer, paramsContainer);
        LayoutParams paramsUnderline = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(underlineContainer, paramsUnderline);
    }

    /**
     * Each created view is appended to its list, so the list index always equals the tab index
     * passed in.
     */
    private RelativeLayout createTab(final String title, final int index) {
        final TextView tab = new TextView(this.context);
        RelativeLayout rl = new RelativeLayout(this.context);
        tab.setText(title);
        tab.setTextSize(textSize);
        tab.setBackgroundColor(getResources().getColor(R.color.transparent));
        tab.setTextColor(0xff000000);
        // Every title gets id 1. It is only used by the RIGHT_OF rules inside this one
        // RelativeLayout, where it is unique.
        tab.setId(1);
        tabViews.add(tab);

        ImageView cornerMark = new ImageView(this.context);
        cornerMark.setImageResource(R.drawable.red_spot);
        redSpotViews.add(cornerMark);

        final RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ScreenUtil.designWidthToPx(6), ScreenUtil.designWidthToPx(6));
        params2.addRule(RelativeLayout.ALIGN_TOP);
        TextView cleanTextView = new TextView(this.context);
        cleanTextView.setBackgroundResource(R.drawable.cancleanxxhdpi);
        cleanTextView.setText(R.string.garbage_can_clean_w);
        cleanTextView.setTextColor(Color.WHITE);
        cleanTextView.setTextSize(9);
        cleanTextView.setGravity(Gravity.CENTER);
        cleanTextViews.add(cleanTextView);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.CENTER_VERTICAL);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl.addView(tab, params);
        params2.addRule(RelativeLayout.RIGHT_OF, tab.getId());
        rl.addView(cornerMark, params2);
        cornerMark.setVisibility(View.INVISIBLE);
        params1.addRule(RelativeLayout.RIGHT_OF, tab.getId());
        rl.addView(cleanTextView, params1);
        cleanTextView.setVisibility(View.INVISIBLE);
        // A click anywhere in the cell is forwarded to the title, so one listener handles
        // selection.
        rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tab.performClick();
            }
        });
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local copy of the tab's own index hides the field. Every tab is visited, so
                // the chosen one is selected and all the others are reset.
                int currentIndex = index;
                for (int i = 0; i < tabViews.size(); i++) {
                    if (i == currentIndex) {
                        selectTab(i);
                    } else {
                        deselectTab(i);
                    }
                }
            }
        });
        return rl;
    }

    /**
     * The listener is called even when the tab is already current, but moveIndicator returns early
     * in that case.
     */
    private void selectTab(final int tab) {
        if (tabViews == null || tab < 0 || tab >= tabViews.size()) return;

        TextView tabView = (TextView) tabViews.get(tab);

        tabView.setTextColor(textColorChosen);
        redSpotViews.get(tab).setVisibility(View.INVISIBLE);
        cleanTextViews.get(tab).setVisibility(View.INVISIBLE);
        tabSelectedListener.onTabSelected(tab);
        moveIndicator(tab);
    }

    private void deselectTab(int tab) {
        if (tabViews == null || tab < 0 || tab >= tabViews.size()) return;

        TextView tabView = (TextView) tabViews.get(tab);
        tabView.setTextColor(0xff000000);
    }

    private void moveIndicator(int pos) {
        if (currentIndex == pos) return;

        // The offset is measured from the laid-out position. Going from tab 0 to tab 1 with
        // tabWidth 420 and offset 0 gives 420. Going back gives (0 - 1) * 420 + 420 = 0.
        int offsetX = (pos - currentIndex) * tabWidth + indicatorOffset;
        TranslateAnimation animation = new TranslateAnimation(indicatorOffset, offsetX, 0, 0);
        animation.setDuration(250);
        // TranslateAnimation moves only the drawing, so fillAfter is what keeps the underline at
        // the end position.
        animation.setFillAfter(true);
        indicator.startAnimation(animation);
        indicatorOffset = offsetX;
        currentIndex = pos;
    }

    /**
     * Runs selection through the same path as a touch, including the listener callback; it needs
     * buildViews to have run.
     */
    public void clickTab(int index) {
        tabViews.get(index).performClick();
    }
}
