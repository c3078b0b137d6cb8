/*
 * Builds and draws a RecyclerView list of installed apps for backup. Apps that have a current
 * upload task come first. A collapsible section of apps not yet backed up follows, then the
 * backed-up apps, with header and divider rows between the groups. updateApps copies the two input
 * lists and calls rebuildRows, which reads the live uploads from FileUploadCenter, reuses row
 * objects cached by package name, and fills the flat rows list plus a path-keyed map.
 * updateRowState uses that map to attach a newer task to one row and redraw only that position,
 * while a tap on the load-more row flips expanded and rebuilds everything. Until updateApps runs,
 * rows is null, the list is empty and state updates are ignored.
 */
package com.tencent.belnonor.apps.obterel.v3.advbk;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.belnonor.R;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.file.ui.transfercenter.downloader.FileTransferBtn;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.AppContext;
import app.upload.FileUploadCenter;
import app.upload.UploadFileItem;
import app.util4.CollectionUtils;
import app.util4.FileSizeFormat;
import app.util4.MainThread2;
import app.launcher.AppLauncher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvBackupAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Maps each listed app's APK path to its row. It is replaced on every rebuildRows and read by
     * updateRowState to find the row for an incoming task.
     */
    private Map<String, AdapterRow> rowsByKey;
    /**
     * Rows keyed by package name that live across rebuilds. The same AdapterRow object is handed
     * out again and keeps its last transferTask. Entries are only ever added here, so it holds
     * every app that has been listed.
     */
    private Map<String, AdapterRow> rowCache = new HashMap<>();
    /**
     * Display order, one entry per adapter position; getItemViewType, getItemCount and
     * onBindViewHolder all index into this list.
     */
    private List<AdvBackupAdapter2.AdapterRow> rows;
    private ActionListener listener;
    /**
     * Labels given to every transfer button in onCreateViewHolder through setStateText; how they
     * map to transfer states is decided inside FileTransferBtn.
     */
    private String[] stateTexts = new String[]{"备份", "等待备份", "继续", "已备份", "等待备份"};
    private List<LocalAppInfo> backedUpApps;
    private List<LocalAppInfo> unbackedApps;
    /**
     * Whether the unbacked section shows every app or only the first four; it is flipped by the
     * load-more row's click handler.
     */
    private boolean expanded = false;
    private Activity activity;
    /**
     * Placed between the version text and the size in an app row's default description line.
     */
    private final String separator = "  |  ";

    public AdvBackupAdapter2(@NonNull AdvBackupAdapter2.ActionListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    /**
     * Null inputs become empty lists, and both lists are copied so later changes by the caller do
     * not reach the adapter. This method does not call any notify method itself, so the
     * RecyclerView redraws only when something else notifies it.
     */
    public void updateApps(List<LocalAppInfo> unbakedApps, List<LocalAppInfo> backedUpApps) {
        // 增加未备份的应用到列表
        this.unbackedApps = new ArrayList<>();
        if (unbakedApps != null) {
            this.unbackedApps.addAll(unbakedApps);
        }

        // 增加已备份的应用到列表
        this.backedUpApps = new ArrayList<>();
        if (backedUpApps != null) {
            this.backedUpApps.addAll(backedUpApps);
        }
        rebuildRows(expanded);
    }

    @SuppressWarnings("all")
    private AdvBackupAdapter2.AdapterRow obtainRow(int type, LocalAppInfo realApp) {
        // Returns the cached row for this package name. When no row is cached, or the cached row's
        // viewType differs from type, a new app row is created and cached instead. A reused row
        // keeps whatever transferTask it held before.
        AdvBackupAdapter2.AdapterRow row = rowCache.get(realApp.getPackageName());
        if (row == null || row.viewType != type) {
            row = new AdvBackupAdapter2.AdapterRow(ItemViewType.ROW_TYPE_APP, realApp);
            rowCache.put(realApp.getPackageName(), row);
        }
        return row;
    }

    /**
     * Fills rows in four blocks: uploading apps, a divider, the unbacked section and then the
     * backed-up section. For example, with no uploads, 6 unbacked apps and expanded false, rows
     * gets a minor header, the first 4 apps and a load-more row. With expanded true it gets all 6
     * apps before the load-more row.
     */
    private void rebuildRows(boolean expanded) {
        rows = new ArrayList<>();
        rowsByKey = new HashMap<>();
        // Works on copies so that the removals below leave the fields whole for the next rebuild,
        // such as a load-more toggle.
        List<LocalAppInfo> unbackedApps = this.unbackedApps == null ? null : new ArrayList<>(this.unbackedApps);
        List<LocalAppInfo> backedUpApps = this.backedUpApps == null ? null : new ArrayList<>(this.backedUpApps);
        // 查询下正在备份的任务
        final List<UploadFileItem> uploadingTasks = FileUploadCenter.getInstance().getUploadingTasks();


        // 把有正在传输任务的项目放到rows首部
        List<LocalAppInfo> processed = new ArrayList<>();
        // Collects rows for apps from either list that match any upload task. Each app takes the
        // first task whose packageName equals its package name, and then the inner loop stops.
        List<AdvBackupAdapter2.AdapterRow> uploadedRows = new ArrayList<>();
        if (unbackedApps != null) {
            for (LocalAppInfo app : unbackedApps) {
                for (UploadFileItem task : uploadingTasks) {
                    if (StringUtil.isStringEqual(task.fileInfo.packageName, app.getPackageName())) {
                        processed.add(app);
                        AdvBackupAdapter2.AdapterRow row = obtainRow(ItemViewType.ROW_TYPE_APP, app);
                        row.transferTask = task;
                        uploadedRows.add(row);
                        rowsByKey.put(app.getApkPath(), row);
                        break;
                    }
                }
            }
            // removeAll edits local copies, not the adapter's or the caller's lists.
            unbackedApps.removeAll(processed);
        }
        if (backedUpApps != null) {
            for (LocalAppInfo app : backedUpApps) {
                for (UploadFileItem task : uploadingTasks) {
                    if (StringUtil.isStringEqual(task.fileInfo.packageName, app.getPackageName())) {
                        processed.add(app);
                        AdvBackupAdapter2.AdapterRow row = obtainRow(ItemViewType.ROW_TYPE_APP, app);
                        row.transferTask = task;
                        uploadedRows.add(row);
                        rowsByKey.put(app.getApkPath(), row);
                        break;
                    }
                }
            }
            // The processed list also holds the matched unbacked apps, which are not in this list,
            // so only the backed-up matches are removed here.
            backedUpApps.removeAll(processed);
        }

        // 把进行中的itemsort
        Collections.sort(uploadedRows, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                AdvBackupAdapter2.AdapterRow r1 = (AdvBackupAdapter2.AdapterRow) o1;
                AdvBackupAdapter2.AdapterRow r2 = (AdvBackupAdapter2.AdapterRow) o2;
                return compareRows(r1, r2);
            }

            public int compareRows(AdvBackupAdapter2.AdapterRow o1, AdvBackupAdapter2.AdapterRow o2) {
                AdvBackupAdapter2.AdapterRow r1 = o1;
                AdvBackupAdapter2.AdapterRow r2 = o2;
                // Orders rows by TransferState enum order. Within IN_PROGRESS it puts higher
                // progress first: for r1 at 80 and r2 at 30 it returns 30 - 80 = -50, so r1 sorts
                // ahead.
                int result = r1.transferTask.state.compareTo(r2.transferTask.state);
                if (r1.transferTask.state == TransferState.IN_PROGRESS && result == 0) {
                    return (int) (r2.transferTask.progress - r1.transferTask.progress);
                } else {
                    return result;
                }
            }
        });
        rows.addAll(uploadedRows);
        // The divider is added only when at least one uploading row exists.
        if (!CollectionUtils.isCollectionEmpty(uploadedRows)) {
            rows.add(new AdvBackupAdapter2.AdapterRow(ItemViewType.ROW_TYPE_MIDDLE_DIVIDER));
        }
        boolean hasUnbackedRows = false;
        // 把未备份的编程row
        if (!CollectionUtils.isCollectionEmpty(unbackedApps)) {
            rows.add(new AdvBackupAdapter2.AdapterRow(ItemViewType.ROW_TYPE_MINOR_HEADER));
            // Everything is listed only when the section is expanded and has more than four apps.
            // With four or fewer, the else branch shows them all and adds no load-more row,
            // whatever expanded says.
            if (expanded && unbackedApps.size() > 4) {
                // 全部展开
                for (int i = 0; i < unbackedApps.size(); i++) {
                    LocalAppInfo app = unbackedApps.get(i);
                    AdvBackupAdapter2.AdapterRow row = obtainRow(ItemViewType.ROW_TYPE_APP, app);
                    for (UploadFileItem task : uploadingTasks) {
                        if (StringUtil.isStringEqual(task.fileInfo.packageName, app.getPackageName())) {
                            // Attaches the first upload task whose package name matches. When none
                            // matches, the row keeps any task it had from rowCache.
                            row.transferTask = task;
                            break;
                        }
                    }
                    rows.add(row);
                    rowsByKey.put(app.getApkPath(), row);
                }
                rows.add(new AdvBackupAdapter2.AdapterRow(ItemViewType.ROW_TYPE_LOAD_MORE));
            } else {
                for (int i = 0; i < Math.min(4, unbackedApps.size()); i++) {
                    LocalAppInfo app = unbackedApps.get(i);
                    AdvBackupAdapter2.AdapterRow row = obtainRow(ItemViewType.ROW_TYPE_APP, app);
                    for (UploadFileItem task : uploadingTasks) {
                        if (StringUtil.isStringEqual(task.fileInfo.packageName, app.getPackageName())) {
                            row.transferTask = task;
                            break;
                        }
                    }
                    rows.add(row);
                    rowsByKey.put(app.getApkPath(), row);
                }
                // The load-more row appears only when some apps are hidden, so a section of
                // exactly four apps has none.
                if (unbackedApps.size() > 4) {
                    // 可展开
                    rows.add(new AdvBackupAdapter2.AdapterRow(ItemViewType.ROW_TYPE_LOAD_MORE));
                }
            }
            hasUnbackedRows = true;
        }
        // 把已备份的编程row
        if (!CollectionUtils.isCollectionEmpty(backedUpApps)) {
            // A divider goes above the backed-up header only when an unbacked section was written
            // above it.
            if (hasUnbackedRows) {
                rows.add(new AdvBackupAdapter2.AdapterRow(ItemViewType.ROW_TYPE_MIDDLE_DIVIDER));
            }
            rows.add(new AdvBackupAdapter2.AdapterRow(ItemViewType.ROW_TYPE_MAJOR_HEADER));
            // Backed-up apps are always listed in full, with no collapse limit.
            for (LocalAppInfo app : backedUpApps) {
                AdvBackupAdapter2.AdapterRow row = obtainRow(ItemViewType.ROW_TYPE_APP, app);
                for (UploadFileItem task : uploadingTasks) {
                    if (StringUtil.isStringEqual(task.fileInfo.packageName, app.getPackageName())) {
                        row.transferTask = task;
                        break;
                    }
                }
                rows.add(row);
                rowsByKey.put(app.getApkPath(), row);
            }
        }
    }

    /**
     * Looks up the row by the task's file path, which matches the APK paths stored in rowsByKey.
     * It stores the task on the row and redraws only that position. Tasks for apps that are not
     * listed, or that arrive before the first rebuild, are dropped. A row does not move to the
     * uploading block until the next rebuild.
     */
    public void updateRowState(UploadFileItem task) {
        if (rowsByKey == null) {
            return;
        }
        AdvBackupAdapter2.AdapterRow row = rowsByKey.get(task.fileInfo.path);
        if (row == null) {
            return;
        }
        row.transferTask = task;
        // AdapterRow does not override equals, so indexOf finds this exact object.
        int idx = rows.indexOf(row);
        if (idx >= 0 && idx < getItemCount()) {
            notifyItemChanged(idx);
        }
    }

    /**
     * Header and divider rows use AppViewHolder with no child views looked up, so only app rows
     * and the load-more row carry bound views. Any type not listed falls through to the divider
     * layout, and ROW_TYPE_MIDDLE_DIVIDER takes that path.
     */
    @NonNull
    @Override
    @SuppressWarnings("all")
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case ItemViewType.ROW_TYPE_MAJOR_HEADER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_obterel_advbk_normal_header, parent, false);
                return new AppViewHolder(view);
            case ItemViewType.ROW_TYPE_MINOR_HEADER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_obterel_advbk_minor_header, parent, false);
                return new AppViewHolder(view);
            case ItemViewType.ROW_TYPE_LOAD_MORE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_obterel_advbk_more, parent, false);
                AppViewHolder2 holder = new AppViewHolder2(view);
                holder.title = (TextView) view.findViewById(R.id.text);
                holder.icon = view.findViewById(R.id.icon);
                return holder;
            case ItemViewType.ROW_TYPE_APP:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_obterel_advbk_app, parent, false);
                AppViewHolder holder1 = new AppViewHolder(view);
                holder1.iconView = view.findViewById(R.id.icon);
                holder1.titleView = view.findViewById(R.id.title);
                holder1.descView = view.findViewById(R.id.desc);
                holder1.transferButton = view.findViewById(R.id.btn);
                // Each new app holder gets the shared state labels once, when it is created.
                holder1.transferButton.setStateText(stateTexts);
                holder1.finishButton = view.findViewById(R.id.finish_btn);
                holder1.dividerView = view.findViewById(R.id.divider);
                return holder1;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_obterel_advbk_divider, parent, false);
                return new AppViewHolder(view);
        }
    }


    /**
     * Only app rows and the load-more row are bound. Header and divider rows have no case, so
     * their inflated layouts are shown as they are.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AdvBackupAdapter2.AdapterRow row = rows.get(position);
        int viewType = getItemViewType(position);
        switch (viewType) {
            case ItemViewType.ROW_TYPE_APP:
                final AppViewHolder holder1 = (AppViewHolder) holder;
                final LocalAppInfo app = (LocalAppInfo) row.payload;
                // Only rows built through obtainRow carry an app payload; if it is null, nothing
                // further is bound.
                if (app == null) {
                    return;
                }
                holder1.titleView.setText(app.getAppName());
                if (row.transferTask != null) {
                    switch (row.transferTask.state) {
                        case WAITING:
                            holder1.descView.setText("等待备份");
                            holder1.finishButton.setVisibility(View.GONE);
                            break;
                        case IN_PROGRESS:
                            // An IN_PROGRESS task at progress 0 shows the waiting string instead
                            // of the loaded and total sizes.
                            if (row.transferTask.progress == 0) {
                                holder1.descView.setText(holder.itemView.getContext().getString(R.string.advbk_backup_waiting));

                            } else {
                                // Progress is treated as a percentage of the app size. For
                                // example, progress 25 on a 40 MB app gives 0.25 × 40 MB = 10 MB
                                // loaded, shown together with the 40 MB total.
                                String loadSizeString = FileSizeFormat.formatSizeMinimal((long) ((row.transferTask.progress / 100f) * app.getSize()));
                                String totalSizeString = FileSizeFormat.formatSizeMinimal(app.getSize());
                                holder1.descView.setText(holder.itemView.getContext().getString(R.string.advbk_backup_inprogress, loadSizeString,
                                        totalSizeString));
                            }
                            holder1.finishButton.setVisibility(View.GONE);
                            break;
                        case FAILED:
                        // FAILED falls through to PAUSED and shows the same description.
                        case PAUSED:
                            holder1.descView.setText("暂停备份");
                            holder1.finishButton.setVisibility(View.GONE);
                            break;
                        case COMPLETED:
                            holder1.descView.setText("备份完成");
                            holder1.finishButton.setVisibility(View.VISIBLE);
                            // The listener is set again on every bind so that it captures the app
                            // of the row now in this holder.
                            holder1.finishButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Posts the dialog to the main thread. It offers to open the
                                    // finished app; OK launches it by package name, while cancel
                                    // or back only dismisses the dialog.
                                    MainThread2.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DialogManager.DialogBuilder dialog = new DialogManager.DialogBuilder(activity, AdvBackupAdapter2.class);
                                            dialog
                                                    .setMessageRes(R.string.soft_download_reminder_title)
                                                    .setSecondaryMessage(AppContext.context.getString(R.string.str_opp_third_app, app.getAppName()))
                                                    .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog,
                                                                            int which) {
                                                            AppLauncher.launchApp(app.getPackageName());
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .setNegativeButtonRes(R.string.str_cancel, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog,
                                                                            int which) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                        @Override
                                                        public void onCancel(DialogInterface dialogInterface) {
                                                            dialogInterface.dismiss();
                                                        }
                                                    });
                                            dialog.setCancelable(true);
                                            dialog.create(2).show();
                                        }
                                    });
                                }
                            });
                            break;
                        case UNKNOWN:
                        default:
                            holder1.finishButton.setVisibility(View.GONE);
                            holder1.descView.setText("版本" + StringUtil.nullToEmpty(app.getSignature()) + separator + FileSizeFormat.formatSizeMinimal(app.getSize()));
                    }
                } else {
                    holder1.finishButton.setVisibility(View.GONE);
                    holder1.descView.setText("版本" + StringUtil.nullToEmpty(app.getSignature()) + separator + FileSizeFormat.formatSizeMinimal(app.getSize()));
                }

                holder1.iconView.setImageDrawable(app.getIcon());
                // The inner divider shows only when the next row is also an app row, so the last
                // app in each section has none.
                if (getItemCount() > (position + 1) && getItemViewType(position + 1) == ItemViewType.ROW_TYPE_APP) {
                    holder1.dividerView.setVisibility(View.VISIBLE);
                } else {
                    holder1.dividerView.setVisibility(View.GONE);
                }
                if (row.transferTask != null) {
                    FileLog.logInfo(this.toString(), app.getAppName() + " progress=" + row.transferTask.progress);
                    // The button mirrors the task's state and progress; with no task it shows
                    // UNKNOWN at 0.
                    holder1.transferButton.setStateAndProgress(row.transferTask.state, row.transferTask.progress);
                } else {
                    holder1.transferButton.setStateAndProgress(TransferState.UNKNOWN, 0);
                }

                // The tap is passed to the listener along with this holder's button, so the
                // listener can act on that button directly.
                holder1.transferButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAppActionClick(app, holder1.transferButton);
                    }
                });
                break;
            case ItemViewType.ROW_TYPE_LOAD_MORE:
                AppViewHolder2 holder2 = (AppViewHolder2) holder;
                if (this.expanded) {
                    holder2.title.setText("收起");
                    holder2.icon.setImageResource(R.drawable.advbk_arrow_up);
                } else {
                    holder2.title.setText("展开");
                    holder2.icon.setImageResource(R.drawable.advbk_arrow_down);
                }
                // Rebuilds with the opposite state before flipping expanded, then refreshes the
                // whole list because the number of rows changes.
                holder2.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (expanded) {
                            rebuildRows(false);
                        } else {
                            rebuildRows(true);
                        }
                        expanded = !expanded;
                        notifyDataSetChanged();
                    }
                });
                break;
        }

    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        // Zero before the first rebuild, while rows is still null.
        return rows == null ? 0 : rows.size();
    }

    /**
     * Called when an app row's transfer button is tapped, with that row's app and its button.
     */
    interface ActionListener {
        void onAppActionClick(LocalAppInfo appInfo, FileTransferBtn button);
    }

    /**
     * list layout的item类型，用于区分item布局
     */
    private static class ItemViewType {

        static final int ROW_TYPE_MAJOR_HEADER = 3;
        static final int ROW_TYPE_MINOR_HEADER = 1;
        static final int ROW_TYPE_LOAD_MORE = 5;
        static final int ROW_TYPE_APP = 2;
        static final int ROW_TYPE_MIDDLE_DIVIDER = 4;
    }

    /**
     * One list entry: its view type, the LocalAppInfo payload for app rows, and the latest upload
     * task for that app, or null when there is none.
     */
    private static class AdapterRow {
        int viewType;
        Object payload;
        /**
         * Set by rebuildRows and updateRowState; because rows are reused from rowCache, a task set
         * here stays across rebuilds.
         */
        UploadFileItem transferTask;

        AdapterRow(int viewType) {
            this.viewType = viewType;
        }

        AdapterRow(int viewType, Object payload) {
            this.viewType = viewType;
            this.payload = payload;
        }

    }
}
