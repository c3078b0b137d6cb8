/*
 * Shows uploads in progress, one row per UploadFileItem with its name, icon, a FileTransferBtn and
 * a status line. setItems, removeItem and removeItems change the whole list, and each is followed
 * by a full redraw. updateItem copies progress and state into the matching stored item and
 * requests a partial refresh with payload 1. The payload-aware onBindViewHolder then runs only
 * bindProgress on that row, and an empty payload list falls back to the full bind. Tapping a row's
 * button passes its item to FileUploadCenter.
 */
package com.tencent.belnonor.file.ui.transfercenter.uploader;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.upload.FileUploadCenter;
import app.upload.UploadFileItem;
import app.util4.CollectionUtils;
import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.ui.transfercenter.downloader.FileTransferBtn;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import fileicon.FileIconHelper;
import file.FileSizeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 正在上传时 进度列表适配器
 * 同时支持更新所有Item数据和更新单个ViewHolder(即局部刷新)
 */
public class UploadingProgressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Stored by reference by setItems; updateItem writes progress and state into these objects.
     */
    private ArrayList<UploadFileItem> items = new ArrayList<>();

    /**
     * 删除一个item
     */
    void removeItem(UploadFileItem item) {
        // Matches with equals and removes at most one item, the first match.
        Iterator<UploadFileItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            UploadFileItem temp = iterator.next();
            if (temp.equals(item)) {
                iterator.remove();
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 删除传入的item
     *
     * @param deletedItems 已经删除的item
     */
    void removeItems(ArrayList<UploadFileItem> deletedItems) {
        // For each deleted item only the first equal entry is removed; items with no match are
        // ignored.
        for (int i = 0; i < deletedItems.size(); i++) {
            UploadFileItem item = deletedItems.get(i);
            Iterator<UploadFileItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                UploadFileItem temp = iterator.next();
                if (temp.equals(item)) {
                    Log.i("FileDeleteTest", "upload remove: " + item.fileInfo.name);
                    iterator.remove();
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 设置items，以触发更新
     */
    void setItems(ArrayList<UploadFileItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * 更新一条数据项
     */
    void updateItem(UploadFileItem item) {
        for (int i = 0; i < items.size(); i++) {
            // An entry must both be equal and have the same fileInfo.belong. The loop does not
            // stop, so every matching entry is updated and refreshed.
            if (item.equals(items.get(i)) && item.fileInfo.belong == items.get(i).fileInfo.belong) {
                items.get(i).progress = item.progress;
                items.get(i).state = item.state;
                // 更新位置为i，局部更新时会回调下面的方法
                notifyItemChanged(i, 1);
            }
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.uploading_progress_item, parent, false);
        return new ProgressViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // 实现局部刷新
        super.onBindViewHolder(holder, position, payloads);
        // RecyclerView passes an empty list for a full rebind, so the complete bind runs in that
        // case.
        if (CollectionUtils.isCollectionEmpty(payloads)) {
            onBindViewHolder(holder, position);
        } else {
            ProgressViewHolder viewHolder = (ProgressViewHolder) holder;
            // Payload 1 is the marker sent by updateItem. Only progress and status are redrawn;
            // the name, icon and click listener are left as they are.
            if (payloads.contains(1)) {
                bindProgress(viewHolder, items.get(position));
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ProgressViewHolder viewHolder = (ProgressViewHolder) holder;
        final UploadFileItem item = items.get(position);
        LocalFileInfo fileInfo = item.fileInfo;
        if (fileInfo != null) {
            String fileName = fileInfo.name;
            viewHolder.nameText.setText(fileName);
            FileIconHelper.setFileIcon(viewHolder.icon, fileName.toLowerCase());
            // 点击传输按钮时通知上传中心
            viewHolder.transferButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured item is the stored object that updateItem writes into, so the
                    // tap sees its latest progress and state.
                    FileUploadCenter.getInstance().onItemClick(item);
                }
            });
            bindProgress(viewHolder, item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 绑定进度和状态
     */
    private void bindProgress(ProgressViewHolder viewHolder, UploadFileItem item) {
        // 更新文件进度字符
        String fileSizeTxt = FileSizeUtils.formatSize((long) (item.fileInfo.size * item.progress / 100.0F)) + "/"
                + FileSizeUtils.formatSize(item.fileInfo.size);

        // fileSizeTxt treats progress as a percentage of the file size: a 2000-byte file at 25
        // shows the formatted 500 bytes over the formatted 2000 bytes.
        Log.i("UploadFileAdapter", "fileSizeTxt: " + fileSizeTxt);
        Log.i("UploadFileAdapter", "progress: " + item.progress);

        float progress = item.progress;
        // The button gets the raw state and progress; the status text below is chosen separately
        // from the state.
        viewHolder.transferButton.setStateAndProgress(item.state, item.progress);

        // 更新文字信息
        switch (item.state) {
            case UNKNOWN:
            case WAITING:
            case RESUMED_WAITING:
                viewHolder.statusText.setText("正在等待备份...");
                break;
            case FAILED:
            case PAUSED:
            case CANCELED:
                viewHolder.statusText.setText("暂停备份");
                break;
            case IN_PROGRESS:
                // The byte count shows only when progress is strictly between 0 and 100; at 0 or
                // 100 the row reads as waiting until the state becomes COMPLETED.
                if (progress > 0 && progress < 100) {
                    viewHolder.statusText.setText("正在备份" + fileSizeTxt);
                } else {
                    viewHolder.statusText.setText("正在等待中...");
                }
                break;
            case COMPLETED:
                viewHolder.statusText.setText("备份完成");
                break;
        }
    }

    class ProgressViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView nameText;
        TextView statusText;
        FileTransferBtn transferButton;

        ProgressViewHolder(@NonNull View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View root) {
            icon = root.findViewById(R.id.transfer_file_icon);
            nameText = root.findViewById(R.id.transfer_file_name);
            statusText = root.findViewById(R.id.transfer_file_status);
            transferButton = root.findViewById(R.id.transfer_button);
            // Gives a new row status text before its first bind.
            statusText.setText("正在等待备份...");
        }
    }


}
