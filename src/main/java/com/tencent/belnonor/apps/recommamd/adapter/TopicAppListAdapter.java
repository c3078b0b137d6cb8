/*
 * Feeds a RecyclerView one row per app of the current topic, with no header row. setTopic swaps in
 * the topic and redraws the whole list. Every app row uses view type 4 and a ListViewHolder. That
 * holder is bound to its app and the shared TaskController, unbound when recycled, and asked to
 * report presence each time it is attached to the window.
 */
package com.tencent.belnonor.apps.recommamd.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tencent.belnonor.apps.recommamd.controller.TaskController;
import com.tencent.belnonor.apps.recommamd.object.AppInfo;
import com.tencent.belnonor.apps.recommamd.object.TopicInfo;
import com.tencent.belnonor.apps.recommamd.view.ListViewHolder;

/**
 * 主题适配器，用于展示列表方式{@code ViewMode.LIST}, 无主题图片
 */
public class TopicAppListAdapter extends RecyclerView.Adapter {

    /**
     * Stays null until setTopic is called; until then getItemCount returns 0, so no row is created
     * or bound.
     */
    private TopicInfo topic;
    private LayoutInflater inflater;
    private TaskController controller;

    public TopicAppListAdapter(Context context, TaskController controller) {
        if (context == null || controller == null) {
            throw new IllegalArgumentException("params can not be null!");
        }
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.controller = controller;
    }

    public void setTopic(TopicInfo topic) {
        this.topic = topic;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        switch (viewType) {
            case 4:
                vh = ListViewHolder.create(inflater, parent);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 4) {
            // Position maps straight to the app index because this adapter has no header row; for
            // example, position 2 binds topic.apps.get(2).
            AppInfo appInfo = topic.apps.get(position);
            ((ListViewHolder) holder).bind(appInfo, controller, position);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Only type 4 holders are ListViewHolders, so this check guards the cast below.
        if (holder.getItemViewType() == 4) {
            ((ListViewHolder) holder).unbind();
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder.getItemViewType() == 4) {
            ((ListViewHolder) holder).reportPresent();
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null topic, a null list or an empty list; otherwise there is one row per
        // app.
        return (topic != null && topic.apps != null && topic.apps.size() > 0) ? topic.apps.size
                () : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 4 is returned whenever the topic and its app list exist. The base default is
        // returned only when they are missing, which happens only while getItemCount is 0.
        return (topic != null && topic.apps != null) ? 4 : super.getItemViewType(position);
    }
}
