/*
 * Lays out keyword tags as wrapped horizontal rows inside a vertical layout, at most maxRows rows.
 * The first row starts with a caption label; later rows are indented by labelWidth so their tags
 * line up under the first row's tags. Clicking a tag updates its KeyWordItem's selected flag and
 * text color and reports through CheckDataListener. The "全部" tag and the other tags exclude each
 * other. The view must be created with an Activity context, because the screen width is read
 * through it.
 */
package com.tencent.belnonor.file.ui.search.init;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.belnonor.file.R;

import java.util.ArrayList;
import java.util.List;

import common.display.ScreenUtil;
import search.KeyWordItem;

public class TagListView extends LinearLayout {
    CheckDataListener checkDataListener;

    public interface CheckDataListener {
        void onCheckChanged(KeyWordItem keyWordItem, boolean z);
    }

    /**
     * Rows in display order; the click handler walks them to reach every tag view.
     */
    private List<LinearLayout> rows = new ArrayList();
    private int maxRows = 5;
    private Context context;
    /**
     * Static, so shared by every instance; setTags overwrites it before any layout uses it.
     */
    private static int itemMargin = 5;
    private int labelWidth = ScreenUtil.dpToPx(49.0f);

    public TagListView(Context context) {
        super(context);
        this.context = context;
        setOrientation(VERTICAL);
    }

    public TagListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        setOrientation(VERTICAL);
    }

    /**
     * Rebuilds all rows from list, with str as the caption before the first tag.
     */
    public void setTags(List<KeyWordItem> list, String str) {
        // An empty or null list returns early and leaves the previously shown rows in place.
        if (list == null || list.size() == 0) {
            return;
        }
        setBackgroundColor(this.context.getResources().getColor(R.color.tag_background));
        removeAllViews();
        this.rows.clear();
        itemMargin = ScreenUtil.dpToPx(7.0f);
        LayoutParams layoutParams = null;
        int screenWidth = getScreenWidth() - (itemMargin * 2);
        int size = list.size();
        LinearLayout linearLayout = null;
        // i flags that a new row is needed, i2 counts rows started, and i3 holds the width used in
        // the current row.
        int i = 1;
        int i2 = 1;
        int i3 = 0;
        for (int i4 = 0; i4 < size; i4 += 1) {
            if (i != 0) {
                linearLayout = new LinearLayout(this.context);
                linearLayout.setOrientation(HORIZONTAL);
                layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = itemMargin;
                // Every row gives labelWidth to the caption or to the indent.
                i3 = this.labelWidth;
            }
            View inflate = LayoutInflater.from(this.context).inflate(R.layout.tag_item, null);
            TextView textView = inflate.findViewById(R.id.tag_text);
            textView.setText(list.get(i4).getKeyWord());
            textView.setTag(list.get(i4));
            textView.setSelected(list.get(i4).isSelected());
            textView.setTextColor(list.get(i4).isSelected() ? getResources().getColor(R.color.tag_text_selected) : getResources().getColor(R.color.tag_text_normal));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextView textView = (TextView) view;
                    KeyWordItem item = (KeyWordItem) textView.getTag();
                    // Gathers every child of every row, including the caption label, which carries
                    // no KeyWordItem tag.
                    ArrayList arrayList = new ArrayList();
                    for (LinearLayout linearLayout : rows) {
                        for (int i = 0; i < linearLayout.getChildCount(); i++) {
                            arrayList.add((TextView) linearLayout.getChildAt(i));
                        }
                    }
                    // "全部" (all) selects itself and clears every other tag
                    if ("全部".equals(item.getKeyWord())) {
                        for (int i2 = 0; i2 < arrayList.size(); i2++) {
                            TextView t2 = (TextView) arrayList.get(i2);
                            KeyWordItem tag = (KeyWordItem) t2.getTag();
                            // Skips the caption label, whose getTag is null.
                            if (tag != null) {
                                if (tag.getKeyWord().equals(item.getKeyWord())) {
                                    tag.setSelected(true);
                                    t2.setSelected(true);
                                    t2.setTextColor(getResources().getColor(R.color.tag_text_selected));
                                    // Only the "全部" tag is reported; the tags it deselects change
                                    // silently.
                                    if (checkDataListener != null) {
                                        checkDataListener.onCheckChanged(tag, true);
                                    }
                                } else {
                                    tag.setSelected(false);
                                    t2.setSelected(false);
                                    t2.setTextColor(getResources().getColor(R.color.tag_text_normal));
                                }
                            }
                            t2.setTag(tag);
                        }
                    } else {
                        // Counts selected tags other than "全部", which is cleared first; the
                        // clicked tag counts if it is already selected.
                        int i3 = 0;
                        for (int i4 = 0; i4 < arrayList.size(); i4++) {
                            TextView t = (TextView) arrayList.get(i4);
                            KeyWordItem tag2 = (KeyWordItem) t.getTag();
                            if (tag2 != null) {
                                if (tag2.getKeyWord().equals("全部")) {
                                    tag2.setSelected(false);
                                    t.setSelected(false);
                                    t.setTextColor(getResources().getColor(R.color.tag_text_normal));
                                } else if (tag2.isSelected()) {
                                    i3 += 1;
                                }
                            }
                        }
                        // the only selected tag stays selected; otherwise the tag toggles
                        boolean z = true;
                        boolean selected = item.isSelected();
                        // With A and B selected, clicking A gives a count of 2 and deselects it;
                        // clicking B then gives a count of 1 with B selected, so it stays
                        // selected. With none selected, the click selects.
                        if (i3 != 1 || item.isSelected()) {
                            if (i3 > 1) {
                                z = !item.isSelected();
                            } else if (i3 != 0) {
                                z = selected;
                            }
                        }
                        item.setSelected(z);
                        textView.setSelected(z);
                        if (checkDataListener != null) {
                            checkDataListener.onCheckChanged(item, z);
                        }
                        textView.setTextColor(z ? getResources().getColor(R.color.tag_text_selected) : getResources().getColor(R.color.tag_text_normal));
                    }
                }
            });
            LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams2.leftMargin = itemMargin;
            int measureWidth = measureWidth(textView);
            // Each tag needs its left margin plus its width. With itemMargin 21 px, labelWidth 147
            // px, screenWidth 1038 px and 200 px tags, widths run 368, 589, 810, 1031, so four
            // tags fit and the fifth (1252) starts a new row.
            i3 += itemMargin + measureWidth;
            if (i3 > screenWidth) {
                // Once maxRows rows exist, this tag is left out, and because i3 only grows, so is
                // every later tag.
                if (i2 < this.maxRows) {
                    addView(linearLayout, layoutParams);
                    i2 += 1;
                    // Steps back so the same item is inflated again and placed at the start of the
                    // new row; i3 is reset to labelWidth there.
                    i4--;
                    this.rows.add(linearLayout);
                    i3 = 0;
                    i = 1;
                }
            } else {
                if (i4 == 0) {
                    TextView textView2 = (TextView) LayoutInflater.from(this.context).inflate(R.layout.tag_label, null);
                    textView2.setText(str);
                    LayoutParams layoutParams3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    layoutParams3.leftMargin = itemMargin;
                    int measureWidth2 = measureWidth(textView2);
                    // Makes the left margin, label width and right margin add up to exactly
                    // labelWidth, matching the width reserved at the start of each row.
                    layoutParams3.rightMargin = (this.labelWidth - measureWidth2) - itemMargin;
                    linearLayout.addView(textView2, layoutParams3);
                }
                // An empty row is a continuation row; indenting by labelWidth aligns it under the
                // first row's tags.
                if (linearLayout.getChildCount() == 0) {
                    layoutParams2.leftMargin = this.labelWidth + itemMargin;
                }
                linearLayout.addView(inflate, layoutParams2);
                i = 0;
            }
        }
        // The last row is only added here, since rows are otherwise added when an item overflows.
        addView(linearLayout, layoutParams);
        this.rows.add(linearLayout);
    }

    /**
     * Throws ClassCastException if the view's context is not an Activity.
     */
    private int getScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    private int measureWidth(View view) {
        // Unconstrained specs give the view's natural width before it is attached to a row.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    /**
     * The listener hears the clicked tag's new state and the selection of "全部", but not tags
     * cleared as a side effect.
     */
    public void setmCheckDataListener(CheckDataListener checkDataListener2) {
        this.checkDataListener = checkDataListener2;
    }
}
