/*
 * Shows recommended apps as RecyclerView rows, each with a rounded icon, name, summary, size plus
 * flags text, and a checkbox image that follows the item's visible flag. The adapter keeps the
 * caller's list as given, so changes to that list appear once the rows are bound again. Row clicks
 * and binds go to ItemClickListener, and clicks read the row position from the view tag.
 */
package com.tencent.belnonor.ui.syncinit.soft.syncinitsoftrecommend;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;
import com.tencent.belnonor.ui.accesslayer.RoundedCornerTransformation;

import java.util.List;

import app.AppContext;
import app.util4.FileSizeFormat;
import com.bumptech.glide.request.RequestOptions;

public class RecommendSoftAdapter extends RecyclerView.Adapter {

    private Activity activity;

    private List<RecoverSoftItem> items;
    private ItemClickListener itemListener;
    /**
     * Built once in the constructor and shared by every row's icon load.
     */
    private RequestOptions requestOptions;

    public RecommendSoftAdapter(Activity activity,
                                List<RecoverSoftItem> items,
                                ItemClickListener listener) {
        this.activity = activity;
        this.items = items;
        this.itemListener = listener;

        requestOptions = new RequestOptions().centerCrop();
        requestOptions = requestOptions.transform(new RoundedCornerTransformation(AppContext.context, 10));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.syncinitsoftrecommenditemlayout, parent, false);
        return new SoftViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // There is only one view type, and onCreateViewHolder ignores viewType.
        return RecoverSoftItem.RecoverViewType.DATA.ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // When the list is null or the position is past its end, nothing is bound and the listener
        // is not told.
        if (items != null && position < items.size()) {
            final RecoverSoftItem item = items.get(position);
            SoftViewHolder viewHolder = (SoftViewHolder) holder;
            // The plain tag holds the position of this bind, which the click handler reads back.
            // The holder is stored under its own key, so the two tags do not collide.
            viewHolder.itemView.setTag(position);
            viewHolder.itemView.setTag(R.id.syncinit_gift_item_tag_holder, viewHolder);

            viewHolder.nameView.setText(item.name);
            viewHolder.descView.setText(item.summary);
            // sizeBytes is divided by 1024 using integer division before formatting. For example,
            // 1500 becomes 1. The download count follows after two spaces.
            viewHolder.sizeView.setText(FileSizeFormat.formatSizeMinimal(item.sizeBytes / 1024L) + "  " + item.flags);
            // The checkbox image follows visible. It changes only when the row is bound again
            // after visible changes.
            if (item.visible) {
                viewHolder.checkbox.setImageResource(R.drawable.pimui_nine_top_checked);
            } else {
                viewHolder.checkbox.setImageResource(R.drawable.pimui_nine_top_not_check);
            }

            // Glide.with(activity) ties the icon request to the activity's lifecycle.
            Glide.with(activity).load(item.iconUrl).apply(requestOptions).into(viewHolder.icon);

            // 设置监听
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemListener != null){
                        // Reads the tag instead of the captured position, so a click reports the
                        // position from this view's latest bind.
                        itemListener.onItemClick(v, (int)v.getTag());
                    }
                }
            });

            // This runs on every bind, rebinds included, so the listener can hear about the same
            // position more than once.
            itemListener.onItemBound(position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if(items == null){
            return 0;
        }

        return items.size();
    }

    /**
     * Looks up the row's views once, so later binds reuse them.
     */
    public class SoftViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public ImageView checkbox;
        public TextView nameView;
        public TextView descView;
        public TextView sizeView;

        public SoftViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.cat_app_icon);
            checkbox = itemView.findViewById(R.id.cat_app_checkbox);
            nameView = itemView.findViewById(R.id.cat_app_name);
            descView = itemView.findViewById(R.id.cat_app_desc);
            sizeView = itemView.findViewById(R.id.cat_app_size);
        }
    }

    /**
     * Both methods receive the adapter position of the row.
     */
    public interface ItemClickListener {
        // 推荐软件被点击
        void onItemClick(View view, int position);

        //推荐软件被绑定
        void onItemBound(int position);
    }


}
