/*
 * Lays out a topic for a RecyclerView as an optional header row followed by one grid cell per app.
 * A non-empty topic title adds a header at position 0 (type 2, HeaderViewHolder) and shifts every
 * app down by one; app cells use type 8 and a GridViewHolder. getItemCount, getItemViewType and
 * onBindViewHolder all apply the same title test, so they stay in step. Only app cells are unbound
 * on recycle and report presence on attach; the header does neither.
 */
package com.tencent.belnonor.apps.recommamd.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tencent.belnonor.apps.recommamd.controller.TaskController;
import com.tencent.belnonor.apps.recommamd.object.AppInfo;
import com.tencent.belnonor.apps.recommamd.object.TopicInfo;
import com.tencent.belnonor.apps.recommamd.view.GridViewHolder;
import com.tencent.belnonor.apps.recommamd.view.HeaderViewHolder;

/**
 * 主题适配器，用于展示混合方式{@code ViewMode.GRID}, 有主题时第一条为主题图，其下是app列表
 */
public class TopicMixedAdapter extends RecyclerView.Adapter {

    /**
     * Replaced as a whole by setTopic, which triggers a full redraw.
     */
    private TopicInfo topic;
    private LayoutInflater inflater;
    private TaskController controller;

    public TopicMixedAdapter(Context context, TaskController controller) {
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
            //主题图
            case 2:
                vh = HeaderViewHolder.create(inflater, parent);
                break;
            //应用网格展示
            case 8:
                vh = GridViewHolder.create(inflater, parent);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 2) {
            String title = topic.title;
            ((HeaderViewHolder) holder).bindImage(title);

        } else if (holder.getItemViewType() == 8) {
            // Removes the header offset. With a title, position 3 maps to apps index 2; without
            // one, position 3 maps to index 3. The app index, not the adapter position, is passed
            // to bind.
            int index = position - (TextUtils.isEmpty(topic.title) ? 0 : 1);
            AppInfo appInfo = topic.apps.get(index);
            ((GridViewHolder) holder).bind(appInfo, controller, index);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder.getItemViewType() == 8) {
            ((GridViewHolder) holder).unbind();
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder.getItemViewType() == 8) {
            ((GridViewHolder) holder).reportPresent();
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // Shows no rows at all when there are no apps, even if the topic has a title, so the
        // header never appears on its own.
        if (topic == null || topic.apps == null || topic.apps.size() <= 0) {
            return count;
        }
        if (!TextUtils.isEmpty(topic.title)) {
            count++;
        }
        // For example, a titled topic with 5 apps gives 6 rows: 1 header plus 5 cells.
        return count + topic.apps.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Defaults to an app cell; only position 0 of a titled topic becomes the header.
        int type = 8;
        if (topic == null || topic.apps == null) {
            // Falls back to the base default when no topic or list is set, a case reached only
            // while getItemCount is 0.
            type = super.getItemViewType(position);
        } else if (position == 0 && !TextUtils.isEmpty(topic.title)) {
            type = 2;
        }
        return type;
    }

}
