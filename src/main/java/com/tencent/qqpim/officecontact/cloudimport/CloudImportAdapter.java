/*
 * Adapts the shared list of header and contact entries to a RecyclerView and tells the
 * sticky-header decoration where each section begins. View type 1 marks a header, and other types
 * use the contact row. Contact rows show a shortened name and a checkbox backed by the item's
 * starred flag. A tap on a row's check area flips the flag and the checkbox, then reports the
 * position and new state through OnItemCheckedListener.
 */
package com.tencent.qqpim.officecontact.cloudimport;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.AppContext;

import contact.model.ContactItem;
import contact.model.ContactModelBase;
import contact.model.HeaderItem;

import java.util.List;

import ui.decor.StickyHeaderDecoration;

import com.tencent.belnonor.R;

public class CloudImportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderDecoration.StickyHeaderCallback {
    private final static String TAG = "a";
    /**
     * The same list object the caller passed in, so the owner's changes appear after
     * notifyDataChanged.
     */
    private List<ContactModelBase> items;
    private OnItemCheckedListener listener;

    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    public void setOnItemCheckedListener(OnItemCheckedListener listener) {
        this.listener = listener;
    }

    public CloudImportAdapter(List<ContactModelBase> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 is a contact row and type 1 a header; any other type falls back to the contact
        // layout.
        switch (viewType) {
            case 0:
                return new ContactViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(
                                R.layout.item_cloud_import_contact, parent, false));
            case 1:
                return new HeaderViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(
                                R.layout.item_cloud_import_header, parent, false));
            default:
                return new ContactViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(
                                R.layout.item_cloud_import_contact, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ContactViewHolder) {
            ((ContactViewHolder) holder).bind(position);
        } else if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind(position);
        }
    }

    public void notifyDataChanged() {
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Walks backward from position until it finds a header, stopping at 0 if none comes before.
     * With [header, contact, contact, header, contact], position 2 gives 0 and position 4 gives 3.
     */
    @Override
    public int getHeaderPosition(int position) {
        int headerPosition = position;
        while (!this.isHeaderPosition(headerPosition)) {
            headerPosition -= 1;
            if (headerPosition < 0) {
                headerPosition = 0;
                break;
            }
        }
        return headerPosition;
    }

    @Override
    public int getHeaderLayoutId(int pos) {
        return R.layout.item_cloud_import_header;
    }

    /**
     * Fills the floating header only when the position really holds a HeaderItem, because
     * getHeaderPosition can return 0 without one.
     */
    @Override
    public void bindHeader(View headerView, int position) {
        TextView tv = headerView.findViewById(R.id.tv_header);
        if (items.get(position) instanceof HeaderItem) {
            tv.setText(((HeaderItem) items.get(position)).label);
        }
    }

    @Override
    public boolean isHeaderPosition(int pos) {
        return items.get(pos).getType() == 1;
    }

    @FunctionalInterface
    public interface OnItemCheckedListener {
        void onItemChecked(int pos, boolean checked);
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {
        TextView initialView;
        TextView nameView;
        CheckBox checkBox;
        View checkArea;

        ContactViewHolder(View itemView) {
            super(itemView);
            initialView = itemView.findViewById(R.id.tv_initial);
            nameView = itemView.findViewById(R.id.tv_name);
            checkBox = itemView.findViewById(R.id.checkbox);
            checkArea = itemView.findViewById(R.id.layout_check);
        }

        /**
         * Names longer than 10 characters are cut to 10 plus "...", so a 12-character name shows
         * its first 10. A null or empty name uses the unnamed_contact text. The initial is the
         * first character of the resulting text.
         */
        void bind(final int position) {
            if (items.get(position) instanceof ContactItem) {
                final ContactItem item = (ContactItem) items.get(position);
                String text;
                if (item.displayName != null && item.displayName.length() != 0) {
                    if (item.displayName.length() > 10) {
                        text = item.displayName.subSequence(0, 10) + "...";
                    } else {
                        text = item.displayName;
                    }
                } else {
                    text = AppContext.context.getString(R.string.unnamed_contact);
                }

                initialView.setText(text.substring(0, 1));
                nameView.setText(text);
                checkBox.setChecked(item.starred);
                // The listener is set on every bind, so it captures the item and position of the
                // latest bind. The flag and checkbox are flipped together so they stay in step
                // before the listener hears the new checked state.
                checkArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        item.starred = !item.starred;
                        checkBox.setChecked(!checkBox.isChecked());
                        if (listener != null) {
                            listener.onItemChecked(position, checkBox.isChecked());
                        }
                    }
                });
            }
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerView;
        HeaderViewHolder(View itemView) {
            super(itemView);
            headerView = itemView.findViewById(R.id.tv_header);
        }

        void bind(int position) {
            if (items.get(position) instanceof HeaderItem) {
                headerView.setText(((HeaderItem) items.get(position)).label);
            }
        }
    }
}
