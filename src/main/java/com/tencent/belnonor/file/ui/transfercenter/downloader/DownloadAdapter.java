/*
 * Lists downloads that are still in progress, matching rows to updates by file name. When progress
 * or state changes, updateItem copies them into the stored item and posts payload 1. The
 * payload-aware onBindViewHolder then refreshes only the transfer button and status text, not the
 * name and icon. Taps on a row's button go to the FileDownloadCenter singleton with the row's
 * item. Removal by name and setItems both redraw the whole list.
 */
package com.tencent.belnonor.file.ui.transfercenter.downloader;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.protocol.CloudFileInfo;
import com.tencent.belnonor.file.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.util4.CollectionUtils;

import download.DownloadItem2;
import download.FileDownloadCenter;

import fileicon.FileIconHelper;

import file.FileSizeUtils;

public class DownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<DownloadItem2> items = new ArrayList<>();

    /**
     * For each entry in downloadList, only the first stored item with an equal filename is
     * removed, so duplicates need one entry each. Stored items must have a non-null filename
     * because equals is called on it.
     */
    void removeItems(ArrayList<DownloadItem2> downloadList) {
        for (int i = 0; i < downloadList.size(); i++) {
            DownloadItem2 item = downloadList.get(i);
            Iterator<DownloadItem2> iterator = items.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().fileInfo.filename.equals(item.fileInfo.filename)) {
                    Log.i("FileDeleteTest", "finish remove: " + item.fileInfo.filename);
                    iterator.remove();
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Stored items with a null filename are skipped, and only the first match is removed.
     */
    void removeItem(DownloadItem2 downloadItem) {
        Iterator<DownloadItem2> iterator = items.iterator();
        while (iterator.hasNext()) {
            String name = iterator.next().fileInfo.filename;
            if (name != null && name.equals(downloadItem.fileInfo.filename)) {
                iterator.remove();
                break;
            }
        }
        notifyDataSetChanged();
    }


    void setItems(ArrayList<DownloadItem2> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Unlike removal, this matches on both filename and belong and does not stop at the first hit,
     * so every matching row is updated. Only progress and state are copied; the stored fileInfo
     * stays.
     */
    void updateItem(DownloadItem2 si) {
        for (int i = 0; i < items.size(); i++) {
            if (si.fileInfo.filename.equals(items.get(i).fileInfo.filename)&&si.fileInfo.belong==items.get(i).fileInfo.belong) {
                items.get(i).progress = si.progress;
                items.get(i).state = si.state;
                // payload 1: refresh only the transfer button and status text
                notifyItemChanged(i, 1);
                Log.i("FileDownloadCenter", "notifyUpdateBtn name: "+items.get(i).fileInfo.filename);
            }

        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.fileDownloadingItem, parent, false);

        return new DownloadViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        if (CollectionUtils.isCollectionEmpty(payloads)) {
            onBindViewHolder(holder,position);
            Log.i("DownloadFileAdapter", "onBindViewHolder: ");
        } else {
            DownloadViewHolder h = (DownloadViewHolder) holder;
            if (payloads.contains(1)) {
                updateDownloadBtn(h, items.get(position));
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        DownloadViewHolder h = (DownloadViewHolder) holder;
        final DownloadItem2 item = items.get(position);
        CloudFileInfo dataSet = item.fileInfo;
        if (dataSet != null) {
            String currentFileName = item.fileInfo.filename;

            // A null name is treated as empty so setText and toLowerCase still work.
            currentFileName = currentFileName != null ? currentFileName : "";

            h.name.setText(currentFileName);
            FileIconHelper.setFileIcon(h.icon, currentFileName.toLowerCase());
            h.actionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The handler captures the item object, not the position, so a click still
                    // reaches the right item after rows shift.
                    FileDownloadCenter.getInstance().handleClick(item);
                }
            });
            updateDownloadBtn(h, item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    class DownloadViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView status;
        FileTransferBtn actionBtn;

        DownloadViewHolder(@NonNull View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            icon = itemView.findViewById(R.id.transferFileIcon);
            name = itemView.findViewById(R.id.transferFileName);
            status = itemView.findViewById(R.id.transferFileStatus);
            actionBtn = itemView.findViewById(R.id.transferButton);
            // Status text shown before the first bind sets it from the item's state.
            status.setText("正在等待下载...");
        }
    }

    private void updateDownloadBtn(DownloadViewHolder h, DownloadItem2 item) {
        Log.i("DownloadFileAdapter", "updateDownloadBtnUI fileName: "+item.fileInfo.filename+" state : "+item.state);
        // Progress is treated as a percentage, so the downloaded part is fileSize * progress /
        // 100, truncated to long. For example, fileSize 2000 at progress 25 gives formatSize(500)
        // + "/" + formatSize(2000).
        String sizeText = FileSizeUtils.formatSize((long)(item.fileInfo.fileSize * item.progress / 100.0F)) + "/" + FileSizeUtils.formatSize(item.fileInfo.fileSize);
        float progress = item.progress;

        // The button takes state and progress on every call; only the status text depends on the
        // case below.
        h.actionBtn.setStateAndProgress(item.state, progress);
        switch (item.state) {
            case UNKNOWN:
            case WAITING:
            case RESUMED_WAITING:
                h.status.setText("正在等待下载...");
                break;
            case FAILED:
                h.status.setText("下载失败");
                break;
            case PAUSED:
            case CANCELED:
                h.status.setText("暂停下载");
                break;
            case IN_PROGRESS:
                // The size text appears only for progress strictly between 0 and 100; at 0 or 100
                // a waiting message is shown even though the state is IN_PROGRESS.
                if (progress > 0 && progress < 100) {
                    h.status.setText("正在下载" + sizeText);
                } else {
                    h.status.setText("正在等待中...");
                }
                break;
            case COMPLETED:
                h.status.setText("下载完成");
                break;
            default:
                break;
        }

    }
}
