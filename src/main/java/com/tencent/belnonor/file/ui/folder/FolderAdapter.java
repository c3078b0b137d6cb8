package com.tencent.belnonor.file.ui.folder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.file.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of a browsed folder, folders first, then files, each group by name. A folder row opens the
 * folder. In the picking (select type 1) and managing (2) modes a file row has a check box that
 * toggles the file in the selection; a tap on the row toggles it too in the picking mode, and in
 * the managing mode once a selection exists; otherwise it opens the file. The listener hears every
 * change of the selected set.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.Holder> {

    public interface ItemListener {
        void onFolderClick(String folder);

        void onFileClick(String filePath);

        void onSelectionChanged(List<String> fileSet);
    }

    private final Context context;
    private final int selectType;
    private final List<FolderFileItem> items = new ArrayList<>();
    private final Set<String> selected = new LinkedHashSet<>();
    private ItemListener listener;

    public FolderAdapter(Context context, int selectType) {
        this.context = context;
        this.selectType = selectType;
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    /** Shows these entries; selected paths that are gone drop out of the selection. */
    public void setItems(List<FolderFileItem> newItems) {
        items.clear();
        items.addAll(newItems);
        Collections.sort(items, new Comparator<FolderFileItem>() {
            @Override
            public int compare(FolderFileItem left, FolderFileItem right) {
                if (left.isFolder() != right.isFolder()) {
                    return left.isFolder() ? -1 : 1;
                }
                return left.file.getName().compareToIgnoreCase(right.file.getName());
            }
        });
        Set<String> present = new LinkedHashSet<>();
        for (FolderFileItem item : items) {
            present.add(item.getPath());
        }
        if (selected.retainAll(present)) {
            notifySelection();
        }
        notifyDataSetChanged();
    }

    public boolean hasSelection() {
        return !selected.isEmpty();
    }

    /** The number of entries a selection can hold: the files shown. */
    public int getSelectedCount() {
        int count = 0;
        for (FolderFileItem item : items) {
            if (!item.isFolder()) {
                count++;
            }
        }
        return count;
    }

    public void selectAll() {
        for (FolderFileItem item : items) {
            if (!item.isFolder()) {
                selected.add(item.getPath());
            }
        }
        notifySelection();
        notifyDataSetChanged();
    }

    public void deselectAll() {
        clearSelection();
        notifySelection();
    }

    /** Empties the selection without telling the listener (its owner clears its own copy). */
    public void clearSelection() {
        selected.clear();
        notifyDataSetChanged();
    }

    private void toggle(FolderFileItem item) {
        if (!selected.remove(item.getPath())) {
            selected.add(item.getPath());
        }
        notifySelection();
        notifyDataSetChanged();
    }

    private void notifySelection() {
        if (listener != null) {
            listener.onSelectionChanged(new ArrayList<>(selected));
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_folder_file, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final FolderFileItem item = items.get(position);
        holder.name.setText(item.file.getName());
        holder.icon.setImageResource(item.isFolder() ? R.drawable.icon_file_folder : android.R.drawable.ic_menu_agenda);
        if (item.isFolder()) {
            holder.state.setText("");
        } else {
            holder.state.setText(item.isUploaded() ? R.string.folder_file_uploaded
                    : item.isLocal() ? R.string.folder_file_backed_up : R.string.folder_file_not_backed_up);
        }
        boolean checkable = !item.isFolder() && (selectType == 1 || selectType == 2);
        holder.check.setVisibility(checkable ? View.VISIBLE : View.GONE);
        holder.check.setChecked(selected.contains(item.getPath()));
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(item);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isFolder()) {
                    if (listener != null) {
                        listener.onFolderClick(item.getPath());
                    }
                } else if (selectType == 1 || (selectType == 2 && !selected.isEmpty())) {
                    toggle(item);
                } else if (listener != null) {
                    listener.onFileClick(item.getPath());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView state;
        final CheckBox check;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.folder_item_icon);
            name = view.findViewById(R.id.folder_item_name);
            state = view.findViewById(R.id.folder_item_state);
            check = view.findViewById(R.id.folder_item_check);
        }
    }
}
