/*
 * RecyclerView adapter that shows an optional header image followed by a grid of apps from a
 * TopicInfo. When bgUrl is non-empty, position 0 is the header (type 2) and every app moves down
 * by one. Otherwise every position is an app cell (type 8). getItemCount, getItemViewType and
 * onBindViewHolder all apply this same offset rule, so a change to one must be made in all three.
 * App cells are unbound on detach and refreshed on attach.
 */
package recommend.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.belnonor.apps.recommend.view.GridViewHolder;
import com.tencent.belnonor.apps.recommend.view.RcmHeaderViewHolder;

import recommend.callback.AppActionListener;

/**
 * 头图+列表的适配器
 */
public class TopicRecyclerAdapter extends RecyclerView.Adapter {

    private TopicInfo topicInfo;
    private LayoutInflater inflater;
    private AppActionListener listener;

    /**
     * A null context or listener throws at once, so the holders always receive a listener.
     */
    public TopicRecyclerAdapter(Context context, AppActionListener l) {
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

    // 视图类型：2 为头图，8 为应用
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than 2 or 8 gets a null holder. With no data getItemCount is zero, so no
        // holder is requested in that case.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 2) {
            viewHolder = RcmHeaderViewHolder.create(inflater, parent);
        } else if (viewType == 8) {
            viewHolder = GridViewHolder.create(inflater, parent);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 2) {
            // The header binds bgUrl directly; type 2 is given only when bgUrl is non-empty.
            String headerImageUrl = topicInfo.bgUrl;
            ((RcmHeaderViewHolder) holder).bindImage(headerImageUrl);
        } else if (holder.getItemViewType() == 8) {
            // Example: with a header and three apps, positions 1 to 3 map to indexes 0 to 2.
            // Without a header, position 0 maps to index 0.
            int dataIndex = position - (!TextUtils.isEmpty(topicInfo.bgUrl) ? 1 : 0);
            RcmAppInfo app = topicInfo.apps.get(dataIndex);
            ((GridViewHolder) holder).bind(app, listener, dataIndex);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Only app cells are unbound or refreshed; header holders get neither call.
        if (holder.getItemViewType() == 8) {
            ((GridViewHolder) holder).unbind();
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder.getItemViewType() == 8) {
            ((GridViewHolder) holder).notifyStateChanged();
        }
    }

    @Override
    public int getItemCount() {
        // An empty app list also hides the header, since zero is returned before bgUrl is checked.
        if (topicInfo != null && topicInfo.apps != null && topicInfo.apps.size() > 0) {
            // For example, 4 apps with a header give 5 items, and 4 apps without one give 4.
            int count = !TextUtils.isEmpty(topicInfo.bgUrl) ? 1 : 0;
            return topicInfo.apps.size() + count;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (topicInfo != null && topicInfo.apps != null) {
            // Position 0 is the header only when bgUrl is set; every other position is an app
            // cell.
            if (position == 0) {
                if (!TextUtils.isEmpty(topicInfo.bgUrl)) {
                    return 2;
                } else {
                    return 8;
                }
            } else {
                return 8;
            }
        } else {
            return super.getItemViewType(position);
        }
    }

}
