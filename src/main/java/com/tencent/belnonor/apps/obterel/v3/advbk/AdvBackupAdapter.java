/*
 * Shows a list of backup app entries in a RecyclerView, each with an icon, name, version, size and
 * a download button whose text follows the entry's transfer state. The adapter keeps its own
 * sorted copy of the items and a list of selected adapter positions. Every insert or removal
 * shifts those positions through shiftSelectedPositions so the selection stays on the same
 * entries. Small changes use animated notifications plus an ITEM_TAG_POSITION_CHANGED payload that
 * rewrites each checkbox tag, which is the position the download click reads; larger changes
 * re-sort and rebind every row. Progress reaches a single row through updateItemState and the
 * TRANSFER_STATE_CHANGERD payload.
 */
package com.tencent.belnonor.apps.obterel.v3.advbk;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.belnonor.R;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.file.ui.transfercenter.downloader.FileTransferBtn;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.util4.FileSizeFormat;
import download.DownloadItem2;
import file.FileSizeUtils;
import app.util4.ToastHelper;

public class AdvBackupAdapter extends RecyclerView.Adapter<AdvBackupAdapter.ItemViewHolder> {

    private static final String TAG = "a";
    /**
     * Installed apps, read once in the constructor; used to find an icon for entries that have no
     * preview URL.
     */
    private List<LocalAppInfo> installedApps;

    /**
     * Callbacks to the owner: onItemClick when a row's download button is tapped, with the
     * position taken from the checkbox tag, and onSelectionChanged after each checkbox toggle in
     * edit mode.
     */
    public interface OnItemActionListener {

        void onItemClick(int position, DownloadItem2 item);

        void onSelectionChanged();
    }

    /**
     * Looks up the row's views once per inflated row; the checkbox also carries the row's current
     * position as its tag.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;

        public TextView fileName;

        public TextView fileSize;

        public TextView fileVersion;

        public CheckBox checkBox;

        public FileTransferBtn downloadBtn;

        public View itemView;

        public View divider;

        public ItemViewHolder(@NonNull final View itemView) {
            super(itemView);
            this.itemView = itemView;
            icon = itemView.findViewById(R.id.iv_icon);
            fileName = itemView.findViewById(R.id.tv_filename);
            fileSize = itemView.findViewById(R.id.tv_filesize);
            fileVersion = itemView.findViewById(R.id.tv_fileversion);
            checkBox = itemView.findViewById(R.id.more);
            downloadBtn = itemView.findViewById(R.id.btn_file_download);
            divider = itemView.findViewById(R.id.line);
        }

    }

    /**
     * The adapter's own list, kept sorted by sortItems; selectedPositions index into it.
     */
    private ArrayList<DownloadItem2> items = new ArrayList();

    private Activity activity;

    private boolean editMode = false;

    /**
     * Adapter positions of checked rows, stored as boxed integers; they must be shifted whenever
     * rows are inserted or removed ahead of them, or the selection would land on other entries.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<>();

    private OnItemActionListener listener;

    private boolean showCompleted = false;
    private String[] stateTexts;

    /**
     * Copies the given items so sorting does not reorder the caller's list; a null list gives an
     * empty adapter.
     */
    public AdvBackupAdapter(Activity activity, ArrayList<DownloadItem2> items, String[] stateTexts, OnItemActionListener listener) {
        this.activity = activity;
        if (items != null) {
            this.items.addAll(items);
        }
        sortItems(this.items);
        this.listener = listener;
        this.stateTexts = stateTexts;
        installedApps = BackupAppCache.getInstance().getInstalledApps();
    }

    /**
     * Any switch, on or off, drops the current selection and rebinds every row so the checkbox and
     * button swap visibility.
     */
    public void setEditMode(boolean isEditMode) {
        this.editMode = isEditMode;
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns an empty list outside edit mode; positions beyond the end of the list are skipped
     * rather than failing.
     */
    public ArrayList<DownloadItem2> getSelectedItems() {
        ArrayList<DownloadItem2> results = new ArrayList<>();
        if (!editMode) {
            return results;
        }
        for (Integer position:selectedPositions) {
            if (position < items.size()) {
                results.add(items.get(position));
            }
        }
        return results;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_advbackup_cloud_recv, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, final int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else if ("TRANSFER_STATE_CHANGERD".equals(payloads.get(0))) {
            DownloadItem2 item = items.get(position);
            updateDownloadBtnUI(holder, item);
        } else if ("CHECKED_STATE_CHANGED".equals(payloads.get(0))) {
            holder.checkBox.setChecked(selectedPositions.contains(position));
        } else if ("ITEM_TAG_POSITION_CHANGED".equals(payloads.get(0))) {
            holder.checkBox.setTag(position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, final int position) {
        // The download click reads this tag later; the ITEM_TAG_POSITION_CHANGED payload refreshes
        // it after inserts and removals without a full bind.
        holder.checkBox.setTag(position);
        if (stateTexts != null) {
            holder.downloadBtn.setStateText(stateTexts);
        }
        DownloadItem2 item = items.get(position);

        // The appId field is shown as the version, with the prefix only when it is not blank;
        // otherwise the blank value itself is set.
        if (!StringUtil.isBlank(item.fileInfo.apkExt.appId)) {
            holder.fileVersion.setText("版本" + StringUtil.nullToEmpty(item.fileInfo.apkExt.appId));
        } else {
            holder.fileVersion.setText(StringUtil.nullToEmpty(item.fileInfo.apkExt.appId));
        }

        holder.fileName.setText(StringUtil.nullToEmpty(item.fileInfo.apkExt.label));

        // Without an icon URL, the icon comes from the installed app whose name, package and
        // version all match. If none matches, the icon is left empty.
        if (StringUtil.isBlank(item.fileInfo.previewUrl)) {
            // Clearing first cancels any Glide load still pending for this recycled view, so that
            // load cannot overwrite the icon set below.
            com.bumptech.glide.Glide.with(activity).clear(holder.icon);
            holder.icon.setImageDrawable(null);
            for (LocalAppInfo installedApp : installedApps) {
                if (StringUtil.isStringEqual(installedApp.getAppName(), item.fileInfo.apkExt.label)
                        && StringUtil.isStringEqual(installedApp.getPackageName(), item.fileInfo.apkExt.token)
                        && StringUtil.isStringEqual(installedApp.getVersionName(), item.fileInfo.apkExt.appId)) {
                    holder.icon.setImageDrawable(installedApp.getIcon());
                    break;
                }
            }
        } else {
            com.bumptech.glide.Glide.with(activity).load(item.fileInfo.previewUrl).into(holder.icon);
        }
        holder.fileSize.setText(FileSizeFormat.formatSizeDecimal(item.fileInfo.fileSize));

        if (listener != null) {
            // Set on every bind; it reads the tag at click time rather than the bound position, so
            // it follows later position changes.
            holder.downloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer position = (Integer) holder.checkBox.getTag();
                    // the tag may point past the end once items were removed
                    if (position < items.size()) {
                        listener.onItemClick(position, items.get(position));
                    } else {
                        ToastHelper.showToast("列表数据异常，请退出页面重试");
                    }
                }
            });
        }
        // Runs after the size text was set above, so most states replace that text with a status
        // message.
        updateDownloadBtnUI(holder, item);
        if (editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the button's layout space while the checkbox is shown.
            holder.downloadBtn.setVisibility(View.INVISIBLE);
            holder.checkBox.setChecked(selectedPositions.contains(position));
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks on a checkbox that carries no position tag are ignored.
                    if (holder.checkBox.getTag() == null) {
                        return;
                    }
                    if (editMode) {
                        // This reads the holder's current adapter position, not the tag. Only the
                        // checkbox is rebound, through the payload.
                        final int position = holder.getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // Toggles membership, so a second click on the same row unselects it.
                        if (selectedPositions.contains(position)) {
                            // The cast makes this remove the value rather than the element at that
                            // index.
                            selectedPositions.remove((Integer) position);
                        } else {
                            selectedPositions.add(position);
                        }
                        notifyItemChanged(position, "CHECKED_STATE_CHANGED");
                        if (listener != null) {
                            listener.onSelectionChanged();
                        }
                    }
                }
            });
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.downloadBtn.setVisibility(View.VISIBLE);
        }
    }

    public void setItems(ArrayList<DownloadItem2> items) {
        // Keeps the caller's list itself and sorts it in place, so the caller's list order changes
        // too; selected positions are left as they are.
        this.items = items;
        sortItems(this.items);
        notifyDataSetChanged();
    }

    /**
     * Set without a rebind, so it only affects completed rows bound after this call.
     */
    public void setShowCompleted(boolean show) {
        showCompleted = show;
    }

    /**
     * Pushes the state and progress to the button, then chooses the size text and the version and
     * divider visibility by state. States not listed fall to the default and keep whatever an
     * earlier bind left.
     */
    private void updateDownloadBtnUI(ItemViewHolder holder, DownloadItem2 item) {
        Log.i(TAG, "updateDownloadBtnUI fileName: " + item.fileInfo.filename + " state : " + item.state);
        // Bytes done over total, computed from the percentage: a fileSize of 2000000 at progress
        // 25 formats 500000 before the slash.
        String downloadedLen = FileSizeUtils.formatSize((long) (item.fileInfo.fileSize * item.progress / 100)) + "/" + FileSizeUtils.formatSize(item.fileInfo.fileSize);
        float progress = item.progress;
        holder.downloadBtn.setStateAndProgress(item.state, progress);
        switch (item.state) {
            case UNKNOWN:
                holder.fileVersion.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.VISIBLE);
                holder.fileSize.setText(FileSizeFormat.formatSizeDecimal(item.fileInfo.fileSize));
                break;
            case WAITING:
            case RESUMED_WAITING:
                // Version and divider are hidden while a transfer waits, pauses, fails or runs,
                // and shown again only for UNKNOWN or for COMPLETED with showCompleted.
                if (holder.fileVersion.getVisibility() == View.VISIBLE) {
                    holder.fileVersion.setVisibility(View.GONE);
                    holder.divider.setVisibility(View.GONE);
                }
                holder.fileSize.setText("正在等待恢复");

                break;
            case CANCELED:
            case FAILED:
            case PAUSED:
                if (holder.fileVersion.getVisibility() == View.VISIBLE) {
                    holder.fileVersion.setVisibility(View.GONE);
                    holder.divider.setVisibility(View.GONE);
                }
                holder.fileSize.setText("暂停恢复");
                break;
            case IN_PROGRESS:
                if (holder.fileVersion.getVisibility() == View.VISIBLE) {
                    holder.fileVersion.setVisibility(View.GONE);
                    holder.divider.setVisibility(View.GONE);
                }
                // At exactly 0 or 100 there is no partial amount to show, so the waiting text is
                // used instead.
                if (progress > 0 && progress < 100) {
                    holder.fileSize.setText("正在恢复..." + downloadedLen);
                } else {
                    holder.fileSize.setText("正在等待恢复");
                }
                break;
            case COMPLETED:
                if (showCompleted) {
                    holder.fileSize.setText(FileSizeFormat.formatSizeDecimal(item.fileInfo.fileSize));
                    holder.fileSize.setVisibility(View.VISIBLE);
                    holder.fileVersion.setVisibility(View.VISIBLE);
                    holder.divider.setVisibility(View.VISIBLE);
                } else {
                    if (holder.fileVersion.getVisibility() == View.VISIBLE) {
                        holder.fileVersion.setVisibility(View.GONE);
                        holder.divider.setVisibility(View.GONE);
                    }
                    holder.fileSize.setText("恢复完成，等待安装");
                }

                break;
            default:
                break;
        }

    }

    /**
     * Finds the first entry with the same token, label and appId, copies the new state and
     * progress into it, and rebinds through the TRANSFER_STATE_CHANGERD payload, which reruns only
     * updateDownloadBtnUI. The list is not re-sorted, and an unmatched item changes nothing.
     */
    public void updateItemState(DownloadItem2 item) {
        int position = 0;
        for (; position < items.size(); position++) {
            DownloadItem2 i = items.get(position);
            if (StringUtil.isStringEqual(i.fileInfo.apkExt.token, item.fileInfo.apkExt.token)
                    && StringUtil.isStringEqual(i.fileInfo.apkExt.label, item.fileInfo.apkExt.label)
                    && StringUtil.isStringEqual(i.fileInfo.apkExt.appId, item.fileInfo.apkExt.appId)) {
                i.state = item.state;
                i.progress = item.progress;
                break;
            }
        }

        // The loop leaves position at items.size() when nothing matched.
        if (position < items.size()) {
            notifyItemChanged(position, "TRANSFER_STATE_CHANGERD");
        }

    }

    /**
     * Entries are matched with indexOf and remove, so equality is whatever DownloadItem2.equals
     * defines; entries not in the list are ignored.
     */
    public void removeItems(ArrayList<DownloadItem2> removes) {

        if (removes == null || removes.isEmpty()) {
            return;
        }
        // Under five removals each row is removed with its own animation, then every remaining row
        // gets its checkbox tag rewritten; five or more just rebind all rows.
        if (removes.size() < 5) {
            for (DownloadItem2 item : removes) {
                int index = items.indexOf(item);
                if (index != -1 && index < items.size()) {
                    items.remove(index);
                    // Uses the index the entry had, so a selection at that index is dropped and
                    // later ones move up by one.
                    shiftSelectedPositions(index, -1);
                    notifyItemRemoved(index);
                }
            }
            notifyItemRangeChanged(0, items.size(), "ITEM_TAG_POSITION_CHANGED");
        } else {
            for (DownloadItem2 item : removes) {
                if (items.contains(item)) {
                    // The index is read before the entry is removed, since shiftSelectedPositions
                    // needs its old position.
                    shiftSelectedPositions(items.indexOf(item), -1);
                    items.remove(item);
                }
            }
            notifyDataSetChanged();
        }

    }

    /**
     * Removes the first entry whose token equals backupId and returns it, or null when none
     * matches; only the token is compared. Returning at once keeps the loop index valid after the
     * removal.
     */
    public DownloadItem2 removeItemByKey(String backupId, String revision) {
        for (int index = 0; index < items.size(); index++) {
            DownloadItem2 item = items.get(index);
            if (StringUtil.isStringEqual(item.fileInfo.apkExt.token, backupId)) {
                items.remove(item);
                shiftSelectedPositions(index, -1);
                notifyItemRemoved(index);
                notifyItemRangeChanged(0, items.size(), "ITEM_TAG_POSITION_CHANGED");
                return item;
            }
        }
        return null;
    }

    public void addItems(ArrayList<DownloadItem2> adds) {
        if (adds == null || adds.isEmpty()) {
            return;
        }
        // Under five additions the new entries are sorted among themselves and placed at the top
        // in that order, ahead of the existing entries, rather than merged into the overall sort.
        if (adds.size() < 5) {
            sortItems(adds);
            // Inserting from last to first at index 0 keeps their sorted order: sorted [A, B]
            // inserts B then A, giving A, B, then the old rows. Each insert moves every selected
            // position down by one.
            for (int i = adds.size() - 1; i >= 0; i--) {
                items.add(0, adds.get(i));
                shiftSelectedPositions(0, 1);
                notifyItemInserted(0);
            }
            notifyItemRangeChanged(0, items.size(), "ITEM_TAG_POSITION_CHANGED");
        } else {
            // Selected entries are captured before re-sorting and mapped back to their new
            // positions with indexOf; outside edit mode this list is empty, so the selection ends
            // up cleared.
            ArrayList<DownloadItem2> selected = getSelectedItems();
            items.addAll(adds);
            sortItems(this.items);
            selectedPositions.clear();
            for (DownloadItem2 s : selected) {
                selectedPositions.add(items.indexOf(s));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Order: entries with no item or no fileInfo first, then IN_PROGRESS, PAUSED, COMPLETED, then
     * the rest. Among IN_PROGRESS entries those with progress come before those at zero, and
     * remaining ties go to the newest uploadTime first.
     */
    private void sortItems(ArrayList<DownloadItem2> items) {
        Collections.sort(items, new Comparator() {

            @Override
            public int compare(Object a, Object b) {
                return compareItems(((DownloadItem2) a), ((DownloadItem2) b));
            }

            public int compareItems(DownloadItem2 a, DownloadItem2 b) {
                if (a == null || a.fileInfo == null) {
                    return -1;
                }

                if (b == null || b.fileInfo == null) {
                    return 1;
                }

                // Each check returns as soon as either side holds the higher-ranked state, so
                // IN_PROGRESS against COMPLETED returns -1 at the first check. Two different
                // states outside these three fall through to the upload time.
                if (a.state != b.state) {
                    if (a.state == TransferState.IN_PROGRESS) {
                        return -1;
                    }
                    if (b.state == TransferState.IN_PROGRESS) {
                        return 1;
                    }
                    if (a.state == TransferState.PAUSED) {
                        return -1;
                    }
                    if (b.state == TransferState.PAUSED) {
                        return 1;
                    }
                    if (a.state == TransferState.COMPLETED) {
                        return -1;
                    }
                    if (b.state == TransferState.COMPLETED) {
                        return 1;
                    }
                }

                // An entry at progress 0 sorts after one that has started; if both are 0 or both
                // are nonzero the upload time decides.
                if (a.state == TransferState.IN_PROGRESS && b.state == TransferState.IN_PROGRESS
                        && (a.progress == 0) != (b.progress == 0)) {
                    return a.progress == 0 ? 1 : -1;
                }

                return a.fileInfo.uploadTime > b.fileInfo.uploadTime ? -1
                        : (a.fileInfo.uploadTime < b.fileInfo.uploadTime ? 1 : 0);
            }
        });
    }

    /**
     * Walks backwards so removing an element does not skip the next one. With delta -1 and start
     * 3, position 3 is dropped, 5 becomes 4 and 2 stays; with delta 1 and start 0 every position
     * grows by one.
     */
    private void shiftSelectedPositions(int start, int delta) {
        for (int i = selectedPositions.size() - 1; i >= 0; i--) {
            int p = selectedPositions.get(i);
            if (delta < 0 && p >= start && p < start - delta) {
                selectedPositions.remove(i);
            } else if (p >= start) {
                selectedPositions.set(i, p + delta);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Same value as items.size(); an empty list gives 0.
        return (items.isEmpty() ? 0 : items.size());
    }

}
