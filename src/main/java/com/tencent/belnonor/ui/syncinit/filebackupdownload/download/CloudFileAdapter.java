/*
 * Shows a list of cloud entries, each either a single file or a folder, with a check mark that
 * reflects the entry's selected flag. The adapter inflates one row layout for every entry and
 * fills it from the file or the folder data. It stores the row's position as the view's tag, so
 * the shared click listener can pass that position to the caller's callback. The adapter never
 * changes selection itself and leaves that to the callback.
 */
package com.tencent.belnonor.ui.syncinit.filebackupdownload.download;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util4.FileSizeFormat;
import fileicon.FileIconHelper;

import com.tencent.belnonor.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CloudFileAdapter extends RecyclerView.Adapter {

    private Activity activity;

    /**
     * Backing list is kept by reference from the constructor. Rows read it by position, so changes
     * made by the caller show after the next bind.
     */
    private List<DownloadItem2> items;

    private ItemClickListener itemClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder is the only holder factory here and always
        // returns a FileViewHolder.
        bindItem((FileViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemViewHolder(viewGroup, viewType);
    }

    public CloudFileAdapter(Activity activity, List<DownloadItem2> items, ItemClickListener itemClickListener) {
        this.activity = activity;
        this.items = items;
        this.itemClickListener = itemClickListener;
    }

    public FileViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_cloud_file_download, viewGroup, false);
        return new FileViewHolder(view);
    }

    /**
     * An entry with a non-null cloudFile is drawn as a file. Otherwise cloudFolder is read, so
     * every entry needs one of the two set.
     */
    public void bindItem(FileViewHolder viewHolder, int position) {
        DownloadItem2 item = items.get(position);
        viewHolder.itemView.setOnClickListener(clickListener);

        if (item.selected) {
            viewHolder.selectView.setImageResource(R.drawable.check_sel);
        } else {
            viewHolder.selectView.setImageResource(R.drawable.check_nor);
        }

        if (item.cloudFile != null) {
            // A file row shows its decimal-formatted size on the info line and its source label on
            // the second text line.
            viewHolder.infoView.setText(FileSizeFormat.formatSizeDecimal(item.cloudFile.fileSize));
            viewHolder.dateView.setText(getSourceLabel(item.cloudFile.from));
            viewHolder.nameView.setText(item.cloudFile.filename);
            FileIconHelper.setFileIcon(viewHolder.iconView, item.cloudFile.filename.toLowerCase());
        } else {
            long t = item.cloudFolder.time;
            int total = item.cloudFolder.count;
            // Folder time is read as epoch milliseconds and shown as a year-month-day date. The
            // info line shows the folder's item count followed by a fixed suffix.
            String date = new SimpleDateFormat("yyyy年MM月dd日").format(new Date(t));
            String label = total + "项目";
            viewHolder.infoView.setText(label);
            viewHolder.dateView.setText(date);
            viewHolder.nameView.setText(item.cloudFolder.newFolderName);
            viewHolder.iconView.setImageResource(R.drawable.icon_file_folder);
        }

        // 点击时通过 tag 取回位置
        viewHolder.itemView.setTag(position);
        viewHolder.itemView.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty list instead of an exception.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * Receives the clicked row view and the adapter position that was stored in its tag at bind
     * time.
     */
    public static interface ItemClickListener {
        void onClick(View view, int position);
    }

    /**
     * Maps source codes 1, 2 and 3 to their fixed labels. Any other value, including 0 or a
     * negative one, falls back to the generic label.
     */
    private String getSourceLabel(int from) {
        switch (from) {
            case 1:
                return "来自 微信";
            case 2:
                return "来自 企业微信";
            case 3:
                return "来自 QQ";
            default:
                return "来自 其他";
        }
    }

    /**
     * Caches the row's child views. tv1 carries the size or the item count, and tv2 carries the
     * source label or the folder date.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView infoView;
        public TextView dateView;
        public ImageView selectView;
        public FileViewHolder(View view) {
            super(view);
            iconView = (ImageView)view.findViewById(R.id.icon);
            nameView = (TextView)view.findViewById(R.id.name);
            infoView = (TextView)view.findViewById(R.id.tv1);
            dateView = (TextView)view.findViewById(R.id.tv2);
            selectView = (ImageView)view.findViewById(R.id.select);
        }
    }

    /**
     * One listener is shared by every row. A view with a null tag is ignored, and nothing is
     * reported when no callback was given.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag != null) {
                Integer position = (Integer) tag;
                if (itemClickListener != null) {
                    itemClickListener.onClick(v, position.intValue());
                }
            }
        }
    };
}
