/*
 * Turns a list of local files into RecyclerView rows, either as a flat list or split into groups
 * that each start with a title row, with an optional external header view at adapter position 0.
 * The items list holds both kinds of row: a title row has headerTitle set, its own index in
 * firstPosition and the index of its last file in lastPosition. selectedPositions and the view
 * tags hold indexes into items, which are one lower than adapter positions whenever headerView is
 * set, so the positioned notify calls and the bind paths add or subtract that offset.
 * headerChecked keeps one toggle per title row, and backupStates keeps per-file backup flags keyed
 * by uniqueId. Selection, removal and backup-state methods change these structures in place and
 * send payload notifications, which the payload onBindViewHolder applies to single views. Deleting
 * files runs on BackgroundExecutor and then applies the list change, the regrouping and a NameList
 * EventBus post on the main thread.
 */
package com.tencent.belnonor.file.ui.adapter;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.feedback.eup.CrashReport;
import com.tencent.protocol.CloudFileInfo;
import com.tencent.protocol.FileOperateRepo;
import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.checker.ProblemCollector;
import com.tencent.belnonor.file.ui.share.DownloadAndShareProcessActivity;
import com.tencent.belnonor.file.ui.share.ShareManager;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.StringUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;

import app.entry.EntrySource;
import app.upload.FileUploadCenter;
import app.util4.CollectionUtils;
import app.util4.MainThread2;
import app.util4.ToastHelper;
import account.AccountApiProvider;
import executor.BackgroundExecutor;
import app.filesearch.BackupEvents;
import app.filesearch.BackupManager;
import app.filesearch.FilterState;
import common.display.ScreenUtil;
import filecheck.FileCheckHelper;
import filecache.FileListCache;
import fileicon.FileIconHelper;
import file.StorageCountUtils;
import model.NameList;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Declared with a raw RecyclerView.Adapter so onCreateViewHolder can return EmptyViewHolder,
 * FileViewHolder or HeaderViewHolder, and the bind paths choose their work with instanceof checks.
 */
public class LocalFileAdapter extends RecyclerView.Adapter {

    private Activity activity;

    /**
     * Rows in display order, without the external header. Title rows are told apart from file rows
     * only by a non-null headerTitle.
     */
    private ArrayList<LocalFileAdapterInfo> items = new ArrayList<>();
    private HashMap<LocalFileAdapterInfo, Boolean> headerChecked = new HashMap<>();  // 头部选择状态，false表示下面文件全部选中
    /**
     * Indexes into items, not adapter positions. Membership is tested with contains, and selectAll
     * leaves title-row indexes out so that the size can be compared with the number of file rows.
     */
    private final ArrayList<Integer> selectedPositions = new ArrayList<>();   // 记录选中的位置
    /**
     * When true, file rows show a checkbox drawable and checkbox taps toggle selection. When
     * false, long presses reach the listeners and checkbox taps act as item clicks.
     */
    private boolean selectMode = false;
    /**
     * Backup flags per file uniqueId. A file whose id is blank, or is not present here, shows no
     * backup label.
     */
    private ConcurrentHashMap<String, SelectionFlags> backupStates = new ConcurrentHashMap<>();


    private FileOperateRepo config = FileOperateRepo.getInstance();

    // 用于分组显示
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private final SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy年M月d日 EEEE");
    private final SimpleDateFormat shortDateFormat = new SimpleDateFormat("M月d日 EEEE");
    private final SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd");
    private final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy年M月");
    /**
     * Scratch Date reused for every label and for the modification-date format. Each user sets its
     * time just before formatting.
     */
    private final Date calendar = new Date();

    // 回调
    private OnItemLongClickListener longClickListener;
    private OnFileClickListener fileClickListener;
    private OnItemClickListener itemClickListener;
    private OnSelectCountListener selectCountListener;
    private OnSelectChangedListener selectChangedListener;
    private OnBatchSelectListener batchSelectListener;

    /**
     * When non-null, this view is shown at adapter position 0, and every items index moves down by
     * one adapter position.
     */
    private View headerView = null;
    /**
     * Compared against fixed negative values to choose the grouping (buildItems, refreshItems),
     * the title layout and the title-row actions.
     */
    private int infoType = -2;
    /**
     * Only the value 101 matters in the shown code: it makes file rows show their last-modified
     * month and day. setInfoType writes this field.
     */
    private int thumbnailSize = 100;


    // 构造函数
    public LocalFileAdapter(Activity inputActivity, ArrayList<LocalFileInfo> fileInfos, int inputInfoType) {
        this.activity = inputActivity;
        this.infoType = inputInfoType;
        // Building reads infoType, so it is assigned before this call.
        buildItems(fileInfos);
    }

    // 带有 Header 的构造函数
    public LocalFileAdapter(Activity inputActivity, ArrayList<LocalFileInfo> fileInfos, View inputHeader, int inputInfoType) {
        this.activity = inputActivity;
        this.headerView = inputHeader;
        this.infoType = inputInfoType;
        buildItems(fileInfos);
    }


    // 构造函数，带默认选中位置
    public LocalFileAdapter(Activity inputActivity, ArrayList<LocalFileInfo> fileInfos, ArrayList<Integer> selectedIndexes, int inputInfoType) {
        // 开启选择模式
        this.selectMode = true;
        // 更新选中的索引
        if (selectedIndexes != null) {
            this.selectedPositions.addAll(selectedIndexes);
        }
        this.activity = inputActivity;
        this.infoType = inputInfoType;
        // selectMode and the preset indexes are set before building, because the date and month
        // builders end with updateHeaderState, which marks title rows from them. The indexes refer
        // to rows of the built list, title rows included.
        buildItems(fileInfos);
    }


    /**
     * 选中状态变化回调
     *
     * @param listener 回调
     */
    public void setSelectChangedListener(OnSelectChangedListener listener) {
        this.selectChangedListener = listener;
    }


    /**
     * 长按item回调
     *
     * @param listener 回调
     */
    public void setLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void setSelectCountListener(OnSelectCountListener listener) {
        this.selectCountListener = listener;
        // Fires at once, so a new listener learns the current selectAll flag and count without
        // waiting for a change.
        notifySelectionChanged();
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setFileClickListener(OnFileClickListener listener) {
        this.fileClickListener = listener;
    }

    public void setBatchSelectListener(OnBatchSelectListener listener) {
        this.batchSelectListener = listener;
    }

    public void setInfoType(int inputType) {
        // The argument is stored in thumbnailSize. infoType keeps the value given to the
        // constructor, so the grouping does not change. Passing 101 turns on the modification-date
        // text in bindLocalViewHolder.
        this.thumbnailSize = inputType;
    }


    // 外部方法

    /**
     * 选中指定位置的文件
     *
     * @param positions 选中文件的 Position
     */
    public void selectPositions(ArrayList<Integer> positions) {
        // 设置选中元素的 Position
        for (Integer position : positions) {
            // Duplicates are skipped, so each index appears once. The indexes are not checked
            // against items.
            if (!this.selectedPositions.contains(position)) {
                this.selectedPositions.add(position);
            }
        }
        // The indexes are kept ascending. Unlike selectFiles, this method does not update the
        // title rows or headerChecked.
        Collections.sort(this.selectedPositions);
        notifySelectionChanged();
        notifyDataSetChanged();
    }


    /**
     * 选中指定的文件
     *
     * @param files 选中的文件列表
     */
    public void selectFiles(ArrayList<LocalFileInfo> files) {
        if (this.items == null || this.items.size() <= 0 || files == null || files.size() <= 0) {
            return;
        }
        for (LocalFileInfo outerLocalFileInfo : files) {
            for (int i = 0; i < this.items.size(); i++) {
                LocalFileInfo localFileInfo = this.items.get(i).getLocalFileInfo();
                // Matches with LocalFileInfo.equals and takes the first matching row that is not
                // yet selected. Two equal entries in files therefore pick two different rows, and
                // a row that is already selected does not stop the scan.
                if (localFileInfo != null && localFileInfo.equals(outerLocalFileInfo)) {
                    if (!this.selectedPositions.contains(i)) {
                        this.selectedPositions.add(i);
                        break;
                    }
                }
            }
        }
        Collections.sort(this.selectedPositions);
        notifySelectionChanged();
        notifyDataSetChanged();
        // Runs after sorting, so updateHeaderState sees the lowest selected index first when it
        // decides which title row to mark.
        updateHeaderState();
    }

    /**
     * 取消选中指定位置的文件
     *
     * @param positions 取消选中文件的 Position
     */
    public void deselectPositions(ArrayList<Integer> positions) {
        // 移除选中元素的 Position
        for (Integer position : positions) {
            if (this.selectedPositions.contains(position)) {
                // position is an Integer, so this calls ArrayList.remove(Object) and deletes the
                // value, not the element at that index.
                this.selectedPositions.remove(position);
            }
        }
        Collections.sort(this.selectedPositions);
        notifySelectionChanged();
        notifyDataSetChanged();
    }


    /**
     * 设置本地文件列表
     *
     * @param localFileInfos 本地文件列表
     */
    public void setFiles(ArrayList<LocalFileInfo> localFileInfos) {
        this.items.clear();
        // Existing selection indexes are kept and will refer to the rows of the new list.
        buildItems(localFileInfos);
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    /**
     * 设置本地文件列表
     *
     * @param localFileInfos 本地文件列表
     */
    public void setFilesWithHeader(ArrayList<LocalFileInfo> localFileInfos, View header) {
        this.items.clear();
        headerView = header;
        buildItems(localFileInfos);
        // A new header changes the adapter offset of every row, so the whole list is redrawn
        // rather than a range.
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    /**
     * 删除指定位置指定文件
     *
     * @param path 文件路径
     */
    public synchronized void removeFileByPath(String path) {
        // Linear scan for the first file row whose path equals path. A null path matches nothing,
        // so the loop ends with position equal to items.size().
        int position = 0;
        while (true) {
            if (position >= this.items.size() || (path != null && this.items.get(position).localFileInfo != null && path.equals(this.items.get(position).localFileInfo.path))) {
                break;
            }
            position += 1;
        }
        if (position == this.items.size()) {
            Log.d("LocalFileAdapter", "deleteLocalData:未找到要删除的文件");
            return;
        }

        // 判断backupStates是否包含当前元素，若包含则去除
        if (!StringUtil.isBlank(items.get(position).localFileInfo.uniqueId) && backupStates.containsKey(items.get(position).localFileInfo.uniqueId)) {
            // The stored backup flags of the removed file are dropped together with its row.
            backupStates.remove(items.get(position).localFileInfo.uniqueId);
        }

        // 寻找title
        int temPosition = position;
        // Walks back to the nearest title row. A flat list has none, so temPosition ends at -1 and
        // header is null.
        while (true) {
            if (temPosition < 0 || items.get(temPosition).headerTitle != null)
                break;
            temPosition--;
        }
        LocalFileAdapterInfo header = temPosition < 0 ? null : items.get(temPosition);

        // The file is the only one in its group when the title's first file slot (firstPosition +
        // 1) equals lastPosition and that slot is this row; in that case the title row goes too.
        // Example: a title at 4 with lastPosition 5, removing row 5, drops rows 5 and 4, and
        // deltaCount is 2.
        int deltaCount;
        // 判断是否需要去除title
        if (header != null && header.lastPosition == position && header.firstPosition + 1 == header.lastPosition) {
            deltaCount = 2;
            // 移除数据
            items.remove(position);
            // The file row is removed first because it comes after the title. Removing the title
            // first would shift the file to position - 1, and the second remove would hit the
            // wrong row.
            items.remove(temPosition);
            // The title leaves headerChecked so that the counts based on items minus titles stay
            // correct.
            headerChecked.remove(header);
            // 通知Adapter数据变化
            if (headerView == null)
                notifyItemRangeRemoved(temPosition, 2);
            else
                notifyItemRangeRemoved(temPosition + 1, 2);
        } else {
            // 移除数据
            if (header != null) {
                // The group keeps its title and shrinks by one. firstPosition does not change
                // because the title sits before the removed row.
                header.lastPosition--;
            }
            deltaCount = 1;
            items.remove(position);
            // 通知Adapter数据变化
            if (headerView == null) {
                notifyItemRangeRemoved(position, 1);
            } else {
                notifyItemRangeRemoved(position + 1, 1);
            }
        }
        // 更新headerChecked
        for (LocalFileAdapterInfo info : headerChecked.keySet()) {
            // Only title rows after the removed row move, each shifted back by deltaCount.
            // Example: a title at 9 with lastPosition 12 becomes 7 and 10 after a two-row removal
            // at 5.
            if (info.firstPosition > position) {
                info.firstPosition -= deltaCount;
                info.lastPosition -= deltaCount;
            }
        }
        // 更新selectedPositions
        if (selectMode) {
            // Selection indexes are adjusted only in select mode; outside it they are left as they
            // are.
            if (selectedPositions.contains(position)) {
                selectedPositions.remove(Integer.valueOf(position));
                // 触发全选回调
                notifySelectionChanged();
            }
            // Later selected indexes shift back by deltaCount so that they still point at the same
            // files. Example: selections [3, 8], after removing a single-file group whose file is
            // at 5, become [3, 6].
            for (int i = 0; i < selectedPositions.size(); i++) {
                if (selectedPositions.get(i) > position) {
                    selectedPositions.set(i, selectedPositions.get(i) - deltaCount);
                }
            }
        }

        // Every row from the removed index on is rebound with the FileTagPositionChanged payload,
        // so the position tags read by the click listeners match the new indexes. The adapter
        // range is offset by one when headerView is set.
        if (headerView == null) {
            // 标签位置全部发生变化
            notifyItemRangeChanged(position, items.size() - position, "FileTagPositionChanged");
        } else {
            notifyItemRangeChanged(position + 1, items.size() - position, "FileTagPositionChanged");
        }

    }


    /**
     * 更新本地文件备份标签
     *
     * @param uniqueId 文件唯一标识
     * @param checked  是否备份
     * @param expanded 是否拓展
     */
    public synchronized void updateBackupState(String uniqueId, boolean checked, boolean expanded) {
        // A blank id is ignored and nothing is stored.
        if (StringUtil.isBlank(uniqueId)) {
            return;
        }
        // The flags are stored even when no row carries this id, so they apply once such a row is
        // built and bound.
        this.backupStates.put(uniqueId, new SelectionFlags(checked, expanded));
        // 寻找位置
        int position = 0;
        while (true) {
            if (position >= this.items.size() || (this.items.get(position).localFileInfo != null && StringUtil.isStringEqual(uniqueId, this.items.get(position).localFileInfo.uniqueId))) {
                break;
            }
            position += 1;
        }
        // No row matched, so only the map was updated.
        if (position == this.items.size()) {
            return;
        }
        // 寻找title位置
        int titlePosition = position;
        // Walks back to the row's title, which also needs a redraw because the visibility of its
        // action depends on the backup flags of its group.
        while (true) {
            if (titlePosition < 0 || items.get(titlePosition).headerTitle != null)
                break;
            titlePosition--;
        }
        // Two single-row payload updates, title first and then file, each shifted by one when
        // headerView is set.
        if (headerView == null) {
            notifyItemRangeChanged(titlePosition, 1, "FileBackupStateChanged");
            notifyItemRangeChanged(position, 1, "FileBackupStateChanged");
        } else {
            notifyItemRangeChanged(titlePosition + 1, 1, "FileBackupStateChanged");
            notifyItemRangeChanged(position + 1, 1, "FileBackupStateChanged");
        }
    }


    /**
     * 更新本地文件列表
     *
     * @param backupStates   备份状态
     * @param localFileInfos 本地文件列表
     */
    public synchronized void setFilesWithBackupStates(ConcurrentHashMap<String, SelectionFlags> backupStates, ArrayList<LocalFileInfo> localFileInfos) {
        // The given map object becomes the adapter's own. Later updateBackupState calls write into
        // the caller's map, and removeFileByPath deletes from it.
        this.backupStates = backupStates;
        this.items.clear();
        buildItems(localFileInfos);
        notifyDataSetChanged();
    }


    /**
     * 删除已选中的文件
     */
    public void deleteSelectedFiles() {
        // With nothing selected, a toast is shown and no work is queued.
        if (this.selectedPositions.size() == 0) {
            ToastUtil.showToast("请先选择文件", 0);
            return;
        }

        // 删除异步操作
        final ArrayList<LocalFileAdapterInfo> snapshot = new ArrayList<>(this.items);
        final ArrayList<Integer> positions = new ArrayList<>(this.selectedPositions);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                ArrayList<String> deletedFilePath = new ArrayList<>();
                ArrayList<LocalFileAdapterInfo> removedItems = new ArrayList<>();
                Collections.sort(positions);
                // 已删除的数量，用于修正坐标
                int deletedCount = 0;
                // Positions are walked in ascending order. Each deleted row is also removed from
                // snapshot, so later indexes are reduced by deletedCount. Example: positions [2,
                // 5] delete snapshot[2], then 5 - 1 = 4 reaches the row that was originally at 5.
                for (Integer position : positions) {
                    int p = position;
                    // Negative indexes are skipped, and so are indexes past the end of the
                    // shrinking snapshot.
                    if (position < 0) {
                        continue;
                    }
                    // 修正坐标
                    p -= deletedCount;
                    if (p >= snapshot.size()) {
                        continue;
                    }
                    LocalFileAdapterInfo item = snapshot.get(p);
                    // Rows without a localFileInfo are not deleted and do not count towards
                    // deletedCount.
                    if (item.localFileInfo != null) {

                        // A file that is still uploading stays on disk and in the list, and one
                        // toast is shown for each such file.
                        if (FileUploadCenter.getInstance().isUploading(item.localFileInfo.path)) {
                            ToastHelper.showToast("文件正在上传，请稍后再试");
                            continue;
                        }

                        FileUtils.deleteFile(item.localFileInfo.path);
                        // Removing the row from snapshot is what keeps the deletedCount correction
                        // valid for the positions that follow.
                        snapshot.remove(item);
                        removedItems.add(item);
                        // 记录文件路径
                        LocalFileInfo localFileInfo = item.getLocalFileInfo();
                        deletedFilePath.add(localFileInfo.path);
                        // 删除缓存
                        FileListCache.removeFile(localFileInfo);
                        deletedCount++;
                    }
                }
                // The cache is marked dirty and its groups re-sorted once, after the whole batch.
                FileListCache.markDirty();
                FileListCache.sortGroups();
                // 修改List,主线程执行刷新
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // In this path the removed wrappers leave the live list only here, on the
                        // main thread.
                        LocalFileAdapter.this.items.removeAll(removedItems);
                        // Old indexes no longer match the rows after removal, so the selection is
                        // dropped entirely. refreshItems then rebuilds the title rows for the
                        // current infoType, since groups may have shrunk or emptied.
                        LocalFileAdapter.this.selectedPositions.clear();
                        // 重新分组
                        LocalFileAdapter.this.refreshItems();
                        LocalFileAdapter.this.notifyDataSetChanged();
                        // Listeners receive only the paths that were actually deleted; files
                        // skipped because they were uploading are not included.
                        EventBus.getDefault().post(new NameList(deletedFilePath));
                    }
                });

            }
        });

    }


    /**
     * 删除所有文件
     */
    public void deleteAllFiles() {
        // Reads the live items list from the background thread. Title rows are skipped by the
        // localFileInfo checks.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<String> deletedFilePath = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        LocalFileAdapterInfo localFileAdapterInfo = items.get(i);
                        // 如果是正在上传的模块，那么就不让删除了

                        if (localFileAdapterInfo.localFileInfo != null && FileUploadCenter.getInstance().isUploading(localFileAdapterInfo.localFileInfo.path)) {
                            ToastHelper.showToast("文件正在上传，请稍后再试");
                            continue;
                        }
                        if (localFileAdapterInfo.localFileInfo != null) {
                            FileUtils.deleteFile(localFileAdapterInfo.localFileInfo.path);
                            // 记录文件路径
                            LocalFileInfo localFileInfo = localFileAdapterInfo.getLocalFileInfo();
                            deletedFilePath.add(localFileInfo.path);
                            FileListCache.removeFile(localFileInfo);
                        }
                    }
                    // 修改List,主线程执行刷新
                    FileListCache.markDirty();
                    FileListCache.sortGroups();
                    // items is cleared completely, including rows skipped because their file is
                    // uploading; those files stay on disk.
                    // The clear, the notify and the NameList event run on the main thread 500 ms later.
                    MainThread2.runOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LocalFileAdapter.this.items.clear();
                            LocalFileAdapter.this.notifyDataSetChanged();
                            EventBus.getDefault().post(new NameList(deletedFilePath));
                        }
                    }, 500L);
                } catch (Throwable ex) {
                    // 上报
                    ex.printStackTrace();
                    // Any throwable is printed and passed to the crash reporter instead of
                    // escaping the executor thread. In that case the list is not cleared.
                    CrashReport.handleCatchException(Thread.currentThread(), ex, ex.getMessage(), null);
                }
            }
        });
    }


    /**
     * 备份文件
     */
    public void backupFile(String properties) {
        // Uploads the selected files with the default cloud-fragment entry source and no event
        // callback.
        uploadFiles(properties, EntrySource.FROM_DEFAULT_CLOUD_FRAGMENT, null);
    }

    public void uploadFiles(String properties, EntrySource entrySource, BackupEvents events) {
        int selectedSize = this.selectedPositions.size();
        if (selectedSize == 0) {
            ToastUtil.showToast("请先选择文件", 0);
            return;
        }
        ArrayList<LocalFileInfo> files = new ArrayList<>(selectedSize);
        // Files are gathered in the order of selectedPositions, and indexes past the end of items
        // are skipped.
        for (Integer position : this.selectedPositions) {
            if (position < this.items.size()) {
                files.add(this.items.get(position).getLocalFileInfo());
            }
        }
        // The collected files, the properties string and the activity are handed to BackupManager.
        // The adapter's selection is not cleared here.
        BackupManager.getInstance().startBackup(
                files,
                properties,
                this.activity,
                false,
                entrySource,
                FilterState.create(events, true));
    }


    /**
     * 获取选中的文件
     *
     * @return 选中的文件列表
     */
    public ArrayList<LocalFileInfo> getSelectedFiles() {
        // An empty selection shows a toast and returns a new empty list rather than null.
        int selectedSize = this.selectedPositions.size();
        if (selectedSize == 0) {
            ToastUtil.showToast("请先选择文件", 0);
            return new ArrayList<>();
        }
        ArrayList<LocalFileInfo> files = new ArrayList<>(selectedSize);
        // Gathered the same way as in uploadFiles: in selection order, with out-of-range indexes
        // skipped.
        for (Integer position : this.selectedPositions) {
            if (position < this.items.size()) {
                files.add(this.items.get(position).getLocalFileInfo());
            }
        }
        return files;
    }


    /**
     * 分享已选中的文件
     */
    public void shareSelectedFiles(Activity inputActivity) {
        int selectedSize = this.selectedPositions.size();
        if (selectedSize == 0) {
            ToastUtil.showToast("请先选择文件", 0);
            return;
        }

        ArrayList<LocalFileInfo> files = new ArrayList<>(selectedSize);
        for (Integer position : this.selectedPositions) {
            if (position < this.items.size()) {
                files.add(this.items.get(position).getLocalFileInfo());
            }
        }

        // Only a single selected file with a logged-in account can be shared from its cloud copy.
        // Everything else goes through the local share path below.
        if (files.size() == 1 && AccountApiProvider.getAccount().isLogined()) {
            SelectionFlags data;
            // A null uniqueId gives no flags, which forces the local path.
            if (files.get(0).uniqueId == null) {
                data = null;
            } else {
                data = this.backupStates.get(files.get(0).uniqueId);
            }
            CloudFileInfo cloudFileInfo = FileCheckHelper.findCloudFile(files.get(0));

            // All three must hold: flags exist, a matching cloud file is found, and the expanded
            // flag is set. The cloud download-and-share screen then opens and the local share is
            // skipped.
            if (data != null && cloudFileInfo != null && data.expanded) {
                DownloadAndShareProcessActivity.startDownloadAndShareFromTencentFile(inputActivity, cloudFileInfo);
                this.clearSelection();
                this.notifyDataSetChanged();
                return;
            }

        }
        // 走分享通道
        ShareManager shareManager = new ShareManager();
        // Shares the local files directly. Both paths clear the selection and redraw all rows
        // afterwards.
        shareManager.shareLocalFiles(inputActivity, 2, files);
        this.clearSelection();
        this.notifyDataSetChanged();
    }

    public boolean toggleSelectAll() {
        // headerChecked holds one entry per title row, so items minus its size is the number of
        // file rows. Example: with 7 rows, 2 titles and 5 selected, the selection is cleared and
        // false is returned; with fewer selected, everything is selected and true is returned.
        if (this.selectedPositions.size() == this.items.size() - this.headerChecked.size()) {
            this.clearSelection();
            return false;
        }
        this.selectAll();
        return true;
    }

    public void selectAll() {
        // Starts from every index; the loop below removes the title indexes.
        this.selectedPositions.clear();
        int itemsSize = this.items.size();
        for (int i = 0; i < itemsSize; i++) {
            this.selectedPositions.add(i);

        }
        // count is the number of file rows. In a flat list headerChecked is empty, so count equals
        // items.size().
        int count = itemsSize - this.headerChecked.size();
        for (LocalFileAdapterInfo key : this.headerChecked.keySet()) {
            // Integer.valueOf makes this remove the value key.firstPosition, which is the title's
            // own index, rather than the element at that index. Each title is then set to false.
            this.selectedPositions.remove(Integer.valueOf(key.firstPosition));
            this.headerChecked.put(key, false);               // 将所有的表头改为取消选中状态
        }
        this.notifyDataSetChanged();
        if (this.selectCountListener != null) {
            // The listener gets selectAll true and the file-row count directly, without going
            // through notifySelectionChanged.
            this.selectCountListener.onSelectCountChanged(true, count);
        }
    }

    /**
     * 清除选择
     */
    public void clearSelection() {
        this.selectedPositions.clear();
        // Every title goes back to true, the state in which a tap on its action selects the group.
        for (LocalFileAdapterInfo key : this.headerChecked.keySet()) {
            this.headerChecked.put(key, true);
        }
        this.notifyDataSetChanged();
        if (this.selectCountListener != null) {
            this.selectCountListener.onSelectCountChanged(false, 0);
        }
    }


    public void setSelectMode(boolean selectMode) {
        // Only stores the flag. Binding reads it to choose between the checkbox drawable and the
        // more drawable, so the views change only on the next bind.
        this.selectMode = selectMode;
    }

    /**
     * Returns the live map, not a copy.
     */
    public ConcurrentHashMap<String, SelectionFlags> getBackupStates() {
        return backupStates;
    }


    // 创建 Items

    private void buildItems(ArrayList<LocalFileInfo> fileInfos) {
        // -3 and -5 group by month and -4 gives a flat list. Every other value groups by day, or
        // for -6 by the label that ProblemCollector.getSizeText derives from time.
        if (this.infoType == -3 ||
                this.infoType == -5)
        {
            this.buildMonthGroupedItems(fileInfos);
        } else if (this.infoType == -4) {
            this.buildPlainItems(fileInfos);
        } else {
            this.buildDateGroupedItems(fileInfos);
        }
    }

    /**
     * Keeps the given order, does not check the disk and adds no title rows. headerChecked is not
     * touched, and the selection toggles skip the title bookkeeping for this type.
     */
    private void buildPlainItems(ArrayList<LocalFileInfo> fileInfos) {
        for (LocalFileInfo localFileInfo : fileInfos) {
            LocalFileAdapterInfo fileAdapterInfo = new LocalFileAdapterInfo(localFileInfo);
            this.items.add(fileAdapterInfo);
        }
        this.notifyDataSetChanged();
    }

    private void buildDateGroupedItems(ArrayList<LocalFileInfo> fileInfos) {
        // A null or empty list adds nothing and leaves headerChecked as it was.
        if (fileInfos == null || fileInfos.size() <= 0) {
            return;
        }
        // filterExistingFiles returns a new list of non-null entries whose files exist, so the
        // sort below does not reorder the caller's list.
        fileInfos = this.filterExistingFiles(fileInfos);
        // For -6 the given order is kept. The labels must then already arrive grouped, because a
        // label seen before never opens a second group.
        if (this.infoType != -6) {
            Collections.sort(fileInfos);
        }
        this.headerChecked.clear();
        final int itemSize = fileInfos.size();
        // Deprecated Date setters move the scratch Date to 1 January, 00:00:00 local time, of the
        // current year. The milliseconds are left over from the current time.
        this.calendar.setTime(System.currentTimeMillis());
        this.calendar.setMonth(0);
        this.calendar.setDate(1);
        this.calendar.setHours(0);
        this.calendar.setMinutes(0);
        this.calendar.setSeconds(0);
        // Dividing by 1000 and multiplying back drops those leftover milliseconds, giving the
        // exact start of the year. Files at or after it get the short label without the year.
        final long currentTimeSec = this.calendar.getTime() / 1000L * 1000L;
        final HashSet<String> lblSet = new HashSet<>();
        LocalFileAdapterInfo tmpLabelItem = new LocalFileAdapterInfo();
        LocalFileAdapterInfo pLB2 = new LocalFileAdapterInfo();
        ArrayList<LocalFileAdapterInfo> labels = new ArrayList<>();
        for (int idx = 0; idx < itemSize; idx++) {
            LocalFileInfo localFileInfo = fileInfos.get(idx);
            if (localFileInfo == null) {
                continue;
            }
            this.calendar.setTime(localFileInfo.time);
            final String lbl;
            if (this.infoType != -6) {
                // 今年内的文件不显示年份
                if (localFileInfo.time >= currentTimeSec) {
                    lbl = this.shortDateFormat.format(this.calendar);
                } else {
                    lbl = this.fullDateFormat.format(this.calendar);
                }
            } else {
                // For -6 the label comes from ProblemCollector.getSizeText applied to time rather
                // than from a date format.
                lbl = ProblemCollector.getSizeText(this.activity, localFileInfo.time);
            }
            final LocalFileAdapterInfo wrapper = new LocalFileAdapterInfo(localFileInfo);
            wrapper.firstPosition = idx;
            // File rows are appended in sorted order and title rows are inserted afterwards.
            // Because items starts empty, idx is both the file's index in fileInfos and its slot
            // in items before the titles are inserted.
            this.items.add(wrapper);

            // lblSet holds every label seen so far. Groups use pre-insertion indexes:
            // firstPosition is the index of the group's first file and lastPosition the index just
            // past its last file.
            if (!lblSet.contains(lbl)) {
                lblSet.add(lbl);
                // The first file always opens the first group, because lblSet is still empty.
                if (idx == 0) {
                    // 第一个
                    tmpLabelItem.headerTitle = lbl;
                    tmpLabelItem.firstPosition = idx;
                } else if (idx < itemSize - 1) {
                    // 非最后一个
                    tmpLabelItem.lastPosition = idx;
                    // A new label before the last file closes the open group at idx and stores it.
                    // pLB2 becomes the open group, and a fresh pLB2 waits for the next label.
                    pLB2.headerTitle = lbl;
                    pLB2.firstPosition = idx;
                    labels.add(tmpLabelItem);
                    tmpLabelItem = pLB2;
                    pLB2 = new LocalFileAdapterInfo();
                } else {
                    // 最后一个
                    pLB2.headerTitle = lbl;
                    pLB2.firstPosition = idx;
                    pLB2.lastPosition = idx + 1;
                    tmpLabelItem.lastPosition = idx; // 最后一个， 特殊处理
                    labels.add(tmpLabelItem);
                    labels.add(pLB2);
                }
            }
            // If the open group was never closed (its lastPosition is still 0), it runs to the
            // end. Example: labels A, B, B give A as [0, 1) and B as [1, 3); a single file gives
            // [0, 1).
            if ((idx == itemSize - 1) && tmpLabelItem.lastPosition == 0) {
                // 如果新标签列表空，需要将第一个标签加入进去
                tmpLabelItem.lastPosition = itemSize;
                labels.add(tmpLabelItem);
            }
        }
        // Titles are inserted in ascending order, and each insertion pushes later rows down by
        // one, so every title is shifted by delta first. After the shift, firstPosition is the
        // title's own index and lastPosition the index of its last file. Example: groups [0, 2),
        // [2, 4) and [4, 5) become titles at 0, 3 and 6 with lastPosition 2, 5 and 7.
        int delta = 0;
        for (LocalFileAdapterInfo p : labels) {
            p.firstPosition += delta;
            p.lastPosition += delta;
            // Each new title starts as true.
            this.headerChecked.put(p, true);
            this.items.add(p.firstPosition, p);
            delta++;
        }
        // Marks titles from any preset selection and reports the count.
        this.updateHeaderState();
    }


    /**
     * Uses the same grouping as buildDateGroupedItems, with one monthFormat label per month, and
     * always sorts first.
     */
    private void buildMonthGroupedItems(ArrayList<LocalFileInfo> fileInfos) {
        if (fileInfos == null || fileInfos.size() <= 0) {
            return;
        }

        fileInfos = this.filterExistingFiles(fileInfos);
        Collections.sort(fileInfos);
        this.headerChecked.clear();
        final int itemSize = fileInfos.size();

        final HashSet<String> lblSet = new HashSet<>();
        LocalFileAdapterInfo tmpLabelItem = new LocalFileAdapterInfo();
        LocalFileAdapterInfo pLB2 = new LocalFileAdapterInfo();
        ArrayList<LocalFileAdapterInfo> labels = new ArrayList<>();
        for (int idx = 0; idx < itemSize; idx++) {
            LocalFileInfo localFileInfo = fileInfos.get(idx);
            if (localFileInfo == null) {
                continue;
            }
            this.calendar.setTime(localFileInfo.time);
            // Every file in the same calendar month gets the same label, so after sorting each
            // month forms one group.
            final String lbl = this.monthFormat.format(this.calendar);
            final LocalFileAdapterInfo wrapper = new LocalFileAdapterInfo(localFileInfo);
            wrapper.firstPosition = idx;
            this.items.add(wrapper);
            if (!lblSet.contains(lbl)) {
                lblSet.add(lbl);
                if (idx == 0) {
                    // 第一个
                    tmpLabelItem.headerTitle = lbl;
                    tmpLabelItem.firstPosition = idx;
                } else if (idx < itemSize - 1) {
                    // 非最后一个
                    tmpLabelItem.lastPosition = idx;
                    pLB2.headerTitle = lbl;
                    pLB2.firstPosition = idx;
                    labels.add(tmpLabelItem);
                    tmpLabelItem = pLB2;
                    pLB2 = new LocalFileAdapterInfo();
                } else {
                    // 最后一个
                    pLB2.headerTitle = lbl;
                    pLB2.firstPosition = idx;
                    pLB2.lastPosition = idx + 1;
                    tmpLabelItem.lastPosition = idx; // 最后一个， 特殊处理
                    labels.add(tmpLabelItem);
                    labels.add(pLB2);
                }
            }
            if ((idx == itemSize - 1) && tmpLabelItem.lastPosition == 0) {
                // 如果新标签列表空，需要将第一个标签加入进去
                tmpLabelItem.lastPosition = itemSize;
                labels.add(tmpLabelItem);
            }
        }

        // Titles are inserted as in buildDateGroupedItems, each shifted by the number already
        // inserted.
        int delta = 0;
        for (LocalFileAdapterInfo p : labels) {
            p.firstPosition += delta;
            p.lastPosition += delta;
            this.headerChecked.put(p, true);
            this.items.add(p.firstPosition, p);
            delta++;
        }
        this.updateHeaderState();
    }


    /**
     * Drops null entries and entries whose path does not exist on disk. A null or empty input
     * gives a new empty list.
     */
    private ArrayList<LocalFileInfo> filterExistingFiles(ArrayList<LocalFileInfo> infos) {
        ArrayList<LocalFileInfo> res = new ArrayList<>();
        if (CollectionUtils.isCollectionEmpty(infos)) {
            return res;
        }
        for (int i = 0; i < infos.size(); i++) {
            LocalFileInfo item = infos.get(i);
            if (item == null) {
                continue;
            }
            File file = new File(item.path);
            boolean exists = file.exists();
            if (exists) {
                res.add(item);
            }
        }
        return res;
    }

    /**
     * Drops rows without a localFileInfo and rows whose file no longer exists on disk.
     */
    private ArrayList<LocalFileAdapterInfo> filterExistingItems(ArrayList<LocalFileAdapterInfo> infos) {
        ArrayList<LocalFileAdapterInfo> res = new ArrayList<>();
        if (CollectionUtils.isCollectionEmpty(infos)) {
            return res;
        }
        for (int i = 0; i < infos.size(); i++) {
            LocalFileAdapterInfo item = infos.get(i);
            if (item.localFileInfo == null) {
                continue;
            }
            File file = new File(item.localFileInfo.path);
            boolean exists = file.exists();
            if (exists) {
                res.add(item);
            }
        }
        return res;
    }


    /**
     * Works only in select mode with a non-empty selection. After sorting, the lowest selected
     * index decides which title, if any, becomes false. With two or more selected, that is the
     * title whose first file is at that index; with exactly one, only a title whose group holds
     * just that one file.
     */
    private void updateHeaderState() {
        if (this.selectedPositions.size() > 0 && this.selectMode) {
            Collections.sort(this.selectedPositions);
            if (this.selectedPositions.size() > 1) {
                for (LocalFileAdapterInfo key : this.headerChecked.keySet()) {
                    // Example: a title at 4 and selections [5, 9]. Since 5 == 4 + 1, that title
                    // becomes false; the other selected indexes are not checked against the group.
                    if (this.selectedPositions.get(0) == key.firstPosition + 1) {
                        this.headerChecked.put(key, false);                 // 选中状态
                        break;
                    }
                }
            } else {
                for (LocalFileAdapterInfo key : this.headerChecked.keySet()) {
                    if (this.selectedPositions.get(0) == key.firstPosition + 1 && this.selectedPositions.get(0) == key.lastPosition) {
                        this.headerChecked.put(key, false);                 // 变为选中状态
                        break;
                    }
                }
            }
        }
        // The count listener is notified in every case, even when no title changed.
        this.notifySelectionChanged();
    }


    /**
     * Picks the regrouping that matches the builder buildItems uses for the same infoType.
     */
    private void refreshItems() {
        if (this.infoType == -3 ||
                this.infoType == -5) {
            this.regroupItemsAfterRemoval();
        } else if (this.infoType == -4) {
            // A flat list needs no regrouping, only a redraw posted to the main thread.
            this.notifyDataChangedAsync();
        } else {
            this.regroupItemsByDate();
        }
    }


    private void notifyDataChangedAsync() {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                LocalFileAdapter.this.notifyDataSetChanged();
            }
        });
    }


    /**
     * Regroups the rows already in items. Title rows are stripped, missing files dropped, the rest
     * sorted, and titles reinserted with the same algorithm as buildDateGroupedItems. Unlike that
     * builder, it always sorts, -6 included, and does not call updateHeaderState.
     */
    private void regroupItemsByDate() {
        Iterator<LocalFileAdapterInfo> iter = this.items.iterator();
        while (iter.hasNext()) {
            LocalFileAdapterInfo itemInfo = iter.next();
            if (itemInfo.headerTitle != null) {
                // Iterator.remove drops title rows during the walk without a
                // ConcurrentModificationException.
                iter.remove();
            }
        }
        this.headerChecked.clear();
        // items is replaced by a new list object here.
        this.items = this.filterExistingItems(this.items);
        // LocalFileAdapterInfo must be Comparable for this sort. The order decides which rows
        // share a label run.
        Collections.sort(this.items);
        final int itemSize = this.items.size();
        this.calendar.setTime(System.currentTimeMillis());
        this.calendar.setMonth(0);
        this.calendar.setDate(1);
        this.calendar.setHours(0);
        this.calendar.setMinutes(0);
        this.calendar.setSeconds(0);
        final long currentTimeSec = this.calendar.getTime() / 1000L * 1000L;
        final HashSet<String> lblSet = new HashSet<>();


        LocalFileAdapterInfo tmpLabelItem = new LocalFileAdapterInfo();
        LocalFileAdapterInfo pLB2 = new LocalFileAdapterInfo();
        ArrayList<LocalFileAdapterInfo> labels = new ArrayList<>();
        // items now holds only file rows at 0..n-1, so idx doubles as the pre-insertion index used
        // by the group bounds.
        for (int idx = 0; idx < itemSize; idx++) {
            LocalFileAdapterInfo itemInfo = this.items.get(idx);
            this.calendar.setTime(itemInfo.localFileInfo.time);
            String lbl;
            if (this.infoType != -6) {
                if (itemInfo.localFileInfo.time >= currentTimeSec) {
                    lbl = this.shortDateFormat.format(this.calendar);
                } else {
                    lbl = this.fullDateFormat.format(this.calendar);
                }
            } else {
                lbl = ProblemCollector.getSizeText(this.activity, itemInfo.localFileInfo.time);
            }
            if (!lblSet.contains(lbl)) {
                lblSet.add(lbl);
                if (idx == 0) {
                    // 第一个
                    tmpLabelItem.headerTitle = lbl;
                    tmpLabelItem.firstPosition = idx;
                } else if (idx < itemSize - 1) {
                    // 非最后一个

                    tmpLabelItem.lastPosition = idx;
                    pLB2.headerTitle = lbl;
                    pLB2.firstPosition = idx;
                    labels.add(tmpLabelItem);
                    tmpLabelItem = pLB2;
                    pLB2 = new LocalFileAdapterInfo();
                } else {
                    // 最后一个
                    pLB2.headerTitle = lbl;
                    pLB2.firstPosition = idx;
                    pLB2.lastPosition = idx + 1;
                    tmpLabelItem.lastPosition = idx; // 最后一个， 特殊处理
                    labels.add(tmpLabelItem);
                    labels.add(pLB2);
                }
            }
            if ((idx == itemSize - 1) && tmpLabelItem.lastPosition == 0) {
                // 如果新标签列表空，需要将第一个标签加入进去
                tmpLabelItem.lastPosition = itemSize;
                labels.add(tmpLabelItem);
            }
        }
        // Titles go into items itself in ascending order, each shifted by the number already
        // inserted.
        int delta = 0;
        for (LocalFileAdapterInfo p : labels) {
            p.firstPosition += delta;
            p.lastPosition += delta;
            this.headerChecked.put(p, true);
            this.items.add(p.firstPosition, p);
            delta++;
        }
    }


    /**
     * Title rows are dropped from items, and the LocalFileInfo of each remaining row is collected.
     */
    private void regroupItemsAfterRemoval() {
        Iterator<LocalFileAdapterInfo> iter = this.items.iterator();
        ArrayList<LocalFileInfo> old_info = new ArrayList<>();
        while (iter.hasNext()) {
            LocalFileAdapterInfo itemInfo = iter.next();
            if (itemInfo.headerTitle != null) {
                iter.remove();
                continue;
            }
            old_info.add(itemInfo.getLocalFileInfo());
        }
        // The collected infos are filtered for existing files, sorted and grouped by month in
        // buildMonthGroupedItems.
        this.buildMonthGroupedItems(old_info);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // View types come from getItemViewType: 1 inflates a file row, 0 wraps the external
        // headerView, and anything else is a title row.
        if (i == 1) {
            // 文件
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_local_file, viewGroup, false);
            return new FileViewHolder(view);
        } else if (i == 0) {
            // 外部 Header
            return new EmptyViewHolder(this.headerView);
        } else {
            // For -2 and -5 title rows use item_local_file_header; other values use
            // item_local_file_header_select.
            if (this.infoType == -2 || this.infoType == -5) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_local_file_header, viewGroup, false);
                return new HeaderViewHolder(view);
            }
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_local_file_header_select, viewGroup, false);
            return new HeaderViewHolder(view);
        }
    }


    /**
     * In the shown code this overload is reached from the payload overload, which has already
     * removed the headerView offset, so i is an items index.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        bindLocalViewHolder(viewHolder, i);
    }


    /**
     * RecyclerView binds through this payload overload. It converts adapter positions to items
     * indexes and handles the payload strings this adapter sends.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i, @NonNull List payloads) {
        // 因为添加了headerView，所以position+1
        if (headerView != null) {
            // Adapter position 0 is the external header, which needs no binding. Every other
            // position is turned into an items index.
            if (i == 0)
                return;
            i -= 1;
        }
        // Without payloads the row is fully rebound. With payloads, only the first one is read.
        if (payloads.isEmpty()) {
            this.onBindViewHolder(viewHolder, i);
        } else {
            // Refreshes only the title's action text from headerChecked: true shows the select
            // wording and false the deselect wording.
            if ("HeadStateChanged".equals((String) payloads.get(0))) {
                if (viewHolder instanceof HeaderViewHolder) {
                    HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
                    LocalFileAdapterInfo doc = this.items.get(i);
                    holder.actionText.setText(this.headerChecked.get(doc) ? "选择" : "取消选择");
                }
            } else if ("FileBackupStateChanged".equals((String) payloads.get(0))) {
                if (viewHolder instanceof FileViewHolder) {
                    FileViewHolder holder = (FileViewHolder) viewHolder;
                    // Rows without a file, or without stored flags, are left as they were.
                    if (this.items.get(i).localFileInfo == null) {
                        return;
                    }
                    if (StringUtil.isBlank(this.items.get(i).localFileInfo.uniqueId) || !this.backupStates.containsKey(this.items.get(i).localFileInfo.uniqueId)) {
                        return;
                    }
                    SelectionFlags backupState = this.backupStates.get(this.items.get(i).localFileInfo.uniqueId);
                    // Backed-up files show the backed-up text and the icon, and other files show
                    // the not-backed-up text. The cloud tag follows the expanded flag.
                    holder.backupStateText.setVisibility(View.VISIBLE);
                    holder.backupStateText.setText(backupState.checked ? "已备份" : "未备份");
                    holder.backupIcon.setVisibility(backupState.checked ? View.VISIBLE : View.GONE);
                    holder.cloudText.setVisibility(backupState.expanded ? View.VISIBLE : View.GONE);
                } else if (viewHolder instanceof HeaderViewHolder && this.infoType != -1) {
                    HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
                    holder.actionText.setVisibility(View.GONE);
                    for (int s = this.items.get(i).firstPosition + 1; s <= this.items.get(i).lastPosition; ++s) {
                        if (this.items.get(s).localFileInfo == null) {
                            continue;
                        }
                        String uniqueId = this.items.get(s).localFileInfo.uniqueId;
                        if (!StringUtil.isBlank(uniqueId) && this.backupStates.containsKey(uniqueId) && !this.backupStates.get(uniqueId).checked) {
                            holder.actionText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else if ("FileTagPositionChanged".equals((String) payloads.get(0))) {
                // Only the position tags are rewritten, so taps on rows that moved after a removal
                // report their new items index.
                viewHolder.itemView.setTag(i);
                if (viewHolder instanceof FileViewHolder) {
                    ((FileViewHolder) viewHolder).checkBox.setTag(i);
                }
            }
        }
    }


    /**
     * Full bind for an items index. Title rows get their title and action; file rows get name,
     * size, source, icon, backup flags, position tags and checkbox look.
     */
    private void bindLocalViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        Log.e("LocalFileAdapter", "bindLocalViewHolder: position:" + i);
        final LocalFileAdapterInfo doc = this.items.get(i);
        if (viewHolder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
            headerViewHolder.titleText.setText(doc.headerTitle);
            final ArrayList<Integer> positions = new ArrayList<>();
            // The indexes of the group's file rows, firstPosition + 1 through lastPosition,
            // captured once for the action's click handler.
            for (int pos = doc.firstPosition + 1; pos <= doc.lastPosition; ++pos) {
                positions.add(pos);
            }
            // For infoType values other than -1, -3 and -6, the action works on the whole group
            // and sends a select of all its rows to the batch listener.
            if (this.infoType != -1 &&
                    this.infoType != -3 &&
                    this.infoType != -6) {
                headerViewHolder.actionText.setText("备份");
                headerViewHolder.actionText.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        batchSelectListener.onBatchSelect(true, positions);
                    }
                });
                // Hidden by default and shown when some file in the group has stored flags with
                // checked false. Files with no stored flags do not show it.
                headerViewHolder.actionText.setVisibility(View.GONE);
                for (int s = doc.firstPosition + 1; s <= doc.lastPosition; ++s) {
                    String uniqueId = items.get(s).localFileInfo.uniqueId;
                    if (!StringUtil.isBlank(uniqueId) && this.backupStates.containsKey(uniqueId) && !this.backupStates.get(uniqueId).checked) {
                        headerViewHolder.actionText.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // For -1, -3 and -6 the action is a toggle whose text follows headerChecked.
                headerViewHolder.actionText.setText(this.headerChecked.get(doc) ? "选择" : "取消选择");
                headerViewHolder.actionText.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        if (batchSelectListener == null) {
                            return;
                        }
                        // In select mode, a true title reports a select of its group and flips to
                        // false, and a false title reports a deselect and flips to true. Outside
                        // select mode a tap always reports a select. This handler changes only the
                        // title state and text; the row selection is left to the listener.
                        if (headerChecked.get(doc) && selectMode) {
                            headerChecked.put(doc, false);
                            headerViewHolder.actionText.setText("取消选择");
                            batchSelectListener.onBatchSelect(true, positions);
                        } else if (!headerChecked.get(doc) && selectMode) {
                            headerChecked.put(doc, true);
                            headerViewHolder.actionText.setText("选择");
                            batchSelectListener.onBatchSelect(false, positions);
                        } else {
                            batchSelectListener.onBatchSelect(true, positions);
                        }
                    }
                });

                // 修改颜色
                if (this.infoType == -6) {
                    // -6 titles are drawn in red and all others in grey.
                    headerViewHolder.titleText.setTextColor(0xFFFF5252);
                } else {
                    headerViewHolder.titleText.setTextColor(0xFFAAAAAA);
                }
            }
        } else {
            FileViewHolder holder = (FileViewHolder) viewHolder;
            if (doc == null) {
                return;
            }
            if (TextUtils.isEmpty(doc.localFileInfo.path)) {
                return;
            }
            File file = new File(doc.localFileInfo.path);
            // A missing file shows only its name and gets its position tags. Size, source, backup
            // views and checkbox are not refreshed.
            if (!file.exists()) {
                holder.nameText.setText(file.getName());
                holder.itemView.setTag(i);
                holder.checkBox.setTag(i);
                return;
            }
            holder.sizeText.setText(StorageCountUtils.formatSizeSpaced(file.length()));
            // A thumbnailSize of 101 shows the file's last-modified date as MM-dd. Other values
            // leave the time view as it was laid out.
            if (this.thumbnailSize == 101) {
                // 显示修改日期
                final long time = file.lastModified();
                this.calendar.setTime(time);
                holder.timeText.setVisibility(View.VISIBLE);
                holder.timeText.setText(this.monthDayFormat.format(this.calendar));
            }
            holder.sourceText.setText(getSourceLabel(doc.localFileInfo.from));
            final String name = file.getName();
            holder.nameText.setText(name);
            FileIconHelper.setFileIcon(holder.iconView, name.toLowerCase());

            // Backup flags are shown only when the file has a non-blank uniqueId with an entry in
            // backupStates. Otherwise every backup view is hidden and the text cleared, so a
            // reused view does not keep another file's state.
            if (this.items.get(i).localFileInfo != null && !StringUtil.isBlank(this.items.get(i).localFileInfo.uniqueId) && this.backupStates.containsKey(this.items.get(i).localFileInfo.uniqueId)) {
                holder.backupStateText.setVisibility(View.VISIBLE);
                SelectionFlags backupState = this.backupStates.get(this.items.get(i).localFileInfo.uniqueId);
                if (backupState.checked) {
                    holder.backupStateText.setText("已备份");
                    holder.backupIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.backupStateText.setText("未备份");
                    holder.backupIcon.setVisibility(View.GONE);
                }
                holder.cloudText.setVisibility(backupState.expanded ? View.VISIBLE : View.GONE);
            } else {
                holder.backupStateText.setVisibility(View.GONE);
                holder.backupStateText.setText("");
                holder.backupIcon.setVisibility(View.GONE);
                holder.cloudText.setVisibility(View.GONE);
            }


            // Both tags store the items index, and both click listeners read it back.
            holder.itemView.setTag(i);
            holder.checkBox.setTag(i);
            // In select mode the checkbox shows the checkbox drawable and takes its checked state
            // from selectedPositions. Otherwise it shows the more drawable and its checked state
            // is left unchanged.
            if (this.selectMode) {
                Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.local_file_checkbox);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.checkBox.setCompoundDrawables(null, null, drawable, null);
                holder.checkBox.setChecked(this.selectedPositions.contains(i));
            } else {
                Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.local_file_more);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.checkBox.setCompoundDrawables(null, null, drawable, null);
            }
        }
    }


    @Override
    public int getItemCount() {
        // Adds one adapter position for the external header when it is set.
        return (headerView == null ? 0 : 1) + this.items.size();
    }


    // 0: 外部 Header，1: 文件，2: 分组标题
    @Override
    public int getItemViewType(int position) {
        // With a header, adapter position 0 is type 0 and position p maps to items[p - 1].
        if (headerView != null) {
            if (position == 0) {
                return 0;
            } else if (items.get(position - 1).headerTitle == null) {
                return 1;
            } else {
                return 2;
            }
        }
        if (this.items.get(position).headerTitle == null) {
            // 内容
            return 1;
        } else {
            return 2;
        }
    }


    private void notifySelectionChanged() {
        if (this.selectCountListener != null) {
            // selectAll means every file row is selected, that is, items minus title rows equals
            // the selected count. Example: 7 rows, 2 titles and 5 selected give true; an empty
            // list with no selection also gives true, with count 0.
            boolean selectAll = this.items.size() - this.headerChecked.size() == this.selectedPositions.size();
            this.selectCountListener.onSelectCountChanged(selectAll, this.selectedPositions.size());
        }
    }


    /**
     * Returns the row itself if it is a title, otherwise the nearest title above it. Returns null
     * when position is past the end or no title comes before it, as in a flat list.
     */
    private LocalFileAdapterInfo findHeaderForPosition(int position) {
        if (this.items == null || this.items.size() <= position) {
            return null;
        }
        if (this.items.get(position).headerTitle != null) {
            return this.items.get(position);
        } else {
            // 向前找
            for (int i = position - 1; i >= 0; i--) {
                if (this.items.get(i).headerTitle != null) {
                    return this.items.get(i);
                }
            }
        }
        return null;
    }


    /**
     * Maps the source code stored in LocalFileInfo.from to a display label. Codes other than 1, 2
     * and 3 give an empty string.
     */
    private String getSourceLabel(int from) {
        switch (from) {
            case 1:
                return "来自 微信";
            case 2:
                return "来自 企业微信";
            case 3:
                return "来自 QQ";
        }
        return "";
    }

    /**
     * Wraps the external headerView as adapter position 0.
     */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
            // Not recyclable, so the single headerView instance is never put into the recycled
            // view pool.
            setIsRecyclable(false);
        }
    }

    /**
     * 文件 ViewHolder
     */

    class FileViewHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView nameText;
        final TextView timeText;
        final TextView sourceText;
        final CheckBox checkBox;
        final TextView backupStateText;
        final ImageView backupIcon;
        final TextView sizeText;
        final TextView cloudText;


        private FileViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.file_icon);
            nameText = itemView.findViewById(R.id.file_name);
            timeText = itemView.findViewById(R.id.file_time);
            sourceText = itemView.findViewById(R.id.file_source);
            checkBox = itemView.findViewById(R.id.file_checkbox);
            backupStateText = itemView.findViewById(R.id.backup_state);
            backupIcon = itemView.findViewById(R.id.backup_icon);
            sizeText = itemView.findViewById(R.id.file_size);
            cloudText = itemView.findViewById(R.id.cloud_tag);

            // The checkbox and the whole row share one click listener, which tells them apart by
            // view id.
            checkBox.setOnClickListener(this.clickListener);
            itemView.setOnClickListener(this.clickListener);
            itemView.setOnLongClickListener(this.longClickListener);
        }


        private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {


            public boolean onLongClick(View v) {
                // Rows without a tag, which have never been bound, are ignored, but the event is
                // still consumed.
                if (v.getTag() != null) {
                    int selectPosition = (int) v.getTag();
                    // In select mode long presses do nothing. Otherwise they go to the long-click
                    // listener or, if none is set, to the item click listener.
                    if (LocalFileAdapter.this.selectMode) {
                        return true;
                    }
                    if (LocalFileAdapter.this.longClickListener != null) {
                        LocalFileAdapter.this.longClickListener.onItemLongClick(selectPosition);
                    } else if (LocalFileAdapter.this.itemClickListener != null) {
                        LocalFileAdapter.this.itemClickListener.onClick(selectPosition);
                    }
                }
                return true;
            }
        };


        private View.OnClickListener clickListener = new View.OnClickListener() {

            public void onClick(View v) {
                if (v.getTag() == null) {
                    return;
                }

                int selectPosition = (int) v.getTag();
                // A stale tag past the end of items is ignored.
                if (selectPosition >= items.size()) {
                    return;
                }
                if (v.getId() == R.id.file_checkbox) {
                    if (selectMode) {
                        // header is null in a flat list; the -4 checks below skip the title
                        // bookkeeping there.
                        LocalFileAdapterInfo header = LocalFileAdapter.this.findHeaderForPosition(selectPosition);
                        if (LocalFileAdapter.this.selectedPositions.contains(selectPosition)) {
                            // Integer.valueOf makes this remove the value, not the element at
                            // index selectPosition.
                            LocalFileAdapter.this.selectedPositions.remove(Integer.valueOf(selectPosition));
                            if (LocalFileAdapter.this.infoType != -4) {
                                // On deselect, if no other file in the group is still selected,
                                // the title goes back to true, and only the title row is redrawn
                                // with the HeadStateChanged payload.
                                int i = header.firstPosition + 1;
                                while (i <= header.lastPosition) {
                                    if (LocalFileAdapter.this.selectedPositions.contains(i)) {
                                        break;
                                    }
                                    ++i;
                                }
                                if (i > header.lastPosition) {
                                    LocalFileAdapter.this.headerChecked.put(header, true);                 // 变为未选中状态
                                    LocalFileAdapter.this.notifyItemChanged(headerView == null ? header.firstPosition : header.firstPosition + 1, "HeadStateChanged");
                                }
                            }

                            if (LocalFileAdapter.this.selectChangedListener != null) {
                                LocalFileAdapter.this.selectChangedListener.onSelectChanged(false, selectPosition);
                            }

                        } else {
                            LocalFileAdapter.this.selectedPositions.add(Integer.valueOf(selectPosition));
                            if (LocalFileAdapter.this.infoType != -4) {
                                // On select, if every file in the group from firstPosition + 1
                                // through lastPosition is now selected, the title becomes false.
                                // Example: a title at 4 with lastPosition 6 and selections 5 and 6
                                // is marked.
                                int i = header.firstPosition + 1;
                                while (i <= header.lastPosition) {
                                    if (!LocalFileAdapter.this.selectedPositions.contains(i)) {
                                        break;
                                    }
                                    ++i;
                                }
                                if (i > header.lastPosition) {
                                    LocalFileAdapter.this.headerChecked.put(header, false);                 // 变为选中状态
                                    LocalFileAdapter.this.notifyItemChanged(headerView == null ? header.firstPosition : header.firstPosition + 1, "HeadStateChanged");
                                }
                            }


                            if (LocalFileAdapter.this.selectChangedListener != null) {
                                LocalFileAdapter.this.selectChangedListener.onSelectChanged(true, selectPosition);
                            }

                        }
                        // The count listener hears about every toggle, after the per-position
                        // callback.
                        LocalFileAdapter.this.notifySelectionChanged();
                    } else {
                        // Outside select mode a checkbox tap counts as an item click, and all rows
                        // are redrawn.
                        if (LocalFileAdapter.this.itemClickListener != null) {
                            LocalFileAdapter.this.itemClickListener.onClick(selectPosition);
                        }
                        LocalFileAdapter.this.notifyDataSetChanged();
                    }
                } else {
                    // A tap elsewhere on the row opens the file through fileClickListener, but
                    // only if the file has a path, exists on disk, and the activity is present and
                    // not finishing.
                    LocalFileAdapterInfo item = items.get(selectPosition);
                    if (item == null || item.localFileInfo == null || TextUtils.isEmpty(item.localFileInfo.path)) {
                        return;
                    }

                    if (TextUtils.isEmpty(item.localFileInfo.path)) {
                        return;
                    }
                    File file = new File(item.localFileInfo.path);
                    if (!file.exists()) {
                        return;
                    }
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    if (LocalFileAdapter.this.fileClickListener != null) {
                        LocalFileAdapter.this.fileClickListener.onFileClick(item.getLocalFileInfo());
                    }
                }
            }
        };
    }

    /**
     * Holds the views of a title row: its label and its action text.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView actionText;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.header_title);
            actionText = itemView.findViewById(R.id.header_action);
        }
    }


    /**
     * Decoration that works on this adapter's headerView and items.
     */
    public class HeaderItemDecoration extends RecyclerView.ItemDecoration {

        private final ColorDrawable dividerDrawable = new ColorDrawable(0xFFDDDDDD);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int headerHeight = ScreenUtil.dpToPx(24.0f);
        private final int textPaddingLeft = ScreenUtil.dpToPx(9.0f);
        private final float textBaseline;
        private final int stickyHeight = ScreenUtil.dpToPx(61.0f);
        private final int dividerHeight = ScreenUtil.dpToPx(0.5f);
        private final int smallPadding = ScreenUtil.dpToPx(7.0f);
        private final int largePadding = ScreenUtil.dpToPx(11.0f);
        private final int doublePadding = smallPadding << 1;
        private final RectF headerRect = new RectF();
        private final Paint.FontMetrics fontMetrics;

        {
            textPaint.setColor(0xFFAAAAAA);
            textPaint.setTextSize(ScreenUtil.spToPx(14.0f));
            backgroundPaint.setColor(0xFFFFFFFF);
            fontMetrics = textPaint.getFontMetrics();
            textBaseline = (fontMetrics.bottom + fontMetrics.top + headerHeight) / 2f - 15f;
        }


        @Override
        public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDraw(c, parent, state);
            // Draws the external headerView onto the canvas beneath the rows while its bottom edge
            // is at most 80 dp.
            int dpToPx = ScreenUtil.dpToPx(80.0f);
            if (headerView != null) {
                if (headerView.getBottom() <= dpToPx) {
                    headerView.draw(c);
                }
            }
        }


        @RequiresApi(api = 11)
        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        }

        /**
         * True for an index inside items whose row has a non-null, non-empty headerTitle.
         */
        private boolean isHeaderPosition(int position) {
            if (LocalFileAdapter.this.items.size() == 0 || position >= LocalFileAdapter.this.items.size() || position < 0) {
                return false;
            }
            return LocalFileAdapter.this.items.get(position).headerTitle != null &&
                    !"".equals(LocalFileAdapter.this.items.get(position).headerTitle);
        }


        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Converts the adapter position to an items index by removing the headerView offset.
            int position;
            if (headerView == null) {
                position = parent.getChildAdapterPosition(view);
            } else {
                position = parent.getChildAdapterPosition(view) - 1;
            }
            if (position != RecyclerView.NO_POSITION) {
                isHeaderPosition(position);
            }
            outRect.top = 0;
        }
    }

    /**
     * Receives an items index, not an adapter position.
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    /**
     * Receives an items index, either from a long press when no long-click listener is set or from
     * a checkbox tap outside select mode.
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }

    /**
     * Receives the LocalFileInfo of a tapped file row.
     */
    public interface OnFileClickListener {
        void onFileClick(Object object);
    }

    /**
     * selectAll is true when every file row is selected, and count is the number of selected
     * indexes.
     */
    public interface OnSelectCountListener {
        void onSelectCountChanged(boolean selectAll, int count);
    }

    /**
     * Fires on each checkbox toggle in select mode, with the items index and its new state.
     */
    public interface OnSelectChangedListener {
        void onSelectChanged(boolean selected, int position);
    }

    /**
     * Receives the items indexes of a group's file rows. selected is false only when a fully
     * selected group is toggled off in select mode.
     */
    public interface OnBatchSelectListener {
        void onBatchSelect(boolean selected, ArrayList<Integer> selectedPositions);
    }
}
