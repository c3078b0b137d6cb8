/*
 * Shows download items as checkable rows so the user can pick which ones to delete. The selection
 * is stored in each DownloadItem2's checked flag rather than in the adapter, so getSelectedItems,
 * getSelectedCount and removeSelected all read it by scanning the list. Each checkbox toggle
 * writes the flag and reports the new total to the optional listener. removeSelected then drops
 * every checked item and redraws the whole list.
 */
package com.tencent.belnonor.file.ui.transfercenter.downloader;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.protocol.CloudFileInfo;
import com.tencent.belnonor.file.R;

import java.util.ArrayList;
import java.util.Iterator;

import download.DownloadItem2;

import fileicon.FileIconHelper;

public class DeleteFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * setItems swaps in the caller's list by reference, so removeSelected and the checkbox handler
     * change that same list.
     */
    private ArrayList<DownloadItem2> items = new ArrayList<>();
    /**
     * May be null; it is called only from checkbox toggles, not from setItems or removeSelected.
     */
    OnSelectedCountListener listener;

    /**
     * Removing through the iterator avoids a ConcurrentModificationException. The whole list is
     * redrawn because every later row shifts, so [A checked, B, C checked] becomes [B]. The
     * listener is not told the count dropped.
     */
    void removeSelected() {
        Iterator<DownloadItem2> iterator = items.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().checked) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns a new list holding the same item objects in list order; an empty selection gives an
     * empty list, not null.
     */
    public ArrayList<DownloadItem2> getSelectedItems() {
        ArrayList<DownloadItem2> result = new ArrayList<>();
        for (DownloadItem2 item : items) {
            if (item.checked) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Full scan on each call, and the checkbox handler calls it on every toggle.
     */
    int getSelectedCount() {
        int selectedCount = 0;
        for (DownloadItem2 item : items) {
            if (item.checked) {
                selectedCount++;
            }
        }
        return selectedCount;
    }

    void setItems(ArrayList<DownloadItem2> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.fileDeleteItem, parent, false);

        return new CheckableViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        CheckableViewHolder h = (CheckableViewHolder)holder;
        final DownloadItem2 item = items.get(position);
        CloudFileInfo dataSet = item.fileInfo;
        // A recycled holder still carries the listener of the item it showed before, so it is
        // detached first; otherwise setChecked would write this item's state into the old item.
        h.checkBox.setOnCheckedChangeListener(null);
        h.checkBox.setChecked(item.checked);
        // With no file info the row is blanked and no listener is attached, so toggling its
        // checkbox leaves the item's flag unchanged.
        if (dataSet != null) {
            String currentFileName = item.fileInfo.filename;
            // The icon is chosen from the lower-cased name, so a non-null fileInfo must also carry
            // a non-null filename.
            FileIconHelper.setFileIcon(h.icon, currentFileName.toLowerCase());
            h.name.setText(currentFileName);

            h.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.checked = isChecked;
                    items.set(position, item);
                    if (listener != null) {
                        // The count is recomputed from all items rather than adjusted by one.
                        listener.onSelectedCountChanged(getSelectedCount());
                    }
                }
            });
        } else {
            h.name.setText("");
            h.icon.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class CheckableViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        /**
         * Looked up but never written by this adapter.
         */
        TextView status;
        CheckBox checkBox;

        CheckableViewHolder(@NonNull View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            icon = itemView.findViewById(R.id.deleteFileIcon);
            name = itemView.findViewById(R.id.deleteFileName);
            status = itemView.findViewById(R.id.deleteFileStatus);
            checkBox = itemView.findViewById(R.id.deleteFileCheckBox);
        }
    }

    public void setOnSelectedCountListener(OnSelectedCountListener listener) {
        this.listener = listener;
    }

    interface OnSelectedCountListener {
        void onSelectedCountChanged(int selectedCount);
    }
}
