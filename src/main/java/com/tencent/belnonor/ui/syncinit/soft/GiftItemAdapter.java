/*
 * Shows a list of gift items as equal-width cells and reports taps and binds to an
 * OnItemActionListener. onCreateViewHolder inflates each cell at the parent's measured width
 * divided by the column count. onBindViewHolder fills the texts, the icon and the check mark from
 * the item at that position. It also stores the position and the item in the view's tags. The
 * click handler installed by each holder reads that position tag back, so a tap always reports the
 * position of the most recent bind rather than the position at creation time.
 */
package com.tencent.belnonor.ui.syncinit.soft;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.ui.accesslayer.AppPackageSoftItem;
import com.tencent.belnonor.ui.accesslayer.RoundedCornerTransformation;

import java.util.List;

public class GiftItemAdapter extends RecyclerView.Adapter {
    private List<AppPackageSoftItem> items;

    /**
     * Built once in the constructor and applied to every icon load: a center crop followed by a
     * RoundedCornerTransformation with argument 10. Each call's result is reassigned so both steps
     * are kept.
     */
    RequestOptions imageOptions = null;
    private Context context;
    private int columnCount;
    private OnItemActionListener listener;

    public GiftItemAdapter(List<AppPackageSoftItem> items, Context context, int columns, OnItemActionListener listener) {
        this.items = items;
        this.context = context;
        this.columnCount = columns;
        this.listener = listener;
        imageOptions = new RequestOptions();
        imageOptions = imageOptions.centerCrop();
        imageOptions = imageOptions.transform(new RoundedCornerTransformation(context, 10));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGiftViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItem((GiftItemViewHolder) holder, position);
    }

    public GiftItemViewHolder createGiftViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_gift_item, parent, false);
        int parentWidth = parent.getMeasuredWidth();
        // Cell width is an integer share of the parent, for example 1080 / 4 = 270 px. columnCount
        // must be non-zero, because integer division by zero throws. If the parent has not been
        // measured yet, this yields 0.
        view.getLayoutParams().width = parentWidth / columnCount;
        return new GiftItemViewHolder(view);
    }

    public void bindItem(final GiftItemViewHolder holder, final int position) {
        // The untagged position is what the click listener casts back to int. It is rewritten on
        // every bind so that recycled holders report their current row.
        holder.itemView.setTag(position);
        // Keyed tags let other code get from the item view back to the holder and to the bound
        // item without going through the adapter.
        holder.itemView.setTag(R.id.tag_obterel_view_holder, holder);
        // The list holds AppPackageSoftItem, which is used here as a SoftItem; its visible flag
        // decides the check drawable below.
        SoftItem softItem = items.get(position);
        holder.itemView.setTag(R.id.syncinit_soft_item_tag_data, softItem);

        holder.appNameView.getPaint().setFakeBoldText(true);

        // The bold title view receives packageName, the description view receives appName, and the
        // icon is loaded from the summary field.
        holder.appNameView.setText(items.get(position).packageName);
        holder.descView.setText(items.get(position).appName);

        Glide.with(context).load(items.get(position).summary).apply(imageOptions).into(holder.iconView);
        // Forced visible on each bind, so a recycled view never keeps an earlier visibility.
        holder.checkView.setVisibility(View.VISIBLE);
        if (softItem.visible) {
            holder.checkView.setImageResource(R.drawable.pimui_nine_top_checked);
        } else {
            holder.checkView.setImageResource(R.drawable.pimui_nine_top_not_check);
        }

        if (listener != null) {
            // Fired only after every view of the cell is filled, so the listener sees the finished
            // cell.
            listener.onItemBound(position);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class GiftItemViewHolder extends RecyclerView.ViewHolder {
        public TextView appNameView;
        public TextView descView;
        public ImageView checkView;
        public ImageView iconView;
        public View layoutView;

        GiftItemViewHolder(final View itemView) {
            super(itemView);
            appNameView = (TextView) itemView.findViewById(R.id.obterel_recommend_appname);
            checkView = (ImageView) itemView.findViewById(R.id.obterel_recommend_check);
            iconView = (ImageView) itemView.findViewById(R.id.obterel_recommend_icon);
            layoutView = itemView.findViewById(R.id.layout);
            descView = (TextView) itemView.findViewById(R.id.obterel_recommend_des);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The tag set in bindItem is an Integer and is unboxed here.
                        int position = (int) itemView.getTag();
                        listener.onClick(position);

                    }
                }
            });

        }

        /**
         * Uses the same two drawables as bindItem, so toggling in place matches what a fresh bind
         * would show.
         */
        public void setChecked(boolean checked) {
            if (checked) {
                checkView.setImageResource(R.drawable.pimui_nine_top_checked);
            } else {
                checkView.setImageResource(R.drawable.pimui_nine_top_not_check);
            }
        }
    }


    public interface OnItemActionListener {
        void onClick(int position);

        void onItemBound(int position);
    }
}
