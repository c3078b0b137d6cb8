/*
 * Lists backup candidate files with a checkbox each, showing only the first three unless the
 * show-all flag is on. Ticks are kept as row positions in checkedPositions, not on the files.
 * Every tick or untick reports the new count through CheckCountListener. getCheckedItems wraps the
 * ticked files into new UploadFileItems, and removeCheckedFiles drops them by name and clears all
 * ticks. The show-all flag only changes getItemCount; files always holds the full list.
 */
package com.tencent.belnonor.file.ui.transfercenter.uploader;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.upload.UploadFileItem;
import com.tencent.belnonor.file.R;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import fileicon.FileIconHelper;
import file.FileSizeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 可备份的三个预览文件 适配器
 */
public class BackupFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Receives the checked count. While it is null, ticking a box is not recorded in
     * checkedPositions at all.
     */
    CheckCountListener listener;
    private List<LocalFileInfo> files = new ArrayList<>();
    private boolean showAll = false;
    /**
     * Adapter positions of ticked rows. Every reader walks files by index, so a position at or
     * beyond files.size() is ignored.
     */
    private HashSet<Integer> checkedPositions = new HashSet<>();

    void setShowAll(boolean showAll) {
        // Changes only the flag; the row count follows it on the next refresh, because this method
        // does not notify the adapter.
        this.showAll = showAll;
    }

    boolean isShowAll() {
        return showAll;
    }

    /**
     * 切换全部显示或仅显示预览
     *
     * @return 当前是否全部显示了
     */
    boolean toggleShowAll() {
        // Returns the new state so the caller can relabel its toggle; like setShowAll, it does not
        // refresh the list itself.
        this.showAll = !this.showAll;
        return showAll;
    }

    /**
     * 删除被勾选中的item
     */
    void removeCheckedFiles() {
        // 先收集被勾选的文件，避免删除过程中位置偏移
        List<LocalFileInfo> checkedFiles = new ArrayList<>();
        // Collecting first and removing afterwards keeps the indexes valid: removing while walking
        // by index would shift later files onto positions that were already checked.
        for (int i = 0; i < files.size(); i++) {
            if (checkedPositions.contains(i)) {
                checkedFiles.add(files.get(i));
            }
        }
        for (LocalFileInfo fileInfo : checkedFiles) {
            // Each removal goes by name, so any other file that shares a ticked file's name is
            // dropped too.
            removeFile(fileInfo);
        }
        // Positions no longer match their files once rows have shifted, so all ticks are cleared.
        checkedPositions.clear();
        notifyDataSetChanged();
    }

    /**
     * 让adapter移除一个文件
     *
     * @param fileInfo 预览文件
     */
    void removeFile(LocalFileInfo fileInfo) {
        Iterator<LocalFileInfo> iterator = files.iterator();
        while (iterator.hasNext()) {
            LocalFileInfo file = iterator.next();
            // Does not stop at the first match: with files [a, b, a], removing a leaves [b].
            if (file.name.equals(fileInfo.name)) {
                iterator.remove();
            }
        }
    }

    /**
     * 获取勾选中的item
     */
    List<UploadFileItem> getCheckedItems() {
        List<UploadFileItem> items = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            if (checkedPositions.contains(i)) {
                LocalFileInfo fileInfo = files.get(i);
                // Each call builds new UploadFileItem objects with an empty second argument, so
                // results from separate calls are not the same instances.
                UploadFileItem item = new UploadFileItem(fileInfo, "");
                items.add(item);
                Log.i("FileDeleteLimit", "file delete: " + files.get(i).name);
            }
        }
        return items;
    }

    /**
     * 获取已勾选数量
     */
    int getCheckedCount() {
        int count = 0;
        // Walking files rather than the set means positions past the end are not counted: with 3
        // files and ticks {1, 5}, the count is 1.
        for (int i = 0; i < files.size(); i++) {
            if (checkedPositions.contains(i)) {
                count++;
            }
        }
        return count;
    }

    /**
     * 设置items
     */
    void setFiles(List<LocalFileInfo> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.backup_file_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ItemViewHolder viewHolder = (ItemViewHolder) holder;
        LocalFileInfo fileInfo = files.get(position);

        if (fileInfo != null) {
            // 每个item代表一个文件
            String fileName = fileInfo.name;
            String fileSize = FileSizeUtils.formatSize(files.get(position).size);
            FileIconHelper.setFileIcon(viewHolder.icon, fileName.toLowerCase());
            viewHolder.sizeText.setText(fileSize);
            viewHolder.nameText.setText(fileName);
            // The old listener is detached before setChecked; otherwise restoring this row's state
            // on a recycled holder would fire the previous row's callback and edit
            // checkedPositions.
            viewHolder.checkBox.setOnCheckedChangeListener(null);
            viewHolder.checkBox.setChecked(checkedPositions.contains(position));
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The position is read when the box changes, not at bind time, so it follows
                    // the row after shifts.
                    if (listener != null) {
                        if (isChecked) {
                            // 被勾选时，需要记录勾选位置
                            checkedPositions.add(viewHolder.getAdapterPosition());
                        } else {
                            // 取消勾选时，需要删除勾选记录
                            checkedPositions.remove(viewHolder.getAdapterPosition());
                        }
                        // 回调已勾选数量
                        listener.onCheckCountChanged(getCheckedCount());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (showAll) {
            return files.size();
        }
        // Without show-all, the row count is capped at three: 5 files give 3 rows, 2 files give 2.
        return getPreviewFiles().size();
    }

    /**
     * 获取文件总数
     *
     * @return 文件总数
     */
    public int getFileCount() {
        // Counts every file, including those hidden by the three-row preview.
        return files.size();
    }

    /**
     * 获取前三个预览文件项
     *
     * @return 展示用文件
     */
    private List<LocalFileInfo> getPreviewFiles() {
        List<LocalFileInfo> temp = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            // Copies at most the first three files; the loop still scans the rest without adding
            // them.
            if (i < 3) {
                temp.add(files.get(i));
            }
        }
        return temp;
    }

    /**
     * 设置监听器
     */
    public void setCheckCountListener(CheckCountListener listener) {
        this.listener = listener;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView nameText;
        TextView sizeText;
        CheckBox checkBox;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View root) {
            icon = root.findViewById(R.id.file_icon);
            nameText = root.findViewById(R.id.file_name);
            sizeText = root.findViewById(R.id.file_size);
            checkBox = root.findViewById(R.id.backup_check_box);
        }
    }

    /**
     * 监听checkBox的勾选情况
     */
    interface CheckCountListener {
        void onCheckCountChanged(int count);
    }
}
