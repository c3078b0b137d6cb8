/*
 * Backs a ViewPager with one card page per app of the topic. Each page is built by a
 * CardViewHolder, which is kept in a SparseArray by position from instantiateItem until
 * destroyItem, so selectPage can find it and report that card as shown. After a refresh,
 * getItemPosition answers POSITION_NONE for as many queries as there are new pages. This makes the
 * pager drop its pages and rebuild them against the new topic.
 */
package com.tencent.belnonor.apps.recommamd.adapter;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.belnonor.apps.recommamd.controller.TaskController;
import com.tencent.belnonor.apps.recommamd.object.TopicInfo;
import com.tencent.belnonor.apps.recommamd.view.CardViewHolder;

/**
 * 主题适配器 for ViewPager，用于{@code ViewMode.CARD}卡片模式
 */

public class TopicPagerAdapter extends PagerAdapter {

    private TopicInfo topic;
    /**
     * Counts the upcoming getItemPosition calls that must still return POSITION_NONE; every
     * notifyDataSetChanged resets it.
     */
    private int skipCount = 0;
    /**
     * Live card holders keyed by page position; an entry exists only for pages the pager currently
     * holds.
     */
    private SparseArray<CardViewHolder> holders;
    private LayoutInflater inflater;
    private TaskController controller;

    public TopicPagerAdapter(Context context, TaskController controller) {
        holders = new SparseArray<>();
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
    public void notifyDataSetChanged() {
        // Set before the base call so that the pager's following getItemPosition queries see it.
        // Because setTopic stores the topic first, this is the new count, for example 4 for a
        // 4-app topic.
        skipCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        int position;
        // 刷新后的前 skipCount 次查询强制重建页面
        if (skipCount > 0) {
            skipCount--;
            position = POSITION_NONE;
        } else {
            position = super.getItemPosition(object);
        }
        return position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        CardViewHolder holder = CardViewHolder.create(inflater, container);
        // The page position also serves as the app index.
        holder.bind(topic.apps.get(position), controller, position);
        final View view = holder.getItemView();
        holders.put(position, holder);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The holder may be absent, so it is checked before unbinding; the map entry and the view
        // are removed either way.
        CardViewHolder holder = holders.get(position);
        if (null != holder) {
            holder.unbind();
        }
        holders.remove(position);
        container.removeView((View) object);
    }

    /**
     * 视图切换时，对该位置的卡片曝光上报
     * @param position 卡片位置
     */
    public void selectPage(int position) {
        // Positions at or beyond the current page count are ignored, and so are pages that have
        // not been instantiated.
        if (position < getCount()) {
            CardViewHolder holder = holders.get(position);
            if (null != holder) {
                holder.reportPresent();
            }
        }
    }

    @Override
    public int getCount() {
        return (topic != null && topic.apps != null) ? topic.apps.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
