/*
 * Shows a fixed list of ContactDetailItem rows in a RecyclerView, each with an icon, a title and a
 * content text. The caller passes the list in once through the constructor. onCreateViewHolder
 * inflates one row layout and keeps its three views in a ContactDetailViewHolder, and
 * onBindViewHolder copies the item at the bound position into them.
 */
package com.tencent.belnonor.apps.importandexport.contactimport;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util4.CollectionUtils;

import com.tencent.belnonor.R;

import java.util.ArrayList;
import java.util.List;

public class ContactDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ContactDetailItem> items = new ArrayList<>();

    /**
     * The list is kept by reference and replaces the empty default. A null list is allowed because
     * getItemCount reports zero for it.
     */
    public ContactDetailAdapter(List<ContactDetailItem> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup, int i) {
        // Every view type gets this one layout, inflated with attachToRoot false so that the
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_contact_detail_item,viewGroup,false);
        return new ContactDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        // The cast holds because onCreateViewHolder only ever creates ContactDetailViewHolder
        // instances.
        ContactDetailViewHolder viewHolder = (ContactDetailViewHolder) holder;
        ContactDetailItem item = items.get(i);
        viewHolder.titleView.setText(item.title);
        viewHolder.iconView.setImageResource(item.iconRes);
        viewHolder.contentView.setText(item.content);

    }

    @Override
    public int getItemCount() {
        if(CollectionUtils.isCollectionEmpty(items)){
            return 0;
        }
        return items.size();
    }

    class ContactDetailViewHolder extends RecyclerView.ViewHolder{
        private ImageView iconView;
        private TextView titleView;
        private TextView contentView;
        public ContactDetailViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_contact_detail_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_contact_detail_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_contact_detail_content);
        }
    }
}
