/*
 * Shows a list of file groups, one row each with a checkbox, a name with selection counts, a
 * description and a tag. Each bind re-derives the row's checked state from the group's
 * selectedItems. Toggling the checkbox writes every file's checked flag and the group itself into
 * the ScanSettings singleton, then rebinds that row. A row click reports the group's selectedIndex
 * to the listener. Binding also marks every file of a fully selected group as checked in
 * ScanSettings.
 */
package com.tencent.belnonor.file.ui.search.init;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.file.R;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

import app.util4.CollectionUtils;

public class FileGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Null until setGroups is called; getItemCount returns 0 for a null or empty list, so no row
     * is bound. The click handlers re-read it at click time.
     */
    private List<FileGroupInfo> groups;
    private OnItemActionListener listener;

    public interface OnItemActionListener {
        void onSelectionChanged();

        void onClick(int i);
    }

    public void setOnItemActionListener(OnItemActionListener onItemActionListener) {
        this.listener = onItemActionListener;
    }

    /**
     * Keeps the caller's list by reference and rebinds every row, so later changes to the list
     * show only after another notify.
     */
    public void setGroups(List<FileGroupInfo> list) {
        this.groups = list;
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i2) {
        return new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.file_group_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder2, int i2) {
        final ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder2;
        final FileGroupInfo fileGroupInfo = this.groups.get(i2);
        // A group counts as checked when any item is selected, so a partly selected group still
        // shows a ticked box.
        fileGroupInfo.checked = !CollectionUtils.isCollectionEmpty(fileGroupInfo.selectedItems);
        itemViewHolder.checkBox.setChecked(fileGroupInfo.checked);
        // For a group shown as Photos with count 10, this gives "Photos(10)"; with 3 selected
        // items the next line's "Photos(3/10)" is used instead.
        String str = fileGroupInfo.displayName + "(" + fileGroupInfo.count + ")";
        // Built before the emptiness check, so selectedItems must be non-null even when nothing is
        // selected, or size() throws.
        String str2 = fileGroupInfo.displayName + "(" + fileGroupInfo.selectedItems.size() + "/" + fileGroupInfo.count + ")";
        if (!CollectionUtils.isCollectionEmpty(fileGroupInfo.selectedItems)) {
            str = str2;
        }
        itemViewHolder.nameText.setText(str);
        itemViewHolder.tagView.setVisibility(fileGroupInfo.hidden ? View.VISIBLE : View.GONE);
        // An unexpanded group hides its whole row, not only its details.
        itemViewHolder.rootView.setVisibility(fileGroupInfo.expanded ? View.VISIBLE : View.GONE);
        itemViewHolder.descText.setText(fileGroupInfo.folderPath);
        itemViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position at click time rather than the bound position, which may be
                // stale after the list shifts.
                FileGroupInfo fileGroupInfo = groups.get(itemViewHolder.getAdapterPosition());
                FileGroupAdapter.this.toggleGroup(fileGroupInfo, itemViewHolder.getAdapterPosition());
                if (FileGroupAdapter.this.listener != null) {
                    FileGroupAdapter.this.listener.onSelectionChanged();
                }
            }
        });
        boolean visited = ScanSettings.getInstance().isCategoryVisited(fileGroupInfo.selectedIndex);
        // Overrides the tag visibility set above: once a group has been toggled or its category
        // visited, the tag is hidden and a non-blank subtitle replaces the folder path.
        if (fileGroupInfo.selectable || visited) {
            itemViewHolder.tagView.setVisibility(View.GONE);
            if (!StringUtil.isBlank(fileGroupInfo.subtitle)) {
                itemViewHolder.descText.setText(fileGroupInfo.subtitle);
            }
        }
        itemViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FileGroupAdapter.this.listener != null) {
                    FileGroupInfo clickedGroup = groups.get(itemViewHolder.getAdapterPosition());
                    FileGroupAdapter.this.listener.onClick(clickedGroup.selectedIndex);
                }
            }
        });
        autoSelectFull(fileGroupInfo);
    }

    private void toggleGroup(FileGroupInfo fileGroupInfo, int i2) {
        // Inverts the derived checked flag, so clicking a partly selected group, such as 3 of 10,
        // clears it rather than filling it.
        boolean isChecked = !fileGroupInfo.checked;
        if (!CollectionUtils.isCollectionEmpty(fileGroupInfo.items)) {
            for (LocalFileInfo localFileInfo : fileGroupInfo.items) {
                ScanSettings.getInstance().setChecked(localFileInfo.path, fileGroupInfo.selectedIndex, isChecked);
            }
        }
        // When checked, selectedItems becomes the same list object as items, so its size then
        // equals the item count.
        fileGroupInfo.selectedItems = isChecked ? fileGroupInfo.items : new ArrayList<LocalFileInfo>();
        fileGroupInfo.checked = isChecked;
        // Set so the next bind hides the tag.
        fileGroupInfo.selectable = true;
        ScanSettings.getInstance().setCategory(fileGroupInfo.selectedIndex, fileGroupInfo);
        // The rebind is queued on the current thread's looper, so it runs after this click handler
        // and the onSelectionChanged callback return.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                FileGroupAdapter.this.notifyItemChanged(i2);
            }
        });
    }

    /**
     * Runs on each bind; with count 4 and 4 selected items, every file in items is marked checked
     * again. A zero count or empty items skips it.
     */
    private void autoSelectFull(FileGroupInfo fileGroupInfo) {
        if (fileGroupInfo.count <= 0 || CollectionUtils.isCollectionEmpty(fileGroupInfo.items)) {
            return;
        }
        if (fileGroupInfo.selectedItems.size() == fileGroupInfo.count) {
            for (LocalFileInfo localFileInfo : fileGroupInfo.items) {
                ScanSettings.getInstance().setChecked(localFileInfo.path, fileGroupInfo.selectedIndex, true);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (CollectionUtils.isCollectionEmpty(this.groups)) {
            return 0;
        }
        return this.groups.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        TextView descText;
        TextView nameText;
        View rootView;
        TextView tagView;

        public ItemViewHolder(@NonNull View view) {
            super(view);
            this.rootView = view;
            this.nameText = view.findViewById(R.id.group_name);
            this.checkBox = view.findViewById(R.id.group_check);
            this.descText = view.findViewById(R.id.group_desc);
            this.tagView = view.findViewById(R.id.group_tag);
        }
    }
}
