/*
 * Shows local or cloud files as one flat RecyclerView list in which each date header entry sits
 * right before its group's files, optionally after a fixed view that moves every data row down one
 * adapter position. Loading sorts the source, labels each file by modification date and splices
 * headers in, each storing its own index and the index of its group's last file. Inserts and
 * removals patch those indices and send payload notifications, which the payload bind interprets.
 * Selection is kept as data indices plus a per-header flag. Local deletes do file and database
 * work on a background executor before changing the list on the main thread.
 */
package com.tencent.belnonor.file.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.protocol.CloudFileInfo;
import com.tencent.protocol.CloudFileManager;
import com.tencent.protocol.FileDeleteCallback;
import com.tencent.belnonor.file.ui.cloudfiledetail.CloudFileDetailActivity;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.wscl.wslib.platform.FileHelper;
import com.tencent.wscl.wslib.platform.ToastHelper;

import org.greenrobot.eventbus.EventBus;

import backup.FileBackupManager;
import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;
import common.FileSizeFormatter;
import db.FileDbManager;
import event.FileDeleteEvent;
import event.FileListEvent;
import executor.BackgroundExecutor;
import model.FileInfo;
import operation.FileOperator;
import app.report2.SoftUseUploadController;
import upload.UploadTaskManager;
import util.CollectionUtil;
import app.util4.MainThread2;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In both item lists, an entry with a non-null groupLabel is a header. Its groupStart is its own
 * index and its groupEnd is the index of its group's last file; file entries keep a null label.
 * For example, A f f B f gives A(0,2) and B(3,4). Indices in this class ignore the optional
 * headerView, including those in selectedPositions and in view tags. The insert, remove and
 * backup-state notifications add one for it when the view is present.
 */
public class NewFileAdapter extends RecyclerView.Adapter {

    /**
     * The month-day form is used for dates in the current year and the full form, with year, for
     * anything earlier. The weekday part follows the device's default locale.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private final SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy年M月d日 EEEE");
    private final SimpleDateFormat monthDayFormat = new SimpleDateFormat("M月d日 EEEE");

    /**
     * Indices into the active item list of selected file rows. Some paths append without sorting,
     * so code that depends on order sorts before reading.
     */
    private final ArrayList<Integer> selectedPositions = new ArrayList<>();

    /**
     * Per-header action state keyed by the header entry. True makes the header's action show the
     * select label. False shows the cancel-selection label, meaning the whole group is selected.
     * The maps are cleared and refilled whenever headers are regenerated.
     */
    private HashMap<LocalFileAdapterInfo, Boolean> localHeaderStates = new HashMap<>();
    private HashMap<FileAdapterCloudInfo, Boolean> cloudHeaderStates = new HashMap<>();

    /**
     * Singleton used both to delete cloud files and to re-read a directory's file list after a
     * delete succeeds.
     */
    private CloudFileManager cloudFileManager = CloudFileManager.getInstance();

    /**
     * Wraps the caller's single fixed headerView for adapter position 0. Recycling is switched off
     * because the holder wraps that one existing view object rather than an inflated copy.
     */
    public static class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        public PlaceholderViewHolder(View view) {
            super(view);
            setIsRecyclable(false);
        }
    }

    /**
     * When non-null, adapter position 0 shows this view and every data row sits one adapter
     * position later. getItemCount, getItemViewType, the payload bind and the decoration all add
     * or subtract that one.
     */
    private View headerView = null;


    private ArrayList<FileAdapterCloudInfo> cloudItems = new ArrayList<>();
    private ArrayList<LocalFileAdapterInfo> localItems = new ArrayList<>();
    private Activity activity;//用户上下文
    private FileOpenListener fileOpenListener;//点击文件打开
    private PositionClickListener itemClickListener;//条目位置点击监听
    private BatchSelectListener batchSelectListener;//分组头操作文字监听
    private SelectionCountListener selectionCountListener;//当前选择总数监听
    private LongPressListener longPressListener;
    private boolean selectMode;
    /**
     * Set only by constructors, and the cloud constructor fixes it to -1. The payload path skips
     * the backup-state refresh of headers when it is -1.
     */
    private int viewMode = -2;//为-1时分组头显示选择按钮，否则显示备份按钮
    /**
     * Chooses which list every count, bind, selection and decoration method reads. The remove and
     * backup-update methods for the other mode return immediately. replaceCloudData switches it to
     * false.
     */
    private boolean isLocalMode = true;
    /**
     * Maps a local file's path to whether it is backed up. A missing key means no status is shown
     * for that row, and the row is ignored when its header decides whether to show the backup
     * action. updateBackupState and removeLocalFile change it in place, while the two setters
     * replace the whole map with the caller's instance.
     */
    private ConcurrentHashMap<String, Boolean> backupStates = new ConcurrentHashMap<>();

    /**
     * Creates an empty adapter whose data arrives through the replace methods. isLocalMode must be
     * right here because the load methods consult it through updateSelectionState.
     */
    public NewFileAdapter(Activity activity, View headerView, int viewMode, boolean isLocalMode) {
        this.activity = activity;
        this.headerView = headerView;
        this.viewMode = viewMode;
        this.isLocalMode = isLocalMode;
    }

    /**
     * Loads immediately. isLocalMode is already true by default, so assigning it after the load
     * does not change the branch updateSelectionState took.
     */
    public NewFileAdapter(Activity activity, ArrayList<LocalFileInfo> source, int menuMode) {
        this.activity = activity;
        this.viewMode = menuMode;
        loadLocalData(source);
        isLocalMode = true;
    }

    /**
     * Same as the previous constructor plus the fixed header view. Loading itself does not read
     * headerView, so the order of these assignments does not matter.
     */
    public NewFileAdapter(Activity activity, ArrayList<LocalFileInfo> source, View headerView, int menuMode) {
        this.activity = activity;
        this.headerView = headerView;
        this.viewMode = menuMode;
        loadLocalData(source);
        isLocalMode = true;
    }

    // 如果是选择操作，需要传入已选中的列表
    public NewFileAdapter(Activity activity, ArrayList<LocalFileInfo> source, ArrayList<Integer> selection, int menuMode) {
        // selectMode and the preselected indices are set before loadLocalData because the load
        // ends in updateSelectionState, which marks a header as selected only when both are
        // present. The indices refer to the list as it looks after headers are inserted.
        selectMode = true;
        if (selection != null) {
            this.selectedPositions.addAll(selection);
        }
        this.activity = activity;
        isLocalMode = true;
        this.viewMode = menuMode;
        loadLocalData(source);
    }

    public NewFileAdapter(ArrayList<CloudFileInfo> source, Activity activity, ArrayList<Integer> selection) {
        // A non-null selection, even an empty one, turns select mode on. isLocalMode is cleared
        // before loadCloudData so the header-state pass uses the cloud maps. viewMode is then
        // fixed to -1, which gives cloud headers the select layout.
        this.activity = activity;
        if (selection != null) {
            selectedPositions.addAll(selection);
            selectMode = true;
        }
        isLocalMode = false;
        loadCloudData(source);
        viewMode = -1;
    }

    /**
     * Set long press listener
     *
     * @param listener listener
     */
    public void setLongPressListener(LongPressListener listener) {
        this.longPressListener = listener;
    }

    /**
     * 设置选择数量监听器
     *
     * @param listener 监听器
     */
    public void setSelectionCountListener(SelectionCountListener listener) {
        this.selectionCountListener = listener;
        // Reports the current count right away, so a newly attached listener starts in sync
        // without waiting for the next selection change.
        notifySelectionCount();
    }

    /**
     * 设置条目点击监听器
     *
     * @param listener 监听器
     */
    public void setItemClickListener(PositionClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * 设置文件打开监听器（点击操作）
     *
     * @param listener 监听器
     */
    public void setFileOpenListener(FileOpenListener listener) {
        this.fileOpenListener = listener;
    }

    /**
     * Receives header action clicks. The local backup-layout header calls it without a null check,
     * so it must be set before such a header is tapped.
     */
    public void setBatchSelectListener(BatchSelectListener listener) {
        this.batchSelectListener = listener;
    }

    /**
     * 选中
     *
     * @param positionsToSelect 位置列表
     */
    public void selectPositions(ArrayList<Integer> positionsToSelect) {
        // The contains check keeps each index at most once, so the count passed to the selection
        // listener equals the number of distinct selected rows. Header flags are not touched here;
        // the header click handlers flip them before calling the batch listener.
        for (Integer position : positionsToSelect) {
            // 只需添加不在当前已选位置中的索引
            if (!selectedPositions.contains(position)) {
                selectedPositions.add(position);
            }
        }

        // 整理（重要）
        Collections.sort(selectedPositions);

        notifySelectionCount();
        notifyDataSetChanged();//状态变化，顶部按钮需要刷新
    }

    /**
     * 取消选中
     *
     * @param positionsToDeselect 位置列表
     */
    public void deselectPositions(ArrayList<Integer> positionsToDeselect) {
        // position is an Integer, so remove resolves to remove(Object) and deletes that value, not
        // the element at that index. For example, [1,2,4] with input [4] leaves [1,2].
        for (Integer position : positionsToDeselect) {
            if (selectedPositions.contains(position)) {
                selectedPositions.remove(position);
            }
        }

        // 整理（重要）
        Collections.sort(selectedPositions);

        notifySelectionCount();
        notifyDataSetChanged();//状态变化，顶部按钮需要刷新
    }

    /**
     * 替换本地数据
     *
     * @param newSource 新的数据源
     */
    public void replaceLocalData(ArrayList<LocalFileInfo> newSource) {
        // Clearing first is required because loadLocalData appends to localItems instead of
        // replacing it.
        localItems.clear();
        loadLocalData(newSource);
        notifyDataSetChanged();
    }

    /**
     * 替换本地数据
     *
     * @param newSource 新的数据源
     */
    public void replaceLocalDataWithHeader(ArrayList<LocalFileInfo> newSource, View header_view) {
        // headerView is swapped before the full refresh, so the recomputed item count and view
        // types gain or drop the placeholder row together with the new data.
        localItems.clear();
        headerView = header_view;
        loadLocalData(newSource);
        notifyDataSetChanged();
    }

    /**
     * 替换云端数据
     *
     * @param newSource 新的数据源
     */
    public void replaceCloudData(ArrayList<CloudFileInfo> newSource) {
        // The mode flag flips before loading, so updateSelectionState and the following refresh
        // read cloudItems and the cloud header map.
        isLocalMode = false;
        cloudItems.clear();
        loadCloudData(newSource);
        notifyDataSetChanged();
    }


    /**
     * Adds one cloud file without a full reload; with an empty list, it builds the list from that
     * one file. If a header already has the file's date label, the file goes right after that
     * header and every later header moves by one. Otherwise a new header and the file go to the
     * top and every existing header moves by two. Rows after the insertion point receive the tag
     * payload, so their click indices follow the shift.
     */
    public synchronized void insertCloudFile(CloudFileInfo cloudFileInfo) {
        if (cloudItems.size() <= 0) {
            ArrayList<CloudFileInfo> fileInfos = new ArrayList<>();
            fileInfos.add(cloudFileInfo);
            loadCloudData(fileInfos);
            notifyDataSetChanged();
            return;
        }
        // Groups are matched on the formatted label text. A file joins a group only when it yields
        // exactly the same month-day or full-date string.
        String label = formatDateLabel(cloudFileInfo.modifyTime);
        FileAdapterCloudInfo fileAdapterCloudInfo = new FileAdapterCloudInfo(cloudFileInfo);
        Set<FileAdapterCloudInfo> CloudHeaderSet = cloudHeaderStates.keySet();
        for (FileAdapterCloudInfo header : CloudHeaderSet) {
            //判断日期是否属于该分组
            if (label.equals(header.groupLabel)) {
                //插入item，并且修改头部和后面head位置
                int insertPositon = header.groupStart + 1;
                // Placing the file directly after the header makes it the first in its group.
                // Example: in A(0,2) f f B(3,4) f, a file labelled A goes to index 1, A becomes
                // (0,3), and B, whose start 3 is not below 1, becomes (4,5).
                header.groupEnd++;
                //遍历后面的head进行更新位置
                for (FileAdapterCloudInfo headerNext : CloudHeaderSet) {
                    //小于插入点的跳过，大于插入点的需要增加坐标
                    if (headerNext.groupStart < insertPositon) {
                        continue;
                    }
                    // The entry at a header's start index is that header itself, so the label
                    // check confirms the index still points at it before both bounds shift. The
                    // matched header is skipped because its start is below the insertion point.
                    FileAdapterCloudInfo root = cloudItems.get(headerNext.groupStart);
                    if (root.groupLabel.equals(headerNext.groupLabel)) {
                        root.groupStart++;
                        root.groupEnd++;
                    }
                }
                // The list is changed only after all bounds are adjusted, because the lookups
                // above read entries by their old indices.
                cloudItems.add(insertPositon, fileAdapterCloudInfo);
                // The range counts cover every row after the inserted one. With the fixed header
                // view every adapter position is one greater.
                if (headerView == null) {
                    notifyItemRangeInserted(insertPositon, 1);
                    notifyItemRangeChanged(insertPositon + 1, cloudItems.size() - insertPositon - 1, "FileTagPositionChanged");
                } else {
                    notifyItemRangeInserted(insertPositon + 1, 1);
                    notifyItemRangeChanged(insertPositon + 2, cloudItems.size() - insertPositon - 1, "FileTagPositionChanged");
                }
                return;
            }
        }
        //没有找到对应的head，重新建立一个
        FileAdapterCloudInfo newDateHeader = new FileAdapterCloudInfo();
        newDateHeader.groupLabel = label;
        newDateHeader.groupStart = 0;
        newDateHeader.groupEnd = newDateHeader.groupStart + 1;
        //遍历原有的Head进行更新
        for (FileAdapterCloudInfo header : CloudHeaderSet) {
            FileAdapterCloudInfo root = cloudItems.get(header.groupStart);
            root.groupStart = root.groupStart + 2;
            root.groupEnd = root.groupEnd + 2;
        }
        // The file is inserted first, so that after the second insert at 0 the header is at index
        // 0 and the file at index 1.
        cloudItems.add(0, fileAdapterCloudInfo);
        cloudItems.add(0, newDateHeader);

        // Two rows appear at the top, and every row from index 2 onward gets the tag payload
        // because all of them moved down by two.
        if (headerView == null) {
            notifyItemRangeInserted(0, 2);
            notifyItemRangeChanged(2, cloudItems.size() - 0 - 2, "FileTagPositionChanged");
        } else {
            notifyItemRangeInserted(1, 2);
            notifyItemRangeChanged(3, cloudItems.size() - 0 - 2, "FileTagPositionChanged");
        }
        // The new header starts in the select state, as headers from a full load do.
        cloudHeaderStates.put(newDateHeader, true);
    }


    /**
     * Builds the group label the same way the load methods do, with midnight on 1 January of the
     * current year, in local time, as the cut-off. The Date setters leave the milliseconds from
     * currentTimeMillis, so dividing by 1000 and multiplying back drops them; for example, 1234567
     * becomes 1234000. Times at or after the cut-off get the month-day label and earlier ones the
     * full date. The shared tempDate is overwritten.
     */
    private String formatDateLabel(long fileTime) {
        String dateLabel;
        tempDate.setTime(System.currentTimeMillis());
        tempDate.setMonth(0);
        tempDate.setDate(1);
        tempDate.setHours(0);
        tempDate.setMinutes(0);
        tempDate.setSeconds(0);
        long zeroTimeOfThisYear = tempDate.getTime() / 1000 * 1000;
        tempDate.setTime(fileTime);
        if (fileTime >= zeroTimeOfThisYear) {
            dateLabel = monthDayFormat.format(tempDate);
        } else {
            dateLabel = fullDateFormat.format(tempDate);
        }
        return dateLabel;
    }

    /**
     * 从列表中移除本地文件，不删除文件，不做数据库存储
     *
     * @param deletePath 文件路径
     */
    public synchronized void removeLocalFile(String deletePath) {

        // Only valid in local mode. The row is found by exact path comparison, and a null path
        // never matches, so that case logs and returns. The header is then found by walking back
        // to the nearest labelled entry.
        if (isLocalMode == false) {
            return;//错误操作
        }
        //遍历获取位置
        int deletePositon = 0;
        for (deletePositon = 0; deletePositon < localItems.size(); deletePositon++) {
            if (deletePath != null && deletePath.equals(localItems.get(deletePositon).filePath)) {
                break;
            }
        }
        if (deletePositon == localItems.size()) {
            Log.d("NewFileAdapter", "deleteLocalData:未找到要删除的文件");
            return;
        }
        // The backup record leaves with the row, so a file later listed at the same path starts
        // without a recorded status.
        if (backupStates.containsKey(localItems.get(deletePositon).filePath)) {
            backupStates.remove(localItems.get(deletePositon).filePath);
        }
        //找到头部
        int headIndex = deletePositon;
        while (headIndex >= 0 && localItems.get(headIndex).groupLabel == null) {
            headIndex--;
        }
        LocalFileAdapterInfo headRoot = localItems.get(headIndex);
        int subNumber = 0;
        //分组只剩这一个item则同时删除头部和item
        if (headRoot.groupEnd == deletePositon && headRoot.groupStart + 1 == headRoot.groupEnd) {
            //删除头部和item条目
            subNumber = 2;
            // The file is removed before the header because it has the larger index, so removing
            // it first leaves headIndex pointing at the header. Example: in A(0,2) f f B(3,4) f,
            // deleting index 4 removes index 4 and then index 3, leaving A f f.
            localItems.remove(deletePositon);
            localItems.remove(headIndex);
            localHeaderStates.remove(headRoot);
            if (headerView == null) {
                notifyItemRangeRemoved(headIndex, 2);
            } else {
                notifyItemRangeRemoved(headIndex + 1, 2);
            }
        } else {
            // The group shrinks but keeps its start. Example: deleting index 1 from A(0,2) f f
            // B(3,4) f makes A (0,1).
            headRoot.groupEnd = headRoot.groupEnd - 1;
            subNumber = 1;
            localItems.remove(deletePositon);
            if (headerView == null) {
                notifyItemRangeRemoved(deletePositon, 1);
            } else {
                notifyItemRangeRemoved(deletePositon + 1, 1);
            }
        }
        //修改其他分组的位置
        for (LocalFileAdapterInfo header : localHeaderStates.keySet()) {
            // Only headers after the deleted row move; the owning header has a smaller start and
            // was handled above. In the example, B(3,4) becomes B(2,3) when one row went, or
            // shifts by two when a whole group was removed.
            if (header.groupStart > deletePositon) {
                header.groupStart = header.groupStart - subNumber;
                header.groupEnd = header.groupEnd - subNumber;
            }
        }
        // Every row from the deleted index onward gets the tag payload, so the index it stores for
        // clicks follows the shift.
        if (headerView == null) {
            notifyItemRangeChanged(deletePositon, localItems.size() - deletePositon, "FileTagPositionChanged");
        } else {
            notifyItemRangeChanged(deletePositon + 1, localItems.size() - deletePositon, "FileTagPositionChanged");
        }
    }


    /**
     * 从列表中移除云文件
     *
     * @param deletePath 文件路径
     */
    public synchronized void removeCloudFile(String deletePath) {
        // Mirrors removeLocalFile on cloudItems, matching a file by directory, separator and name,
        // the same string deleteSelectedCloud reports in its delete event. deletePath must be
        // non-null because equals is called on it. The tagged logs record timestamps at each
        // stage.
        Log.e("ppp", "delete item 1:" + System.currentTimeMillis());
        if (isLocalMode == true) {
            return;//错误操作
        }
        //遍历获取位置
        int deletePositon = 0;
        for (deletePositon = 0; deletePositon < cloudItems.size(); deletePositon++) {
            FileAdapterCloudInfo root = cloudItems.get(deletePositon);
            if (deletePath.equals(root.dirPath + File.separator + root.fileName)) {
                break;
            }
        }
        if (deletePositon == cloudItems.size()) {
            Log.d("NewFileAdapter", "deleteCloudData:未找到要删除的文件");
            return;
        }
        //找到头部
        int headIndex = deletePositon;
        while (headIndex >= 0 && cloudItems.get(headIndex).groupLabel == null) {
            headIndex--;
        }

        FileAdapterCloudInfo headRoot = cloudItems.get(headIndex);
        Log.e("ppp", "delete item 2:" + System.currentTimeMillis());
        int subNumber = 0;
        //分组只剩这一个item则同时删除头部和item
        if (headRoot.groupEnd == deletePositon && headRoot.groupStart + 1 == headRoot.groupEnd) {
            //删除头部和item条目
            subNumber = 2;
            cloudItems.remove(deletePositon);
            cloudItems.remove(headIndex);
            cloudHeaderStates.remove(headRoot);
            if (headerView == null) {
                notifyItemRangeRemoved(headIndex, 2);
            } else {
                notifyItemRangeRemoved(headIndex + 1, 2);
            }
        } else {
            headRoot.groupEnd = headRoot.groupEnd - 1;
            subNumber = 1;
            cloudItems.remove(deletePositon);
            Log.e("ppp", "delete item notify1:" + System.currentTimeMillis());
            if (headerView == null) {
                notifyItemRangeRemoved(deletePositon, 1);
            } else {
                notifyItemRangeRemoved(deletePositon + 1, 1);
            }
            Log.e("ppp", "delete item notify2:" + System.currentTimeMillis());
        }
        //修改其他分组的位置
        for (FileAdapterCloudInfo header : cloudHeaderStates.keySet()) {
            if (header.groupStart > deletePositon) {
                header.groupStart = header.groupStart - subNumber;
                header.groupEnd = header.groupEnd - subNumber;
            }
        }
        Log.e("ppp", "delete notify 1:" + System.currentTimeMillis());
        if (headerView == null) {
            notifyItemRangeChanged(deletePositon, cloudItems.size() - deletePositon, "FileTagPositionChanged");
        } else {
            notifyItemRangeChanged(deletePositon + 1, cloudItems.size() - deletePositon, "FileTagPositionChanged");
        }
        Log.e("ppp", "delete notify 2:" + System.currentTimeMillis());
    }


    /**
     * Records a backup flag and refreshes only the affected file row and its header. The key is
     * compared against filePath, so it carries a file path. The flag is stored even when no row
     * matches, so a row listed later under that path shows it. The header refresh reruns the check
     * that shows the backup action when any file in the group is marked as not backed up.
     */
    public synchronized void updateBackupState(String fileMdp5, boolean isBackup) {
        if (fileMdp5 == null) {
            return;
        }
        if (isLocalMode == false) {
            return;//错误操作
        }
        backupStates.put(fileMdp5, isBackup);
        int updatePositon = 0;
        for (updatePositon = 0; updatePositon < localItems.size(); updatePositon++) {
            if (fileMdp5.equals(localItems.get(updatePositon).filePath)) {
                break;
            }
        }
        if (updatePositon == localItems.size()) {
            return;
        }
        //找到头部
        int headIndex = updatePositon;
        while (headIndex >= 0 && localItems.get(headIndex).groupLabel == null) {
            headIndex--;
        }
        if (headerView == null) {
            notifyItemRangeChanged(headIndex, 1, "FileBackupStateChanged");
            notifyItemRangeChanged(updatePositon, 1, "FileBackupStateChanged");
        } else {
            notifyItemRangeChanged(headIndex + 1, 1, "FileBackupStateChanged");
            notifyItemRangeChanged(updatePositon + 1, 1, "FileBackupStateChanged");
        }
    }

    /**
     * Keeps the caller's map instance rather than a copy, so later changes the caller makes to
     * that map show on the next bind.
     */
    synchronized public void setBackupStatesSync(ConcurrentHashMap<String, Boolean> backupStates) {
        this.backupStates = backupStates;
        notifyDataSetChanged();
    }

    /**
     * 删除选中的网盘文件（并从云端删除）
     */
    public void deleteSelectedCloud(String path) {
        // Sends the selected cloud files to the manager for deletion; local state changes only in
        // the callback. Indices outside cloudItems are skipped. On success the whole list is
        // reloaded for path rather than patched, the deleted paths are posted as an event, and the
        // selection is cleared with a zero count reported. On failure the list and the selection
        // stay as they were and only a toast is shown.
        ArrayList<FileInfo> selectedFiles = new ArrayList<>();
        //升序排序
        Collections.sort(selectedPositions);
        for (Integer position : selectedPositions) {
            if (position >= 0 && position < cloudItems.size()) {
                FileAdapterCloudInfo cloudFileInfo = cloudItems.get(position);
                FileInfo fileInfo = cloudFileInfo.toFileInfo();
                selectedFiles.add(fileInfo);
            }
        }
        cloudFileManager.deleteFiles(selectedFiles, new FileDeleteCallback() {
            @Override
            public void onSuccess() {
                // List and view changes are posted to the main thread before cloudItems is
                // touched.
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("pppq", "delFile onSuccess1:" + System.currentTimeMillis());
                        // Clearing before loading matters because loadCloudData appends to
                        // cloudItems.
                        cloudItems.clear();
                        loadCloudData(cloudFileManager.getFileList(path));
                        ArrayList<String> deleteFiles = new ArrayList<>();
                        for (FileInfo fileInfo : selectedFiles) {
                            // Paths are built as directory, separator and name, the same form
                            // removeCloudFile matches.
                            deleteFiles.add(fileInfo.dirPath + File.separator + fileInfo.fileName);
                        }
                        EventBus.getDefault().post(new FileDeleteEvent(path, deleteFiles));
                        selectedPositions.clear();
                        if (selectionCountListener != null) {
                            selectionCountListener.onSelectionCountChanged(false, 0);
                        }
                        notifyDataSetChanged();
                        Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();
                        Log.e("pppq", "delFile onSuccess2:" + System.currentTimeMillis());
                    }
                });
            }

            @Override
            public void onFailure(final String s) {
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("deleteFiles", "" + s);
                        Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }


    /**
     * 下载所有选中文件
     */
    public void downloadSelectedCloud() {
        // 获取选中的条目
        ArrayList<CloudFileInfo> selectedFiles = new ArrayList<>();
        // Copies of the selected cloud entries are handed to the file operator together with the
        // activity; an empty selection shows a prompt instead. After the hand-off, the selection
        // list is emptied and all rows are redrawn.
        Collections.sort(selectedPositions);
        for (Integer position : selectedPositions) {
            if (position >= 0 && position < cloudItems.size()) {
                FileAdapterCloudInfo fileAdapterCloudInfo = cloudItems.get(position);
                selectedFiles.add(fileAdapterCloudInfo.toCloudFileInfo());
            }
        }
        // 保存到本地
        if (CollectionUtil.isEmpty(selectedFiles)) {
            ToastUtil.showToast("请选择文件", Toast.LENGTH_SHORT);
        } else {
            FileOperator.getInstance().download(selectedFiles, activity);
            // 清空选中内容
            selectedPositions.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * 删除所有选中本地文件（带通知）
     */
    public void deleteSelectedLocal() {
        // Files and database records are deleted off the UI thread. Only the list changes, the
        // redraw and the FileListEvent are posted back to it.
        final ArrayList<LocalFileAdapterInfo> snapshot = new ArrayList<>(localItems);
        // The live list and the selection are both copied, so the background loop reads its own
        // lists rather than the live ones.
        final ArrayList<Integer> positions = new ArrayList<>(selectedPositions);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> deleteFiles = new ArrayList<>();
                final ArrayList<LocalFileAdapterInfo> removedItems = new ArrayList<>();
                // Ascending order makes the offset correction work, because each removal from the
                // snapshot shifts later entries left by one. Example: with selected [2,5] and both
                // deletable, the loop reads snapshot[2], then snapshot[5-1], which is the original
                // index 5.
                Collections.sort(positions);
                //用于修正前面删除的的所有元素带来的偏差
                int offset = 0;
                for (Integer position : positions) {
                    // 下标异常就跳过
                    if (position >= 0 && (position - offset) < snapshot.size()) {
                        LocalFileAdapterInfo localFileAdapterInfo = snapshot.get(position - offset);
                        // A file that is still uploading stays on disk and in the list, and offset
                        // does not advance because nothing left the snapshot.
                        if (!UploadTaskManager.getInstance().isUploading(localFileAdapterInfo.filePath)) {
                            FileHelper.deleteFile(localFileAdapterInfo.filePath);
                            snapshot.remove(localFileAdapterInfo);
                            removedItems.add(localFileAdapterInfo);
                            offset++;
                            // 生成数据库备份
                            LocalFileInfo localFileInfo = new LocalFileInfo();

                            // A LocalFileInfo carrying the row's fields identifies the database
                            // record to delete, and its path is also collected for the event.
                            localFileInfo.createTime = localFileAdapterInfo.createTime;

                            localFileInfo.path = localFileAdapterInfo.filePath;
                            localFileInfo.modifyTime = localFileAdapterInfo.modifyTime;
                            localFileInfo.name = localFileAdapterInfo.fileName;
                            localFileInfo.source = localFileAdapterInfo.source;
                            localFileInfo.size = localFileAdapterInfo.fileSize;
                            deleteFiles.add(localFileInfo.path);
                            FileDbManager.deleteRecord(localFileInfo);
                        } else {
                            ToastUtil.showToast("文件正在上传，请稍后再试", Toast.LENGTH_SHORT);
                        }
                    }
                }
                // Record deletions are committed once after the loop, and then change watchers are
                // notified.
                FileDbManager.commit();
                FileDbManager.notifyChanged();
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The removed entries leave the live list, and then headers are
                        // regenerated from scratch because deletions can empty groups and shift
                        // every boundary.
                        localItems.removeAll(removedItems);
                        selectedPositions.clear();//清除删除记录
                        rebuildLocalHeaders();
                        notifyDataSetChanged();
                        EventBus.getDefault().post(new FileListEvent(deleteFiles));
                    }
                });
            }
        });
    }

    /**
     * 清除全部本地的文件信息
     */
    public void clearAllLocal() {

        // Deletes each listed file that is not uploading and removes its database record, all on
        // the background executor. The list itself is emptied on the main thread 500 ms later, and
        // then it is redrawn and a FileListEvent with the deleted paths is posted.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> deleteFiles = new ArrayList<>();
                for (LocalFileAdapterInfo localFileAdapterInfo : localItems) {
                    if (!UploadTaskManager.getInstance().isUploading(localFileAdapterInfo.filePath)) {
                        FileHelper.deleteFile(localFileAdapterInfo.filePath);
                        // 生成数据库备份
                        LocalFileInfo localFileInfo = new LocalFileInfo();
                        localFileInfo.createTime = localFileAdapterInfo.createTime;
                        localFileInfo.path = localFileAdapterInfo.filePath;
                        localFileInfo.modifyTime = localFileAdapterInfo.modifyTime;
                        localFileInfo.name = localFileAdapterInfo.fileName;
                        localFileInfo.source = localFileAdapterInfo.source;
                        localFileInfo.size = localFileAdapterInfo.fileSize;
                        deleteFiles.add(localFileInfo.path);
                        FileDbManager.deleteRecord(localFileInfo);
                        FileDbManager.deleteRecord(localFileInfo);
                    } else {
                        ToastUtil.showToast("文件正在上传，请稍后再试", Toast.LENGTH_SHORT);
                    }
                }
                FileDbManager.commit();
                FileDbManager.notifyChanged();
                MainThread2.runOnMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        localItems.clear();
                        notifyDataSetChanged();
                        EventBus.getDefault().post(new FileListEvent(deleteFiles));
                    }
                }, 500L);
            }
        });
    }

    /**
     * 移动所有选中本地文件到 targetPath（带通知）
     *
     * @param targetPath targetPath
     */
    public void moveSelectedTo(String targetPath) {
        // Needs a non-empty selection. Selected rows are copied into LocalFileInfo objects and
        // passed to the file operator with the activity; the adapter itself removes no rows.
        // deselectAll then clears the selection, resets header flags and reports a zero count.
        int selectedCount = selectedPositions.size();
        if (selectedCount == 0) {
            ToastHelper.show("请先选择文件", Toast.LENGTH_SHORT);
            return;
        }

        ArrayList<LocalFileInfo> selectedFiles = new ArrayList<>(selectedCount);
        for (Integer position : selectedPositions) {
            // 下标异常就跳过
            if (position < localItems.size()) {
                LocalFileAdapterInfo localFileAdapterInfo = localItems.get(position);
                selectedFiles.add(localFileAdapterInfo.toLocalFileInfo());
            }
        }

        FileOperator.getInstance().moveFiles(selectedFiles, targetPath, activity, false);

        // 清空已选位置列表
        selectedPositions.clear();
        notifyDataSetChanged();
        deselectAll();
    }

    public void backupSelected(Context context) {
        // Hands the selected files, built from their paths, to the backup manager. The selection
        // is kept. Backup status appears in rows only through updateBackupState or the setters.
        int selectedCount = selectedPositions.size();
        if (selectedCount == 0) {
            ToastHelper.show("请先选择文件", Toast.LENGTH_SHORT);
            return;
        }

        File[] selectFiles = new File[selectedCount];
        int index = 0;
        for (Integer position : selectedPositions) {
            LocalFileAdapterInfo localFileAdapterInfo = localItems.get(position);
            selectFiles[index++] = new File(localFileAdapterInfo.filePath);
        }
        FileBackupManager.getInstance().backupFiles(context, selectFiles, 2);
        notifyDataSetChanged();
    }

    /**
     * 全选
     */
    public void toggleSelectAll() {
        // All file rows count as selected when the selection size equals the number of entries
        // minus the number of headers; a tap then deselects everything, and otherwise selects
        // everything. Example: A f f B f has 5 entries and 2 headers, so 3 selected means all of
        // them are selected.
        if (isLocalMode) {
            if (selectedPositions.size() == localItems.size() - localHeaderStates.size()) {
                //全选的情况下再按则取消全选
                deselectAll();
            } else {
                selectAll();
            }
        } else {
            if (selectedPositions.size() == cloudItems.size() - cloudHeaderStates.size()) {
                deselectAll();
            } else {
                selectAll();
            }
        }

    }

    /**
     * 全部选中（不包括头部）
     */
    private void selectAll() {
        // Adds every index and then removes each header's own index by value, which leaves only
        // file rows in ascending order. Example: A f f B f gives [0..4] without 0 and 3, which is
        // [1,2,4]. Each header is set to show the cancel-selection label, and the listener gets
        // entries minus headers as the count.
        selectedPositions.clear();
        int selectNumber = 0;
        if (isLocalMode) {
            int itemCount = localItems.size();
            for (int i = 0; i < itemCount; i++) {
                selectedPositions.add(i);
            }
            selectNumber = itemCount - localHeaderStates.size();
            for (LocalFileAdapterInfo header : localHeaderStates.keySet()) {
                selectedPositions.remove(Integer.valueOf(header.groupStart));
                localHeaderStates.put(header, false);
            }
        } else {
            int itemCount = cloudItems.size();
            for (int i = 0; i < itemCount; i++) {
                selectedPositions.add(i);
            }
            selectNumber = itemCount - cloudHeaderStates.size();
            for (FileAdapterCloudInfo header : cloudHeaderStates.keySet()) {
                selectedPositions.remove(Integer.valueOf(header.groupStart));
                cloudHeaderStates.put(header, false);
            }
        }
        notifyDataSetChanged();
        if (selectionCountListener != null) {
            selectionCountListener.onSelectionCountChanged(true, selectNumber);
        }
    }

    /**
     * 取消全选
     */
    private void deselectAll() {
        // Clears the selection, resets every header to the select state and reports zero. Headers
        // must be reset here because the checkbox handler updates a header only when one of its
        // files changes.
        selectedPositions.clear();
        if (isLocalMode) {
            for (LocalFileAdapterInfo header : localHeaderStates.keySet()) {
                localHeaderStates.put(header, true);
            }
        } else {
            for (FileAdapterCloudInfo header : cloudHeaderStates.keySet()) {
                cloudHeaderStates.put(header, true);
            }
        }
        notifyDataSetChanged();
        if (selectionCountListener != null) {
            selectionCountListener.onSelectionCountChanged(false, 0);
        }
    }


    /**
     * 切换选择模式
     *
     * @param selectMode selectMode
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public ConcurrentHashMap<String, Boolean> getBackupStates() {
        return backupStates;
    }

    public void setBackupStates(ConcurrentHashMap<String, Boolean> backupStates) {
        this.backupStates = backupStates;
        notifyDataSetChanged();
    }

    /**
     * Shared scratch Date used by label formatting, loading and binding. Each user sets it before
     * reading it, so no value carries over between calls.
     */
    private final Date tempDate = new Date();

    /**
     * 加载本地数据
     *
     * @param source source
     */
    private void loadLocalData(ArrayList<LocalFileInfo> source) {
        // Appends grouped entries to localItems, so callers clear the list first when replacing.
        // Null or empty input returns before anything changes, including the header map. The
        // source is filtered into a new list first, so the caller's list is not reordered.
        if (source == null || source.size() <= 0) {
            return;
        }

        // 对源数据进行过滤(避免出现文件路径不存在的情况)
        source = filterExistingLocal(source);
        // 排序
        Collections.sort(source);

        // 分组头集合
        localHeaderStates.clear();

        // The grouping below relies on equal labels being adjacent after the sort. A label seen
        // again later gets no second header, and its files stay under the group in front of them.
        int size = source.size();

        // The cut-off is 00:00:00 on 1 January of the current year in local time, with leftover
        // milliseconds truncated.
        tempDate.setTime(System.currentTimeMillis());
        tempDate.setMonth(0);
        tempDate.setDate(1);
        tempDate.setHours(0);
        tempDate.setMinutes(0);
        tempDate.setSeconds(0);
        long zeroTimeOfThisYear = tempDate.getTime() / 1000 * 1000;
        HashSet<String> group = new HashSet<>();
        //临时变量
        LocalFileAdapterInfo frontHead = new LocalFileAdapterInfo();
        // frontHead is the group being collected, and behindHead is a spare that becomes the next
        // frontHead. groupStart is the index of the group's first file and groupEnd is one past
        // its last, both counted before headers are inserted. The insert loop below turns them
        // into final indices.
        LocalFileAdapterInfo behindHead = new LocalFileAdapterInfo();
        ArrayList<LocalFileAdapterInfo> localAddHead = new ArrayList<>();
        // Trace for labels A A B B C: i=0 opens A at 0; i=2 closes A with end 2 and opens B at 2;
        // i=4 is new and last, so B ends at 4 and C is added as (4,5). The result is A(0,2),
        // B(2,4), C(4,5).
        for (int i = 0; i < size; i++) {
            LocalFileInfo sourceItem = source.get(i);
            if (sourceItem == null) {
                continue;
            }
            String dateLabel;
            tempDate.setTime(sourceItem.modifyTime);
            if (sourceItem.modifyTime >= zeroTimeOfThisYear) {
                dateLabel = monthDayFormat.format(tempDate);
            } else {
                dateLabel = fullDateFormat.format(tempDate);
            }

            LocalFileAdapterInfo fileAdapterInfo = new LocalFileAdapterInfo();
            fileAdapterInfo.source = sourceItem.source;
            fileAdapterInfo.fileName = sourceItem.name;
            fileAdapterInfo.filePath = sourceItem.path;
            fileAdapterInfo.modifyTime = sourceItem.modifyTime;
            fileAdapterInfo.fileSize = sourceItem.size;
            fileAdapterInfo.createTime = sourceItem.createTime;
            fileAdapterInfo.groupStart = i;//先存储当前item的位置，添加头部后再处理
            localItems.add(fileAdapterInfo);
            if (!group.contains(dateLabel)) {//仍然使用群组过滤，方便判断
                group.add(dateLabel);
                //添加头部数据，先存储再插入，统一计数
                if (i == 0) {//item为第一个则确定为头部,继续判断之后的数据
                    //存储为head
                    frontHead.groupLabel = dateLabel;
                    frontHead.groupStart = i;
                } else if (i < size - 1) {//不是第一个也不是最后一个则是下个头部，存储尾部并存储基本情况
                    //存储尾部
                    frontHead.groupEnd = i;
                    //更新
                    behindHead.groupLabel = dateLabel;
                    behindHead.groupStart = i;
                    localAddHead.add(frontHead);
                    //向后移
                    frontHead = behindHead;
                    behindHead = new LocalFileAdapterInfo();
                } else if (i == size - 1) {//最后一个则将头部基本情况存储尾部，并且尾部等于终点
                    //存储尾部
                    behindHead.groupLabel = dateLabel;
                    behindHead.groupStart = i;
                    behindHead.groupEnd = i + 1;
                    //存储尾部
                    frontHead.groupEnd = i;
                    localAddHead.add(frontHead);
                    localAddHead.add(behindHead);
                }
            }
            if (i == size - 1 && frontHead.groupEnd == 0) {//最后一个分组尚未结束，需要存储
                // groupEnd is still 0 only when no later label closed this group. For example, A A
                // A gives A(0,3), whereas a group closed in the middle branch always has a
                // positive end.
                frontHead.groupEnd = i + 1;
                localAddHead.add(frontHead);
            }
        }
        //添加日期item
        int addNumber = 0;
        // Each header is shifted by the number of headers already inserted and then placed at its
        // start. For A(0,2), B(2,4), C(4,5) this gives A(0,2) at 0, B(3,5) at 3 and C(6,7) at 6,
        // that is A f f B f f C f, where each end now names the group's last file.
        for (LocalFileAdapterInfo header : localAddHead) {
            header.groupStart = header.groupStart + addNumber;
            header.groupEnd = header.groupEnd + addNumber;
            localHeaderStates.put(header, true);
            localItems.add(header.groupStart, header);
            addNumber++;
        }
        // Re-derives header flags from any preselected indices and reports the count.
        updateSelectionState();

    }

    /**
     * Returns a new list with only the entries whose path exists on disk, without modifying the
     * input. Null or empty input yields an empty list.
     */
    private ArrayList<LocalFileInfo> filterExistingLocal(ArrayList<LocalFileInfo> source) {
        ArrayList<LocalFileInfo> tempFiles = new ArrayList<>();
        if (CollectionUtil.isEmpty(source)) {
            return tempFiles;
        }

        for (int i = 0; i < source.size(); i++) {
            LocalFileInfo localFileItem = source.get(i);
            if (new File(localFileItem.path).exists()) {
                tempFiles.add(localFileItem);
            }
        }

        return tempFiles;
    }


    /**
     * Same existence filter for adapter entries, by filePath. The rebuild calls it only after
     * stripping headers, which have no path.
     */
    private ArrayList<LocalFileAdapterInfo> filterExistingAdapterInfo(ArrayList<LocalFileAdapterInfo> source) {
        ArrayList<LocalFileAdapterInfo> tempFiles = new ArrayList<>();
        if (CollectionUtil.isEmpty(source)) {
            return tempFiles;
        }

        for (int i = 0; i < source.size(); i++) {
            LocalFileAdapterInfo localFileItem = source.get(i);
            if (new File(localFileItem.filePath).exists()) {
                tempFiles.add(localFileItem);
            }
        }

        return tempFiles;
    }

    /**
     * Applies the grouping of loadLocalData to cloud entries, without the existence filter or the
     * null-entry skip, wrapping each entry in a FileAdapterCloudInfo copy. The sort reorders the
     * caller's own list in place.
     */
    private void loadCloudData(ArrayList<CloudFileInfo> source) {
        if (source == null || source.size() <= 0) {
            return;
        }
        // 排序
        Collections.sort(source);

        // 分组头集合
        cloudHeaderStates.clear();

        int size = source.size();
        tempDate.setTime(System.currentTimeMillis());
        tempDate.setMonth(0);
        tempDate.setDate(1);
        tempDate.setHours(0);
        tempDate.setMinutes(0);
        tempDate.setSeconds(0);
        long zeroTimeOfThisYear = tempDate.getTime() / 1000 * 1000;

        HashSet<String> group = new HashSet<>();
        //临时变量
        FileAdapterCloudInfo frontHead = new FileAdapterCloudInfo();
        FileAdapterCloudInfo behindHead = new FileAdapterCloudInfo();
        ArrayList<FileAdapterCloudInfo> localAddHead = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            String dateLabel;
            CloudFileInfo sourceItem = source.get(i);
            tempDate.setTime(sourceItem.modifyTime);
            if (sourceItem.modifyTime >= zeroTimeOfThisYear) {
                dateLabel = monthDayFormat.format(tempDate);
            } else {
                dateLabel = fullDateFormat.format(tempDate);
            }
            // 只添加文件
            FileAdapterCloudInfo fileCloudAdapterInfo = new FileAdapterCloudInfo(sourceItem);
            cloudItems.add(fileCloudAdapterInfo);

            if (!group.contains(dateLabel)) {//仍然使用群组过滤，方便判断
                group.add(dateLabel);
                //添加头部数据，先存储再插入，统一计数
                if (i == 0) {//item为第一个则确定为头部,继续判断之后的数据
                    //存储为head
                    frontHead.groupLabel = dateLabel;
                    frontHead.groupStart = i;

                } else if (i < size - 1) {//不是第一个也不是最后一个则是下个头部，存储尾部并存储基本情况
                    //存储尾部
                    frontHead.groupEnd = i;
                    //更新
                    behindHead.groupLabel = dateLabel;
                    behindHead.groupStart = i;
                    localAddHead.add(frontHead);
                    //向后移
                    frontHead = behindHead;
                    behindHead = new FileAdapterCloudInfo();

                } else if (i == size - 1) {//最后一个则将头部基本情况存储尾部，并且尾部等于终点
                    //存储尾部
                    behindHead.groupLabel = dateLabel;
                    behindHead.groupStart = i;
                    behindHead.groupEnd = i + 1;
                    //存储尾部
                    frontHead.groupEnd = i;
                    localAddHead.add(frontHead);
                    localAddHead.add(behindHead);
                }
            }
            if (i == size - 1 && frontHead.groupEnd == 0) {//最后一个分组尚未结束，需要存储
                frontHead.groupEnd = i + 1;
                localAddHead.add(frontHead);
            }
        }
        //添加日期item
        int addNumber = 0;
        for (FileAdapterCloudInfo header : localAddHead) {
            header.groupStart = header.groupStart + addNumber;
            header.groupEnd = header.groupEnd + addNumber;
            cloudHeaderStates.put(header, true);
            cloudItems.add(header.groupStart, header);
            addNumber++;
        }
        updateSelectionState();
    }


    /**
     * Sets header flags for a preselected list. With several indices, only the header whose first
     * file is the smallest selected index is marked selected. With one index, its header is marked
     * only when that file is the group's only file. Example: with A(0,2) and B(3,4), the selection
     * [4] marks B because 4 is both its first and last file. It needs selectMode and a non-empty
     * selection; otherwise it only reports the count.
     */
    private void updateSelectionState() {
        if (isLocalMode) {
            if (selectedPositions.size() > 0 && selectMode) {
                Collections.sort(selectedPositions);
                if (selectedPositions.size() > 1) {
                    for (LocalFileAdapterInfo header : localHeaderStates.keySet()) {
                        if (selectedPositions.get(0) == header.groupStart + 1) {
                            //说明选中了
                            localHeaderStates.put(header, false);
                            break;
                        }
                    }
                } else {
                    for (LocalFileAdapterInfo header : localHeaderStates.keySet()) {
                        if (selectedPositions.get(0) == header.groupStart + 1) {
                            //说明选中了一个
                            if (selectedPositions.get(0) == header.groupEnd) {//无其他的item
                                //说明选中了全部item
                                localHeaderStates.put(header, false);
                            }
                            break;
                        }
                    }
                }
            }
        } else {
            if (selectedPositions.size() > 0 && selectMode) {
                Collections.sort(selectedPositions);
                if (selectedPositions.size() > 1) {
                    for (FileAdapterCloudInfo header : cloudHeaderStates.keySet()) {
                        if (selectedPositions.get(0) == header.groupStart + 1) {
                            //说明选中了
                            cloudHeaderStates.put(header, false);
                            break;
                        }
                    }
                } else {
                    for (FileAdapterCloudInfo header : cloudHeaderStates.keySet()) {
                        if (selectedPositions.get(0) == header.groupStart + 1) {
                            //说明选中了一个
                            if (selectedPositions.get(0) == header.groupEnd) {//无其他的item
                                //说明选中了全部item
                                cloudHeaderStates.put(header, false);
                            }
                            break;
                        }
                    }
                }
            }
        }
        notifySelectionCount();
    }


    /**
     * Regenerates headers over the current file entries. It strips every labelled entry, drops
     * files missing on disk, re-sorts, and reruns the grouping used by loadLocalData. localItems
     * ends up as a new list. Selection is not touched, so the caller clears it because old indices
     * no longer line up.
     */
    private void rebuildLocalHeaders() {
        // 移除所有分组头
        Iterator<LocalFileAdapterInfo> iterator = localItems.iterator();
        while (iterator.hasNext()) {
            LocalFileAdapterInfo item = iterator.next();
            if (item.groupLabel != null) {
                iterator.remove();
            }
        }

        // 重新生成分组
        localHeaderStates.clear();

        // 对源数据进行过滤(避免出现文件路径不存在的情况)
        localItems = filterExistingAdapterInfo(localItems);
        // 排序
        Collections.sort(localItems);

        // size counts file entries only, since the headers were removed above.
        int size = localItems.size();
        tempDate.setTime(System.currentTimeMillis());
        tempDate.setMonth(0);
        tempDate.setDate(1);
        tempDate.setHours(0);
        tempDate.setMinutes(0);
        tempDate.setSeconds(0);
        long zeroTimeOfThisYear = tempDate.getTime() / 1000 * 1000;

        HashSet<String> group = new HashSet<>();
        //临时变量
        LocalFileAdapterInfo frontHead = new LocalFileAdapterInfo();
        LocalFileAdapterInfo behindHead = new LocalFileAdapterInfo();
        ArrayList<LocalFileAdapterInfo> localAddHead = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            LocalFileAdapterInfo sourceItem = localItems.get(i);
            String dateLabel;
            tempDate.setTime(sourceItem.modifyTime);
            if (sourceItem.modifyTime >= zeroTimeOfThisYear) {
                dateLabel = monthDayFormat.format(tempDate);
            } else {
                dateLabel = fullDateFormat.format(tempDate);
            }
            if (!group.contains(dateLabel)) {//仍然使用群组过滤，方便判断
                group.add(dateLabel);
                //添加头部数据，先存储再插入，统一计数
                if (i == 0) {//item为第一个则确定为头部,继续判断之后的数据
                    //存储为head
                    frontHead.groupLabel = dateLabel;
                    frontHead.groupStart = i;

                } else if (i < size - 1) {//不是第一个也不是最后一个则是下个头部，存储尾部并存储基本情况
                    //存储尾部
                    frontHead.groupEnd = i;
                    //更新
                    behindHead.groupLabel = dateLabel;
                    behindHead.groupStart = i;
                    localAddHead.add(frontHead);
                    //向后移
                    frontHead = behindHead;
                    behindHead = new LocalFileAdapterInfo();

                } else if (i == size - 1) {//最后一个则将头部基本情况存储尾部，并且尾部等于终点
                    //存储尾部
                    behindHead.groupLabel = dateLabel;
                    behindHead.groupStart = i;
                    behindHead.groupEnd = i + 1;
                    //存储尾部
                    frontHead.groupEnd = i;
                    localAddHead.add(frontHead);
                    localAddHead.add(behindHead);
                }
            }
            if (i == size - 1 && frontHead.groupEnd == 0) {//最后一个分组尚未结束，需要存储
                frontHead.groupEnd = i + 1;
                localAddHead.add(frontHead);
            }
        }
        //添加日期item
        int addNumber = 0;
        for (LocalFileAdapterInfo header : localAddHead) {
            header.groupStart = header.groupStart + addNumber;
            header.groupEnd = header.groupEnd + addNumber;
            localHeaderStates.put(header, true);
            localItems.add(header.groupStart, header);
            addNumber++;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types come from getItemViewType: 1 is a file row, 0 the fixed header view, and
        // anything else a group header. The group header layout depends on viewMode: the select
        // variant for -1 and the backup variant otherwise.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(com.tencent.belnonor.file.R.layout.item_file, parent, false);
            return new FileViewHolder(itemView);
        } else if (viewType == 0) {
            return new PlaceholderViewHolder(headerView);
        } else
            if (viewMode == -1) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(com.tencent.belnonor.file.R.layout.item_file_header_select, parent, false);
                return new HeaderViewHolder(itemView);
            } else {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(com.tencent.belnonor.file.R.layout.item_file_header_backup, parent, false);
                return new HeaderViewHolder(itemView);
            }

    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Receives a data index, not an adapter position. RecyclerView calls the payload overload
        // below, which removes the fixed header's offset before delegating here.
        if (isLocalMode) {
            bindLocalItem(holder, position);
        } else {
            bindCloudItem(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position, @NonNull List payloads) {
        // All binding enters here. With a fixed header, adapter position 0 is left as it is and
        // every other position is moved down by one. Only the first payload is examined, and an
        // empty payload list means a full bind.
        int newPosition = position;
        //适配头部
        if (headerView != null) {
            if (position == 0) {
                return;
            }
            newPosition = position - 1;
        }
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, newPosition);
        } else if ("HeadStateChanged".equals((String) payloads.get(0))) {
            // Refreshes only the header's action text from its flag; other holders ignore this
            // payload.
            if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
                if (isLocalMode) {
                    LocalFileAdapterInfo item = localItems.get(newPosition);
                    if (localHeaderStates.get(item)) {
                        viewHolder.actionTextView.setText("选择");
                    } else {
                        viewHolder.actionTextView.setText("取消选择");
                    }
                } else {
                    FileAdapterCloudInfo item = cloudItems.get(newPosition);
                    if (cloudHeaderStates.get(item)) {
                        viewHolder.actionTextView.setText("选择");
                    } else {
                        viewHolder.actionTextView.setText("取消选择");
                    }
                }
            }
        } else if ("FileBackupStateChanged".equals((String) payloads.get(0))) {
            // A file row updates its status text and icon only when a flag is recorded for its
            // path. A header in backup layout hides its action and shows it again if any file from
            // groupStart+1 to groupEnd is recorded as not backed up; files without a record are
            // ignored.
            if (holder instanceof FileViewHolder && isLocalMode) {
                FileViewHolder imageHolder = (FileViewHolder) holder;
                if (!backupStates.containsKey(localItems.get(newPosition).filePath)) {
                    Log.e("TTTT,", "backupstate没有此key:" + localItems.get(newPosition).filePath);
                } else {
                    boolean backup = backupStates.get(localItems.get(newPosition).filePath);
                    imageHolder.backupStatusView.setText(backup ? "已备份" : "未备份");
                    imageHolder.backupIcon.setVisibility(backup ? View.VISIBLE : View.GONE);
                }

            } else if (holder instanceof HeaderViewHolder && isLocalMode) {
                if (viewMode == -1) {
                    return;
                }
                HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
                viewHolder.actionTextView.setVisibility(View.GONE);
                for (int i = (localItems.get(newPosition).groupStart) + 1; i <= (localItems.get(newPosition).groupEnd); i++) {
                    String fileMd5 = localItems.get(i).filePath;
                    if (backupStates.containsKey(fileMd5)) {
                        if (backupStates.get(fileMd5)) {

                        } else {
                            viewHolder.actionTextView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } else if ("FileTagPositionChanged".equals((String) payloads.get(0))) {
            // Only the stored index tags are refreshed. Row contents do not change after an insert
            // or removal, but the click handlers read these tags.
            holder.itemView.setTag(newPosition);
            if (holder instanceof FileViewHolder) {
                FileViewHolder imageHolder = (FileViewHolder) holder;
                imageHolder.checkBox.setTag(newPosition);
            }
        }
    }

    /**
     * Header rows get their label and an action. File rows get details read from disk, the source
     * text, the backup status and the selection state. position is a data index.
     */
    private void bindLocalItem(@NonNull RecyclerView.ViewHolder holder, int position) {
        LocalFileAdapterInfo item = localItems.get(position);

        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder header = (HeaderViewHolder) holder;
            header.headerTextView.setText(item.groupLabel);
            // The group's file indices, groupStart+1 through groupEnd, captured when the header
            // binds. For example, B(3,5) yields [4,5].
            final ArrayList<Integer> groupPositions = new ArrayList<>();
            for (int pointer = item.groupStart + 1; pointer <= item.groupEnd; pointer++) {
                groupPositions.add(pointer);
            }
            if (viewMode == -1) {//分组头显示选择按钮
                // 根据分组选择状态设置文字
                if (localHeaderStates.get(item)) {
                    header.actionTextView.setText("选择");
                } else {
                    header.actionTextView.setText("取消选择");
                }
                // In select mode, the flag decides the direction. A header showing the select
                // label asks the listener to select the group and flips to cancel-selection, and
                // the reverse happens otherwise. Outside select mode, a tap always asks to select,
                // without changing the flag.
                header.actionTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (batchSelectListener != null) {
                            if (localHeaderStates.get(item) && selectMode) {
                                localHeaderStates.put(item, false);
                                header.actionTextView.setText("取消选择");
                                batchSelectListener.onBatchSelect(true, groupPositions);
                            } else if (!localHeaderStates.get(item) && selectMode) {
                                localHeaderStates.put(item, true);
                                header.actionTextView.setText("选择");
                                batchSelectListener.onBatchSelect(false, groupPositions);
                            } else {
                                batchSelectListener.onBatchSelect(true, groupPositions);
                            }
                        }
                    }
                });

            } else {
                // The backup layout always shows the backup label and asks the listener to select
                // the group's indices. The action stays hidden unless some file in the group has a
                // recorded false backup state.
                header.actionTextView.setText("备份");
                header.actionTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        batchSelectListener.onBatchSelect(true, groupPositions);
                    }
                });
                header.actionTextView.setVisibility(View.GONE);
                for (int i = (item.groupStart) + 1; i <= (item.groupEnd); i++) {
                    String fileMd5 = localItems.get(i).filePath;
                    if (backupStates.containsKey(fileMd5)) {
                        if (backupStates.get(fileMd5)) {

                        } else {
                            header.actionTextView.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }
        } else {
            FileViewHolder imageHolder = (FileViewHolder) holder;
            LocalFileAdapterInfo sourceItem = localItems.get(position);
            if (sourceItem == null) {
                return;
            }

            if (TextUtils.isEmpty(sourceItem.filePath)) {
                return;
            }

            // Size and name come from the file on disk rather than the cached fields. Nothing
            // further is bound when the path is empty or the file is gone.
            File file = new File(sourceItem.filePath);
            if (!file.exists()) {
                return;
            }

            long fileMtime = file.lastModified();
            tempDate.setTime(fileMtime);

            imageHolder.sizeView.setText(FileSizeFormatter.format(file.length()));
            // The second text line shows the source label, not a time.
            imageHolder.timeView.setText(sourceLabel(sourceItem.source));
            String fileName = file.getName();
            imageHolder.nameView.setText(fileName);

            // 设置缩略图
            FileIconHelper.setFileIcon(imageHolder.thumbnailView, fileName.toLowerCase());
            // The status appears only when a flag is recorded for this path.
            if (backupStates.containsKey(localItems.get(position).filePath)) {
                imageHolder.backupStatusView.setVisibility(View.VISIBLE);
                if (backupStates.get(localItems.get(position).filePath)) {
                    imageHolder.backupStatusView.setText("已备份");
                    imageHolder.backupIcon.setVisibility(View.VISIBLE);
                } else {
                    imageHolder.backupStatusView.setText("未备份");
                    imageHolder.backupIcon.setVisibility(View.GONE);
                }
            }

            // 保存引用用于点击事件
            imageHolder.itemView.setTag(position);
            // Both tags carry the data index the click handlers read, and the tag payload keeps
            // them current after shifts without a full rebind.
            imageHolder.checkBox.setTag(position);

            // 设置选择状态
            if (selectMode) {
                // In select mode the checkbox uses the selectable drawable and mirrors
                // selectedPositions. Otherwise it shows the normal drawable and its checked state
                // is left as it is.
                imageHolder.checkBox.setButtonDrawable(com.tencent.belnonor.file.R.drawable.file_checkbox_selector);
                imageHolder.checkBox.setChecked(selectedPositions.contains(position));
            } else {
                imageHolder.checkBox.setButtonDrawable(com.tencent.belnonor.file.R.drawable.file_checkbox_normal);
            }

        }
    }

    /**
     * Cloud headers always use the select behaviour. Group indices are computed when the action is
     * tapped, so they reflect bounds adjusted by inserts and removals made after binding.
     */
    private void bindCloudItem(@NonNull RecyclerView.ViewHolder holder, int position) {
        FileAdapterCloudInfo item = cloudItems.get(position);
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder header = (HeaderViewHolder) holder;
            header.headerTextView.setText(item.groupLabel);
            // 根据分组选择状态设置文字
            if (cloudHeaderStates.get(item)) {
                header.actionTextView.setText("选择");
            } else {
                header.actionTextView.setText("取消选择");
            }
            header.actionTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (batchSelectListener != null) {
                        ArrayList<Integer> groupPositions = new ArrayList<>();
                        for (int pointer = item.groupStart + 1; pointer <= item.groupEnd; pointer++) {
                            groupPositions.add(pointer);
                        }
                        if (cloudHeaderStates.get(item) && selectMode) {
                            cloudHeaderStates.put(item, false);
                            header.actionTextView.setText("取消选择");
                            batchSelectListener.onBatchSelect(true, groupPositions);
                        } else if (!cloudHeaderStates.get(item) && selectMode) {
                            cloudHeaderStates.put(item, true);
                            header.actionTextView.setText("选择");
                            batchSelectListener.onBatchSelect(false, groupPositions);
                        } else {
                            batchSelectListener.onBatchSelect(true, groupPositions);
                        }
                    }
                }
            });
        } else {
            // Cloud rows use the stored size, name and source, since there is no local file to
            // read.
            FileViewHolder imageHolder = (FileViewHolder) holder;
            FileAdapterCloudInfo item2 = item;
            if (item2 == null) {
                return;
            }
            long fileMtime = item2.modifyTime;
            tempDate.setTime(fileMtime);
            imageHolder.sizeView.setText(FileSizeFormatter.format(item2.fileSize));
            imageHolder.timeView.setText(sourceLabel(item2.source));
            String fileName = item2.fileName;
            imageHolder.nameView.setText(fileName);
            FileIconHelper.setFileIcon(imageHolder.thumbnailView, fileName.toLowerCase());
            // 保存引用用于点击事件
            imageHolder.itemView.setTag(position);
            imageHolder.checkBox.setTag(position);
            // 设置选择状态
            if (this.selectMode) {
                imageHolder.checkBox.setButtonDrawable(com.tencent.belnonor.file.R.drawable.file_checkbox_selector);
                imageHolder.checkBox.setChecked(selectedPositions.contains(Integer.valueOf(position)));
            } else {
                imageHolder.checkBox.setButtonDrawable(com.tencent.belnonor.file.R.drawable.file_checkbox_normal);
            }

        }
    }

    @Override
    public int getItemCount() {
        // The number of entries in the active list, plus one for the fixed header view when
        // present.
        return isLocalMode ? localItems.size() + (headerView == null ? 0 : 1) : cloudItems.size() + (headerView == null ? 0 : 1);
    }

    /**
     * Returns 0 for the fixed header view, 2 for labelled entries and 1 for files;
     * onCreateViewHolder switches on these values.
     */
    @Override
    public int getItemViewType(int position) {
        // 如果有头部，位置0是头部
        if (headerView != null) {
            if (position == 0) {
                return 0;//是头部视图
            }
            // 处理其他数据项的类型
            if (isLocalMode) {
                return localItems.get(position - 1).groupLabel == null ? 1 : 2;
            } else {
                return cloudItems.get(position - 1).groupLabel == null ? 1 : 2;
            }

        } else {
            if (isLocalMode) {
                return localItems.get(position).groupLabel == null ? 1 : 2;
            } else {
                return cloudItems.get(position).groupLabel == null ? 1 : 2;
            }

        }
    }

    /**
     * 主动查询当前选择数量和状态
     */
    private void notifySelectionCount() {
        // allSelected compares the selection size with the number of file entries. For example, 5
        // entries with 2 headers and 3 selected reports (true, 3). An empty list reports true with
        // a count of 0.
        if (selectionCountListener != null) {
            if (isLocalMode) {
                selectionCountListener.onSelectionCountChanged((localItems.size() - localHeaderStates.size()) == selectedPositions.size(), selectedPositions.size());
            } else {
                selectionCountListener.onSelectionCountChanged((cloudItems.size() - cloudHeaderStates.size()) == selectedPositions.size(), selectedPositions.size());
            }
        }
    }

    /**
     * 查找云端条目所属的分组头
     */
    private FileAdapterCloudInfo findCloudHeader(int position) {
        // Returns the entry itself if it is a header, and otherwise the nearest header before it.
        // It returns null when the position is past the end or no header precedes it. The checkbox
        // handler uses the result without a null check.
        FileAdapterCloudInfo header = null;
        if (cloudItems != null && cloudItems.size() > position) {
            if (cloudItems.get(position).groupLabel != null) {
                return cloudItems.get(position);
            }
            for (int i = position - 1; i >= 0; i--) {
                if (cloudItems.get(i).groupLabel != null) {
                    header = cloudItems.get(i);
                    break;
                }
            }
            return header;
        }
        return null;
    }

    /**
     * 查找本地条目所属的分组头
     */
    private LocalFileAdapterInfo findLocalHeader(int position) {
        // Same search over localItems.
        LocalFileAdapterInfo header = null;
        if (localItems != null && localItems.size() > position) {
            if (localItems.get(position).groupLabel != null) {
                return localItems.get(position);
            }
            for (int i = position - 1; i >= 0; i--) {
                if (localItems.get(i).groupLabel != null) {
                    header = localItems.get(i);
                    break;
                }
            }
            return header;
        }
        return null;
    }

    /**
     * 文件来源文字
     */
    private String sourceLabel(int source) {
        // Maps source codes 1 to 3 to fixed labels naming where the file came from. Any other code
        // gives an empty string, which leaves the line blank.
        switch (source) {
            case 1:
                return "来自 微信";
            case 2:
                return "来自 企业微信";
            case 3:
                return "来自 QQ";
            default:
                return "";
        }
    }

    /**
     * One entry type for both headers and files. Headers carry a label, their own index in
     * groupStart and the index of their last file in groupEnd. Files keep a null label, and their
     * group fields are not read after loading.
     */
    public class LocalFileAdapterInfo extends LocalFileInfo {
        String groupLabel;
        int groupStart;
        // 所属头部对应的最后一个条目的位置
        int groupEnd;

        @Override
        public String toString() {
            return "LocalFileAdapterInfo{" +
                    "headerTitle='" + groupLabel + '\'' +
                    ", lastPosition=" + groupEnd +
                    ", path='" + filePath + '\'' +
                    ", name='" + fileName + '\'' +
                    '}';
        }

        /**
         * Hashes by label only. In this class, only header entries, which always have a label, are
         * used as hash keys.
         */
        @Override
        public int hashCode() {
            return groupLabel.hashCode();
        }

        /**
         * 生成对应的LocalFileInfo对象
         *
         * @return LocalFileInfo
         */
        public LocalFileInfo toLocalFileInfo() {
            // Returns a fresh LocalFileInfo with the file fields and without group data, for
            // listeners and the file operator.
            LocalFileInfo localFileInfo = new LocalFileInfo();
            localFileInfo.name = fileName;
            localFileInfo.size = fileSize;
            localFileInfo.path = filePath;
            localFileInfo.createTime = createTime;
            localFileInfo.source = source;
            localFileInfo.modifyTime = modifyTime;
            return localFileInfo;
        }
    }

    /**
     * Cloud counterpart of LocalFileAdapterInfo with the same header fields. Headers are created
     * through the no-argument constructor and carry no file data.
     */
    public class FileAdapterCloudInfo extends CloudFileInfo {
        String groupLabel;
        int groupStart;
        int groupEnd;

        public FileAdapterCloudInfo() {
        }

        /**
         * Copies each file field from the source. The name is read from filename and stored into
         * fileName, which this adapter uses for display and for paths.
         */
        public FileAdapterCloudInfo(CloudFileInfo cloudFileInfo) {
            this.fileSize = cloudFileInfo.fileSize;
            this.fileName = cloudFileInfo.filename;
            this.createTime = cloudFileInfo.createTime;
            this.dirPath = cloudFileInfo.dirPath;
            this.md5 = cloudFileInfo.md5;
            this.remotePath = cloudFileInfo.remotePath;
            this.sha1 = cloudFileInfo.sha1;
            this.uploadTime = cloudFileInfo.uploadTime;
            this.fileId = cloudFileInfo.fileId;
            this.modifyTime = cloudFileInfo.modifyTime;
            this.source = cloudFileInfo.source;
        }

        /**
         * Builds a plain CloudFileInfo, writing the name back into filename, for downloads, the
         * detail screen and the open listener.
         */
        public CloudFileInfo toCloudFileInfo() {
            CloudFileInfo cloudFileInfo = new CloudFileInfo();

            cloudFileInfo.fileSize = this.fileSize;
            cloudFileInfo.filename = this.fileName;
            cloudFileInfo.createTime = this.createTime;
            cloudFileInfo.dirPath = this.dirPath;
            cloudFileInfo.md5 = this.md5;
            cloudFileInfo.remotePath = this.remotePath;
            cloudFileInfo.sha1 = this.sha1;
            cloudFileInfo.uploadTime = this.uploadTime;
            cloudFileInfo.fileId = this.fileId;
            cloudFileInfo.modifyTime = this.modifyTime;
            cloudFileInfo.source = this.source;
            return cloudFileInfo;
        }

        /**
         * Two header entries order by position in reverse: the one with the larger groupStart
         * sorts first, and headers never compare as 0. For example, a header at 0 compared with
         * one at 3 returns 1. Any pair that involves a file uses the inherited order.
         */
        @Override
        public int compareTo(CloudFileInfo other) {
            if (other instanceof FileAdapterCloudInfo) {
                FileAdapterCloudInfo otherInfo = (FileAdapterCloudInfo) other;
                if (otherInfo.groupLabel != null && groupLabel != null) {
                    return this.groupStart < otherInfo.groupStart ? 1 : -1;
                } else {
                    return super.compareTo(other);
                }
            } else {
                return super.compareTo(other);
            }
        }
    }

    /**
     * Told when a header's action is tapped: select is true to add the group's file indices and
     * false to remove them.
     */
    public interface BatchSelectListener {
        void onBatchSelect(boolean select, ArrayList<Integer> positions);

    }

    /**
     * allSelected is true when every file entry is selected, and count is the selection size.
     */
    public interface SelectionCountListener {
        void onSelectionCountChanged(boolean allSelected, int count);
    }

    /**
     * Receives a data index on a long press when no long-press listener is set, or on a checkbox
     * tap outside select mode.
     */
    public interface PositionClickListener {
        void onClick(int position);
    }

    /**
     * Receives a LocalFileInfo or CloudFileInfo copy, depending on mode, when a row is tapped
     * outside select mode.
     */
    public interface FileOpenListener {
        void onFileOpen(Object object);

    }

    public interface LongPressListener {
        public void onLongPress(int position);
    }

    /**
     * RecyclerView的文件Item ViewHolder
     */
    class FileViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnailView;
        final TextView nameView;
        final TextView sizeView;
        final TextView timeView;
        final CheckBox checkBox;
        final TextView backupStatusView;
        final ImageView backupIcon;

        /**
         * Field initializers run right after super(), so both listener fields are assigned before
         * this body attaches them. One click listener serves the checkbox and the row and tells
         * them apart by view id.
         */
        private FileViewHolder(View itemView) {
            super(itemView);
            thumbnailView = (ImageView) itemView.findViewById(com.tencent.belnonor.file.R.id.iv_file_icon);
            nameView = (TextView) itemView.findViewById(com.tencent.belnonor.file.R.id.tv_file_name);
            sizeView = (TextView) itemView.findViewById(com.tencent.belnonor.file.R.id.tv_file_size);
            timeView = (TextView) itemView.findViewById(com.tencent.belnonor.file.R.id.tv_file_source);
            checkBox = (CheckBox) itemView.findViewById(com.tencent.belnonor.file.R.id.cb_file_select);
            backupStatusView = (TextView) itemView.findViewById(com.tencent.belnonor.file.R.id.tv_backup_state);
            backupIcon = (ImageView) itemView.findViewById(com.tencent.belnonor.file.R.id.iv_backup_state);


            // 复选框点击事件
            checkBox.setOnClickListener(viewClickListener);

            // 整个item点击事件
            itemView.setOnClickListener(viewClickListener);
            itemView.setOnLongClickListener(itemLongClickListener);
        }

        /**
         * Ignored in select mode. Otherwise the long-press listener takes precedence and the
         * position listener is the fallback. Returning true consumes the event, so the row's click
         * listener does not also fire.
         */
        private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (v.getTag() != null) {
                    int position = (int) v.getTag();
                    if (!selectMode) {
                        if (longPressListener != null) {
                            longPressListener.onLongPress(position);
                        } else if (itemClickListener != null) {
                            itemClickListener.onClick(position);
                        }
                    }
                }
                return true;
            }
        };

        private View.OnClickListener viewClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() == null) {
                    return;
                }
                // The tag holds the data index set at bind time or refreshed by the tag payload.
                int position = (int) v.getTag();

                // 根据点击的View ID区分处理逻辑
                if (v.getId() == com.tencent.belnonor.file.R.id.cb_file_select) {
                    // 复选框点击 - 多选模式
                    if (selectMode) {

                        if (isLocalMode) {
                            // Unchecking looks for another selected file in the group and, if none
                            // remains, returns the header to select. Checking walks until it finds
                            // an unselected file and, if there is none, marks the header selected.
                            // Example: header (3,5) with [4] selected; checking 5 finds 4 and 5
                            // selected, the pointer passes 5, and the header flips.
                            LocalFileAdapterInfo header = findLocalHeader(position);
                            if (selectedPositions.contains(position)) {
                                // Integer.valueOf forces removal by value rather than by index.
                                selectedPositions.remove(Integer.valueOf(position));
                                int pointer = header.groupStart + 1;
                                while (pointer <= header.groupEnd) {
                                    if (selectedPositions.contains(pointer)) {
                                        break;
                                    }
                                    pointer++;
                                }
                                if (pointer > header.groupEnd) {
                                    localHeaderStates.put(header, true);
                                    notifyItemChanged(header.groupStart, "HeadStateChanged");
                                }
                            } else {
                                // Appended unsorted; readers that need order sort first.
                                selectedPositions.add(position);
                                int pointer = header.groupStart + 1;
                                while (pointer <= header.groupEnd) {
                                    if (selectedPositions.contains(pointer)) {
                                        pointer++;
                                    } else {
                                        break;
                                    }
                                }
                                if (pointer > header.groupEnd) {
                                    localHeaderStates.put(header, false);
                                    notifyItemChanged(header.groupStart, "HeadStateChanged");
                                }
                            }
                        } else {
                            // Same bookkeeping for cloud entries.
                            FileAdapterCloudInfo header = findCloudHeader(position);
                            if (selectedPositions.contains(position)) {
                                selectedPositions.remove(Integer.valueOf(position));
                                int pointer = header.groupStart + 1;
                                while (pointer <= header.groupEnd) {
                                    if (selectedPositions.contains(pointer)) {
                                        break;
                                    }
                                    pointer++;
                                }
                                if (pointer > header.groupEnd) {
                                    cloudHeaderStates.put(header, true);
                                    notifyItemChanged(header.groupStart, "HeadStateChanged");
                                }
                            } else {
                                selectedPositions.add(position);
                                int pointer = header.groupStart + 1;
                                while (pointer <= header.groupEnd) {
                                    if (selectedPositions.contains(pointer)) {
                                        pointer++;
                                    } else {
                                        break;
                                    }
                                }
                                if (pointer > header.groupEnd) {
                                    cloudHeaderStates.put(header, false);
                                    notifyItemChanged(header.groupStart, "HeadStateChanged");
                                }
                            }
                        }
                        // Reports the new count after each checkbox change.
                        notifySelectionCount();
                    } else {
                        // Outside select mode the checkbox acts as a position tap, followed by a
                        // full refresh.
                        if (itemClickListener != null) {
                            itemClickListener.onClick(position);
                        }
                        notifyDataSetChanged();
                    }
                } else {
                    // 整个item点击 - 文件操作（如打开、预览等）
                    if (selectMode) {
                        // In select mode a row tap does nothing; only the checkbox changes the
                        // selection.
                        return;
                    }
                    if (isLocalMode) {
                        LocalFileAdapterInfo item = localItems.get(position);
                        if (item == null) {
                            return;
                        }

                        // Opening needs a non-empty path, an existing file and a live activity,
                        // and it returns silently when any check fails.
                        if (TextUtils.isEmpty(item.filePath)) {
                            return;
                        }

                        // 打开本地文件前判断文件是否存在
                        File fileToOpen = new File(item.filePath);
                        if (!fileToOpen.exists()) {
                            return;
                        }

                        // 避免空引用异常出现
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }

                        // 文件打开
                        if (fileOpenListener != null) {
                            fileOpenListener.onFileOpen(item.toLocalFileInfo());
                        }
                    } else {

                        // The open listener and the detail screen each get their own CloudFileInfo
                        // copy, and a usage count is reported before the detail screen starts.
                        if (fileOpenListener != null) {
                            fileOpenListener.onFileOpen(cloudItems.get(position).toCloudFileInfo());
                        }

                        FileAdapterCloudInfo item = cloudItems.get(position);
                        SoftUseUploadController.reportCount(36093, false);

                        // 另开界面展示文件的详细信息
                        CloudFileDetailActivity.start(activity, item.toCloudFileInfo());
                    }

                }
            }
        };
    }

    /**
     * 自定义分割线
     */
    public class HeaderItemDecoration extends RecyclerView.ItemDecoration {
        private final ColorDrawable dividerDrawable;
        private final Paint textPaint;
        private final Paint barPaint;

        private final int leftPadding;
        private final int headerTopOffset;
        private final int dividerLeft;
        private final int dividerHeight;
        private final int barWidth;
        private final int sideMargin;
        private final int arcSize;
        private final RectF arcRect;
        private final Paint.FontMetrics fontMetrics;
        private final float textBaseline;

        /**
         * Sizes are converted from dp or sp once. arcSize is twice barWidth because it is the
         * diameter of the corner arcs, whose radius equals barWidth.
         */
        public HeaderItemDecoration() {
            dividerDrawable = new ColorDrawable(0xFFDDDDDD);
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 添加抗锯齿
            barPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 添加抗锯齿

            leftPadding = DisplayUtil.dpToPx(24.0F);
            headerTopOffset = DisplayUtil.dpToPx(9.0F);
            dividerLeft = DisplayUtil.dpToPx(61.0F);
            dividerHeight = DisplayUtil.dpToPx(0.5F);
            barWidth = DisplayUtil.dpToPx(7.0F);
            sideMargin = DisplayUtil.dpToPx(11.0F);

            arcSize = barWidth << 1;
            arcRect = new RectF();

            textPaint.setColor(0xFFAAAAAA);
            textPaint.setTextSize(DisplayUtil.spToPx(14.0F));

            barPaint.setColor(0xFFFFFFFF); // 直接设置白色

            fontMetrics = textPaint.getFontMetrics();
            textBaseline = (fontMetrics.bottom + fontMetrics.top + leftPadding) / 2.0F - 15.0F;//基线修正
        }

        @RequiresApi(api = android.os.Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            // Runs after the children draw. For each visible file row, it draws a divider along
            // the row's top when the row above is also a file. It draws rounded bottom corners
            // when the row is the last entry or the next entry is a header, which closes the
            // group's block. Header rows get neither.
            int dataSize = isLocalMode ? localItems.size() : cloudItems.size();
            final int parentChildCount = parent.getChildCount();
            final int parentRight = parent.getWidth();

            int parentChildPosition;
            View child;
            int viewBottom;

            final int barRightEnd = parentRight - sideMargin;

            for (int i = 0; i < parentChildCount; i++) {
                //适配头部
                if (headerView != null) {
                    // With the fixed header view, the first attached child is skipped and adapter
                    // positions are shifted down by one to data indices.
                    if (i == 0) {
                        continue;
                    }
                    child = parent.getChildAt(i);
                    parentChildPosition = parent.getChildAdapterPosition(child) - 1;
                } else {
                    child = parent.getChildAt(i);
                    parentChildPosition = parent.getChildAdapterPosition(child);
                }
                viewBottom = child.getTop();
                // 只在非头部位置绘制分隔线
                if (!isHeaderPosition(parentChildPosition)) {
                    canvas.save();


                    // 绘制分隔线
                    if (parentChildPosition - 1 >= 0 && !isHeaderPosition(parentChildPosition - 1)) {
                        // The divider spans from dividerLeft to the right margin along the row's
                        // top edge, so the first file under a header gets none.
                        dividerDrawable.setBounds(
                                dividerLeft,
                                viewBottom,
                                barRightEnd,
                                viewBottom + dividerHeight);
                        dividerDrawable.draw(canvas);
                    }
                    // Both branches apply the same rule against the size of the active list.
                    if (isLocalMode) {
                        // 检查是否为最后一个item或分组的最后一个item
                        if (parentChildPosition + 1 == dataSize) {
                            // 最后一个item，直接添加背景
                            drawHeaderBackground(canvas, parentRight, child.getBottom());
                        } else if (parentChildPosition + 1 < dataSize && isHeaderPosition(parentChildPosition + 1)) {
                            // 下一个是头部，添加背景
                            drawHeaderBackground(canvas, parentRight, child.getBottom());
                        }
                    } else {
                        if (parentChildPosition + 1 == dataSize) {
                            // 最后一个item，直接添加背景
                            drawHeaderBackground(canvas, parentRight, child.getBottom());
                        } else if (parentChildPosition + 1 < dataSize && isHeaderPosition(parentChildPosition + 1)) {
                            // 下一个是头部，添加背景
                            drawHeaderBackground(canvas, parentRight, child.getBottom());
                        }

                    }


                    canvas.restore();
                }
            }
        }

        /**
         * Fills a barWidth square in light grey at each bottom corner, inside the side margins. It
         * then covers each square with a white quarter disc centred barWidth in from the corner,
         * so only the part outside the arc stays grey. drawArc angles run clockwise from the
         * right, so 90 to 180 is the lower-left quarter and 0 to 90 the lower-right.
         */
        private void drawHeaderBackground(Canvas canvas, int parentRight, int childBottom) {
            barPaint.setColor(0xFFF7F7F9);

            final float barLeft = sideMargin;
            final float barTop = childBottom - barWidth;
            final float barRight = sideMargin + barWidth;
            final float barBottom = childBottom;

            // 绘制矩形部分
            canvas.drawRect(barLeft, barTop, barRight, barBottom, barPaint);
            canvas.drawRect(parentRight - barWidth - sideMargin, barTop, parentRight - sideMargin, barBottom, barPaint);

            // 绘制圆角弧形，使用白色
            barPaint.setColor(0xFFFFFFFF);

            // 下左角
            arcRect.set(sideMargin, childBottom - arcSize, sideMargin + arcSize, barBottom);
            canvas.drawArc(arcRect, 90, 90, true, barPaint);

            // 下右角
            arcRect.set(parentRight - arcSize - sideMargin, childBottom - arcSize, parentRight - sideMargin, barBottom);
            canvas.drawArc(arcRect, 0, 90, true, barPaint);
        }

        /**
         * True only for an in-range index whose entry has a non-empty label; negative values
         * return false.
         */
        private boolean isHeaderPosition(int position) {
            if (isLocalMode) {
                return localItems.size() != 0 && position < localItems.size() && (position >= 0)
                        && (localItems.get(position).groupLabel != null)
                        && !"".equals(localItems.get(position).groupLabel);
            } else {
                return cloudItems.size() != 0 && position < cloudItems.size() && (position >= 0)
                        && (cloudItems.get(position).groupLabel != null)
                        && !"".equals(cloudItems.get(position).groupLabel);
            }
        }

        /**
         * Adds headerTopOffset above each group header and nothing elsewhere. With the fixed
         * header view, positions move down by one, so NO_POSITION (-1) becomes -2, and
         * isHeaderPosition rejects it.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int itemPosition;
            if (headerView == null) {
                itemPosition = parent.getChildAdapterPosition(view);
            } else {
                itemPosition = parent.getChildAdapterPosition(view) - 1;
            }

            int offset = 0;
            if (itemPosition != RecyclerView.NO_POSITION && isHeaderPosition(itemPosition)) {
                offset += headerTopOffset;
            }
            outRect.top = offset;
        }

    }

    /**
     * 分组头
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * One holder class serves both header layouts and looks up the title and action views by
         * the same ids in either.
         */
        public TextView headerTextView;
        public TextView actionTextView;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            headerTextView = (TextView) itemView.findViewById(com.tencent.belnonor.file.R.id.tv_header_title);
            actionTextView = (TextView) itemView.findViewById(com.tencent.belnonor.file.R.id.tv_header_action);

        }

    }

}
