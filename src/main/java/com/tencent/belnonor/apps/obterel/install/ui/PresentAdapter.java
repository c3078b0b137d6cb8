/*
 * Lays out recommended items as equal-width cells in a RecyclerView, one cell per PresentItem.
 * Each cell is sized when created, and bound with the wrapped item's appName as title, the
 * PresentItem's own appName as description, and an icon loaded by Glide from the wrapped item's
 * downloadUrl. The list is held by reference, so changes to it need a notify call on the adapter.
 */
package com.tencent.belnonor.apps.obterel.install.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;

import java.util.List;

import app.download.notify.PresentItem;

public class PresentAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<PresentItem> items;
    private int columns;

    public PresentAdapter(List<PresentItem> items, Context context, int columns) {
        this.items = items;
        this.context = context;
        this.columns = columns;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast always holds because createItemViewHolder is the only place holders are made
        // here.
        bindItemViewHolder((PresentViewHolder) viewHolder, i);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row views once per inflated row, so binding does no view lookups.
     */
    public class PresentViewHolder extends RecyclerView.ViewHolder {

        /**
         * 标题文字
         */
        public TextView appNameView;

        /**
         * 描述文字
         */
        public TextView descView;

        /**
         * 应用的图标
         */
        public ImageView iconView;

        public View itemLayout;

        PresentViewHolder(View itemView) {
            super(itemView);
            appNameView = (TextView) itemView.findViewById(R.id.obterel_recommend_appname);
            iconView = (ImageView) itemView.findViewById(R.id.obterel_recommend_icon);
            itemLayout = itemView.findViewById(R.id.layout);
            descView = (TextView) itemView.findViewById(R.id.obterel_recommend_des);
        }
    }

    public PresentViewHolder createItemViewHolder(ViewGroup parent, int position) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.layout_present_item, parent, false);

        // Each cell width is the parent's measured width divided by columns, with the remainder
        // dropped. For example, a 1080 px parent with 4 columns gives 270 px per cell, and 1000 px
        // with 3 columns gives 333 px.
        int itemWidth = parent.getMeasuredWidth();
        //根据外部定制的列数动态设定每列的大小，宽/列数
        v.getLayoutParams().width = itemWidth / columns;

        return new PresentViewHolder(v);
    }

    public void bindItemViewHolder(PresentViewHolder holder, int position) {
        // The row view is tagged with its adapter position as an Integer.
        holder.itemView.setTag(Integer.valueOf(position));
        holder.appNameView.setText(items.get(position).item.appName);
        holder.descView.setText(items.get(position).appName);
        Glide.with(context).load(items.get(position).item.downloadUrl).into(holder.iconView);
    }


}
