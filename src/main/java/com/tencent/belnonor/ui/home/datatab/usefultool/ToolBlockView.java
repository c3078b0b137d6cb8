/*
 * Shows one titled grid of tool items. All three constructors inflate a layout that holds a title
 * and a GridView. setTitle fills the title, and setData installs a MoreDataAdapter that reports
 * taps to the given listener.
 */
package com.tencent.belnonor.ui.home.datatab.usefultool;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.tencent.belnonor.R;

import java.util.List;

import ui.adapter.MoreDataAdapter;
import app.AppContext;
import ui.guide.StrokeSpan;

public class ToolBlockView extends FrameLayout {
    private Context context;
    private TextView titleView;

    private GridView gridView;
    private List<MoreDataAdapter.FunctionItem> items;
    private MoreDataAdapter adapter;

    public ToolBlockView(Context context) {
        super(context);
        initView(context);
    }

    public ToolBlockView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ToolBlockView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflated with this view as parent and attached to it, so the layout's contents become
        // this block's children.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_tools_block, this, true);
        titleView = view.findViewById(R.id.tools_title);
        gridView = view.findViewById(R.id.grid_view);
    }


    public void setTitle(@StringRes int titleResId) {
        // The string is loaded through the application context and wrapped by StrokeSpan before it
        // is shown.
        titleView.setText(StrokeSpan.createSpannable(getContext(), AppContext.context.getString(titleResId)));
    }

    /**
     * Each call replaces the items and builds a new adapter; the transparent selector stops the
     * grid from drawing its default press highlight.
     */
    public void setData(List<MoreDataAdapter.FunctionItem> items, MoreDataAdapter.ItemActionListener listener) {
        this.items = items;
        adapter = new MoreDataAdapter(items, listener);
        gridView.setAdapter(adapter);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }
}
