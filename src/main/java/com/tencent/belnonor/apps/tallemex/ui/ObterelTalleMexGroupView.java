/*
 * A vertical LinearLayout that wraps labels into horizontal rows like a flow layout. Each label is
 * inflated from an item layout, tagged with its id, and reported to the click observer when
 * tapped. A row is closed once the running width of margins plus measured label widths passes the
 * screen width minus two margins. setAlpha fades the backgrounds and text of every label placed so
 * far.
 */
package com.tencent.belnonor.apps.tallemex.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;

import java.util.ArrayList;
import java.util.List;

import common.display.ScreenUtil;

public class ObterelTalleMexGroupView extends LinearLayout {

    /**
     * Receives the label's id taken from the view tag, not its index in the list.
     */
    public interface OnItemClickListener {
        void onClick(int idx);
    }

    private Context context;
    private int rowCount;
    /**
     * Static, so the value is shared by every instance: it reads 50 until any instance runs
     * setItems, which sets it to 18dp.
     */
    private static int itemMargin = 50;
    private List<TextView> textViews = new ArrayList<>();
    private int itemHeight;
    private OnItemClickListener clickObserver;
    private boolean hasData;

    public ObterelTalleMexGroupView(Context context) {
        super(context);
        this.context = context;
        setOrientation(VERTICAL);
    }

    public ObterelTalleMexGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(VERTICAL);
    }

    public void setClickObserver(OnItemClickListener clickObserver) {
        this.clickObserver = clickObserver;
    }

    /**
     * Takes alpha from 0 to 255 and also forces the text colour to white at that alpha.
     */
    public void setAlpha(int alpha) {
        for (TextView textView : textViews) {
            textView.getBackground().setAlpha(alpha);
            textView.setTextColor(Color.argb(alpha, 0xff, 0xff, 0XFF));
        }

    }

    public int getRowCount() {
        return rowCount;
    }

    public int getItemMargin() {
        return itemMargin;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public void setItems(List<TalleMexLabel> items) {
        // Null or empty input returns early and leaves existing rows untouched.
        if (items == null || items.size() == 0) {
            return;
        }

        hasData = true;
        setBackgroundColor(context.getResources().getColor(R.color.transparent));
        LinearLayout linearLayout = null;
        LinearLayout.LayoutParams linearLayoutParams = null;

        removeAllViews();
        textViews.clear();

        itemMargin = ScreenUtil.dpToPx(18.0F);
        rowCount = 0;
        int makeNewRow = 0;
        int usedRow = 0;
        boolean needCreate = true;
        int count = items.size();
        // Each row may use the screen width minus one margin on each side.
        int maxWidth = getScreenWidth() - itemMargin * 2;
        for (int i = 0; i < count; i++) {
            if (needCreate) {
                needCreate = false;
                linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(HORIZONTAL);
                linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Every row after the first gets the margin as a top gap.
                if (makeNewRow > 0) {
                    linearLayoutParams.topMargin = itemMargin;
                }
                makeNewRow++;
                rowCount++;
            }

            View itemRoot = LayoutInflater.from(context).inflate(R.layout.model_recommend_annotated_item, null);
            TextView textView = (TextView) itemRoot.findViewById(R.id.text);
            textView.setText(items.get(i).text);
            textView.setTag(items.get(i).id);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickObserver != null) {
                        clickObserver.onClick((Integer) v.getTag());
                    }
                }
            });

            LayoutParams slayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            slayoutParams.leftMargin = itemMargin;
            // The left margin is counted before each label's width. With margin 54, maxWidth 1044
            // and labels 300 wide, the third label brings the total to 1062, which overflows and
            // starts a new row.
            usedRow += itemMargin;
            usedRow += measureWidth(textView);
            // Only the last measured label's height is kept.
            itemHeight = measureHeight(textView);
            // Overflow only counts when the row already holds a label, so a label wider than
            // maxWidth still gets a row to itself.
            boolean maxRowReached = usedRow > maxWidth && linearLayout.getChildCount() > 0;
            if (maxRowReached) {
                addView(linearLayout, linearLayoutParams);
                // Stepping i back reprocesses the same label on the new row; its view is inflated
                // again and the first one is dropped.
                i--;
                usedRow = 0;
                needCreate = true;
            } else {
                linearLayout.addView(itemRoot, slayoutParams);
                textViews.add(textView);
            }
        }
        // Adds the final row; the early return guarantees at least one row exists here.
        addView(linearLayout, linearLayoutParams);
    }

    private int getScreenWidth() {
        DisplayMetrics display = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(display);
        return display.widthPixels;
    }

    private int measureWidth(View view) {
        // UNSPECIFIED specs measure the label's natural size, unconstrained by the row.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    private int measureHeight(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }
}
