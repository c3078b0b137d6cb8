/*
 * Shows cloud folders in a RecyclerView, one row per CloudFolderInfo with its folder name and a
 * line that joins its item count and modification date. setCloudFiles swaps in a whole new list
 * and redraws every row. A click on a row passes that row's folder name to the registered
 * ItemClickListener.
 */
package com.tencent.belnonor.file.ui.cloud;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util4.CollectionUtils;

import com.tencent.protocol.CloudFolderInfo;
import com.tencent.belnonor.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CloudFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<CloudFolderInfo> cloudFiles = new ArrayList<>();

    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Keeps the caller's list reference rather than copying it, then rebinds every row at once.
     */
    public void setCloudFiles(ArrayList<CloudFolderInfo> cloudFiles) {
        this.cloudFiles = cloudFiles;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_folder, parent, false);
        return new CloudFileViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CloudFileViewHolder cloudFileViewholder = (CloudFileViewHolder) holder;
        final String title = cloudFiles.get(position).newFolderName;

        long lastModifyTime = cloudFiles.get(position).time;
        // Date reads time as epoch milliseconds. For a folder with count 3 the text is "3项目  "
        // (two spaces) followed by the year, month and day in the device time zone. A new
        // SimpleDateFormat is built on every bind.
        String cloudGalleryItem = cloudFiles.get(position).count + "项目  " + new SimpleDateFormat("yyyy年MM月dd日").format(new Date(lastModifyTime));
        cloudFileViewholder.dateText.setText(cloudGalleryItem);
        cloudFileViewholder.titleText.setText(title);

        // The listener is checked at click time, so clicks made before setItemClickListener do
        // nothing. The name reported is the title captured when this row was bound.
        cloudFileViewholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(title);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 when CollectionUtils judges the list empty, instead of reading size directly.
        return CollectionUtils.isCollectionEmpty(cloudFiles) ? 0 : cloudFiles.size();
    }

    interface ItemClickListener {
        void onItemClick(String galleryTitle);
    }

    class CloudFileViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView titleText;
        TextView dateText;

        public CloudFileViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.titleText = (TextView) itemView.findViewById(R.id.cloud_folder_title);
            this.dateText = (TextView) itemView.findViewById(R.id.cloud_folder_date);
        }
    }
}
