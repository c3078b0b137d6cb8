/*
 * Lets the user pick files from the upload queue with a checkbox per row. The selection is stored
 * in each UploadFileItem's completed field rather than in the adapter, so getSelectedItems,
 * getSelectedCount and removeSelected all read that flag. setItems first clears the flag on every
 * item. Each checkbox change writes the flag back and reports the new total to the
 * SelectionListener, and removeSelected drops the flagged items from the list.
 */
package com.tencent.belnonor.file.ui.transfercenter.uploader;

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

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 上传队列 适配器
 */
public class UploadSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the same objects as the caller's list, so selection flags written here are visible
     * through it.
     */
    private ArrayList<UploadFileItem> items = new ArrayList<>();
    /**
     * May be null; the selection is still recorded on the item, and only the count callback is
     * skipped.
     */
    SelectionListener listener;

    void removeSelected() {
        Iterator<UploadFileItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            UploadFileItem item = iterator.next();
            // Removes every flagged item, not only the first.
            if (item.completed) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 添加监听器
     */
    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * 获取已勾选的item
     */
    public ArrayList<UploadFileItem> getSelectedItems() {
        // Returns the stored item objects, not copies, in list order.
        ArrayList<UploadFileItem> items = new ArrayList<>();
        for (UploadFileItem item : this.items) {
            if (item.completed) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * 获取已勾选数量
     */
    int getSelectedCount() {
        int count = 0;
        for (UploadFileItem item : items) {
            if (item.completed) {
                count++;
            }
        }
        return count;
    }

    /**
     * 设置items
     */
    void setItems(ArrayList<UploadFileItem> items) {
        // The list is not copied, so the reset below also changes the caller's items.
        this.items = items;
        // 重新设置items需要清除已选中状态
        for (UploadFileItem item : this.items) {
            // The flag doubles as the selection mark, so a leftover true value would show that row
            // already ticked.
            item.completed = false;
        }
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.upload_select_item, parent, false);
        return new SelectViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final SelectViewHolder viewHolder = (SelectViewHolder) holder;
        final UploadFileItem item = items.get(position);
        LocalFileInfo fileInfo = items.get(position).fileInfo;
        if (fileInfo != null) {
            String fileName = fileInfo.name;
            FileIconHelper.setFileIcon(viewHolder.icon, fileName.toLowerCase());
            viewHolder.nameText.setText(fileName);
            // Detaching the old listener first stops setChecked on a recycled holder from writing
            // into another row's item.
            viewHolder.checkBox.setOnCheckedChangeListener(null);
            viewHolder.checkBox.setChecked(item.completed);
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The captured item is the one bound to this row, so the flag lands on the
                    // right object whatever the current position.
                    item.completed = isChecked;
                    // 改变当前项目记录
                    items.set(viewHolder.getAdapterPosition(), item);
                    // The count is recomputed over all items after each change: ticking a third
                    // box while two are already ticked reports 3.
                    if (listener != null) {
                        // 回调方法
                        listener.onSelectionChanged(getSelectedCount());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class SelectViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView nameText;
        TextView sizeText;
        CheckBox checkBox;

        SelectViewHolder(@NonNull View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View root) {
            icon = root.findViewById(R.id.file_icon);
            nameText = root.findViewById(R.id.file_name);
            sizeText = root.findViewById(R.id.file_size);
            checkBox = root.findViewById(R.id.select_check_box);
        }
    }

    /**
     * 选择监听接口
     */
    interface SelectionListener {
        void onSelectionChanged(int selectionCount);
    }
}
