/*
 * Horizontal tab strip tied to a ViewPager. Each TabInfo becomes an inflated tab with a title, an
 * optional top icon and a tip image, and in box mode a count label that is filled asynchronously.
 * setTabs builds the tabs and selects one, and clicks, focus changes and selectTab all go through
 * setCurrentTab, which restyles the old and new titles and moves the pager. The pager's scroll
 * offset arrives through setScrollPosition, and onDraw combines it with the current tab into a
 * path drawn under the tabs. bottomType decides whether that path is a triangle, a narrow bar or a
 * fixed-width bar.
 */
package com.tencent.belnonor.ui.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import app.AppContext;
import app.contacts2.ContactCache;
import com.tencent.belnonor.R;
import com.tencent.belnonor.ResourceIds;
import com.tencent.belnonor.ui.object.TabInfo;
import com.tencent.wscl.wslib.platform.FileLog;
import common.display.ScreenUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TitleIndicatorLinearLayout extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener {

    private final boolean enabledFlag = false;

    // 指示条偏移宽度
    private int scrollOffset = 0;
    // 默认字体颜色
    private int defaultTextColor = AppContext.context.getResources().getColor(R.color.black);
    // 指示条画笔
    private Paint indicatorPaint;
    // 指示条路径
    private final Path indicatorPath = new Path();

    /**
     * Index of the selected tab. onDraw uses it to place the indicator and onFocusChange uses it
     * to pass focus to a child.
     */
    private int currentTab = 0;

    // 标签 view id 的起始偏移
    private final int idOffset = 0x00ffff00;

    private LayoutInflater inflater;
    private boolean changeOnClick = true;
    /**
     * Counter for tab view ids. setTabs resets it, so ids run upward from idOffset in child order.
     */
    private int nextViewId = 0x0;

    private Context context;

    /**
     * Width of one tab in pixels, recomputed on every draw as the view width divided by the tab
     * count.
     */
    private int tabWidth = 0;
    private Paint fillPaint;
    private int tabCount = 0;
    /**
     * Title views in tab order, aligned with the child indexes that setCurrentTab uses to restyle
     * them.
     */
    private List<TextView> titleViews = new LinkedList<TextView>();
    private ViewPager viewPager;
    private List<TabInfo> tabs;
    private ColorStateList normalTextColor;
    private float normalTextSize;
    private float selectedTextSize;
    private ColorStateList selectedTextColor;
    /**
     * The indicator's bottom edge sits bottomMargin above the view's bottom, and the indicator is
     * indicatorHeight tall.
     */
    private float bottomMargin;
    private float indicatorHeight;
    /**
     * Chooses the indicator shape and tab layout: 1 is a triangle, 2 is box tabs with counts and a
     * narrow bar, and any other value is a fixed-width bar.
     */
    private int bottomType = 0;

    private List<TextView> tabDescViews = new ArrayList<TextView>();

    /**
     * Instances created in code read no attributes, so they get zero margin, the default colour,
     * and no text colours or sizes.
     */
    public TitleIndicatorLinearLayout(Context context) {
        super(context);
        this.context = context;
        initPaints(0, 0xffffc445);
    }

    public TitleIndicatorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 获焦处理事件
        setFocusable(true);
        setOnFocusChangeListener(this);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.attrsMixM);

        int foregroundColor = a.getColor(1, 0xffffc445);
        normalTextColor = a.getColorStateList(5);
        normalTextSize = a.getDimension(6, 0f);
        // A missing selected size falls back to the normal size, so selecting a tab then leaves
        // its text size unchanged.
        selectedTextSize = a.getDimension(7, normalTextSize);
        bottomMargin = a.getDimension(2, 0);
        indicatorHeight = a.getDimension(3, 10.0f);
        selectedTextColor = a.getColorStateList(4);
        initPaints(bottomMargin, foregroundColor);
        a.recycle();

    }

    public void setBottomType(int tyep) {
        this.bottomType = tyep;
    }

    /**
     * A LinearLayout skips onDraw by default, so setWillNotDraw(false) is needed or the indicator
     * is never drawn. The inflater comes from context, so context must be set before this runs, as
     * both constructors do.
     */
    private void initPaints(float bottomMargin, int foregroundcolor) {
        setWillNotDraw(false);
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setStrokeWidth(bottomMargin);
        fillPaint.setColor(foregroundcolor);
        indicatorPaint = new Paint();
        indicatorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        indicatorPaint.setColor(foregroundcolor);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // scrollOffset is the pager's scroll scaled to this width. Subtracting the selected page's
        // span leaves only the drag, and dividing by tabCount turns one page of drag into one tab
        // width. For example, width 300, 3 tabs, currentTab 1 and scrollOffset 450 give tabWidth
        // 100 and leftOffset (450-300)/3 = 50, halfway to the next tab.
        float leftOffset = 0;
        if (tabCount != 0) {
            tabWidth = getWidth() / tabCount;
            leftOffset = (scrollOffset - currentTab * getWidth()) / tabCount;
        } else {
            tabWidth = getWidth();
            leftOffset = scrollOffset;
        }

        final Path indicatorPath = this.indicatorPath;
        indicatorPath.rewind();

        switch (bottomType) {
        // Triangle 60 px wide and 30 px tall, pointing up from the bottom edge at the tab's
        // centre. Its colour is set here and overrides the attribute colour.
        case 1: {
            indicatorPaint.setColor(0xfff9f9f9);
            float lx = ((currentTab * tabWidth) + tabWidth / 2 - 30 + leftOffset);
            float ly = getHeight();
            float rx = ((currentTab * tabWidth) + tabWidth / 2 + 30 + leftOffset);
            float ry = getHeight();
            float bx = ((currentTab * tabWidth) + tabWidth / 2 + leftOffset);
            float by = getHeight() - 30;
            indicatorPath.moveTo(lx, ly);
            indicatorPath.lineTo(bx, by);
            indicatorPath.lineTo(rx, ry);
            indicatorPath.lineTo(lx, ly);
            indicatorPath.close();
            break;
        }

        // Bar centred on the tab: the inset removes all of the tab width except designWidthToPx(5)
        // on each side of the centre, so the bar is twice that wide.
        case 2: {
            // 距离底边距离
            float bottomMargin = this.bottomMargin;
            // 指示条高度
            float indicatorHeight = this.indicatorHeight;
            float leftUpY = getHeight() - bottomMargin - indicatorHeight + 1;
            float rightDownY = getHeight() - bottomMargin + 1;
            float inset = tabWidth / 2 - ScreenUtil.designWidthToPx(5.0f);

            float xL = ((currentTab * tabWidth) + inset + leftOffset);
            float xR = (((currentTab + 1) * tabWidth) - inset + leftOffset);
            indicatorPath.moveTo(xL, leftUpY);
            indicatorPath.lineTo(xR, leftUpY);
            indicatorPath.lineTo(xR, rightDownY);
            indicatorPath.lineTo(xL, rightDownY);
            indicatorPath.close();
            break;
        }

        // Bar 26 dp wide centred on the tab, with half of the leftover tab width cut from each
        // side. For example, a 100 px tab with 26 dp = 52 px gives xL = tab start + 24 and xR =
        // tab end - 24.
        default: {
            float shapeWidth = 26.0f;

            float xL = (((currentTab * tabWidth) + ((tabWidth - ScreenUtil.dpToPx(shapeWidth)) / 2)) + leftOffset);
            float xR = (((currentTab + 1) * tabWidth) - ((tabWidth - ScreenUtil.dpToPx(shapeWidth)) / 2) + leftOffset);
            float leftUpY = getHeight() - bottomMargin - indicatorHeight + 1;
            float rightDownY = getHeight() - bottomMargin + 1;
            indicatorPath.moveTo(xL, leftUpY);
            indicatorPath.lineTo(xR, leftUpY);
            indicatorPath.lineTo(xR, rightDownY);
            indicatorPath.lineTo(xL, rightDownY);
            indicatorPath.close();
            break;
        }
        }
        // Draw indicator line
        canvas.drawPath(indicatorPath, indicatorPaint);
    }

    /**
     * Falls back to "title N" when tabs has no entry at the index.
     */
    private String tabTitle(int index) {
        String str = "title " + index;
        return tabs != null && tabs.size() > index ? tabs.get(index).getTitle() : str;
    }

    /**
     * Used only for box tabs: a data value of 0 asks for the cloud contact count and 1 for the
     * local count. The result is posted to the main looper before the label is touched, since
     * views must be changed on the UI thread. A failure leaves the label as inflated.
     */
    private void bindTabCount(final int index, @NonNull final View view) {
        if (tabs != null && tabs.size() > index) {
            switch ((int) tabs.get(index).data) {
            case 0:
                ContactCache.getInstance().getCloudContactNumAndChange(new ContactCache.CloudChangeCallback() {
                    @Override
                    public void onFail5() {
                    }

                    @Override
                    public void onChangeGot(final int contactNum, int addCount, int mdfCount, int delCount) {
                        final TextView descView = (TextView) view.findViewById(R.id.tab_desc);
                        if (descView != null) {
                            Handler handler = new Handler(context.getMainLooper());
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    FileLog.logInfo("TitleFlowIndicator", "onCloudContactChangeNumGot " + contactNum);
                                    descView.setText(String.valueOf(contactNum));
                                }
                            };
                            handler.post(r);
                        }
                    }
                });
                break;
            case 1:
                ContactCache.getInstance().getLocalContactNum(new ContactCache.LocalContactNumCallback() {
                    @Override
                    public void onFail8() {
                    }

                    @Override
                    public void onNumGot(final int contactNum) {
                        final TextView descView = (TextView) view.findViewById(R.id.tab_desc);
                        if (descView != null) {
                            Handler handler = new Handler(context.getMainLooper());
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    FileLog.logInfo("TitleFlowIndicator", "onLocalContactNumGot " + contactNum);
                                    descView.setText(String.valueOf(contactNum));
                                }
                            };
                            handler.post(r);
                        }
                    }
                });
                break;
            default:
                break;
            }
        }
    }

    /**
     * The TabInfo order value is used as the icon resource id, and 0 or a missing tab means no
     * icon.
     */
    private int tabIcon(int index) {
        return tabs != null && tabs.size() > index ? tabs.get(index).getOrder() : 0;
    }

    /**
     * The TabInfo selected flag decides whether the tip image starts visible.
     */
    private boolean tabTipVisible(int index) {
        return tabs != null && tabs.size() > index ? tabs.get(index).selected : false;
    }

    /**
     * 设置偏移量
     *
     * @param xOffset
     */
    public void setScrollPosition(int xOffset) {
        // Scales the pager's horizontal offset to this view's width and needs viewPager set by
        // setTabs first. For example, a pager 1080 wide, a strip 540 wide and an offset of 1620
        // give 810.
        scrollOffset = xOffset * getWidth() / viewPager.getWidth();
        invalidate();
    }

    /**
     * 更改选中关联的view的焦点
     *
     * @param position
     */
    public synchronized void selectTab(final int position) {
        // Selecting the current tab again does nothing, so the pager is not moved a second time.
        if (currentTab == position) {
            return;
        }
        setCurrentTab(position);
        invalidate();
    }

    /**
     * Rebuilds every tab from scratch. Ids restart at idOffset, so onClick's mapping from id to
     * index matches child order.
     */
    public void setTabs(final int realPos, List<TabInfo> tabs, ViewPager viewPager) {
        removeAllViews();
        nextViewId = 0;
        this.viewPager = viewPager;
        this.tabs = tabs;
        tabCount = tabs.size();
        for (int i = 0; i < tabCount; i++) {
            addTab(i, tabTitle(i), tabIcon(i), tabTipVisible(i));
        }
        // setCurrentTab also moves the pager to realPos and ignores values out of range.
        setCurrentTab(realPos);
        invalidate();
    }

    protected void addTab(final int index, String text, int iconResId, boolean selected) {

        View tabView;

        // Box mode uses its own layout with a count label and starts the count lookup for this
        // tab.
        if (bottomType == 2) {
            tabView = inflater.inflate(R.layout.title_flow_indicator_type_box, this, false);
            final TextView descView = (TextView) tabView.findViewById(R.id.tab_desc);
            bindTabCount(index, tabView);
        } else {
            tabView = inflater.inflate(R.layout.title_flow_indicator_v2, this, false);
        }

        final TextView textView = (TextView) tabView.findViewById(R.id.tab_title);
        // Inserted at index so titleViews stays aligned with child order.
        titleViews.add(index, textView);
        final ImageView imageView = (ImageView) tabView.findViewById(R.id.tab_title_tips);
        // In box mode the attribute colour is ignored and the default colour is used.
        if (normalTextColor != null && bottomType != 2) {
            textView.setTextColor(normalTextColor);
        } else {
            textView.setTextColor(defaultTextColor);
        }

        if (normalTextSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
        }

        textView.setText(text);

        if (iconResId > 0) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
        }

        if (selected) {
            imageView.setVisibility(VISIBLE);
        } else {
            imageView.setVisibility(GONE);
        }

        // The id is the child index plus idOffset, and onClick subtracts idOffset to get the index
        // back.
        tabView.setId(nextViewId++ + idOffset);
        tabView.setOnClickListener(this);
        // inflate with this as root creates LinearLayout params, so the cast holds even though the
        // view is not attached yet.
        LayoutParams originalParams = (LayoutParams) tabView.getLayoutParams();
        originalParams.gravity = Gravity.CENTER_VERTICAL;
        addView(tabView);
    }

    /**
     * 设置实际展示的页码
     *
     * @param item
     */
    public void setDisplayedPage(int item) {
        // Only records the index, with no restyling, pager move or redraw.
        currentTab = item;
    }

    public void setChangeOnClick(boolean changeOnClick) {
        this.changeOnClick = changeOnClick;
    }

    @Override
    public void onClick(View v) {
        // Recovers the tab index from the id assigned in addTab.
        final int position = v.getId() - idOffset;
        setCurrentTab(position);
    }

    public int getTabCount() {
        // Counts child views, which are the tab views that addTab adds.
        return getChildCount();
    }

    /**
     * Out-of-range indexes are ignored. The old tab is unselected and set to normal size, and the
     * new one is selected, enlarged and has its tip hidden before the pager follows. If currentTab
     * is out of range, the old index falls back to the new one.
     */
    public synchronized void setCurrentTab(int index) {
        if (index < 0 || index >= getTabCount()) {
            return;
        }

        int oldIndex = currentTab >= 0 && currentTab < getTabCount() ? currentTab : index;
        View oldTabView = getChildAt(oldIndex);
        oldTabView.setSelected(false);
        updateTabTextSize(oldTabView, false);

        currentTab = index;
        View newTabView = getChildAt(currentTab);
        newTabView.setSelected(true);
        updateTabTextSize(newTabView, true);
        ImageView iv = (ImageView) newTabView.findViewById(R.id.tab_title_tips);
        iv.setVisibility(GONE);

        if (viewPager != null) {
            viewPager.setCurrentItem(currentTab);
        }
        invalidate();

        // 更改字体颜色
        if (selectedTextColor != null) {
            if (normalTextColor != null) {
                titleViews.get(oldIndex).setTextColor(normalTextColor);
            } else {
                titleViews.get(oldIndex).setTextColor(defaultTextColor);
            }
            titleViews.get(index).setTextColor(selectedTextColor);
        }

        // 选中项加粗
        titleViews.get(oldIndex).setTypeface(null, Typeface.NORMAL);
        titleViews.get(index).setTypeface(null, Typeface.BOLD);
    }

    /**
     * A size of zero or less leaves the text at its inflated size.
     */
    private void updateTabTextSize(View tabView, boolean isSelected) {
        float fontSize = isSelected ? selectedTextSize : normalTextSize;
        TextView titleView = (TextView) tabView.findViewById(R.id.tab_title);
        if (fontSize > 0) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // When the strip itself gains focus and has tabs, focus moves to the current tab's view.
        if (v == this && hasFocus && getTabCount() > 0) {
            getChildAt(currentTab).requestFocus();
            return;
        }
        // Otherwise, a focused view that is one of the tabs becomes the current tab.
        if (hasFocus) {
            int i = 0;
            int numTabs = getTabCount();
            while (i < numTabs) {
                if (getChildAt(i) == v) {
                    setCurrentTab(i);
                    break;
                }
                i++;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // On layout with a preselected tab and no offset yet, seeds scrollOffset as if the pager
        // rested on that page, which makes leftOffset in onDraw zero. For example, width 300 and
        // currentTab 2 give 600, and (600-2*300)/3 = 0.
        if (scrollOffset == 0 && currentTab != 0) {
            scrollOffset = this.getWidth() * currentTab;
        }
    }

}
