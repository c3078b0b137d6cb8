/*
 * Flattens a list of topics into one RecyclerView list, with a title row for each topic followed
 * by one row per app, and lets the user check app rows by tapping them. setData rebuilds the flat
 * mItems list that backs every position. When there are no items, a single error row is shown.
 * Each tap flips that row's checked flag, redraws the row and sends message 5 to the handler.
 * getCheckedCount and getCheckedApps read the flags back.
 */
package com.tencent.belnonor.ui.syncinit.soft.rcmd;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐列表适配
 */
public class RecommendCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private Handler handler;
    private Drawable checkedDrawable;
    private Drawable uncheckedDrawable;

    private final int TYPE_NONE = 0;
    /**
     * TYPE_ERROR never appears in mItems. getItemViewType returns it only for the placeholder row
     * shown when there is no data.
     */
    private final int TYPE_ERROR = 1;
    private final int TYPE_TITLE = 2;
    private final int TYPE_APP = 3;

    /**
     * mTopicList keeps the topics passed to setData. mItems is the flattened list, and its indexes
     * match adapter positions.
     */
    List<TopicInfo> mTopicList;
    List<ListItem> mItems;

    public RecommendCategoryAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        // Both drawables are loaded once here and reused for every bind.
        checkedDrawable = this.context.getResources().getDrawable(R.drawable.pimui_nine_top_checked);
        uncheckedDrawable = this.context.getResources().getDrawable(R.drawable.pimui_nine_top_not_check);
    }

    public void setData(List<TopicInfo> data) {
        FileLog.logInfoByObject(this, "setData " + data);
        mTopicList = data;
        // mItems is rebuilt from scratch, so all checked flags start false again.
        mItems = buildItems(mTopicList);
    }

    /**
     * For example, two topics with 2 and 0 apps give four items: title, app, app, title. A topic
     * whose apps list is null still adds its title row. A null input returns null, which
     * getItemCount treats like an empty list.
     */
    private List<ListItem> buildItems(List<TopicInfo> topicList) {
        FileLog.logInfoByObject(this, "processData");
        if(topicList == null) {
            return null;
        }
        List<ListItem> itemList = new ArrayList<>();
        for(TopicInfo topic : topicList) {
            itemList.add(new ListItem(TYPE_TITLE, topic.bgUrl));
            if(topic.apps != null) {
                for(RcmAppInfo appInfo : topic.apps) {
                    itemList.add(new ListItem(TYPE_APP, appInfo));
                }
            }
        }
        return itemList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FileLog.logInfoByObject(this, "onCreateViewHolder ");
        ItemViewHolder holder = null;
        View view;
        switch (viewType) {
            case TYPE_ERROR:
                view = LayoutInflater.from(context).inflate(R.layout.layout_syncinit_rcmd_category_error,
                        parent, false);
                holder = new ItemViewHolder(view);
                break;
            // Each view type inflates its own layout, and only the views that type binds are
            // looked up, so the holder's other fields stay null.
            case TYPE_TITLE:
                view = LayoutInflater.from(context).inflate(R.layout.layout_syncinit_rcmd_category_title,
                        parent, false);
                holder = new ItemViewHolder(view);
                holder.titleView = (TextView) view.findViewById(R.id.rcmd_topic_title);
                break;
            case TYPE_APP:
                view = LayoutInflater.from(context).inflate(R.layout.item_cat_rcmd_app,
                        parent, false);
                holder = new ItemViewHolder(view);
                holder.nameView = (TextView) view.findViewById(R.id.cat_app_name);
                holder.iconView = (ImageView) view.findViewById(R.id.cat_app_icon);
                holder.descView = (TextView) view.findViewById(R.id.cat_app_desc);
                holder.checkView = (ImageView) view.findViewById(R.id.cat_app_checkbox);
                holder.sizeView = (TextView) view.findViewById(R.id.cat_app_size);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FileLog.logInfoByObject(this, "onBindViewHolder " + position);
        ItemViewHolder holder = (ItemViewHolder)viewHolder;
        int type = getItemViewType(position);
        ListItem item;
        switch (type) {
            // The placeholder row has no data to bind.
            case TYPE_ERROR:

                break;
            case TYPE_TITLE:
                item = mItems.get(position);
                // The title row's text is the topic's bgUrl string that buildItems stored as the
                // item data.
                holder.titleView.setText((String)item.data);
                break;
            case TYPE_APP:
                item = mItems.get(position);
                RcmAppInfo appInfo = (RcmAppInfo)item.data;
                holder.nameView.setText(appInfo.appName);
                Glide.with(context)
                        .load(appInfo.iconUrl)
                        .into(holder.iconView);
                holder.descView.setText(appInfo.description);
                // Divides the byte count by 1024 twice, so 10485760 becomes "10MB".
                String sizeStr = appInfo.fileSize / 1024 / 1024 + "MB";
                holder.sizeView.setText(sizeStr);
                if(item.checked) {
                    holder.checkView.setImageDrawable(checkedDrawable);
                } else {
                    holder.checkView.setImageDrawable(uncheckedDrawable);
                }
                // The position stored here at bind time is what the click listener reads back.
                // Only app rows get the listener, so only app items can become checked.
                holder.itemView.setTag(position);
                holder.itemView.setOnClickListener(clickListener);
                break;
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Flips the flag of the tapped item, then redraws just that row so its checkbox
            // drawable swaps.
            int position = (int)v.getTag();
            ListItem item = mItems.get(position);
            item.checked = !item.checked;
            notifyItemRangeChanged(position, 1);
            handler.sendEmptyMessage(5);
        }
    };

    public int getCheckedCount() {
        if(mItems == null) {
            return 0;
        }
        // Title items are never checked, because their rows get no click listener, so this equals
        // the number of checked apps.
        int count = 0;
        for(ListItem item : mItems) {
            if(item.checked) {
                count++;
            }
        }
        return count;
    }

    public List<RcmAppInfo> getCheckedApps() {
        if(mItems == null) {
            return null;
        }
        List<RcmAppInfo> appList = new ArrayList<>();
        for(ListItem item : mItems) {
            if(item.type == TYPE_APP && item.checked) {
                appList.add((RcmAppInfo)item.data);
            }
        }
        return appList;
    }

    @Override
    public int getItemCount() {
        int size;
        // Reports one row when there is no data, so the error placeholder can be shown.
        if(mItems == null || mItems.size() == 0) {
            size = 1;
        } else {
            size = mItems.size();
        }
        FileLog.logInfoByObject(this, "getItemCount=" + size);
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // Must agree with getItemCount: the placeholder position 0 maps to TYPE_ERROR.
        if(mItems == null || mItems.size() == 0) {
            type = TYPE_ERROR;
        } else {
            type = mItems.get(position).type;
        }
        FileLog.logInfoByObject(this, "getItemViewType " + position + "|" + type);
        return type;
    }

    /**
     * type picks the layout and the class of data: a String for a title row, an RcmAppInfo for an
     * app row.
     */
    private class ListItem {
        int type;
        Object data;
        boolean checked = false;

        public ListItem(int type, Object data) {
            this.type = type;
            this.data = data;
            checked = false;
        }
    }

    /**
     * One holder class serves all three layouts, and only the fields for its row type are filled.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView descView;
        ImageView checkView;
        TextView sizeView;

        TextView titleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
