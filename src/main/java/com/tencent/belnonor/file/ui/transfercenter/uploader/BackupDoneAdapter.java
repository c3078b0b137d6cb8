/*
 * Shows finished backups in a RecyclerView, one row per UploadFileItem with its name, "已备份" plus
 * the formatted size, and a type icon. setItems replaces the list, addItem inserts at the top and
 * removeItems prunes by file name, and each call redraws the whole list. A tap on a row's button
 * goes to the FileClickListener set through setClickListener. It carries the LocalFileInfo of
 * whatever row sits at that position when tapped. A row whose item or fileInfo is null is shown
 * blank and has no click handler.
 */
package com.tencent.belnonor.file.ui.transfercenter.uploader;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import java.util.Iterator;

/**
 * 备份完成 item 适配器
 */
public class BackupDoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Set by setClickListener; while it is null, button taps do nothing.
     */
    FileClickListener clickListener;
    private ArrayList<UploadFileItem> items = new ArrayList<>();

    /**
     * 设置所有item，并刷新
     */
    void setItems(ArrayList<UploadFileItem> items) {
        // The list is stored by reference, not copied, so later addItem and removeItems calls also
        // change the caller's list.
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * 新增一个item
     */
    void addItem(UploadFileItem item) {
        // 插入到列表最前面
        this.items.add(0, item);
        notifyDataSetChanged();
    }

    /**
     * 删除传入的item
     *
     * @param deletedItems 已经删除的item
     */
    void removeItems(ArrayList<UploadFileItem> deletedItems) {
        // Matches by file name, not by object, and removes only the first match for each deleted
        // item: with rows [a, b, a] and deletedItems [a], the list becomes [b, a].
        for (int i = 0; i < deletedItems.size(); i++) {
            UploadFileItem item = deletedItems.get(i);
            Iterator<UploadFileItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                UploadFileItem temp = iterator.next();
                if (temp.fileInfo.name.equals(item.fileInfo.name)) {
                    Log.i("FileDeleteTest", "finish remove: " + item.fileInfo.name);
                    iterator.remove();
                    break;
                }
            }
        }
        // One full refresh after all removals, because several rows may have shifted.
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // 加载每一项的布局
        View itemView = inflater.inflate(R.layout.backup_done_item, parent, false);
        return new DoneViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Holders are recycled, so every view is cleared and the old click listener dropped before
        // binding; otherwise a reused row could keep the previous file's name, icon or action.
        DoneViewHolder viewHolder = (DoneViewHolder) holder;
        viewHolder.nameText.setText("");
        viewHolder.statusText.setText("");
        viewHolder.icon.setImageDrawable(null);
        viewHolder.actionButton.setOnClickListener(null);
        // Null entries may be in the list; their rows are left cleared.
        if (items.get(position) == null) return;
        final LocalFileInfo fileInfo = items.get(position).fileInfo;

        if (fileInfo != null) {
            // 获取item内的内容放进view
            String fileName = fileInfo.name;
            String fileSizeStr = "已备份 " + FileSizeUtils.formatSize(fileInfo.size);
            viewHolder.nameText.setText(fileName);
            viewHolder.statusText.setText(fileSizeStr);
            FileIconHelper.setFileIcon(viewHolder.icon, fileName.toLowerCase());
            viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // The position is read at click time rather than captured at bind time, so
                        // after inserts or removals the callback still gets the file now shown in
                        // this row; NO_POSITION means the row is not currently bound to the data.
                        int adapterPosition = viewHolder.getAdapterPosition();
                        if (adapterPosition == RecyclerView.NO_POSITION || items.get(adapterPosition) == null) {
                            return;
                        }
                        LocalFileInfo fileInfo = items.get(adapterPosition).fileInfo;
                        if (fileInfo != null) {
                            clickListener.onClick(fileInfo);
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

    /**
     * Looks up the four child views of backup_done_item once, so binding does not search the
     * layout again.
     */
    class DoneViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView nameText;
        TextView statusText;
        Button actionButton;

        DoneViewHolder(@NonNull View itemView) {
            // 传进去的就是一项的布局
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View root) {
            icon = root.findViewById(R.id.transfer_file_icon);
            nameText = root.findViewById(R.id.transfer_file_name);
            statusText = root.findViewById(R.id.transfer_file_status);
            actionButton = root.findViewById(R.id.done_action_button);
        }
    }

    /**
     * 点击监听接口类
     */
    public interface FileClickListener {
        void onClick(LocalFileInfo fileInfo);
    }

    /**
     * 设置点击监听器
     *
     * @param listener 点击按钮监听器
     */
    public void setClickListener(FileClickListener listener) {
        clickListener = listener;
    }
}
