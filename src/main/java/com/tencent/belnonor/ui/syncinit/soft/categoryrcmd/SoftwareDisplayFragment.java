/*
 * Shows a grid of software entries that each carry a check flag, and reports the checked subset to
 * a listener owned by a parent screen. The fragment and its inner adapter share one list, so
 * setItems and setAllChecked change what the adapter draws without handing it a new list. Every
 * selection change, whether from a row's check icon, setAllChecked or onResume, rebuilds the
 * checked subset and passes it to the listener. Each entry is sent to the two usage reporters the
 * first time it is bound. Tapping a row opens a detail screen with its download button hidden.
 */
package com.tencent.belnonor.ui.syncinit.soft.categoryrcmd;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.AppContext;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelSoftwareDetailActivity;
import com.tencent.belnonor.apps.obterel.object.ReportKeyBuilder;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.ui.accesslayer.RoundedCornerTransformation;
import com.tencent.wscl.wslib.platform.FileLog;

import app.report2.ObteRelUsageReporter;
import app.report2.SoftUseUploadController;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the grid's data and the checked and unchecked icons, while the inner adapter does the
 * binding and selection bookkeeping.
 */
public class SoftwareDisplayFragment extends Fragment {
    private RecyclerView recyclerView;

    /**
     * The adapter keeps this same list instance, so it must be changed in place and never
     * reassigned, or the grid would stop seeing updates.
     */
    private List<SoftItem> items = new ArrayList<>();
    private SoftItemAdapter adapter = new SoftItemAdapter(items);
    private int spanCount = 3;
    private Drawable checkedDrawable;
    private Drawable uncheckedDrawable;

    private SyncinitSoftCategoryRcmdFragment.OnSoftItemsChangedListener selectionListener;

    /**
     * Must be set before onResume or any selection change, because notifySelectionChanged calls
     * the listener without a null check.
     */
    public void setSelectionListener(SyncinitSoftCategoryRcmdFragment.OnSoftItemsChangedListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Overwrites every entry's check flag, redraws all rows, then sends the listener the full list
     * when flag is true or an empty list when it is false.
     */
    public void setAllChecked(boolean flag) {
        for (SoftItem item : items) {
            item.visible = flag;
        }
        adapter.notifyDataSetChanged();
        adapter.notifySelectionChanged();
    }

    /**
     * Copies the given entries into the shared list rather than keeping the caller's list, and a
     * null argument leaves the grid empty.
     */
    public void setItems(List<SoftItem> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        // Sends the listener the current selection again each time the fragment comes back to the
        // foreground, so the parent stays in step with flags changed while it was away.
        super.onResume();
        adapter.notifySelectionChanged();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.software_display_fragment, container, false);

        recyclerView = (RecyclerView) contentView.findViewById(R.id.software_rv);
        // Without an animator, rebinding one row after each check toggle does not play the default
        // change fade.
        recyclerView.setItemAnimator(null);
        GridLayoutManager layoutManager = new GridLayoutManager(inflater.getContext(), spanCount);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Loaded after the adapter is attached, but rows are bound in a later layout pass, so the
        // drawables are set by the time onBindViewHolder reads them.
        checkedDrawable = getResources().getDrawable(R.drawable.pimui_nine_top_checked);
        uncheckedDrawable = getResources().getDrawable(R.drawable.pimui_nine_top_not_check);
        return contentView;
    }

    /**
     * Binds SoftItem entries to grid cells and owns the once-per-entry reporting record. It has
     * access to the fragment's drawables, listener and string resources.
     */
    private class SoftItemAdapter extends RecyclerView.Adapter {


        private List<SoftItem> items;
        /**
         * Entries already reported, checked with contains, so scrolling a row back into view does
         * not send its reports a second time.
         */
        private List<SoftItem> reportedItems = new ArrayList<>();
        private RequestOptions requestOptions;

        public SoftItemAdapter(List<SoftItem> items) {
            this.items = items;
            // Built once and reused for every icon load: center crop followed by a rounded-corner
            // transform with a radius argument of 10.
            requestOptions = new RequestOptions().centerCrop().transform(new RoundedCornerTransformation(AppContext.context, 10));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.soft_cat_rcmd_item, parent, false);
            AppViewHolder viewHolder = new AppViewHolder(itemView);
            viewHolder.nameText = (TextView) itemView.findViewById(R.id.obterel_recommend_appname);
            viewHolder.checkView = (ImageView) itemView.findViewById(R.id.obterel_recommend_check);
            viewHolder.iconView = (ImageView) itemView.findViewById(R.id.obterel_recommend_icon);
            viewHolder.descText = (TextView) itemView.findViewById(R.id.desc);
            return viewHolder;
        }

        /**
         * Walks the shared list and collects the entries whose flag is true. For example, with
         * flags true, false, true, the listener receives the first and third entries in list
         * order.
         */
        private void notifySelectionChanged() {
            List<SoftItem> selectList = new ArrayList<>();
            if (items != null) {
                for (SoftItem item : items) {
                    if (item.visible) {
                        selectList.add(item);
                    }
                }
            }
            selectionListener.onSoftItemsChanged(SoftwareDisplayFragment.this, selectList);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final SoftItem item = items.get(position);
            if (!reportedItems.contains(item)) {
                //每个item只汇报一次
                ObteRelUsageReporter.addObteRelItem(2, // scene
                        7, // reason
                        item.name, // name
                        item.packageName, // packagename
                        item.authorName, // size
                        item.installType, // pkg size
                        item.extraOne, // downloadUrl,
                        item.hasUpdate, // versionCode
                        false, // is root
                        item.sizeBytes, // app source id
                        item.channel, // app source name
                        item.developer, // push id
                        item.category, // soft type
                        item.language, // source type
                        item.screenshotUrl, // push type
                        item.permissions, // scene name
                        item.position);// softid
                //监测上报
                SoftUseUploadController.reportCountWithParam(30875,
                        ReportKeyBuilder.buildReportKey(ObterelEntryScene.INIT, item.position, item.name, item.tagOne, RcmReportItem.DisplayStyle.GRID, item.hasUpdate, item.developer), false);
                // The entry is recorded only after both reports have been issued, so later rebinds
                // skip the whole block.
                reportedItems.add(item);
            }

            final AppViewHolder viewHolder = (AppViewHolder) holder;
            viewHolder.nameText.setText(item.name);
            // An icon load failure is only logged, and the rest of the row still binds.
            try {
                Glide.with(AppContext.context).load(item.iconUrl).apply(requestOptions).into(viewHolder.iconView);
            } catch (Exception ex) {
                FileLog.logError(this.toString(), ex.toString());
            }
            View.OnClickListener checkClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is flipped on the item itself, so the shared list, the listener and
                    // the redrawn row all see the same state.
                    item.visible = !item.visible;
                    notifySelectionChanged();
                    notifyItemChanged(position);
                }
            };
            viewHolder.checkView.setOnClickListener(checkClickListener);

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the detail screen for this entry from the INIT scene with the download
                    // button turned off through the extra.
                    Intent intent = ObterelSoftwareDetailActivity.getJumpIntent(getContext(), item,
                            ObterelEntryScene.INIT, 0, false);
                    intent.putExtra("SHOW_DOWNLOAD_BUTTON", false);
                    startActivity(intent);
                }
            });

            // item.flags goes through String.valueOf and is then parsed back as a number by
            // formatDownloadCount.
            String downTimesDesc = formatDownloadCount(String.valueOf(item.flags));
            viewHolder.descText.setText(downTimesDesc);

            if (item.visible) {
                viewHolder.checkView.setImageDrawable(checkedDrawable);
            } else {
                viewHolder.checkView.setImageDrawable(uncheckedDrawable);
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty rather than failing.
            return items == null ? 0 : items.size();
        }

        /**
         * Turns a count string into a short label, using the plain download-times suffix up to
         * 9999 and scaled values with other suffixes above that. A string that does not parse, or
         * a count of zero, gives an empty string, so the row shows no description.
         */
        private String formatDownloadCount(String countStr) {
            int countTime;
            try {
                countTime = Integer.valueOf(countStr);
            } catch (Exception ex) {
                return "";
            }
            if (countTime == 0) {
                return "";
            }
            DecimalFormat df = new DecimalFormat("#.#");
            // For example, 5000 becomes "5000" followed by the plain suffix.
            if (countTime <= 9999) {
                return countTime + getString(R.string.user_download_times);
            } else if (countTime <= 99999999) {
                // Scales by ten thousand and keeps at most one decimal, so 12345 gives 1.2345 and
                // then "1.2" plus the _w suffix.
                return df.format(countTime / 10000f) + getString(R.string.user_download_times_w);
            } else {
                // Scales by one hundred million, so 150000000 gives "1.5" plus the _y suffix.
                return df.format(countTime / (1.0f * 10000 * 10000)) + getString(R.string.user_download_times_y);
            }
        }


        /**
         * Caches the row's four views, which onCreateViewHolder fills in, so binding avoids
         * repeated findViewById calls.
         */
        private class AppViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            ImageView checkView;
            ImageView iconView;
            TextView descText;

            public AppViewHolder(View itemView) {
                super(itemView);
            }
        }

    }
}
