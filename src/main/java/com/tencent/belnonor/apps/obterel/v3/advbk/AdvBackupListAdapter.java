/*
 * Feeds a RecyclerView that lists apps for backup, with per-app progress and an install prompt
 * once a backup completes. setAppLists copies two app lists and calls rebuildItems, which flattens
 * them into displayItems. Apps that already have a BackupTask come first, sorted, followed by a
 * minor-app section folded to four rows and a normal-app section, with headers, dividers and an
 * expand row between them. itemCache keeps one ViewItem per package across rebuilds so row
 * identity survives. updateProgress uses itemsByPackage to find a row and refresh it in place. The
 * expand row toggles the expanded flag and triggers a full rebuild.
 */
package com.tencent.belnonor.apps.obterel.v3.advbk;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bratetec.AppContextHolder;
import backup.BackupTask;
import backup.BackupTaskManager;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.belnonor.R;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.file.ui.transfercenter.downloader.FileTransferBtn;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import installer.AppInstaller;
import util.CollectionUtil;
import util.SizeFormatter;
import app.util4.MainThread2;

public class AdvBackupListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Receives taps on each app row's transfer button together with that row's app and button.
     */
    private InstallListener installListener;
    private Activity activity;
    private List<LocalAppInfo> minorApps;
    private List<LocalAppInfo> normalApps;
    /**
     * Lives for the adapter's lifetime and is never cleared, so an app keeps the same ViewItem
     * (and its last transfer) across every rebuild.
     */
    private Map<String, ViewItem> itemCache = new HashMap<>();
    /**
     * Null until the first setAppLists, which getItemCount checks.
     */
    private List<ViewItem> displayItems;
    /**
     * Keyed by LocalAppInfo.getPackageName(). updateProgress looks up task.file.packageName here,
     * so the two must match for progress to reach a row.
     */
    private Map<String, ViewItem> itemsByPackage;
    /**
     * Passed to every app row's FileTransferBtn as its state labels.
     */
    private String[] stateTexts =
            new String[]{"备份", "等待备份", "继续", "已备份", "等待备份"};
    /**
     * Whether the minor section shows all its apps; flipped only by the expand row's click
     * handler.
     */
    private boolean expanded = false;


    public AdvBackupListAdapter(InstallListener installListener, Activity activity) {
        this.installListener = installListener;
        this.activity = activity;
    }

    /**
     * Both inputs are copied into new lists, so the removeAll calls in rebuildItems never touch
     * the caller's lists; a null argument becomes an empty list.
     */
    public void setAppLists(List<LocalAppInfo> minorApps, List<LocalAppInfo> normalApps) {
        // The copies are lasting state: apps that rebuildItems moves into the task group are gone
        // from them until setAppLists is called again.
        this.minorApps = new ArrayList<>();
        if (minorApps != null) {
            this.minorApps.addAll(minorApps);
        }

        this.normalApps = new ArrayList<>();
        if (normalApps != null) {
            this.normalApps.addAll(normalApps);
        }
        rebuildItems(expanded);
    }

    /**
     * One row of the flat list. data holds the LocalAppInfo for App rows and is null for headers,
     * dividers and the expand row. transfer is the BackupTask bound to the row, or null.
     */
    private static class ViewItem {
        int viewType;
        BackupTask transfer;
        Object data;

        ViewItem(int viewType) {
            this.viewType = viewType;
        }

        ViewItem(int viewType, Object data) {
            this.viewType = viewType;
            this.data = data;
        }
    }

    /**
     * Returns the cached item for the package when its viewType matches the one requested.
     * Otherwise it creates a new App item and overwrites the cache entry, which drops any transfer
     * the old item held.
     */
    private ViewItem obtainItem(int viewType, LocalAppInfo data) {
        ViewItem item = itemCache.get(data.getPackageName());
        if (item == null || item.viewType != viewType) {
            item = new ViewItem(ItemType.App, data);
            itemCache.put(data.getPackageName(),item);
        }
        return item;
    }


    /**
     * These values are what getItemViewType returns and what onCreateViewHolder and
     * onBindViewHolder switch on.
     */
    @interface ItemType {
        int MinorHeader = 1;
        int App = 2;
        int NormalHeader = 3;
        int Divider = 4;
        int MoreExpand = 5;
    }

    /**
     * Rebuilds displayItems and itemsByPackage from scratch. The parameter shadows the field, so
     * the expand handler can build the new layout before flipping the flag. Example: six minor
     * apps, no tasks and no normal apps give header, 4 apps, expand row (6 rows) when collapsed,
     * and header, 6 apps, expand row (8 rows) when expanded.
     */
    private void rebuildItems(boolean expanded) {
        displayItems = new ArrayList<>();
        itemsByPackage = new HashMap<>();

        // Each app is matched to the first task whose file package name equals its package name.
        List<BackupTask> tasks = BackupTaskManager.getInstance().getTasks();

        // 处理正在处理过的
        List<LocalAppInfo> processedApp = new ArrayList<>();
        List<ViewItem> processedItems = new ArrayList<>();
        if (minorApps != null) {
            for (LocalAppInfo minorApp : minorApps) {
                for (BackupTask task : tasks) {
                    if (StringUtil.isEqual(task.file.packageName, minorApp.getPackageName())) {
                        processedApp.add(minorApp);
                        ViewItem item = obtainItem(ItemType.App, minorApp);
                        item.transfer = task;
                        processedItems.add(item);
                        itemsByPackage.put(minorApp.getPackageName(), item);
                        break;
                    }
                }
            }
            // 移除掉正在处理的项目
            minorApps.removeAll(processedApp);
        }

        if (normalApps != null) {
            for (LocalAppInfo normalApp : normalApps) {
                for (BackupTask task : tasks) {
                    if (StringUtil.isEqual(task.file.packageName, normalApp.getPackageName())) {
                        processedApp.add(normalApp);
                        ViewItem item = obtainItem(ItemType.App, normalApp);
                        item.transfer = task;
                        processedItems.add(item);
                        itemsByPackage.put(normalApp.getPackageName(), item);
                        break;
                    }
                }
            }
            // 移除掉正在处理的项目
            normalApps.removeAll(processedApp);
        }

        // 排个序，进度高的靠前
        Collections.sort(processedItems, new Comparator<ViewItem>() {
            @Override
            public int compare(ViewItem item1, ViewItem item2) {
                // State order follows TransferState's declaration order. Only rows both
                // IN_PROGRESS fall to the progress tie-break, where higher progress comes first:
                // progress 80 versus 30 gives 30 - 80 = -50, so the 80 row sorts ahead.
                int r =  item1.transfer.state.compareTo(item2.transfer.state);
                if (item1.transfer.state == TransferState.IN_PROGRESS &&
                        r == 0) {
                    return (int)(item2.transfer.progress - item1.transfer.progress);
                }
                return r;
            }
        });

        // 排好序的进度条
        displayItems.addAll(processedItems);

        // 如果正在处理的项目不为空，则显示Divider
        if (!CollectionUtil.isEmpty(processedItems)) {
            // Added only when at least one app has a task, so the top group is set off from the
            // sections below it.
            displayItems.add(new ViewItem(ItemType.Divider));
        }

        // 如果minorApps不为空，则显示标题
        boolean hasMinorApp = false;
        if (!CollectionUtil.isEmpty(minorApps)) {
            displayItems.add(new ViewItem(ItemType.MinorHeader));
            hasMinorApp = true;
            // 如果不超过4个，则显示所有的，否则获取展开，则显示所有的，否则显示4个
            if (expanded && minorApps.size() > 4) {
                for (int i = 0; i < minorApps.size(); i++) {
                    LocalAppInfo minorApp = minorApps.get(i);
                    ViewItem item = obtainItem(ItemType.App, minorApp);
                    for (BackupTask task : tasks) {
                        if (StringUtil.isEqual(task.file.packageName, minorApp.getPackageName())) {
                            item.transfer = task;
                            break;
                        }
                    }
                    displayItems.add(item);
                    itemsByPackage.put(minorApp.getPackageName(), item);
                }
                displayItems.add(new ViewItem(ItemType.MoreExpand));
            } else {
                for (int i = 0; i < Math.min(4, minorApps.size()); i++) {
                    LocalAppInfo minorApp = minorApps.get(i);
                    ViewItem item = obtainItem(ItemType.App, minorApp);
                    for (BackupTask task : tasks) {
                        if (StringUtil.isEqual(task.file.packageName, minorApp.getPackageName())) {
                            item.transfer = task;
                            break;
                        }
                    }
                    displayItems.add(item);
                    // Apps past the fourth are not put in itemsByPackage while collapsed, so
                    // updateProgress ignores them until the section is expanded.
                    itemsByPackage.put(minorApp.getPackageName(), item);
                }
                if (minorApps.size() > 4) {
                    displayItems.add(new ViewItem(ItemType.MoreExpand));
                }
            }
        }

        if (!CollectionUtil.isEmpty(normalApps)) {
            // A divider separates the two sections only when the minor section was drawn above.
            if (hasMinorApp) {
                displayItems.add(new ViewItem(ItemType.Divider));
            }
            displayItems.add(new ViewItem(ItemType.NormalHeader));
            for (LocalAppInfo normalApp : normalApps) {
                ViewItem item = obtainItem(ItemType.App, normalApp);
                for (BackupTask task : tasks) {
                    if (StringUtil.isEqual(task.file.packageName, normalApp.getPackageName())) {
                        item.transfer = task;
                        break;
                    }
                }
                displayItems.add(item);
                itemsByPackage.put(normalApp.getPackageName(), item);
            }
        }
    }

    /**
     * Safe to call before any list is set, and for packages with no visible row, since both cases
     * return early. The task replaces the row's transfer before the row is refreshed.
     */
    public void updateProgress(BackupTask task) {
        if (itemsByPackage == null) {
            return;
        }

        ViewItem item = itemsByPackage.get(task.file.packageName);
        if (item == null) {
            return;
        }
        item.transfer = task;

        // indexOf matches by reference, since ViewItem keeps Object's equals, so it finds the
        // exact cached item placed in displayItems. It returns -1 when that item is not displayed.
        int position = displayItems.indexOf(item);

        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            // Header and divider rows need no fields, so a bare HeadBindable holds their views.
            case ItemType.MinorHeader: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_obterel_advbk_minor_header, parent, false);
                viewHolder = new HeadBindable(view);
                break;
            }
            case ItemType.App: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_obterel_advbk_app, parent, false);
                // Only app rows fill in the holder's view fields, and onBindViewHolder reads them
                // only for ItemType.App.
                HeadBindable headBindable = new HeadBindable(view);
                headBindable.icon = view.findViewById(R.id.icon);
                headBindable.title = view.findViewById(R.id.title);
                headBindable.desc = view.findViewById(R.id.desc);
                headBindable.btn = view.findViewById(R.id.btn);
                headBindable.btn.setStateText(stateTexts);
                headBindable.finishBtn = view.findViewById(R.id.finish_btn);
                headBindable.divider = view.findViewById(R.id.divider);
                viewHolder = headBindable;
                break;
            }
            case ItemType.NormalHeader: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_obterel_advbk_normal_header, parent, false);
                viewHolder = new HeadBindable(view);
                break;
            }
            case ItemType.Divider: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_obterel_advbk_divider, parent, false);
                viewHolder = new HeadBindable(view);
                break;
            }
            case ItemType.MoreExpand: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_obterel_advbk_more, parent, false);
                MoreViewHolder moreViewHolder = new MoreViewHolder(view);
                moreViewHolder.text = view.findViewById(R.id.text);
                moreViewHolder.icon = view.findViewById(R.id.icon);
                viewHolder = moreViewHolder;
                break;
            }
            default:{
                // Unknown view types fall back to the divider layout rather than failing.
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_obterel_advbk_divider, parent, false);
                viewHolder = new HeadBindable(view);
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewItem item = displayItems.get(position);
        switch (getItemViewType(position)) {
            case ItemType.App: {
                HeadBindable headBindable = (HeadBindable)holder;
                LocalAppInfo dataItem = (LocalAppInfo)item.data;
                if (dataItem != null) {
                    headBindable.title.setText(dataItem.getAppName());
                    if (item.transfer != null) {
                        // PAUSED and FAILED share one text. Any state without its own case, and
                        // rows with no task, show version and size instead.
                        switch (item.transfer.state) {
                            case WAITING: {
                                headBindable.desc.setText("等待备份");
                                headBindable.finishBtn.setVisibility(View.GONE);
                                break;
                            }
                            case PAUSED:
                            case FAILED: {
                                headBindable.desc.setText("暂停备份");
                                headBindable.finishBtn.setVisibility(View.GONE);
                                break;
                            }
                            case COMPLETED: {
                                headBindable.desc.setText("备份完成");
                                headBindable.finishBtn.setVisibility(View.VISIBLE);
                                headBindable.finishBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The confirm dialog is built on the main thread. It
                                        // installs the app by package name when confirmed; cancel
                                        // and back only dismiss it.
                                        MainThread2.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, AdvBackupListAdapter.class);
                                                        builder.setTitleRes(R.string.soft_download_reminder_title).setMessage(AppContextHolder.context.getString(R.string.str_opp_third_app, dataItem.getAppName()))
                                                                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialoginterface, int i) {
                                                                        AppInstaller.install(dataItem.getPackageName());
                                                                        dialoginterface.dismiss();
                                                                    }
                                                                })
                                                                .setNegativeButtonRes(R.string.str_cancel, new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialoginterface, int i) {
                                                                        dialoginterface.dismiss();
                                                                    }
                                                                })
                                                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                                    @Override
                                                                    public void onCancel(DialogInterface dialoginterface) {
                                                                        dialoginterface.dismiss();
                                                                    }
                                                                });
                                                        builder.setCancelable(true);
                                                        builder.create(2).show();
                                            }
                                        });
                                    }
                                });
                                break;
                            }
                            case IN_PROGRESS: {
                                // A task that is in progress at 0 still reads as waiting.
                                // Otherwise done bytes are progress/100 of the app size: progress
                                // 40 on a 50 MB app shows 20 MB of 50 MB.
                                if (item.transfer.progress == 0) {
                                    headBindable.desc.setText(holder.itemView.getContext().getString(R.string.advbk_backup_waiting));
                                } else {
                                    String size = SizeFormatter.formatSize((long)(item.transfer.progress / 100.0f * dataItem.getSize()));
                                    String sizeAll = SizeFormatter.formatSize(dataItem.getSize());
                                    headBindable.desc.setText(holder.itemView.getContext().getString(R.string.advbk_backup_inprogress, size, sizeAll));
                                }
                                headBindable.finishBtn.setVisibility(View.GONE);
                                break;
                            }
                            default:{
                                headBindable.finishBtn.setVisibility(View.GONE);
                                headBindable.desc.setText("版本" + StringUtil.emptyIfNull(
                                        dataItem.getVersionName()) + separator + SizeFormatter.formatSize(
                                        dataItem.getSize()));
                                break;
                            }
                        }
                    } else {
                        headBindable.finishBtn.setVisibility(View.GONE);
                        headBindable.desc.setText("版本" + StringUtil.emptyIfNull(
                                dataItem.getVersionName()) + separator + SizeFormatter.formatSize(
                                dataItem.getSize()));
                    }
                    headBindable.icon.setImageDrawable(dataItem.getIcon());
                    // The row divider shows only when the next row is also an app, so the last app
                    // in a group has no line above a header or the expand row.
                    if (getItemCount() > position + 1 && getItemViewType(position + 1) == ItemType.App) {
                        headBindable.divider.setVisibility(View.VISIBLE);
                    } else {
                        headBindable.divider.setVisibility(View.GONE);
                    }

                    if (item.transfer != null) {
                        Logger.i(toString(),
                                dataItem.getAppName() + " progress=" + item.transfer.progress);
                        headBindable.btn.setStateAndProgress(item.transfer.state, item.transfer.progress);
                    } else {
                        // Rows without a task reset the button to UNKNOWN at 0 so a recycled
                        // holder drops the previous row's state.
                        headBindable.btn.setStateAndProgress(TransferState.UNKNOWN, 0);
                    }
                    headBindable.btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            installListener.onInstall(dataItem, headBindable.btn);
                        }
                    });
                }
                break;
            }
            case ItemType.MoreExpand: {
                MoreViewHolder moreViewHolder = ((MoreViewHolder)holder);
                if (expanded) {
                    moreViewHolder.text.setText("收起");
                    moreViewHolder.icon.setImageResource(R.drawable.advbk_arrow_up);
                } else {
                    moreViewHolder.text.setText("展开");
                    moreViewHolder.icon.setImageResource(R.drawable.advbk_arrow_down);
                }
                moreViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The rebuild takes the opposite of the current flag before the field
                        // flips. notifyDataSetChanged is used because the row count and positions
                        // change throughout the list.
                        if (expanded) {
                            rebuildItems(false);
                        } else {
                            rebuildItems(true);
                        }
                        expanded = !expanded;
                        notifyDataSetChanged();
                    }
                });
                break;
            }
            case ItemType.MinorHeader: {
                break;
            }
            case ItemType.Divider: {
                break;
            }
            case ItemType.NormalHeader: {
                break;
            }
            default: {
            }

        }
    }

    @Override
    public int getItemViewType(int position) {
        return displayItems.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return displayItems == null ? 0 : displayItems.size();
    }

    interface InstallListener {
        void onInstall(LocalAppInfo localAppInfo, FileTransferBtn fileTransferBtn);
    }

    /**
     * Instance field initializers run before the constructor body, so this is set before any row
     * is bound.
     */
    private final String separator = "  |  ";
}
