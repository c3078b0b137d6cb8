/*
 * ViewPager adapter that builds one CardViewHolder page per app in a TopicInfo and keeps the live
 * holders in a SparseArray keyed by page position. instantiateItem binds and stores a holder,
 * destroyItem unbinds and drops it, and resumeItem asks the holder at a position to refresh. After
 * a data change, a counter makes getItemPosition answer POSITION_NONE. The pages already held are
 * then destroyed and rebuilt from the new data.
 */
package recommend.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.belnonor.apps.recommend.view.CardViewHolder;

import recommend.callback.AppActionListener;

/**
 * 卡片的滑动列表适配器
 */
public class TopicPagerAdapter extends PagerAdapter {

    /**
     * The number of getItemPosition calls still owed POSITION_NONE after a data change. Zero means
     * the default answer applies.
     */
    private int pendingRefreshCount = 0;
    private TopicInfo topicInfo;
    private LayoutInflater inflater;
    private AppActionListener listener;
    private SparseArray<CardViewHolder> viewHolders = new SparseArray<>();

    public TopicPagerAdapter(Context context, AppActionListener l) {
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

    @Override
    public void notifyDataSetChanged() {
        // Set before the super call, because ViewPager queries getItemPosition for its held pages
        // during it. Each query uses up one unit. The held pages may outnumber the new count.
        pendingRefreshCount = Math.max(getCount(), viewHolders.size());
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        int position = POSITION_NONE;
        if (pendingRefreshCount > 0) {
            position = POSITION_NONE;
            pendingRefreshCount--;
        } else {
            // Once the counter is used up, the default answer is POSITION_UNCHANGED, so later
            // calls keep the existing pages.
            position = super.getItemPosition(object);
        }
        return position;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        CardViewHolder holder = CardViewHolder.create(inflater, container);
        // topicInfo must hold an app at this position; the pager only asks for positions below
        // getCount.
        holder.bind(topicInfo.apps.get(position), listener, position);
        View view = holder.getView();
        viewHolders.put(position, holder);
        container.addView(view);
        // The view itself is the key object for the page, and isViewFromObject compares it by
        // identity.
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // A missing holder is tolerated, and the view is removed from the container anyway.
        CardViewHolder holder = viewHolders.get(position);
        if (holder != null) {
            holder.unbind();
        }
        viewHolders.remove(position);
        container.removeView((View) object);
    }

    public void resumeItem(int position) {
        // Positions at or past the current count are ignored, and a position with no live holder
        // does nothing.
        if (position < getCount()) {
            CardViewHolder holder = viewHolders.get(position);
            if (holder != null) {
                holder.notifyStateChanged();
            }
        }
    }

    @Override
    public int getCount() {
        if (topicInfo != null && topicInfo.apps != null) {
            return topicInfo.apps.size();
        }
        return 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

}
