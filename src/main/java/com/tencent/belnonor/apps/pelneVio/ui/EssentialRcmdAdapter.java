/*
 * RecyclerView adapter that shows SoftItem rows with a title, an icon loaded by Glide and a
 * checkbox, and keeps a set of selected items. setItems replaces the rows and selects every one of
 * them. Tapping a row flips its membership in the selection, redraws that row and tells an
 * optional SelectionListener. Each row's position is stored as its view tag in bindItemView, and
 * the shared click listener reads that tag to find the item.
 */
package com.tencent.belnonor.apps.pelneVio.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

import app.util4.ImageLoader;

public class EssentialRcmdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context context;
    private List<SoftItem> items;
    private Drawable checkedDrawable;
    private Drawable uncheckedDrawable;
    private SelectionListener selectionListener = null;
    /**
     * One listener serves all rows and finds the item by the position tag from the last bind; for
     * example, a tap on the row tagged 2 flips items.get(2) and redraws only position 2.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Integer index = (Integer) view.getTag();
            SoftItem item = items.get(index);
            if (selectedItems.contains(item)) {
                selectedItems.remove(item);
            }
            else {
                selectedItems.add(item);
            }
            notifyItemChanged(index);
            if (selectionListener != null) {
                selectionListener.onSelectionChanged();
            }
        }
    };
    /**
     * Membership is checked with List.contains, so it depends on SoftItem.equals; remove takes out
     * only the first matching entry.
     */
    private List<SoftItem> selectedItems = new ArrayList<SoftItem>();

    /**
     * Called after each tap toggle, but not when setItems resets the selection.
     */
    public static interface SelectionListener {
        void onSelectionChanged();
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    public EssentialRcmdAdapter(@NonNull Context context) {
        this.context = context;
        // Both checkbox drawables are loaded once and shared by every row.
        this.checkedDrawable = this.context.getResources().getDrawable(R.drawable.pimui_nine_top_checked);
        this.uncheckedDrawable = this.context.getResources().getDrawable(R.drawable.pimui_nine_top_not_check);
    }

    /**
     * Keeps the given list by reference and selects all of its items. No notify call happens here,
     * so the caller has to refresh the adapter.
     */
    public void setItems(List<SoftItem> items) {
        this.items = items;
        this.selectedItems.clear();
        this.selectedItems.addAll(items);
    }

    /**
     * Returns the live list, so later taps change what the caller holds.
     */
    public List<SoftItem> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((ItemViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A null items list counts as zero rows, so the adapter can be attached before setItems.
        return items == null ? 0 : items.size();
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.layout_oa_main_essential_rcmd_item, parent, false);
        ItemViewHolder viewHolder = new ItemViewHolder(view);
        viewHolder.icon = (ImageView) view.findViewById(R.id.icon);
        viewHolder.checkbox = (ImageView) view.findViewById(R.id.checkbox);
        viewHolder.title = (TextView) view.findViewById(R.id.title);
        view.setOnClickListener(itemClickListener);
        return viewHolder;
    }

    public void bindItemView(ItemViewHolder viewHolder, int position) {
        SoftItem item = items.get(position);
        // The title shows packageName.
        viewHolder.title.setText(item.packageName);
        // The icon is loaded from summary as an image source. When summary is empty the icon
        // is cleared, so a recycled view does not keep its previous image.
        if (!TextUtils.isEmpty(item.summary)) {
            try {
                Glide.with(context).load(item.summary)
                        .apply(ImageLoader.getRequestOptions())
                        .into(viewHolder.icon);
            } catch (Exception e) {
                FileLog.logError(this.toString(), e.getMessage());
            }
        } else {
            Glide.with(context).clear(viewHolder.icon);
            viewHolder.icon.setImageDrawable(null);
        }
        if (isSelected(item)) {
            viewHolder.checkbox.setImageDrawable(checkedDrawable);
        }
        else {
            viewHolder.checkbox.setImageDrawable(uncheckedDrawable);
        }
        // The tag is set again on every bind, so a recycled view points at its current position.
        viewHolder.itemView.setTag(position);
    }

    private boolean isSelected(SoftItem item) {
        return selectedItems.contains(item);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ImageView checkbox;
        TextView title;
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
