/*
 * A card showing a grid of tool entries, a title with the tool count, a "more" button and a red
 * dot for unread recommendations. initViews inflates the layout into this view and reads the count
 * and the unread state from the UsefulToolManager singleton. updateRedDot and the "more" click
 * each report one of two counters, chosen by whether the dot is showing. The caller supplies the
 * grid adapter and the selector.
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
import com.tencent.belnonor.ui.home.datatab.usefultool.UsefulToolManager;

import app.AppContext;

import app.report2.SoftUseUploadController;

import ui.adapter.MoreDataAdapter;

import ui.guide.StrokeSpan;

/**
 * 常用工具View
 *
 */
public class DataManagerView extends LinearLayout {

    private GridViewInScrollView functionGrid;
    private TextView titleView;
    private View moreButton;
    private MoreDataAdapter adapter;
    private View redDotView;

    public DataManagerView(Context context) {
        super(context);
        initViews(context);
    }

    public DataManagerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DataManagerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * All three constructors call this. Inflating with attachToRoot true adds the layout's
     * children directly to this LinearLayout. Errors are caught and printed, so construction
     * itself does not throw.
     */
    private void initViews(Context context) {
        try {
            View view = LayoutInflater.from(context).inflate(R.layout.datamanager_layout, this, true);
            functionGrid = ((GridViewInScrollView) view.findViewById(R.id.data_management_function_entry_new));

            this.moreButton = view.findViewById(R.id.my_tools_more);
            titleView = view.findViewById(R.id.my_tools_title);
            TextView tvTitle = view.findViewById(R.id.tv_my_tools_title);
            String content = AppContext.context.getString(R.string.str_useful_tools);
            tvTitle.setText(StrokeSpan.createSpannable(getContext(), content));
            UsefulToolManager usefulToolManager = UsefulToolManager.getInstance();
            // The tool count from getItemCount is formatted into the title string resource.
            String title = AppContext.context.getString(R.string.str_tools_all_size, usefulToolManager.getItemCount());
            titleView.setText(title);
            redDotView = findViewById(R.id.red_dot);
            setRedDot(usefulToolManager.hasUnreadRecommend());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-reads the unread flag on every call and updates the dot to match. One counter is reported
     * per call, chosen by that flag.
     */
    public void updateRedDot() {
        boolean hasRecommendUnRead = UsefulToolManager.getInstance().hasUnreadRecommend();
        setRedDot(hasRecommendUnRead);
        if (hasRecommendUnRead) {
            //有更新显示红点，展示次数+1
            SoftUseUploadController.reportCount(38322, false);
        } else {
            //无更新不显示红点，展示次数+1
            SoftUseUploadController.reportCount(38320, false);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Returns false if the dot view was not found. INVISIBLE counts as not visible.
     */
    private boolean isRedDotVisible() {
        return redDotView != null && redDotView.getVisibility() == VISIBLE;
    }

    /**
     * Wraps the given listener so the click is always reported first. The counter depends on
     * whether the dot is visible; a null listener still gets the report.
     */
    public void setMoreClickListener(final View.OnClickListener listener) {
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRedDotVisible()) {
                    //更多和有更新，点击次数+1
                    SoftUseUploadController.reportCount(38323, false);
                } else {
                    //更多和无更新，点击次数+1
                    SoftUseUploadController.reportCount(38321, false);
                }
                if (null != listener) {
                    listener.onClick(v);
                }
            }
        });
    }

    /**
     * INVISIBLE, not GONE, keeps the dot's space in the layout while it is hidden.
     */
    public void setRedDot(boolean isShow) {
        redDotView.setVisibility(isShow ? VISIBLE : INVISIBLE);
    }

    /**
     * The adapter is kept so refreshAdapter can notify it later.
     */
    public void setAdapter(MoreDataAdapter adapter) {
        this.adapter = adapter;
        functionGrid.setAdapter(adapter);
    }

    public void setSelector(Drawable selector) {
        functionGrid.setSelector(selector);
    }

    /**
     * Does nothing before setAdapter has been called.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
