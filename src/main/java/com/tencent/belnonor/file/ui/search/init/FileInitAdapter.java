/*
 * RecyclerView adapter that lists scanned local files with a checkbox on each row, with an
 * optional header view shown at position 0. The adapter keeps no checked flags of its own. It
 * reads and writes them in ScanSettings, keyed by file path plus the adapter's category, so every
 * row and every bulk action goes through that shared store. When a checkbox changes, the new state
 * is written first, then the listener gets the currently checked subset. That subset comes from
 * selectedData when a header exists, otherwise from data. updateData and setAllChecked rebind
 * every row.
 */
package com.tencent.belnonor.file.ui.search.init;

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

import com.tencent.belnonor.file.R;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import fileicon.FileIconHelper;
import file.StorageCountUtils;
import app.util4.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class FileInitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<LocalFileInfo> data = new ArrayList<>();
    /**
     * Passed alongside each path to ScanSettings, so the same file can carry a different checked
     * state in each category.
     */
    private int category = -1;
    /**
     * Read only by the checkbox callback when a header is present. It is passed through
     * filterChecked, so the listener receives only those of its entries that ScanSettings marks
     * checked.
     */
    private List<LocalFileInfo> selectedData = new ArrayList<>();
    private SelectionListener listener;
    private View headerView;
    /**
     * Stores the given list reference directly, so later changes the caller makes to that list
     * show up here after the next notify.
     */
    public FileInitAdapter(List<LocalFileInfo> data, int category, View headerView) {
        this.data = data;
        this.category = category;
        this.headerView = headerView;
    }

    /**
     * View type 0 is the header and 1 is a file row. The header occupies position 0 only when
     * headerView is non-null.
     */
    @Override
    public int getItemViewType(int position) {
        if (headerView != null && position == 0) {
            return 0;
        }
        return 1;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void setSelectedData(List<LocalFileInfo> data1) {
        this.selectedData = data1;
    }

    public void updateData(List<LocalFileInfo> list) {
        this.data = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // Wraps the same headerView instance passed to the constructor rather than inflating a
            // new one.
            return new HeaderViewHolder(headerView);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fileInitItem, parent, false);
            return new ItemViewHolder(view);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Caches the row's child views once per holder so rebinding does not repeat the findViewById
     * lookups.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        CheckBox checkBox;
        TextView nameText;
        ImageView typeIcon;
        TextView sizeText;
        TextView dateText;
        TextView pathText;
        View rootView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            icon = rootView.findViewById(R.id.fileIcon);
            checkBox = rootView.findViewById(R.id.fileCheck);
            nameText = rootView.findViewById(R.id.fileName);
            typeIcon = rootView.findViewById(R.id.fileTypeIcon);
            sizeText = rootView.findViewById(R.id.fileSize);
            // The id-to-field pairing is as it stands: onBindViewHolder fills dateText with the
            // source label and pathText with the formatted date.
            dateText = rootView.findViewById(R.id.fileFrom);
            pathText = rootView.findViewById(R.id.fileTime);

        }
    }

    /**
     * Binds only file rows. The header holder needs no binding because its view arrives already
     * built.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            // With a header present, adapter position 3 maps to data index 2. Without one, the
            // indexes are equal.
            int position1 = position;
            if (headerView != null) {
                position1 = position - 1;
            }
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            LocalFileInfo item = data.get(position1);
            // The checkbox reflects ScanSettings, not any field of LocalFileInfo, so a recycled
            // row always shows the state stored for its own path.
            boolean isChecked = ScanSettings.getInstance().isChecked(item.path, category);
            String size = StorageCountUtils.formatSizeSpaced(item.size);
            String from = FileInitHelper.getSourceLabelByType(item.from);
            String time = FileInitHelper.formatDate(item.time);
            // getSourceLabelByType returns an empty label for any source code other than 1 to 3.
            // In that case the label is looked up from known music download folders in the path,
            // which may also be empty.
            if (StringUtil.isBlank(from)) {
                from = FileInitHelper.getMusicSourceLabel(item.path);
            }

            FileIconHelper.setFileIcon(itemHolder.icon, item.name.toLowerCase());
            itemHolder.nameText.setText(item.name);
            itemHolder.sizeText.setText(size);
            itemHolder.dateText.setText(from);
            itemHolder.pathText.setText(time);
            itemHolder.checkBox.setChecked(isChecked);

            itemHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The position is read at click time instead of captured at bind time, because
                    // rows can shift after binding. NO_POSITION means the holder is no longer tied
                    // to an item.
                    int position = itemHolder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (headerView != null) {
                        position = position - 1;
                    }
                    LocalFileInfo item = data.get(position);

                    // Update selection status
                    ScanSettings.getInstance().setChecked(item.path, category, b);

                    // Header mode reports from selectedData, which is set separately through
                    // setSelectedData. Otherwise it reports from the displayed list.
                    if (listener != null) {
                        if(headerView != null) {
                            listener.onSelectionChanged(filterChecked(selectedData));

                        } else {
                            listener.onSelectionChanged(filterChecked(data));
                        }
                    }
                }
            });
        }
    }

    /**
     * With a header, the count is 1 even for an empty list, so the header stays visible.
     */
    @Override
    public int getItemCount() {
        if (headerView != null) {
            if (CollectionUtils.isCollectionEmpty(data)) {
                return 1;
            }
            return data.size() + 1; // +1 是为了列表头
        } else {
            if (CollectionUtils.isCollectionEmpty(data)) {
                return 0;
            }
            return data.size();
        }

    }

    /**
     * Writes the same state for every displayed path, then rebinds all rows. The selection
     * listener is not notified here.
     */
    public void setAllChecked(boolean checked) {
        for (int i = 0; i < data.size(); i++) {
            LocalFileInfo item = data.get(i);
            ScanSettings.getInstance().setChecked(item.path, category, checked);
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps the input order and returns a new list. The input list is not modified.
     */
    private List<LocalFileInfo> filterChecked(List<LocalFileInfo> data) {
        List<LocalFileInfo> r = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            if (ScanSettings.getInstance().isChecked(data.get(i).path, category)) {
                r.add(data.get(i));
            }
        }
        return r;
    }

    /**
     * Counts checked entries against the list size. For an empty list, 0 equals 0, so the method
     * returns true.
     */
    public boolean isAllChecked() {
        int num = 0;
        for (int i = 0; i < data.size(); i++) {
            boolean checked = ScanSettings.getInstance().isChecked(data.get(i).path, category);
            if (checked) {
                num++;
            }
        }
        Log.i("FileInitItemAdapterTest", "isCheckedAll num:  " + num);
        Log.i("FileInitItemAdapterTest", "isCheckedAll mData: " + (data.size() - 1));
        return num == data.size() ? true : false;
    }

    /**
     * Callback receiving the checked files after any single checkbox change.
     */
    interface SelectionListener {
        void onSelectionChanged(List<LocalFileInfo> data);
    }
}
