/*
 * RecyclerView adapter for a comment list with two sections. Without hot comments the positions
 * are [latest header, latest...]; with them they are [hot header, hot..., latest header,
 * latest...]. Every position method (getItemViewType, onBindViewHolder, getItemCount, insertReply,
 * addNewComments, updateLikeState) repeats this same mapping, so a change to the layout has to be
 * made in all of them. View types are 0 for a comment, 1 for the hot header and 2 for the latest
 * header. Headers get HeaderViewHolder, comments get CommentViewHolder, and subclasses bind both
 * in bindItem.
 */
package com.tencent.belnonor.apps.comment.viewmodel;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import comment.MessageTextUtils;

import java.util.ArrayList;

/**
 * recyclerview的适配器，对RecyclerView的Adapter包装，实现不同样式的Item的显示
 */

public abstract class CommentListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected int itemLayoutId;
    // 热门评论标题
    private CommentViewModel hotHeader;
    // 热门评论
    protected ArrayList<CommentViewModel> hotItems = new ArrayList<>(0);

    // 最新评论标题
    private CommentViewModel newHeader;
    // 最新评论
    protected ArrayList<CommentViewModel> newItems = new ArrayList<>(0);

    // 标题Item的布局
    protected int headerLayoutId;

    // 最新评论总数
    private int totalCount;
    // 已经加载的最新评论个数
    private int loadedCount;

    /**
     * The two header models exist only to carry their viewType tag into bindItem.
     */
    public CommentListAdapter(int itemLayoutId, int headerLayoutId) {
        hotHeader = new CommentViewModel();
        newHeader = new CommentViewModel();
        this.itemLayoutId = itemLayoutId;
        this.headerLayoutId = headerLayoutId;
        this.hotHeader.viewType = 1;
        this.newHeader.viewType = 2;
    }

    public int getLoadedCount() {
        return loadedCount;
    }

    public boolean isAllLoaded() {
        return loadedCount >= totalCount;
    }

    /**
     * A null or empty list leaves that section's current items untouched, so a refresh with no hot
     * comments keeps the earlier ones.
     */
    public void setData(ArrayList<CommentViewModel> hots, ArrayList<CommentViewModel> news, int total, int loaded) {
        totalCount = total;
        loadedCount = loaded;

        if (hots != null && !hots.isEmpty()) {
            hotItems.clear();
            hotItems.addAll(hots);
        }
        if (news != null && !news.isEmpty()) {
            newItems.clear();
            newItems.addAll(news);
        }

        // 数更新，刷新视图
        notifyDataSetChanged();
    }

    /**
     * 插入自己发的回复消息
     *
     * @param replyItem  自己的回复
     * @param replyToCId 被回复的的评论Id
     */
    public void insertReply(CommentViewModel replyItem, String replyToCId) {
        // An empty target id means a new top-level comment, which goes first in the latest
        // section.
        if (TextUtils.isEmpty(replyToCId)) {
            // 新的评论
            newItems.add(0, replyItem);
            // 位置在最新评论标题之后
            int insertedIndex = hotItems.isEmpty() ? 1 : hotItems.size() + 2;
            // Example: with no hot items the latest header is at 0, so the insert is at 1; with 3
            // hot items the latest header is at 4 and the insert is at 5.
            notifyItemInserted(insertedIndex);
        } else {
            // 回复别人的评论
            int count = newItems.size();
            // Only the latest section is searched, so a reply to a hot comment changes no row.
            for (int i = 0; i < count; i++) {
                CommentViewModel replied = newItems.get(i);
                if (replyToCId.equals(replied.commentId)) {
                    // 被回复的评论
                    replied.replyState = 1;
                    replied.replyText = MessageTextUtils.buildReplySpannable(true, replyItem.nickname, replyItem.createTime, replied.nickname);
                    int insertedIndex = i + 1;
                    // 有热门评论
                    if (!hotItems.isEmpty()) {
                        // Example: i = 2 with 3 hot items gives 3 + 4 = 7, which is the latest
                        // header at 4 plus 3.
                        insertedIndex += (hotItems.size() + 1);
                    }
                    notifyItemChanged(insertedIndex);
                    // Stops at the first comment whose id matches.
                    return;
                }
            }
        }
    }

    public void addNewComments(ArrayList<CommentViewModel> newMsg, int total, int loaded) {
        if (newMsg == null || newMsg.isEmpty()) {
            return;
        }
        totalCount = total;
        loadedCount = loaded;

        // Example: 10 latest and 3 hot items make the next position 10 + 5 = 15; with no hot items
        // it is 10 + 1 = 11.
        int insertedIndex = newItems.size();
        newItems.addAll(newMsg);
        if (hotItems.isEmpty()) {
            insertedIndex += 1;
        } else {
            // 有热门评论
            insertedIndex += (hotItems.size() + 2);
        }
        notifyItemRangeInserted(insertedIndex, newMsg.size());
    }

    /*
     * 三种类型
     * 直接视图绑定
     */

    @Override
    public int getItemViewType(int position) {
        if (hotItems.isEmpty()) {
            // 没有热门评论
            if (position == 0) {
                // 最新评论头部
                return 2;
            }
            // 普通评论
            return 0;
        }
        // 有热门评论
        if (position == 0) {
            return 1;
        } else if (position == hotItems.size() + 1) {
            return 2;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Both header types share one layout; HeaderViewHolder picks the title from viewType.
        switch (viewType) {
            case 1:
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(headerLayoutId, parent, false);
                return new HeaderViewHolder(view, viewType);
            case 0:
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
                return new CommentViewHolder(view);
        }
    }

    /**
     * holder is either a HeaderViewHolder or a CommentViewHolder, matching model.viewType.
     */
    public abstract void bindItem(RecyclerView.ViewHolder holder, CommentViewModel model);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CommentViewModel model = null;
        if (hotItems.isEmpty()) {
            // 没有热门评论
            if (position == 0) {
                // 最新评论头部
                model = newHeader;
            } else {
                model = newItems.get(position - 1);
            }
        } else {
            // 有热门评论
            if (position == 0) {
                // 热门评论头部
                model = hotHeader;
            } else if (position == hotItems.size() + 1) {
                // 最新评论头部
                model = newHeader;
            } else if (position <= hotItems.size()) {
                model = hotItems.get(position - 1);
            } else {
                // Example: 3 hot items, position 6 gives index 6 - 5 = 1.
                model = newItems.get(position - hotItems.size() - 2);
            }
        }
        bindItem(holder, model);
    }

    @Override
    public int getItemCount() {
        // The latest header is always counted, even when there are no latest comments.
        if (hotItems.isEmpty()) {
            return newItems.size() + 1;
        }
        return hotItems.size() + newItems.size() + 2;
    }

    /**
     * 更新评论的点赞
     *
     * @param commentId 要修改的评论Id
     * @param liked     是否点赞
     */
    public void updateLikeState(String commentId, boolean liked) {
        // Searches hot items first, and for a change in state only moves the count by one. An id
        // present in both sections updates only its hot copy. commentId must not be null.
        int hotCount = hotItems.size();
        for (int i = 0; i < hotCount; i++) {
            CommentViewModel item = hotItems.get(i);
            if (commentId.equals(item.commentId)) {
                if (liked == item.liked) {
                    return;
                }

                if (liked) {
                    item.likeCount++;
                } else {
                    item.likeCount--;
                }

                item.liked = liked;
                // A hot item at index i is shown at position i + 1, after the hot header.
                notifyItemChanged(i + 1);
                return;
            }
        }
        int newCount = newItems.size();
        for (int i = 0; i < newCount; i++) {
            CommentViewModel item = newItems.get(i);
            if (commentId.equals(item.commentId)) {
                if (liked == item.liked) {
                    return;
                }

                if (liked) {
                    item.likeCount++;
                } else {
                    item.likeCount--;
                }

                item.liked = liked;
                // Example: 3 hot items and i = 0 give 0 + 1 + 4 = 5.
                notifyItemChanged(i + 1 + (hotCount != 0 ? (hotCount + 1) : 0));
                return;
            }
        }
    }
}
