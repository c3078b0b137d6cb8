/*
 * Shows a RecyclerView list of RecoverSoftItem rows. Each row shows an icon loaded by Glide from
 * iconUrl, the packageName as its label, and a checkbox bound to the item's visible flag. A tap on
 * the row or on the box flips visible on the item itself. The adapter then counts all items that
 * are visible and passes the count to the OnCheckedCountListener, if one is set. Callers read the
 * result back through getItems, which returns the same list the adapter changes.
 */
package com.tencent.belnonor.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;

import java.util.ArrayList;

import app.util4.CollectionUtils;

public class RecoverSoftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The list passed to setItems is kept by reference, so toggles change the caller's objects.
     * The list must not be null, because getItemCount calls size on it.
     */
    private ArrayList<RecoverSoftItem> items = new ArrayList<>();
    private OnCheckedCountListener listener;
    private Context context;

    public RecoverSoftAdapter(Context context) {
        this.context = context;
    }

    public void setListener(OnCheckedCountListener listener) {
        this.listener = listener;
    }

    public void setItems(ArrayList<RecoverSoftItem> items) {
        this.items = items;
        // Rebinds every row. A list of the same size passed in again is still fully redrawn.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.syncinit_novice_remind_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (CollectionUtils.isCollectionEmpty(items)) {
            return;
        }
        RecoverSoftItem item = items.get(position);
        final ItemViewHolder viewHolder = (ItemViewHolder) holder;
        Glide.with(context).load(item.iconUrl).into(viewHolder.iconView);
        viewHolder.checkBox.setChecked(item.visible);
        viewHolder.nameView.setText(item.packageName);
        // Reads the box before flipping it and passes that old state along. For example, if the
        // box is checked and the row is tapped, the box becomes unchecked, setItemChecked(true,
        // pos) sets visible to false, and the count drops by one.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = viewHolder.checkBox.isChecked();
                viewHolder.checkBox.setChecked(!isChecked);
                // The position is read at click time rather than captured at bind time, so it
                // stays correct after rows move without a rebind.
                setItemChecked(isChecked, viewHolder.getAdapterPosition());
            }
        });
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled, so invert to get the state before the click
                boolean isChecked = !((CheckBox) v).isChecked();
                setItemChecked(isChecked, viewHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // isChecked is the state before the click; the item takes the opposite
    private void setItemChecked(boolean isChecked, int position) {
        // The item takes the opposite of the old state, which matches what the checkbox now shows.
        items.get(position).visible = !isChecked;
        if (listener != null) {
            listener.onCheckedCountChanged(countChecked());
        }
    }

    /**
     * Scans the whole list on every toggle. For example, three items with visible set to true,
     * false and true give a count of 2. An empty list gives 0.
     */
    private int countChecked() {
        int counter = 0;
        if (!CollectionUtils.isCollectionEmpty(items)) {
            for (RecoverSoftItem item : items) {
                if (item.visible) {
                    counter++;
                }
            }
        }
        return counter;
    }

    /**
     * An inner class, so each holder keeps a reference to the adapter. The three views are looked
     * up once here, not on every bind.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        CheckBox checkBox;
        TextView nameView;

        ItemViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_recover_icon);
            checkBox = itemView.findViewById(R.id.cb_tips_check);
            nameView = itemView.findViewById(R.id.tv_appname);
        }
    }

    public ArrayList<RecoverSoftItem> getItems() {
        return items;
    }

    interface OnCheckedCountListener {
        void onCheckedCountChanged(int counter);
    }
}
