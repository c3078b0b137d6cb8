/*
 * A plainer tool-grid card inflated from its own corner layout. It holds a grid, a title and a
 * divider line, with no count, red dot or stats reporting. Callers supply the adapter and the
 * selector.
 */
package com.tencent.belnonor.ui.home.datatab.datamanager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.components.GridViewInScrollView;

import ui.adapter.MoreDataAdapter;

public class DataManagerViewCorner extends LinearLayout {

    private GridViewInScrollView functionGrid;
    private TextView titleView;
    private View lineView;
    private MoreDataAdapter adapter;

    public DataManagerViewCorner(Context context) {
        super(context);
        initViews(context);
    }

    public DataManagerViewCorner(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DataManagerViewCorner(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * All three constructors call this. The layout's children are attached to this view. Any
     * failure is caught and printed instead of thrown, so construction itself does not fail.
     */
    private void initViews(Context context) {
        try {
            View view = LayoutInflater.from(context).inflate(R.layout.datamanager_layout_coner, this, true);
            functionGrid = ((GridViewInScrollView) view.findViewById(R.id.data_management_function_entry_new));

            titleView = view.findViewById(R.id.title);
            lineView = view.findViewById(R.id.view_line);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the adapter in a field and hands it to the grid for display.
     */
    public void setAdapter(MoreDataAdapter adapter) {
        this.adapter = adapter;
        functionGrid.setAdapter(adapter);
    }

    public void setSelector(Drawable selector) {
        functionGrid.setSelector(selector);
    }

}
