/*
 * RecyclerView adapter that shows each app of a TopicInfo as one RcmAppItemHolder row. The adapter
 * position is used directly as the index into topicInfo.apps. Each row is bound with the shared
 * AppActionListener, unbound when detached from the window and refreshed when reattached.
 * setTopicInfo swaps the data and redraws the whole list.
 */
package recommend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.belnonor.apps.recommend.view.RcmAppItemHolder;

import recommend.callback.AppActionListener;

/**
 * 类全列表的适配器
 */
public class AppListRecyclerAdapter extends RecyclerView.Adapter {

    private TopicInfo topicInfo;
    private LayoutInflater inflater;
    private AppActionListener listener;

    /**
     * A null context or listener throws at once, so later binding never meets a null listener.
     */
    public AppListRecyclerAdapter(Context context, AppActionListener l) {
        if (context == null || l == null) {
            throw new IllegalArgumentException("params can not be null!");
        }
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listener = l;
    }

    public void setTopicInfo(TopicInfo info) {
        topicInfo = info;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type gets the same holder, because only type 4 occurs while there is data to
        // show.
        return RcmAppItemHolder.create(inflater, parent);
    }

    // 视图类型 4 为应用条目
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Type 4 is returned only when apps is non-null, and getItemCount is zero otherwise, so
        // bound rows have data. For example, position 2 binds apps.get(2).
        if (holder.getItemViewType() == 4) {
            RcmAppInfo app = topicInfo.apps.get(position);
            ((RcmAppItemHolder) holder).bind(app, listener, position);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Unbinding on detach pairs with notifyStateChanged on attach, so a row that scrolls back
        // into view refreshes its state.
        if (holder.getItemViewType() == 4) {
            ((RcmAppItemHolder) holder).unbind();
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder.getItemViewType() == 4) {
            ((RcmAppItemHolder) holder).notifyStateChanged();
        }
    }

    @Override
    public int getItemCount() {
        // A null topic, a null list and an empty list all give zero rows.
        if (topicInfo != null && topicInfo.apps != null && topicInfo.apps.size() > 0) {
            return topicInfo.apps.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (topicInfo != null && topicInfo.apps != null) {
            return 4;
        } else {
            return super.getItemViewType(position);
        }
    }

}
