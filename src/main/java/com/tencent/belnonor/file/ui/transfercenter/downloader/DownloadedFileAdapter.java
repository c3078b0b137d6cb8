/*
 * Lists finished downloads, with the newest added at the top. Each row shows the name, an icon
 * chosen from the name and the file size with a prefix. The row's action button passes the file
 * info and the row's current adapter position to the optional click listener, but only when the
 * name is not blank. Items are removed by matching file names, and each change redraws the whole
 * list.
 */
package com.tencent.belnonor.file.ui.transfercenter.downloader;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.protocol.CloudFileInfo;
import com.tencent.belnonor.file.R;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;

import download.DownloadItem2;

import fileicon.FileIconHelper;

import file.FileSizeUtils;

public class DownloadedFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<DownloadItem2> items = new ArrayList<>();
    /**
     * May be null; clicks are then ignored.
     */
    OnItemClickListener listener;

    void setItems(ArrayList<DownloadItem2> items) {
        // Keeps the caller's list by reference, so addItem and removeItems change it.
        this.items = items;
        notifyDataSetChanged();
    }

    void addItem(DownloadItem2 si) {
        // Inserting at index 0 puts the newest download first; every row shifts, so the whole list
        // is redrawn.
        items.add(0, si);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.fileDownloadedItem, parent, false);

        return new DownloadedViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        DownloadedViewHolder h = (DownloadedViewHolder) holder;
        final CloudFileInfo dataSet = items.get(position).fileInfo;
        if (dataSet != null) {
            String currentFileName = items.get(position).fileInfo.filename;
            String sizeText = "已下载 " + FileSizeUtils.formatSize(items.get(position).fileInfo.fileSize);
            h.name.setText(currentFileName);
            h.status.setText(sizeText);
            // There is no null fallback here, so a non-null fileInfo must carry a non-null
            // filename.
            FileIconHelper.setFileIcon(h.icon, currentFileName.toLowerCase());
            h.actionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is read at click time because rows may have shifted since
                        // bind. NO_POSITION means the holder is being removed or the layout is
                        // pending, so the click is dropped.
                        int pos = h.getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) {
                            return;
                        }
                        DownloadItem2 item = items.get(pos);
                        // A blank filename suppresses the callback.
                        if (!StringUtil.isBlank(item.fileInfo.filename)) {
                            String path = item.fileInfo.filename;

                            // The file info passed is the one captured when the row was bound.
                            listener.onClick(dataSet, h.getAdapterPosition());
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class DownloadedViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView status;
        /**
         * The action button is a plain Button here, where the in-progress list uses
         * FileTransferBtn.
         */
        Button actionBtn;

        DownloadedViewHolder(@NonNull View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            icon = itemView.findViewById(R.id.transferFileIcon);
            name = itemView.findViewById(R.id.transferFileName);
            status = itemView.findViewById(R.id.transferFileStatus);
            actionBtn = itemView.findViewById(R.id.downloadedActionButton);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        listener = onItemClickListener;
    }

    /**
     * Receives the file info and the adapter position of the tapped row.
     */
    public interface OnItemClickListener {
        void onClick(CloudFileInfo fileInfo, int position);
    }

    /**
     * Same rule as in the in-progress list: each entry in downloadList removes at most the first
     * stored item with an equal filename, and stored filenames must be non-null.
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
}
