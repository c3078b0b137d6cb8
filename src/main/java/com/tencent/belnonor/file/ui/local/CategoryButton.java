/*
 * A relative layout that builds two text views in code: a bold, single-line name at the top
 * centre, cut off with an ellipsis at the end, and a count at the bottom centre, both in the
 * category text colour. setCategory shrinks long names and lifts the button slightly, depending on
 * how many siblings come before the first hidden one in its LinearLayout parent. setCount shows
 * the number as plain decimal text.
 */
package com.tencent.belnonor.file.ui.local;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tencent.belnonor.file.R;

import common.display.ScreenUtil;

public class CategoryButton extends RelativeLayout {

    private TextView nameView;
    private TextView countView;

    public CategoryButton(Context context) {
        super(context);
        // All three constructors call initViews, so both child views exist whichever constructor
        // layout inflation uses.
        initViews();
    }

    public CategoryButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CategoryButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {

        nameView = new TextView(getContext());
        nameView.setGravity(Gravity.CENTER);
        nameView.setTextColor(getResources().getColor(R.color.category_text));
        nameView.setSingleLine();
        //文件夹类别较长的type过滤,加...
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        LayoutParams textLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLayoutParams.addRule(ALIGN_PARENT_TOP);
        textLayoutParams.addRule(CENTER_HORIZONTAL);
        nameView.setLayoutParams(textLayoutParams);

        countView = new TextView(getContext());
        countView.setGravity(Gravity.CENTER);
        countView.setTextColor(getResources().getColor(R.color.category_text));
        LayoutParams countLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        countLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        countLayoutParams.addRule(CENTER_HORIZONTAL);
        countView.setLayoutParams(countLayoutParams);
        // The count is drawn bold through its paint rather than through a bold typeface like the
        // name.
        countView.getPaint().setFakeBoldText(true);

        addView(nameView);
        addView(countView);

    }

    public void setCategory(String category) {
        // A null category leaves the text, size and margin exactly as they were.
        if (category == null) {
            return;
        }
        // long names get a smaller font once at least four leading siblings are shown
        LinearLayout parentLayout = (LinearLayout) getParent();
        int visibleChildCount = 0;
        // Counts leading children that are not GONE and stops at the first GONE one, so visible
        // children after a gap are ignored. For example, visible, visible, gone, visible gives 2.
        // INVISIBLE children count as shown.
        for (int i = 0; i < parentLayout.getChildCount(); i++) {
            View child = parentLayout.getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                visibleChildCount++;
            } else {
                break;
            }
        }
        // For example, a 9-character name with 4 or more leading shown siblings gets 12sp text and
        // a top margin of minus 2sp in pixels. A 5-character name stays at 14sp with zero margin,
        // because the length must exceed 5.
        if (category.length() > 5 && visibleChildCount >= 4) {
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
            // A negative top margin shifts the whole button up by the pixel equivalent of 2sp.
            layoutParams.topMargin = -ScreenUtil.spToPx(2.0F);
            setLayoutParams(layoutParams);
        } else {
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
            // Resets the margin to 0 because a button set earlier with a long name may still carry
            // the negative margin.
            layoutParams.topMargin = 0;
            setLayoutParams(layoutParams);
        }
        nameView.setText(category);
    }

    public void setCount(int count) {
        // Integer.toString gives plain digits with no grouping, and a leading minus sign for
        // negative counts.
        countView.setText(Integer.toString(count));
    }

}
