/*
 * Shows the FileListCache categories as a horizontal row of tabs, each labelled with its title and
 * count, and keeps track of one selected tab. The selection is stored as a position plus a title.
 * It holds only while the item at that position still has that title; otherwise binding falls back
 * to the first tab and notifies the listener as though it had been tapped. refreshVisibility and
 * resetAndRefresh reload the items and hide the row when there is nothing to filter. The two
 * report methods send one usage count per shown category or per tapped tab.
 */
package com.tencent.belnonor.file.ui.local;

import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.report2.SoftUseUploadController;
import common.display.ScreenUtil;

import com.tencent.belnonor.file.R;
import com.tencent.belnonor.filescanner.LocalFileInfo;

import filecache.FileCategoryHelper;
import filecache.FileCategoryItem;
import filecache.FileListCache;

import java.util.ArrayList;
import java.util.List;

public class LocalTabFilterView extends FrameLayout {
    private ViewGroup container;
    /**
     * The horizontal RecyclerView of tabs, which is scrolled back to the start when the selection
     * is reset.
     */
    private RecyclerView hide;
    private FilterAdapter adapter;
    /**
     * 刷新时需要使用位置
     */
    private int refreshAndReset = 0;

    /**
     * Title of the selected tab. It starts as the index-15 category name and also decides which
     * files getSelectedFiles returns.
     */
    private String reportExposure = filecache.FileCategoryHelper.categoryNames[15];

    public LocalTabFilterView(@NonNull final Context context) {
        super(context);
        initViews();
    }

    public LocalTabFilterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LocalTabFilterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LocalTabFilterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        // attachToRoot is true, so the inflated layout becomes children of this FrameLayout and
        // the returned view is this view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.local_tab_filter_view, this, true);
        container = (ViewGroup) view.findViewById(R.id.tab_container);
        hide = view.findViewById(R.id.tab_recycler_view);
        adapter = new FilterAdapter();
        hide.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        hide.setAdapter(adapter);
    }

    public void setTabClickListener(OnFilterSelectListener l) {
        if (null != adapter) {
            adapter.setTabListener(l);
        }
    }


    public void hideContainer() {
        container.setVisibility(View.GONE);
    }

    public void showContainer() {
        container.setVisibility(View.VISIBLE);
    }


    /**
     * When no local files are cached, an empty list is used even if categories exist, so the
     * adapter clears and the row hides.
     */
    public void refreshVisibility() {
        ArrayList<FileCategoryItem> items = FileListCache.getCategoryItems();
        List<LocalFileInfo> allLocalFiles = FileListCache.reloadAllFiles();
        if (allLocalFiles.isEmpty()) {
            items = new ArrayList<>();
        }
        adapter.setItems(items);

        // The row also hides when its only tab has the index-15 category title.
        if (items.isEmpty() || (items.size() == 1 && items.get(0).title == filecache.FileCategoryHelper.categoryNames[15])) {
            hideContainer();
        } else {
            showContainer();
        }

    }

    public void resetAndRefresh() {
        ArrayList<FileCategoryItem> items = FileListCache.getCategoryItems();
        // Resets to the first tab when the stored position is past the end of the fresh list or
        // the tab there now has another title, for example stored position 3 with only 2
        // categories. If the first tab then is not the index-15 category, bindTab's fallback
        // selects it and calls the listener.
        if (refreshAndReset >= items.size() || !reportExposure.equals(items.get(refreshAndReset).title)) {
            refreshAndReset = 0;
            reportExposure = filecache.FileCategoryHelper.categoryNames[15];
            hide.scrollToPosition(refreshAndReset);
        }
        refreshVisibility();
    }

    /**
     * Reads the adapter's current items, not the cache, and sends one count for each of the eleven
     * checked categories that is present; any other title sends nothing.
     */
    public void reportExposedTabs() {
        ArrayList<FileCategoryItem> all = new ArrayList<>();
        if (null != adapter) {
            all.addAll(adapter.getItems());
        }
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            FileCategoryItem item = all.get(i);
            names.add(item.title);
        }

        if (names.contains(filecache.FileCategoryHelper.categoryNames[15])) {
            SoftUseUploadController.reportCount(38212, false);
        }
        if (names.contains(filecache.FileCategoryHelper.categoryNames[1])) {
            SoftUseUploadController.reportCount(38214, false);
        }
        if (names.contains(filecache.FileCategoryHelper.categoryNames[0])) {
            SoftUseUploadController.reportCount(38216, false);
        }
        if (names.contains(filecache.FileCategoryHelper.categoryNames[2])) {
            SoftUseUploadController.reportCount(38218, false);
        }
        if (names.contains(filecache.FileCategoryHelper.categoryNames[14])) {
            SoftUseUploadController.reportCount(38220, false);
        }
        if (names.contains(filecache.FileCategoryHelper.categoryNames[13])) {
            SoftUseUploadController.reportCount(38222, false);
        }
        if (names.contains(filecache.FileCategoryHelper.categoryNames[3])) {
            SoftUseUploadController.reportCount(38224, false);
        }
        if (names.contains(filecache.FileCategoryHelper.categoryNames[6])) {
            SoftUseUploadController.reportCount(38226, false);
        }
        if (names.contains(filecache.FileCategoryHelper.categoryNames[4])) {
            SoftUseUploadController.reportCount(38228, false);
        }
        if (names.contains(filecache.FileCategoryHelper.categoryNames[5])) {
            SoftUseUploadController.reportCount(38230, false);
        }
        if (names.contains(filecache.FileCategoryHelper.categoryNames[16])) {
            SoftUseUploadController.reportCount(38232, false);
        }

    }

    /**
     * Sends at most one count for the tapped title. Each id here is one higher than the exposure
     * id for the same category in reportExposedTabs.
     */
    private void reportTabClick(String name) {
        if (name.equals(filecache.FileCategoryHelper.categoryNames[15])) {
            SoftUseUploadController.reportCount(38213, false);
        } else if (name.equals(filecache.FileCategoryHelper.categoryNames[1])) {
            SoftUseUploadController.reportCount(38215, false);
        } else if (name.equals(filecache.FileCategoryHelper.categoryNames[0])) {
            SoftUseUploadController.reportCount(38217, false);
        } else if (name.equals(filecache.FileCategoryHelper.categoryNames[2])) {
            SoftUseUploadController.reportCount(38219, false);
        } else if (name.equals(filecache.FileCategoryHelper.categoryNames[14])) {
            SoftUseUploadController.reportCount(38221, false);
        } else if (name.equals(filecache.FileCategoryHelper.categoryNames[13])) {
            SoftUseUploadController.reportCount(38223, false);
        } else if (name.equals(filecache.FileCategoryHelper.categoryNames[3])) {
            SoftUseUploadController.reportCount(38225, false);
        } else if (name.equals(filecache.FileCategoryHelper.categoryNames[6])) {
            SoftUseUploadController.reportCount(38227, false);
        } else if (name.equals(filecache.FileCategoryHelper.categoryNames[4])) {
            SoftUseUploadController.reportCount(38229, false);
        } else if (name.equals(filecache.FileCategoryHelper.categoryNames[5])) {
            SoftUseUploadController.reportCount(38231, false);
        } else if (name.equals(filecache.FileCategoryHelper.categoryNames[16])) {
            SoftUseUploadController.reportCount(38233, false);
        }
    }


    /**
     * Adapter over the category items. The selection state lives in the outer view's
     * refreshAndReset and reportExposure fields, so every bind reads them and may change them.
     */
    public class FilterAdapter extends RecyclerView.Adapter {
        ArrayList<FileCategoryItem> items = new ArrayList<>();

        OnFilterSelectListener listener = null;

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindTab((FilterViewHolder) holder, position);
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @NonNull
        public FilterViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(LocalTabFilterView.this.getContext()).inflate(R.layout.local_tab_filter_item, parent, false);
            return new FilterViewHolder(view);
        }

        public void bindTab(@NonNull FilterViewHolder holder, int pos) {
            final int position = pos;
            final FileCategoryItem item = items.get(position);

            // The tag holds the full label as title·count, so title A with count 3 gives A·3.
            // setSelectedState reads it back, so it must be set before that call.
            holder.label.setTag(item.title + "·" + item.count);
            holder.container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap is reported before the listener is asked, so it is counted even when
                    // the listener is absent or rejects the selection.
                    reportTabClick(item.title);
                    if (null == listener) {
                        return;
                    }
                    // The selection only moves when the listener returns true.
                    if (!listener.onFilterSelect(item.title)) {
                        return;
                    }
                    // position was captured at bind time and the items may have been replaced
                    // since, so a position past the end is ignored.
                    if (position >= items.size()) {
                        return;
                    }

                    // Rebinds the previously selected row, moves the selection, then rebinds the
                    // new row, so both redraw with their new state.
                    notifyItemRangeChanged(refreshAndReset, 1);
                    refreshAndReset = position;
                    reportExposure = items.get(position).title;
                    notifyItemRangeChanged(refreshAndReset, 1);
                }
            });

            // Only the last tab gets the 13.5 dp right margin. The else branch resets the margin
            // because holders are recycled between positions.
            if (position == items.size() - 1) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.container.getLayoutParams();
                lp.rightMargin = ScreenUtil.dpToPx(13.5f);
                holder.container.setLayoutParams(lp);
            } else {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.container.getLayoutParams();
                lp.rightMargin = 0;
                holder.container.setLayoutParams(lp);
            }

            // The stored selection holds only if its position is in range and that item still has
            // the stored title.
            if (refreshAndReset < items.size() && reportExposure.equals(items.get(refreshAndReset).title)) {
                if (refreshAndReset == position) {
                    holder.setSelectedState(true);
                } else {
                    holder.setSelectedState(false);
                }
            } else {
                // Fallback: the first tab becomes selected, and the stored position and title are
                // rewritten to point at it.
                if (position == 0) {
                    holder.setSelectedState(true);
                    reportExposure = items.get(position).title;
                    refreshAndReset = position;

                    // Posted so the listener call, the scroll and the invalidate run after the
                    // current bind pass; the listener's return value is ignored here.
                    hide.post(new Runnable() {
                        @Override
                        public void run() {
                            //触发每次刷新第一个条目，都相当于tab条目的点击
                            if (null != listener) {
                                listener.onFilterSelect(reportExposure);
                            }
                            hide.scrollToPosition(0);
                            hide.invalidate();
                        }
                    });
                } else {
                    holder.setSelectedState(false);
                }
            }

        }

        /**
         * Rebinds all rows. Click handlers read listener at tap time, so the new listener is used
         * from then on.
         */
        public void setTabListener(OnFilterSelectListener l) {
            listener = l;
            notifyDataSetChanged();
        }

        /**
         * Keeps the caller's list itself rather than a copy, then rebinds every row.
         */
        public void setItems(ArrayList<FileCategoryItem> it) {
            items = it;
            notifyDataSetChanged();
        }

        public ArrayList<FileCategoryItem> getItems() {
            return items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup container;
        public TextView label;

        public FilterViewHolder(@NonNull View itemView) {
            super(itemView);
            container = (ViewGroup) itemView.findViewById(R.id.tab_container);
            label = itemView.findViewById(R.id.tab_label);
        }

        /**
         * Selected tabs show the whole tag in blue on the selected background. Unselected tabs
         * show black text with the part from the dot onward in grey, so in A·3 characters 1 to 3
         * are grey; this needs a tag that contains the dot.
         */
        public void setSelectedState(boolean flag) {
            String target = null;
            if (label.getTag() != null) {
                target = (String) label.getTag();
            }
            if (flag) {
                label.setText(target);
                label.setTextColor(0xff2289ff);
                container.setBackgroundResource(R.color.tab_selected_bg);
            } else {
                label.setTextColor(0xff000000);
                SpannableStringBuilder style = new SpannableStringBuilder(target);
                int start = target.indexOf("·");
                ForegroundColorSpan ageSpan = new ForegroundColorSpan(0xff999999);
                style.setSpan(ageSpan, start, target.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                label.setText(style);
                container.setBackgroundResource(R.color.tab_normal_bg);
            }
            // Margins and padding are set again on every state change, whatever the item layout
            // declares.
            applyItemLayout(container);
        }

        private void applyItemLayout(View item) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) item.getLayoutParams();
            lp.bottomMargin = ScreenUtil.dpToPx(2.5f);
            lp.topMargin = ScreenUtil.dpToPx(2.5f);
            lp.leftMargin = ScreenUtil.dpToPx(13.5f);
            lp.height = ScreenUtil.dpToPx(25.0f);
            item.setLayoutParams(lp);
            item.setPadding(
                    ScreenUtil.dpToPx(8.5f),
                    ScreenUtil.dpToPx(3.0f),
                    ScreenUtil.dpToPx(8.5f),
                    ScreenUtil.dpToPx(3.0f)
            );
        }
    }

    /**
     * Return true to accept a tap and move the selection; the value is ignored when the first tab
     * is selected by the fallback.
     */
    public interface OnFilterSelectListener {
        public boolean onFilterSelect(String type);
    }

    public ArrayList<LocalFileInfo> getSelectedFiles() {
        // Looks up files by the stored title, not by position.
        return FileCategoryHelper.getFilesByCategory(reportExposure);
    }
}
