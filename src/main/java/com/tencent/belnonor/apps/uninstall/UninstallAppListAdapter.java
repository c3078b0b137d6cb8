/*
 * RecyclerView adapter showing a header row with the app count, followed by one checkable row per
 * AppEntry. Adapter position 0 is the header, and position n maps to appList index n-1. Checking a
 * row updates the entry's selected flag and the selectedApps set, then reports the count and total
 * size to the SelectionListener. sortBy reorders the caller's list by size or install age and also
 * switches what each row's size text shows.
 */
package com.tencent.belnonor.apps.uninstall;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import appmanager.PieceWriter;
import app.util4.CollectionUtils;
import app.util4.FileSizeFormat;
import com.tencent.belnonor.common.software.AppEntry;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;
import util.calendar.CalendarUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * apps adapter
 */
public class UninstallAppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // 0 按大小排序, 1 按安装时间排序
    private int sortMode = 0;
    /**
     * Entries currently checked; their sizes are summed for the listener on every change.
     */
    private Set<AppEntry> selectedApps;
    /**
     * Held by reference, so sorting and removal here change the caller's list.
     */
    private List<AppEntry> appList;
    private Context context;
    private SelectionListener listener = null;

    public UninstallAppListAdapter(Context context) {
        this.context = context;
        selectedApps = new HashSet<>();

    }

    public void setAppList(List<AppEntry> appList) {
        this.appList = appList;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.uninstall_app_list_header, parent, false);
            return new HeaderHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.uninstall_app_list_item, parent, false);
            return new AppItemHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        int type = holder.getItemViewType();
        if (type == 0) {
            final HeaderHolder itemHolder = (HeaderHolder) holder;
            // The count excludes the header row; for example 11 apps give an item count of 12 and
            // the title shows 11.
            itemHolder.title.setText(context.getString(R.string.uninstall_applist_num, getItemCount() - 1));
        } else {
            if (CollectionUtils.isCollectionEmpty(appList)) return;
            final AppItemHolder itemHolder = (AppItemHolder) holder;

            // Fields are read the way the loaders fill them: version holds the display name,
            // totalSize the first-install time, and the system flag the recommendation marker
            // shown as a star.
            final String appName = appList.get(position - 1).getVersion();
            final Drawable appIcon = appList.get(position - 1).getIcon();
            final long appSize = appList.get(position - 1).getCacheSize();
            final long installTime = appList.get(position - 1).getTotalSize();
            final boolean isSelected = appList.get(position - 1).isSystem();
            final boolean isCheck = appList.get(position - 1).isSelected();
            bindInstallInfo(itemHolder.size, appSize, installTime);
            itemHolder.star.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            itemHolder.name.setText(appName);
            itemHolder.icon.setImageDrawable(appIcon);
            itemHolder.checkBox.setChecked(isCheck);

            // Tapping anywhere on the row toggles the checkbox, which runs the change listener set
            // below.
            itemHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemHolder.checkBox.setChecked(!itemHolder.checkBox.isChecked());
                }
            });
            itemHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        SoftUseUploadController.reportCount(34348, false);
                    }
                    // Uses the holder's current adapter position rather than the bound position,
                    // so the index stays correct if rows moved since binding.
                    appList.get(holder.getAdapterPosition() - 1).setSelected(isChecked);
                    String packageName = appList.get(holder.getAdapterPosition() - 1).getLabel();
                    updateSelection(isChecked, packageName);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        if (!CollectionUtils.isCollectionEmpty(appList)) {
            return appList.size() + 1;
        }
        return 1;
    }

    /**
     * In install-time mode (1) the text shows days since install: 0 days gives the today string,
     * 400 days the more-than-one-year string, and 30 days the count. Any other mode shows the size
     * formatted in decimal units.
     */
    private void bindInstallInfo(TextView size, long appSize, long installTime) {
        if (sortMode == 1) {
            int days = daysSinceInstall(installTime);
            String text = null;
            if (days == 0) {
                text = context.getString(R.string.uninstall_applist_install_today);
                size.setText(text);
            } else if (days > 365) {
                text = context.getString(R.string.uninstall_applist_install_more_than_one_year, context.getString(R.string.uninstall_applist_install_one_year));
                size.setText(Html.fromHtml(text));
            } else {
                text = context.getString(R.string.uninstall_applist_install_time, days);
                size.setText(Html.fromHtml(text));
            }
        } else {
            String applicationSize = FileSizeFormat.formatSizeDecimal(appSize);
            String text = context.getString(R.string.uninstall_applist_storage, applicationSize);
            size.setText(Html.fromHtml(text));
        }
    }

    /**
     * 距离安装时间
     */
    private int daysSinceInstall(long installTime) {
        // An install time in the future gives 0 days, which is shown as today.
        long now = System.currentTimeMillis();
        int days = 0;
        if (now >= installTime) {
            days = CalendarUtils.daysBetween(now, installTime);
        }
        return days;
    }

    /**
     * On check this adds every list entry with the package name; on uncheck it removes matching
     * entries. It then recomputes count and total bytes from scratch, so selected entries of 10 MB
     * and 25 MB report count 2 and 35 MB.
     */
    public void updateSelection(boolean isCheck, String packageName) {
        if (isCheck) {
            for (AppEntry appEntry : appList) {
                if (appEntry.getLabel().equals(packageName)) {
                    selectedApps.add(appEntry);
                }
            }
        } else {
            Iterator<AppEntry> iterator = selectedApps.iterator();
            while (iterator.hasNext()) {
                AppEntry item = iterator.next();
                if (item.getLabel().equals(packageName)) {
                    iterator.remove();
                }
            }
        }
        long size = 0L;
        for (AppEntry appEntry : selectedApps) {
            size += appEntry.getCacheSize();
        }
        listener.onSelectionChanged(selectedApps.size(), size);
    }

    /**
     * On an empty list this does nothing, not even saving the mode. Mode 1 puts the fewest days
     * since install first; any other mode puts the largest size first. It does not notify the
     * RecyclerView, so the caller must refresh the view.
     */
    public void sortBy(int mode) {
        if (CollectionUtils.isCollectionEmpty(appList)) return;
        sortMode = mode;
        Collections.sort(appList, new Comparator<AppEntry>() {
            @Override
            public int compare(AppEntry a1, AppEntry a2) {
                if (sortMode == 1) {
                    return daysSinceInstall(a1.totalSize) - daysSinceInstall(a2.totalSize);
                } else {
                    // Sizes are compared in whole KB, so entries of 3000 and 2500 bytes (both 2
                    // KB) tie.
                    return ((int) (a2.getCacheSize() / 1024 - a1.getCacheSize() / 1024));
                }
            }
        });
        // The chosen mode is persisted under a settings key.
        SharedPrefsSettings.getInstance().putInt("UN_A_CH", mode);
    }

    /**
     * Starts one uninstall per call, for whichever entry the set's iterator returns first, since a
     * HashSet keeps no order. That package goes to PieceWriter.launchUninstall and to
     * UninstallAccessibilityLogic.beginUninstall.
     */
    public void uninstallFirstSelected() {
        if (!CollectionUtils.isCollectionEmpty(selectedApps)) {
            Iterator<AppEntry> iterator = selectedApps.iterator();
            if (iterator.hasNext()) {
                AppEntry item = iterator.next();
                PieceWriter.launchUninstall(context, item.getLabel());
                UninstallAccessibilityLogic.beginUninstall(item.getLabel());
            }
        }
    }

    /**
     * Writes the list into UninstallAppCache as it is before the removal below, then drops every
     * entry with the package name from the adapter's list.
     */
    public void removeApp(String packageName) {
        UninstallAppCache.getInstance().setAppList(appList);
        if (CollectionUtils.isCollectionEmpty(appList)) return;
        Iterator<AppEntry> iterator = appList.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getLabel().equals(packageName)) {
                iterator.remove();
            }
        }
    }


    class HeaderHolder extends RecyclerView.ViewHolder {
        TextView title;

        HeaderHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_app_list_title);
        }
    }

    class AppItemHolder extends RecyclerView.ViewHolder {
        RelativeLayout root;
        ImageView icon;
        TextView name;
        TextView size;
        TextView star;
        CheckBox checkBox;

        AppItemHolder(View view) {
            super(view);
            root = (RelativeLayout) view;
            icon = (ImageView) view.findViewById(R.id.iv_app_icon);
            name = (TextView) view.findViewById(R.id.tv_app_name);
            size = (TextView) view.findViewById(R.id.tv_app_size);
            star = (TextView) view.findViewById(R.id.tv_app_star);
            checkBox = (CheckBox) view.findViewById(R.id.cb_uninstall_check);
        }

    }

    interface SelectionListener {
        void onSelectionChanged(int count, long selectedBytes);
    }

    /**
     * Position 0 is the header and gets view type 0; every other position is an app row of type 1,
     * matching onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

}
