/*
 * Operation bar that, on the first populateButtons call, turns itself into a horizontal row: a
 * weighted content area takes the free width and a fixed column on the right holds a select-all
 * checkbox above its label. The parent class then fills the content area with buttons.
 */
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import helper.ResourceHelper;

import uilib.xComponents.xDialog.DensityUtils;

import com.tencent.belnonor.R;

public class QBatchOperationBar extends QOperationBar {

    private QCheckBox selectAllBox;
    private QLinearLayout contentLayout;
    private QLinearLayout actionLayout;

    public QBatchOperationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void populateButtons(LinearLayout layout) {
        // The null check makes the row get built only once; later calls just repopulate the
        // buttons.
        if (selectAllBox == null) {
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            selectAllBox = new QCheckBox(getContext());

            contentLayout = new QLinearLayout(getContext());
            LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Weight 1 against the action column's 0 gives the content area all width the column
            // does not need.
            lp.weight = 1;
            addView(contentLayout, lp);


            QTextView checkText = new QTextView(getContext());
            checkText.setText(ResourceHelper.getString(getContext(), R.string.selectAll));

            actionLayout = new QLinearLayout(getContext());
            actionLayout.setOrientation(VERTICAL);
            actionLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams lp4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            actionLayout.addView(selectAllBox, lp4);

            LinearLayout.LayoutParams lp3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp3.topMargin = DensityUtils.dip2px(getContext(), 5f);
            actionLayout.addView(checkText, lp3);

            int margin = DensityUtils.dip2px(getContext(), 5f);

            LinearLayout.LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp2.weight = 0;
            lp2.leftMargin = margin;
            addView(actionLayout, lp2);
        }

        // Buttons always go into contentLayout, whatever layout was passed in.
        super.populateButtons(contentLayout);

    }

}
