/*
 * Shows cloud files in a RecyclerView as a flat list split into date-labelled groups, with an
 * optional header view at adapter position 0 and a multi-select mode. loadData sorts the incoming
 * CloudFileInfo list and builds infos, where each group tag entry (non-null name) is placed before
 * its files; a tag's sortOrder is its own index and its sortRank is the index of its group's last
 * file, while file entries have a null name. selectedPositions and the tags' sortOrder/sortRank
 * all hold infos indices, so every insert or delete must shift them along with the list. Every
 * notify call adds one to the index when headerView is present. Row clicks, group actions and bulk
 * operations (delete, share, select all) read and update this shared state and report it through
 * the listener interfaces.
 */
package com.tencent.belnonor.file.ui.adapter;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.cloud.model.ItemInfo;
import app.filesearch.TransferDispatcher;
import app.report2.SoftUseUploadController;
import app.util4.CollectionUtils;
import app.util4.MainThread2;
import app.util4.ToastHelper;

import com.tencent.protocol.CloudFileInfo;
import com.tencent.protocol.FileOperateRepo;
import com.tencent.protocol.ResultCallback;
import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.ui.cloudfiledetail.CloudFileDetailActivity;
import com.tencent.belnonor.file.ui.share.DownloadAndShareProcessActivity;
import com.tencent.belnonor.file.ui.share.ShareManager;
import com.tencent.wscl.wslib.platform.StringUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;

import fileicon.FileIconHelper;
import common.display.ScreenUtil;
import file.StorageCountUtils;
import model.PathList;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adapter positions map to infos indices by subtracting one when headerView is set; view type 0 is
 * that header, 1 a file row, 2 a group tag.
 */
public class CloudFileAdapter extends RecyclerView.Adapter {
    /**
     * Optional view shown above all groups; when non-null it takes adapter position 0 and shifts
     * every other row down by one.
     */
    private View headerView = null;

    /**
     * -3 groups files by month; any other value groups by day. Both loadData and formatDateLabel
     * branch on it, so labels built when inserting a file match those built when loading.
     */
    private int mode = -1;

    private Activity activity;

    /**
     * Flat list of group tags and file rows in display order. A tag has a non-null name, sortOrder
     * equal to its own index and sortRank equal to the index of its group's last file; a file row
     * has a null name.
     */
    private ArrayList<CloudFileAdapterInfo> infos = new ArrayList<>();

    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Day label with year, used for uploads before January 1 of the current year.
     */
    private final SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy年M月d日 EEEE");
    /**
     * Day label without year, used for uploads from the current year.
     */
    private final SimpleDateFormat weekdayFormat = new SimpleDateFormat("M月d日 EEEE");
    private final SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd");
    /**
     * Month label, used when mode is -3.
     */
    private final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy年M月");
    /**
     * Scratch Date shared by the label, grouping and binding code; each user sets its time first,
     * so its value between calls carries no meaning.
     */
    private final Date currentDate = new Date();

    private boolean selectMode; // 是否已经进入选择状态
    //已经选择的item的序号
    private final ArrayList<Integer> selectedPositions = new ArrayList<>();
    /**
     * Maps each group tag to the state of its action text: true shows "选择" (group not fully
     * selected), false shows "取消选择" (every file in the group selected). Its size is the number of
     * groups, which selectAll, toggleSelectAll and notifySelectState subtract from infos.size() to
     * count file rows.
     */
    private HashMap<CloudFileAdapterInfo, Boolean> groupSelected = new HashMap<>();
    private SelectionChangeListener selectionListener;
    private ItemLongClickListener longClickListener;
    private SelectStateListener selectStateListener;
    private ItemClickListener clickListener;
    private ItemOpenListener openListener;
    private GroupSelectListener groupSelectListener;

    /**
     * Repository used to delete files and to reload a folder's files after a successful delete.
     */
    private FileOperateRepo fileManager = FileOperateRepo.getInstance();

    /**
     * Receives the infos indices of every file in a tapped group and whether they should become
     * selected.
     */
    public interface GroupSelectListener {
        void onGroupSelectChanged(boolean select, ArrayList<Integer> positions);
    }

    public interface SelectionChangeListener {
        //第二个参数，当前改变的pos
        void onSelectionChanged(boolean selected, int pos);
    }

    public interface ItemOpenListener {
        /**
         * Called with the file's CloudFileInfo just before its detail screen is started.
         */
        void onItemOpen(Object info);
    }

    public interface ItemLongClickListener {
        void onItemLongClick(int pos);
    }

    /**
     * Receives whether every file row is selected and how many are selected.
     */
    public interface SelectStateListener {
        void onSelectStateChanged(boolean select, int count);
    }

    public interface ItemClickListener {
        void onClick(int pos);
    }

    public void setSelectionListener(SelectionChangeListener l) {
        this.selectionListener = l;
    }

    public void setLongClickListener(ItemLongClickListener l) {
        this.longClickListener = l;
    }

    public void setSelectStateListener(SelectStateListener listener) {
        this.selectStateListener = listener;
        // Reports the current selection straight away, so a listener attached after construction
        // with a preselection sees the count at once.
        notifySelectState();
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The listener decides what to do with a group's indices; the adapter itself only flips the
     * group's action state.
     */
    public void setGroupSelectListener(GroupSelectListener groupSelectListener) {
        this.groupSelectListener = groupSelectListener;
    }

    /**
     * Starts with no rows; data appears only after resetData or insertFile.
     */
    public CloudFileAdapter(Activity activity, View headerView, int mode) {
        this.activity = activity;
        this.headerView = headerView;
        this.mode = mode;
    }

    /**
     * A non-null select list, holding infos indices, both preloads the selection and turns on
     * selectMode; loadData then calls refreshGroupState, which can mark the matching group as
     * fully selected. No header view is set, so indices equal adapter positions.
     */
    public CloudFileAdapter(ArrayList<CloudFileInfo> originList, Activity context, ArrayList<Integer> select, int mode) {
        this.activity = context;
        if (select != null) {
            selectedPositions.addAll(select);
            selectMode = true;
        }
        this.mode = mode;
        loadData(originList);
    }

    /**
     * Merges the given indices without duplicates, keeps the list sorted, then reports the new
     * count and rebinds every row.
     */
    public void addSelected(ArrayList<Integer> temp) {
        for (int pos : temp) {
            if (!selectedPositions.contains(pos)) {
                selectedPositions.add(pos);
            }
        }
        Collections.sort(selectedPositions);
        notifySelectState();
        notifyDataSetChanged();
    }

    public void removeSelected(ArrayList<Integer> temp) {
        for (int pos : temp) {
            if (selectedPositions.contains(pos)) {
                // The Object cast removes by value; an int argument would call remove(int index)
                // and drop a different element or throw.
                selectedPositions.remove((Object)pos);
            }
        }
        Collections.sort(selectedPositions);
        notifySelectState();
        notifyDataSetChanged();
    }

    /**
     * loadData appends, so the list is cleared first; groupSelected is rebuilt inside loadData.
     */
    public void resetData(ArrayList<CloudFileInfo> originList) {
        infos.clear();
        loadData(originList);
        notifyDataSetChanged();
    }

    /**
     * Clears the edit-state flag on the first file row equal to info and rebinds only that row's
     * state icon through the payload. A null info or no match changes nothing.
     */
    public void clearEditState(CloudFileInfo info) {
        if (info == null) {
            return;
        }
        int index = 0;
        CloudFileAdapterInfo next = null;
        for (; index < infos.size(); index++) {
            next = infos.get(index);
            // Skips entries with a non-blank name, which are group tags.
            if (!StringUtil.isBlank(next.name)) {
                continue;
            }
            if (next.toCloudFileInfo().equals(info)) {
                break;
            }
        }
        // The loop ran to the end, so no row matched.
        if (index == infos.size()) {
            return;
        }
        CloudFileAdapterInfo tmp = infos.get(index);
        tmp.uploadedTencentFile = 0;
        // Adds one for the header row; the payload makes onBindViewHolder only toggle stateView
        // instead of rebinding the whole row.
        notifyItemChanged(headerView != null ? (index + 1) : index , "DATA_FILE_TENCENT_FILE_EDIT_STATE_CHANGED");
    }


    /**
     * Same lookup as clearEditState, but sets the flag to 1 so the row's state icon becomes
     * visible.
     */
    public void markEditing(CloudFileInfo info) {
        if (info == null) {
            return;
        }
        int index = 0;
        CloudFileAdapterInfo next = null;
        for (; index < infos.size(); index++) {
            next = infos.get(index);
            if (!StringUtil.isBlank(next.name)) {
                continue;
            }
            if (next.toCloudFileInfo().equals(info)) {
                break;
            }
        }
        if (index == infos.size()) {
            return;
        }
        CloudFileAdapterInfo tmp = infos.get(index);
        tmp.uploadedTencentFile = 1;
        notifyItemChanged(headerView != null ? (index + 1) : index , "DATA_FILE_TENCENT_FILE_EDIT_STATE_CHANGED");
    }

    /**
     * 插入item，插入到最前面
     */
    public synchronized void insertFile(CloudFileInfo cloudFileInfo) {
        // With nothing loaded, the single file goes through loadData so its tag and indices are
        // built the normal way.
        if (infos.size() <= 0) {
            ArrayList<CloudFileInfo> dataOwner = new ArrayList<>();
            dataOwner.add(cloudFileInfo);
            loadData(dataOwner);
            notifyDataSetChanged();
            return;
        }
        //time用来判断时间
        String time = formatDateLabel(cloudFileInfo.uploadTime);
        CloudFileAdapterInfo newInfo = new CloudFileAdapterInfo(cloudFileInfo);

        CloudFileAdapterInfo index;
        Set<CloudFileAdapterInfo> keySet = groupSelected.keySet();
        // An existing tag with the same label takes the file as its first row, directly below the
        // tag.
        for (CloudFileAdapterInfo indexInfo : keySet) {
            if (time.equals(indexInfo.name)) {
                index = indexInfo;
                // Example: a tag at 3 with files at 4..6 receives the new file at 4 and its
                // sortRank becomes 7.
                int insertPositon = index.sortOrder + 1;
                index.sortRank += 1;
                CloudFileAdapterInfo tempGroupInfo;
                // Every later tag moves down one row. infos.get(temp.sortOrder) is the tag itself,
                // since sortOrder is its index, and the name check confirms that before shifting.
                for (CloudFileAdapterInfo temp : keySet) {

                    if ((temp.sortOrder) < insertPositon) {
                        continue;
                    }
                    tempGroupInfo = infos.get(temp.sortOrder);
                    if (tempGroupInfo.name.equals(temp.name)) {
                        tempGroupInfo.sortOrder += 1;
                        tempGroupInfo.sortRank += 1;
                    }
                }
                // Selected indices at or after the insert point move down one so they keep
                // pointing at the same files.
                shiftSelected(insertPositon, 1);
                infos.add(insertPositon, newInfo);
                if (headerView == null) {
                    notifyItemRangeInserted(insertPositon, 1);
                    // Rows after the new one get the FileTagPositionChanged payload so their view
                    // tags, read by the click handlers, hold the new indices.
                    notifyItemRangeChanged(insertPositon + 1, infos.size() - insertPositon - 1, "FileTagPositionChanged");
                } else {
                    notifyItemRangeInserted(insertPositon + 1, 1);
                    notifyItemRangeChanged(insertPositon + 1 + 1, infos.size() - insertPositon - 1, "FileTagPositionChanged");
                }
                return;
            }
        }
        //需要新的标签
        CloudFileAdapterInfo groupInfo = new CloudFileAdapterInfo();
        groupInfo.name = time;
        groupInfo.sortOrder = 0;
        groupInfo.sortRank = groupInfo.sortOrder + 1;

        CloudFileAdapterInfo temp;
        // Every existing tag moves down two rows; the new tag joins groupSelected only after this
        // loop, so it is not shifted itself.
        for (CloudFileAdapterInfo temp2 : keySet) {
            temp = infos.get(temp2.sortOrder);
            temp.sortOrder += 2;
            temp.sortRank += 2;
        }

        shiftSelected(0, 2);
        infos.add(0, newInfo);
        infos.add(0, groupInfo);
        if (headerView == null) {
            notifyItemRangeInserted(0 , 2);
            // The count infos.size() - 2 covers every row after the two new ones.
            notifyItemRangeChanged(2  , infos.size() -0 - 2, "FileTagPositionChanged");
        } else {
            notifyItemRangeInserted(0 + 1, 2);
            notifyItemRangeChanged(2 + 1, infos.size() -0 - 2, "FileTagPositionChanged");
        }
        // true: the new group starts with "选择", since its file is not selected.
        groupSelected.put(groupInfo, true);
    }

    /**
     * Returns the group label for an upload time, overwriting currentDate. todayZero holds
     * midnight on January 1 of the current year; with mode -3 the month label is used, otherwise
     * uploads at or after that point get the label without year and older ones the full date.
     */
    private String formatDateLabel(long timestamp) {
        currentDate.setTime(System.currentTimeMillis());
        currentDate.setMonth(0);
        currentDate.setDate(1);
        currentDate.setHours(0);
        currentDate.setMinutes(0);
        currentDate.setSeconds(0);
        // Dividing and multiplying by 1000 drops the milliseconds left from the current time,
        // which the setters above do not clear.
        long todayZero = currentDate.getTime() / 1000L * 1000L;

        currentDate.setTime(timestamp);
        String time;
        if (mode == -3) {
            time = monthFormat.format(currentDate);
        } else if (timestamp >= todayZero) {
            time = weekdayFormat.format(currentDate);
        } else {
            time = fullDateFormat.format(currentDate);
        }
        return time;
    }

    /**
     * Adds delta to every selected index at or after from: positive when rows are inserted,
     * negative when they are deleted. Example: selection [2, 5] with shiftSelected(3, 2) becomes
     * [2, 7].
     */
    private void shiftSelected(int from, int delta) {
        for (int i = 0; i < selectedPositions.size(); i++) {
            if (selectedPositions.get(i) >= from) {
                selectedPositions.set(i, selectedPositions.get(i) + delta);
            }
        }
    }

    /**
     * Removes the file row whose localPrefix, separator and filename form pathName, plus its tag
     * when it was the group's only file, then shifts the selection and every later tag by the
     * number of removed rows. A null pathName throws at the comparison.
     */
    public synchronized void deleteFile(String pathName) {
        Log.e("ppp", "delete item 1:" + System.currentTimeMillis());
        int index = 0;
        CloudFileAdapterInfo next = null;
        for (; index < infos.size(); index++) {
            next = infos.get(index);
            if (!(pathName.equals(next.localPrefix + File.separator + next.filename))) {
                continue;
            }
            break;
        }
        if (index == infos.size()) {
            Log.d("CloudFileAdapter", "deleteCloudData:未找到要删除的文件");
            return;
        }
        // 找到前面的分组头
        int headerPosition = index;
        // Walks back from the file to the nearest entry with a name, which is its group tag.
        while (headerPosition >= 0 && infos.get(headerPosition).name == null) {
            headerPosition--;
        }
        CloudFileAdapterInfo header = infos.get(headerPosition);
        Log.e("ppp", "delete item 2:" + System.currentTimeMillis());
        int removeSize = 1;
        // The tag's last file is this one and its first file sits right after the tag, so the
        // group held only this file. Example: tag at 4 with sortRank 5 and the file at 5: both
        // rows go and removeSize is 2.
        if (header.sortRank == index && header.sortOrder + 1 == header.sortRank) {
            removeSize = 2;
            infos.remove(index);
            // The file is removed before the tag because it sits at the higher index; the reverse
            // order would shift it away from index.
            infos.remove(headerPosition);
            groupSelected.remove(header);
            if (headerView == null) {
                notifyItemRangeRemoved(headerPosition , 2);
            } else {
                notifyItemRangeRemoved(headerPosition + 1, 2);
            }
        } else {
            // Otherwise only the file goes, and its group now ends one row earlier.
            header.sortRank -= 1;
            infos.remove(index);
            Log.e("ppp", "delete item notify1:" + System.currentTimeMillis());
            if (headerView == null) {
                notifyItemRangeRemoved(index, 1);
            } else {
                notifyItemRangeRemoved(index + 1, 1);
            }
            Log.e("ppp", "delete item notify2:" + System.currentTimeMillis());
        }

        // Drops the deleted file from the selection by value, then pulls every later selected
        // index up by removeSize.
        selectedPositions.remove((Object) index);
        shiftSelected(index + 1, -removeSize);
        Set<CloudFileAdapterInfo> set = groupSelected.keySet();
        for (CloudFileAdapterInfo info : set) {
            // Only tags after the deleted file move; the file's own tag, if kept, has already had
            // its sortRank reduced.
            if (info.sortOrder > index) {
                info.sortOrder -= removeSize;
                info.sortRank -= removeSize;
            }
        }
        Log.e("ppp", "delete notify 1:" + System.currentTimeMillis());
        if (headerView == null) {
            // Rebinds the rows from the removal point onward with the position payload so their
            // view tags match the new indices.
            notifyItemRangeChanged(index, infos.size() - index, "FileTagPositionChanged");
        } else {
            notifyItemRangeChanged(index + 1, infos.size() - index, "FileTagPositionChanged");
        }
        Log.e("ppp", "delete notify 2:" + System.currentTimeMillis());
    }

    /**
     * 删除被选中的CloudFileInfo
     */
    public void deleteSelected(final String path) {
        // Sends the selected files, as ItemInfo, to the repository for deletion. On success the
        // list is rebuilt on the main thread from the files now in path and the selection is
        // dropped; on failure only a toast is shown and the selection stays.
        if (selectedPositions.size() == 0) {
            ToastUtil.showToast("请先选择文件", Toast.LENGTH_SHORT);
            return;
        }
        final ArrayList<ItemInfo> selected = new ArrayList<>();//要删除的item
        // Sorted so the request lists files in display order; indices outside infos are skipped.
        Collections.sort(selectedPositions);
        for (int pos : selectedPositions) {
            if (pos >= 0 && pos < infos.size()) {
                selected.add(infos.get(pos).toShareItem());
            }
        }
        // All list changes and notifications are posted to the main thread, where RecyclerView
        // adapters must be updated.
        fileManager.deleteFiles(selected, new ResultCallback() {
            @Override
            public void onSuccess() {
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("pppq", "delFile onSuccess1:" + System.currentTimeMillis());
                        infos.clear();
                        selectedPositions.clear();
                        // Rebuilds from the repository's current contents of path instead of
                        // removing rows one by one, so tags and indices are recomputed from
                        // scratch.
                        loadData(fileManager.getFilesIn(path));
                        ArrayList<String> pathNames = new ArrayList<>();
                        // Each deleted item's url and id, joined by the file separator, go into
                        // the PathList handed to EventBus.getDefault().post.
                        for (ItemInfo itemInfo : selected){
                            pathNames.add(itemInfo.url + File.separator + itemInfo.id);
                        }
                        EventBus.getDefault().post(new PathList(path, pathNames));
                        selectedPositions.clear();
                        if (selectStateListener != null) {
                            // Reports an empty selection directly rather than through
                            // notifySelectState.
                            selectStateListener.onSelectStateChanged(false, 0);
                        }
                        notifyDataSetChanged();
                        ToastHelper.showToast("删除成功");
                        Log.e("pppq", "delFile onSuccess2:" + System.currentTimeMillis());
                    }
                });
            }

            @Override
            public void onFail(final String msg) {
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("deleteFiles", "" + msg);
                        ToastHelper.showToast("删除失败");
                    }
                });
            }
        });
    }

    /**
     * Gathers the selected files in display order, hands them to TransferDispatcher and then
     * clears the selection; with nothing selected it only shows a toast.
     */
    public void shareSelected() {
        ArrayList<CloudFileInfo> selected = new ArrayList<>();
        Collections.sort(selectedPositions);
        for (int pos : selectedPositions) {
            if (pos >= 0 && pos < infos.size()) {
                selected.add(infos.get(pos).toCloudFileInfo());
            }
        }

        if (CollectionUtils.isCollectionEmpty(selected)){
            ToastHelper.showToast("请选择文件");
            return;
        }
        TransferDispatcher.getInstance().dispatchTransfer(selected,activity,null);
        deselectAll();
    }

    /**
     * Returns the selected files in display order; indices outside infos are skipped, and the
     * result is an empty list when nothing is selected.
     */
    public ArrayList<CloudFileInfo> getSelectedFiles() {
        ArrayList<CloudFileInfo> selected = new ArrayList<>();
        Collections.sort(selectedPositions);
        for (int pos : selectedPositions) {
            if (pos >= 0 && pos < infos.size()) {
                selected.add(infos.get(pos).toCloudFileInfo());
            }
        }
        return selected;
    }

    /**
     * Selects every file unless all are already selected, in which case it clears the selection.
     * Files are counted as infos.size() minus the number of groups. Returns whether the list ends
     * up selected.
     */
    public boolean toggleSelectAll() {
        if (selectedPositions.size() == infos.size() - groupSelected.size()) {
            deselectAll();
            return false;
        } else {
            selectAll();
            return true;
        }
    }

    /**
     * Adds every index, then removes each tag's own index so only file rows stay. Example: [tag,
     * f, f, tag, f] gives [1, 2, 4] and a count of 3. Each group's action switches to "取消选择".
     */
    public void selectAll() {
        selectedPositions.clear();
        int total = infos.size();
        for (int i = 0; i < total; i++) {
            selectedPositions.add(i);
        }
        int selectSize = total;
        Set<CloudFileAdapterInfo> infoSet = groupSelected.keySet();
        for (CloudFileAdapterInfo info : infoSet) {
            selectedPositions.remove((Object) info.sortOrder);
            groupSelected.put(info, false);
            selectSize -= 1;
        }
        notifyDataSetChanged();
        if (selectStateListener != null) {
            selectStateListener.onSelectStateChanged(true, selectSize);
        }
    }

    /**
     * Clears the selection, resets every group's action to "选择" and reports zero selected.
     */
    public void deselectAll() {
        selectedPositions.clear();
        Set<CloudFileAdapterInfo> infoSet = groupSelected.keySet();
        for (CloudFileAdapterInfo info : infoSet) {
            groupSelected.put(info, true);
        }
        notifyDataSetChanged();
        if (selectStateListener != null) {
            selectStateListener.onSelectStateChanged(false, 0);
        }
    }

    /**
     * 加载数据
     */
    private void loadData(ArrayList<CloudFileInfo> originList) {
        // Appends grouped rows for originList to infos without clearing it; callers that replace
        // the data clear infos themselves.
        if (mode == -3) {
            groupByMonth(originList);
        } else {
            groupByDay(originList);
        }
    }

    /**
     * 按月分组
     */
    private void groupByMonth(ArrayList<CloudFileInfo> originList) {
        if (CollectionUtils.isCollectionEmpty(originList)) {
            groupSelected.clear();
            return;
        }
        // Sorts the caller's list in place by CloudFileInfo's natural order. This grouping matches
        // groupByDay except that labels are months, null items are skipped, and each file row's
        // sortOrder is set to its position in the sorted input.
        Collections.sort(originList);
        //清楚以前的选中记录
        groupSelected.clear();
        int listSize = originList.size();
        CloudFileInfo tempInfo;
        HashSet<String> timeSet = new HashSet<String>();

        // currentTag is the group being filled; nextTag is the tag prepared for the next new
        // label.
        CloudFileAdapterInfo currentTag = new CloudFileAdapterInfo();
        CloudFileAdapterInfo nextTag = new CloudFileAdapterInfo();
        String currentTime;

        ArrayList<CloudFileAdapterInfo> groups = new ArrayList<>();

        int offsetGroupHeader = 0; //由于要插入头部，所以位置也需要后移动
        for (int i = 0; i < listSize; i++) {
            tempInfo = originList.get(i);
            if (tempInfo == null) {
                continue;
            }
            currentDate.setTime(tempInfo.uploadTime);
            currentTime = monthFormat.format(currentDate);
            CloudFileAdapterInfo info = new CloudFileAdapterInfo(tempInfo);
            info.sortOrder = i;
            infos.add(info);
            if (!timeSet.contains(currentTime)) {
                timeSet.add(currentTime);
                if (i == 0) {
                    currentTag.name = currentTime;
                    currentTag.sortOrder = i;
                } else if (i < listSize - 1) {
                    currentTag.sortRank = i;
                    nextTag.name = currentTime;
                    nextTag.sortOrder = i;
                    groups.add(currentTag);
                    currentTag = nextTag;
                    nextTag = new CloudFileAdapterInfo();
                } else {
                    nextTag.name = currentTime;
                    nextTag.sortOrder = i;
                    nextTag.sortRank = i + 1;
                    currentTag.sortRank = i;
                    groups.add(currentTag);
                    groups.add(nextTag);
                }
            }
            if (i == listSize - 1) {
                if (currentTag.sortRank == 0) {
                    currentTag.sortRank = listSize;
                    groups.add(currentTag);
                }
            }
        }
        CloudFileAdapterInfo tempGroup;
        for (CloudFileAdapterInfo info : groups) {
            tempGroup = info;
            tempGroup.sortOrder += offsetGroupHeader;
            tempGroup.sortRank += offsetGroupHeader;
            groupSelected.put(tempGroup, true);
            // Each tag inserted before a group pushes its rows down one, so a tag's indices gain
            // the number of tags already inserted.
            infos.add(tempGroup.sortOrder, tempGroup);
            offsetGroupHeader += 1;
        }
        refreshGroupState();
    }

    /**
     * 按天分组
     */
    private void groupByDay(ArrayList<CloudFileInfo> originList) {
        // A null or empty list adds nothing and empties groupSelected.
        if (CollectionUtils.isCollectionEmpty(originList)) {
            groupSelected.clear();
            return;
        }
        // Sorts the caller's list in place; a group is opened by the first item of each label met
        // in this order.
        Collections.sort(originList);
        //清楚以前的选中记录
        groupSelected.clear();
        int listSize = originList.size();
        CloudFileInfo tempInfo;
        HashSet<String> timeSet = new HashSet<>();

        // The division drops any leftover milliseconds. Uploads from this year get a label without
        // the year; older ones get the full date.
        long yearStart;
        currentDate.setTime(System.currentTimeMillis());
        currentDate.setMonth(0);
        currentDate.setDate(1);
        currentDate.setHours(0);
        currentDate.setMinutes(0);
        currentDate.setSeconds(0);
        yearStart = currentDate.getTime() / 1000L * 1000L;

        // currentTag is the group being filled, nextTag the tag for the next new label. During
        // this pass a tag's sortOrder is the raw index of its first item and its sortRank the raw
        // index where the next group starts, or listSize for the last group.
        CloudFileAdapterInfo currentTag = new CloudFileAdapterInfo();
        CloudFileAdapterInfo nextTag = new CloudFileAdapterInfo();
        String currentTime;
        ArrayList<CloudFileAdapterInfo> groups = new ArrayList<>();

        int offsetGroupHeader = 0; //由于要插入头部，所以位置也需要后移动
        for (int i = 0; i < listSize; i++) {
            tempInfo = originList.get(i);
            currentDate.setTime(tempInfo.uploadTime);
            if (tempInfo.uploadTime >= yearStart) {

                currentTime = weekdayFormat.format(currentDate);
            } else {

                currentTime = fullDateFormat.format(currentDate);
            }
            CloudFileAdapterInfo info = new CloudFileAdapterInfo(tempInfo);
            infos.add(info);
            // timeSet ensures only the first item carrying a label opens a group.
            if (!timeSet.contains(currentTime)) {
                timeSet.add(currentTime);
                if (i == 0) {
                    currentTag.name = currentTime;
                    currentTag.sortOrder = i;
                } else if (i < listSize - 1) {
                    currentTag.sortRank = i;
                    nextTag.name = currentTime;
                    nextTag.sortOrder = i;
                    groups.add(currentTag);
                    currentTag = nextTag;
                    nextTag = new CloudFileAdapterInfo();
                } else {
                    nextTag.name = currentTime;
                    nextTag.sortOrder = i;
                    nextTag.sortRank = i + 1;
                    currentTag.sortRank = i;
                    groups.add(currentTag);
                    groups.add(nextTag);
                }
            }
            // When the last item shares the current label, that group is still open (sortRank 0)
            // and ends at listSize. A single-item list takes this path and yields tag (0, 1).
            if (i == listSize - 1) {
                if (currentTag.sortRank == 0) {
                    currentTag.sortRank = listSize;
                    groups.add(currentTag);
                }
            }
        }
        CloudFileAdapterInfo tempGroup;
        // Inserting each tag adds one row before later items, so both indices of a tag gain the
        // number of tags already inserted. Example: labels A, A, B give raw tags A(0,2) and
        // B(2,3); infos becomes [A, f, f, B, f], with A at 0 ending at 2 and B at 3 ending at 4.
        for (CloudFileAdapterInfo info : groups) {
            tempGroup = info;
            tempGroup.sortOrder += offsetGroupHeader;
            tempGroup.sortRank += offsetGroupHeader;
            groupSelected.put(tempGroup, true);
            infos.add(tempGroup.sortOrder, tempGroup);
            offsetGroupHeader += 1;
        }
        // Reapplies a constructor preselection to the groups and reports the selection count.
        refreshGroupState();
    }

    /**
     * Shares the selected files from the given activity and then clears the selection. A single
     * selected file whose uploadedTencentFile is 1 goes through DownloadAndShareProcessActivity;
     * any other selection goes to ShareManager. Only indices below infos.size() are used, in the
     * selection's current order, which is not re-sorted here.
     */
    public void shareFiles(Activity context) {
        int size = selectedPositions.size();
        if (size == 0) {
            ToastUtil.showToast("请先选择文件", Toast.LENGTH_SHORT);
            return;
        }
        ArrayList<CloudFileInfo> selected = new ArrayList<>(size);
        for (int pos : selectedPositions) {
            if (pos < infos.size()) {
                selected.add(infos.get(pos).toCloudFileInfo());
            }
        }
        if (selected.size() == 1) {
            CloudFileInfo fileInfo = selected.get(0);
            if (fileInfo.uploadedTencentFile == 1) {
                DownloadAndShareProcessActivity.startDownloadAndShareFromTencentFile(context, fileInfo);

                deselectAll();
                notifyDataSetChanged();
                return;
            }
        }
        new ShareManager().shareCloudFiles(context, 1, selected);

        deselectAll();
        notifyDataSetChanged();
    }


    /**
     * 刷新分组的选择状态
     */
    private void refreshGroupState() {
        // Acts only on a preselection in select mode. With several positions, the group whose
        // first file is the lowest selected index is marked fully selected; with one position,
        // only a group holding just that file is. Example: selection [1] with tag A(0,1) marks A,
        // but with A(0,2) A stays unmarked. The count is reported in every case.
        if (selectedPositions.size() > 0) {
            if (selectMode) {
                Collections.sort(selectedPositions);
                Set<CloudFileAdapterInfo> keySet = groupSelected.keySet();
                if (selectedPositions.size() > 1) {
                    for (CloudFileAdapterInfo info : keySet) {
                        if (selectedPositions.get(0) == info.sortOrder + 1) {
                            groupSelected.put(info, false);
                            break;
                        }
                    }
                } else {
                    for (CloudFileAdapterInfo info : keySet) {
                        if (selectedPositions.get(0) == info.sortOrder + 1) {
                            if (selectedPositions.get(0) == info.sortRank) {
                                groupSelected.put(info, false);
                                break;
                            }
                        }
                    }
                }
            }
        }
        notifySelectState();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 inflates a file row and type 0 wraps the adapter's header view; any other type is
        // a tag row, which uses the same tag layout whatever the mode.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_file, parent, false);
            return new FileViewHolder(view);
        } else if (viewType == 0) {
            return new HeaderViewHolder(headerView);
        }
        if (mode == -1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_file_tag, parent, false);
            return new TagViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_file_tag, parent, false);
            return new TagViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // When reached through the payload overload below, position is already an infos index with
        // the header offset removed.
        bindItem(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // Converts the adapter position to an infos index; the header row itself needs no binding.
        // Only the first payload is read, and each one updates just one part of the row.
        if (headerView != null) {
            if (position == 0) return;
            position -= 1;
        }
        TagViewHolder tagViewHolder;
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            String payload = (String) payloads.get(0);
            // Sent after a file checkbox changes its group's full-selection state.
            if ("HeadStateChanged".equals(payload)) {
                if (holder instanceof TagViewHolder) {
                    tagViewHolder = (TagViewHolder) holder;
                    CloudFileAdapterInfo currentInfo = infos.get(position);
                    boolean currentSelected = groupSelected.get(currentInfo);
                    tagViewHolder.actionView.setText(currentSelected ? "选择" : "取消选择");
                }
            } else if ("FileTagPositionChanged".equals(payload)) {
                holder.itemView.setTag(position);
                if (holder instanceof FileViewHolder) {
                    ((FileViewHolder) holder).checkBox.setTag(position);
                }
            } else if ("DATA_FILE_TENCENT_FILE_EDIT_STATE_CHANGED".equals(payload)) {
                if (holder instanceof FileViewHolder) {
                    if (infos.get(position).uploadedTencentFile == 0) {
                        ((FileViewHolder) holder).stateView.setVisibility(View.GONE);
                    } else {
                        ((FileViewHolder) holder).stateView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    }

    /**
     * Binds the entry at infos index position. Tag rows show the label and the group action; file
     * rows show name, icon, size, source label and edit-state icon, and both the row and its
     * checkbox store position as their view tag for the click handlers.
     */
    private void bindItem(RecyclerView.ViewHolder holder, int position) {
        TagViewHolder tagViewHolder;
        FileViewHolder fileViewHolder;
        CloudFileAdapterInfo currentInfo = infos.get(position);
        if (holder instanceof TagViewHolder) {
            tagViewHolder = (TagViewHolder) holder;
            tagViewHolder.titleView.setText(currentInfo.name);
            boolean currentSelected = groupSelected.get(currentInfo);
            tagViewHolder.actionView.setText(currentSelected ? "选择" : "取消选择");
            tagViewHolder.actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (groupSelectListener != null) {
                        ArrayList<Integer> positions = new ArrayList<>();
                        // A group's files are the indices after the tag up to sortRank inclusive.
                        for (int i = currentInfo.sortOrder + 1; i <= currentInfo.sortRank; i++) {
                            positions.add(i);
                        }
                        // In select mode the action toggles the group and reports the new state;
                        // outside it, the tap always reports selection of the group without
                        // changing groupSelected.
                        if (groupSelected.get(currentInfo) && selectMode) {
                            groupSelected.put(currentInfo, false);
                            tagViewHolder.actionView.setText("取消选择");
                            groupSelectListener.onGroupSelectChanged(true, positions);
                        } else if (!groupSelected.get(currentInfo) && selectMode) {
                            groupSelected.put(currentInfo, true);
                            tagViewHolder.actionView.setText("选择");
                            groupSelectListener.onGroupSelectChanged(false, positions);
                        } else {
                            groupSelectListener.onGroupSelectChanged(true, positions);
                        }
                    }
                }
            });
        } else {
            Drawable mCheckDrawable;
            fileViewHolder = (FileViewHolder) holder;
            if (!(currentInfo instanceof CloudFileAdapterInfo)) {
                return;
            }
            if (currentInfo.uploadedTencentFile == 0) {
                fileViewHolder.stateView.setVisibility(View.GONE);
            } else {
                fileViewHolder.stateView.setVisibility(View.VISIBLE);
            }
            long timestamp = currentInfo.uploadTime;
            String filename;
            currentDate.setTime(timestamp);
            timestamp = currentInfo.fileSize;
            // sourceView shows the formatted size; timeView, bound to the file_source view, shows
            // where the file came from.
            fileViewHolder.sourceView.setText(StorageCountUtils.formatSizeSpaced(timestamp));
            fileViewHolder.timeView.setText(getGroupTitle(currentInfo.from));
            filename = currentInfo.filename;
            fileViewHolder.nameView.setText(filename);
            FileIconHelper.setFileIcon(fileViewHolder.iconView, filename.toLowerCase());

            fileViewHolder.itemView.setTag(position);
            fileViewHolder.checkBox.setTag(position);
            // Only in select mode does the checkbox get the select drawable and a checked state
            // from selectedPositions; otherwise its checked state is left as it was.
            if (selectMode) {
                mCheckDrawable = ContextCompat.getDrawable(activity, R.color.check_select);
                mCheckDrawable.setBounds(0, 0, mCheckDrawable.getMinimumWidth(), mCheckDrawable.getMinimumHeight());
                fileViewHolder.checkBox.setCompoundDrawables(null, null, mCheckDrawable, null);
                fileViewHolder.checkBox.setChecked(selectedPositions.contains(position));
            } else {
                mCheckDrawable = ContextCompat.getDrawable(activity, R.color.check_normal);
                mCheckDrawable.setBounds(0, 0, mCheckDrawable.getMinimumWidth(), mCheckDrawable.getMinimumHeight());
                fileViewHolder.checkBox.setCompoundDrawables(null, null, mCheckDrawable, null);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header view.
        return infos.size() + (headerView == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // 0 is the header, 1 a file row (null name), 2 a group tag; with a header, the infos
        // lookup shifts down by one.
        if (headerView != null) {
            if (position == 0)
                return 0;
            if (infos.get(position - 1).name == null) {
                return 1;
            }
            return 2;
        } else {
            if (infos.get(position).name == null) {
                return 1;
            }
            return 2;
        }

    }

    /**
     * Holds the group label and its select/deselect action text.
     */
    class TagViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView actionView;

        public TagViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tag_title);
            actionView = itemView.findViewById(R.id.tag_action);
        }
    }

    /**
     * selectAll is true when the selected count equals the number of file rows, infos.size() minus
     * the number of groups. Example: 5 entries in 2 groups with 3 selected report (true, 3). With
     * no data and nothing selected it also reports true.
     */
    private void notifySelectState() {
        if (selectStateListener != null) {
            boolean selectAll = false;
            int total = infos.size();
            int selectSize = selectedPositions.size();
            if (total - groupSelected.size() == selectSize) {
                selectAll = true;
            }
            selectStateListener.onSelectStateChanged(selectAll, selectSize);
        }
    }

    /**
     * Returns the entry itself if it is a tag, else the nearest tag above it; null when position
     * is past the end or no tag precedes it.
     */
    private CloudFileAdapterInfo getGroupHeader(int position) {
        if (infos == null || infos.size() <= position) {
            return null;
        }
        if (infos.get(position).name != null) {
            return infos.get(position);
        }
        for (int i = position - 1; i >= 0; i--) {
            if (infos.get(i).name != null) {
                return infos.get(i);
            }
        }
        return null;
    }

    /**
     * The checkbox and the whole row share clickHandler, which tells them apart by view id; both
     * act on the infos index that bindItem stored in the view tag.
     */
    class FileViewHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView nameView;
        final TextView infoView;
        final TextView sourceView;
        final TextView timeView;
        final CheckBox checkBox;
        final TextView tipView;
        final ImageView thumbView;
        final TextView stateView;

        /**
         * Outside select mode a long press goes to longClickListener, or to clickListener when
         * none is set; in select mode it is consumed and ignored.
         */
        private View.OnLongClickListener longClickHandler = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                if (view.getTag() != null) {
                    int position = (Integer) view.getTag();
                    if (!selectMode) {
                        if (longClickListener != null) {
                            longClickListener.onItemLongClick(position);
                        } else if (clickListener != null) {
                            clickListener.onClick(position);
                        }
                    }
                }
                return true;
            }
        };

        private View.OnClickListener clickHandler = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (view.getTag() == null) {
                    return;
                }
                int position = (Integer) view.getTag();
                // A checkbox tap in select mode toggles this file and may update its group's
                // action; outside select mode it goes to clickListener and all rows are rebound.
                if (view.getId() == R.id.file_check) {
                    if (selectMode) {
                        int index = 0;
                        CloudFileAdapterInfo tagInfo = getGroupHeader(position);
                        if (selectedPositions.contains(position)) {
                            selectedPositions.remove((Object)position);
                            // After the file is removed, the group reverts to "选择" only when none
                            // of its files remain selected, which the scan shows by running past
                            // sortRank.
                            for (index = tagInfo.sortOrder + 1; index <= tagInfo.sortRank; index++) {
                                if (selectedPositions.contains(index)) {
                                    break;
                                }
                            }
                            if (index > tagInfo.sortRank) {
                                groupSelected.put(tagInfo, true);
                                notifyItemChanged(tagInfo.sortOrder, "HeadStateChanged");
                            }
                            if (selectionListener != null) {
                                selectionListener.onSelectionChanged(false, position);
                            }
                        } else {
                            selectedPositions.add(position);
                            int key;
                            // The scan stops at the first unselected file; running past sortRank
                            // means every file in the group is selected, so its action becomes
                            // "取消选择". Example: tag (3, 5) with 4 already selected and 5 just
                            // tapped.
                            for (index = tagInfo.sortOrder + 1; index <= tagInfo.sortRank; index++) {
                                if (!selectedPositions.contains(index)) {
                                    break;
                                }
                            }
                            key = tagInfo.sortOrder;
                            if (index > tagInfo.sortRank) {
                                groupSelected.put(tagInfo, false);
                                notifyItemChanged(key, "HeadStateChanged");
                            }
                            if (selectionListener != null) {
                                selectionListener.onSelectionChanged(true, position);
                            }
                        }
                        notifySelectState();
                    } else {
                        if (clickListener != null) {
                            clickListener.onClick(position);
                        }
                        notifyDataSetChanged();
                    }
                } else if(!selectMode) {
                    if (openListener != null) {
                        openListener.onItemOpen(infos.get(position).toCloudFileInfo());
                    }
                    CloudFileAdapterInfo info = infos.get(position);
                    SoftUseUploadController.reportCount(36093, false);
                    CloudFileDetailActivity.start(activity, info.toCloudFileInfo());
                }
            }
        };

        /**
         * timeView is bound to the file_source view and sourceView to the file_size view; bindItem
         * fills them to match.
         */
        private FileViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.file_icon);
            nameView = itemView.findViewById(R.id.file_name);
            infoView = itemView.findViewById(R.id.file_info);
            timeView = itemView.findViewById(R.id.file_source);
            checkBox = itemView.findViewById(R.id.file_check);
            tipView = itemView.findViewById(R.id.file_tip);
            thumbView = itemView.findViewById(R.id.file_thumb);
            sourceView = itemView.findViewById(R.id.file_size);
            stateView = itemView.findViewById(R.id.file_edit_state);
            checkBox.setOnClickListener(clickHandler);
            itemView.setOnClickListener(clickHandler);
            itemView.setOnLongClickListener(longClickHandler);
        }
    }

    /**
     * Wraps the single header view given to the adapter; marking it not recyclable keeps
     * RecyclerView from placing it in the pool for reuse.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View headerView) {
            super(headerView);
            setIsRecyclable(false);
        }
    }

    /**
     * Prepares paints and sizes for group headers; getItemOffsets gives every row a top offset of
     * 0, so the decoration adds no space.
     */
    public class TagItemDecoration extends RecyclerView.ItemDecoration {
        private final ColorDrawable background = new ColorDrawable(0xffdddddd);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        private final int headerHeight = ScreenUtil.dpToPx(24);
        private final int actionGap = ScreenUtil.dpToPx(9);
        private final int groupWidth = ScreenUtil.dpToPx(61);
        private final int dividerHeight = ScreenUtil.dpToPx(0.5f);
        private final int padding = ScreenUtil.dpToPx(7);
        private final int textStart = ScreenUtil.dpToPx(11);
        /**
         * Twice padding.
         */
        private final int rightPadding = padding << 1;

        private final RectF rect = new RectF();

        private final Paint.FontMetrics fontMetrics;
        private final float baseline;

        public TagItemDecoration() {
            textPaint.setColor(0xffaaaaaa);
            textPaint.setTextSize(ScreenUtil.spToPx(14));

            linePaint.setColor(0xffffffff);

            fontMetrics = textPaint.getFontMetrics();
            // Vertical text position derived from the font metrics and headerHeight.
            baseline = (fontMetrics.bottom + fontMetrics.top + headerHeight) / 2 - 15;
        }

        @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            infos.size();
            parent.getChildCount();
            parent.getWidth();
            int start = textStart;
        }

        /**
         * True only for an in-range entry with a non-empty name, meaning a group tag; out-of-range
         * positions, including negative ones, give false.
         */
        private boolean isGroupHead(int position) {
            if (infos.size() == 0) {
                return false;
            }
            if (position >= infos.size() || position < 0) {
                return false;
            }

            return infos.get(position).name != null && !"".equals(infos.get(position).name);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Converts the adapter position to an infos index; with a header, the header row maps
            // to -1 and is skipped.
            int pos;
            if (headerView == null) {
                pos = parent.getChildAdapterPosition(view);
            } else {
                pos = parent.getChildAdapterPosition(view) - 1;
            }
            if (pos != -1) {
                isGroupHead(pos);
            }
            outRect.top = 0;
        }
    }

    /**
     * Maps the file's source code to a fixed "来自 …" label for codes 1 to 3; any other value yields
     * an empty string.
     */
    private String getGroupTitle(int source) {
        switch (source) {
            case 1: {
                return "来自 微信";
            }
            case 2: {
                return "来自 企业微信";
            }
            case 3:{
                return "来自 QQ";
            }
        }
        return "";
    }
}
