/*
 * Shows a full-width dialog anchored to the bottom, with one tappable row for each filter item,
 * built in code from the list passed to the constructor. Tapping a row reports that item to the
 * registered FilterListener, if there is one, and then dismisses. The cancel view only dismisses.
 * All rows are built once in the constructor, so later changes to the list do not reach them.
 */
package com.tencent.ep.dococr.impl.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;

import com.tencent.belnonor.R;

import util.FilterConfig;

import java.util.List;

public class FilterDialog extends Dialog {
    private final Context mContext;

    /**
     * Items are shown in list order, and each row's text comes from getName().
     */
    private final List<FilterConfig.FilterItem> mList;
    /**
     * Row handlers read this at click time, so it may be set at any point before a tap; when it is
     * null, a tap only dismisses.
     */
    private FilterListener mFilterListener;

    public FilterDialog(Context context, List<FilterConfig.FilterItem> list) {
        super(context);
        this.mContext = context;
        this.mList = list;
        init();
    }

    public void setOnFilterListener(FilterListener listener) {
        this.mFilterListener = listener;
    }


    /**
     * Runs from the constructor; the no-title feature has to be requested before setContentView,
     * or the framework throws.
     */
    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // 去掉边框
        window.setBackgroundDrawable(new ColorDrawable(0));

        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.dialog_filter, null);
        setContentView(view);

        View btnCancel = view.findViewById(R.id.tv_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        LinearLayout llOption = view.findViewById(R.id.ll_option);
        // Removes whatever children the layout inflated into the container, so it holds only the
        // generated rows.
        llOption.removeAllViews();
        for (int i = 0; i < mList.size(); i++) {
            // Declared final so the anonymous click handler can capture this row's item.
            final FilterConfig.FilterItem item = mList.get(i);

            TextView tv = new TextView(mContext);
            // Each row spans the full width and is 65dp tall, converted to pixels for the device
            // density.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayUtil.dpToPx(mContext, 65.0f));
            tv.setLayoutParams(layoutParams);
            tv.setTextSize(15.0f);
            tv.setTextColor(0xff000000);
            tv.setGravity(Gravity.CENTER);
            tv.setText(item.getName());

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFilterListener != null) {
                        mFilterListener.onFilterSelected(item);
                    }

                    dismiss();
                }
            });

            llOption.addView(tv);

            // A 1dp divider goes between rows but not after the last one: three items give row,
            // divider, row, divider, row, which is five children. An empty list adds nothing.
            if (i != mList.size() - 1) {
                View v = new View(mContext);
                v.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        DisplayUtil.dpToPx(mContext, 1.0f)));
                v.setBackgroundColor(0xfff7f7f9);

                llOption.addView(v);
            }
        }

        // 设置dialog宽度、位置
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Full width plus bottom gravity make the dialog sit as a sheet along the bottom edge.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
    }

    public interface FilterListener {
        void onFilterSelected(FilterConfig.FilterItem filter);
    }

}
