/*
 * Backs the selection list used for deleting tasks: each row shows an item's name, type icon, type
 * name, date, a locally mapped status text and a checkbox. Selection lives in each
 * ConversionItem's checked field, on the item objects themselves; setItems clears it,
 * getSelectedItems and countSelected read it, and every checkbox change reports the new total to
 * the listener.
 */
package com.tencent.belnonor.file.ui.fileconversion.filetask;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.data.conversioncontroller.ConversionItem;

import java.util.ArrayList;
import java.util.List;

import app.util4.CollectionUtils;

public class SelectableTaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ConversionItem> items;
    SelectionListener selectionListener;

    public SelectableTaskAdapter(List<ConversionItem> items) {
        this.items = items;
    }

    /**
     * Clears checked on every item of the new list so a previous session's selection does not
     * carry over.
     */
    public void setItems(List<ConversionItem> items) {
        this.items = items;
        for (ConversionItem item : this.items) {
            item.checked = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns a new list in display order holding the same item objects.
     */
    public List<ConversionItem> getSelectedItems() {
        List<ConversionItem> list = new ArrayList<>();
        for (ConversionItem item : items) {
            if (item.checked) {
                list.add(item);
            }
        }
        return list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_conversion_task_select, parent, false);
        return new CheckableViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CheckableViewHolder vh = (CheckableViewHolder) holder;
        ConversionItem item = this.items.get(position);
        String titleText = item.resultFileName;
        String statusText = statusText(item.getState());
        String sizeText = FileConvertUtils.getConversionTypeName(item.type);
        String dateText = FileConvertUtils.formatDate(item.time);
        int fileType = item.type;
        ConversionIcons.setStatusIcon(vh.typeIcon, fileType);
        vh.titleText.setText(titleText);
        vh.statusText.setText(statusText);
        vh.sizeText.setText(sizeText);
        vh.dateText.setText(dateText);
        // detach the listener of a recycled holder before restoring the checked state
        vh.selectBox.setOnCheckedChangeListener(null);
        // setChecked fires the listener when the state changes, and a recycled holder's old
        // listener holds a different item, so without the detach that item's flag and the reported
        // count would change.
        vh.selectBox.setChecked(item.checked);
        // In-progress items (state 201) hide the box with INVISIBLE, which keeps the row's layout
        // but leaves nothing to tap.
        vh.selectBox.setVisibility(item.getState() == 201 ? View.INVISIBLE : View.VISIBLE);
        vh.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // The listener captures this row's item, so the flag goes to its own object; the
                // count is recomputed over all items, e.g. checking two rows reports 1 then 2.
                item.checked = checked;
                items.set(vh.getAdapterPosition(), item);
                if (selectionListener != null) {
                    selectionListener.onCountChanged(countSelected());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.isCollectionEmpty(items) ? 0 : items.size();
    }

    class CheckableViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        ImageView typeIcon;
        TextView statusText;
        TextView sizeText;
        TextView dateText;
        CheckBox selectBox;

        public CheckableViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title_text);
            statusText = itemView.findViewById(R.id.status_text);
            typeIcon = itemView.findViewById(R.id.type_icon);
            sizeText = itemView.findViewById(R.id.type_text);
            dateText = itemView.findViewById(R.id.date_text);
            selectBox = itemView.findViewById(R.id.select_checkbox);
        }
    }

    /**
     * A linear scan of the checked flags, run after each toggle.
     */
    int countSelected() {
        int count = 0;
        for (ConversionItem item : items) {
            if (item.checked) {
                count++;
            }
        }
        return count;
    }

    interface SelectionListener {

        void onCountChanged(int count);

    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    /**
     * Local mapping: 203 gives the success text, 201 the converting text, 202 the failure text,
     * and any other state an empty string.
     */
    private String statusText(int state) {
        String statusText = "";
        if (state == 203) {
            statusText = "转换成功";
        } else if (state == 201) {
            statusText = "转换中";
        } else if (state == 202) {
            statusText = "转换失败";
        }
        return statusText;
    }

}
