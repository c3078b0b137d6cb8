/*
 * RecyclerView adapter for a reply page. Index 0 of items holds a header model copied from the
 * parcelled parent comment, and the replies follow it. setData rebuilds the whole list with the
 * header first, appendData adds a page at the end, and insertAfterHeader places a new reply
 * directly under the header. View type 0 inflates headerLayoutId and type 1 inflates itemLayoutId,
 * both wrapped in CommentViewHolder, and subclasses fill them in bindItemData. totalCount and
 * loadedCount hold the paging figures the caller reports; they are not counted from the list.
 */
package com.tencent.belnonor.apps.comment.viewmodel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * 评论相关回复条目适配器
 */

public abstract class CommentItemAdapter<T> extends RecyclerView.Adapter {
    // 页面类型
    protected int pageType;
    // 头部评论
    private CommentItemViewModel headerItem;
    // 普通评论列表
    protected ArrayList<CommentItemViewModel> items = new ArrayList<>(0);

    protected int headerLayoutId;

    protected int itemLayoutId;

    private int totalCount;
    private int loadedCount;

    /**
     * Copies the parent comment from the parcel into the header model; data must not be null.
     */
    public CommentItemAdapter(int headerLayoutId, int itemLayoutId, int pageType, CommentItemParcelable data) {
        // 初始头部数据
        headerItem = new CommentItemViewModel();

        this.pageType = pageType;
        this.headerLayoutId = headerLayoutId;
        this.itemLayoutId = itemLayoutId;

        headerItem.commentId = data.commentId;
        headerItem.content = data.content;
        headerItem.nickname = data.nickname;
        headerItem.likeCount = data.likeCount;
        headerItem.liked = data.liked;
        headerItem.hot = data.hot;
        headerItem.avatarUrl = data.avatarUrl;
        headerItem.createTime = data.createTime;
        headerItem.replyCount = data.replyCount;
    }

    /**
     * list must not be null. The header is added again on every call because the list is cleared
     * first.
     */
    public void setData(ArrayList<CommentItemViewModel> list, int total, int loaded) {
        totalCount = total;
        loadedCount = loaded;

        items.clear();
        items.add(headerItem);
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void insertAfterHeader(CommentItemViewModel item) {
        // Requires setData to have run so that the header sits at index 0; on an empty list,
        // add(1, …) throws IndexOutOfBoundsException.
        items.add(1, item);
        notifyItemInserted(1);
    }

    public boolean isAllLoaded() {
        // Example: 40 loaded of 40 gives true, and a total of 0 also gives true.
        return loadedCount >= totalCount;
    }

    public int getLoadedCount() {
        return loadedCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            // 头部评论
            return 0;
        }
        // 子评论| 回复 视图
        return 1;
    }

    public CommentViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(headerLayoutId, parent, false);
            return new CommentViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
            return new CommentViewHolder(view);
        }
    }

    public void bindItem(CommentViewHolder holder, int position) {
        // Position indexes items directly, because the header is stored in the list itself.
        CommentItemViewModel model = items.get(position);
        bindItemData(holder, model);
    }

    public abstract void bindItemData(CommentViewHolder holder, CommentItemViewModel model);

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder only returns CommentViewHolder.
        bindItem((CommentViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }


    public void appendData(ArrayList<CommentItemViewModel> list, int total, int loaded) {
        // An empty page returns before the counts are updated, so isAllLoaded keeps its previous
        // answer.
        if (list == null || list.isEmpty()) {
            return;
        }
        totalCount = total;
        loadedCount = loaded;
        // Example: a header plus 20 replies gives start 21, and 10 more replies fill positions 21
        // to 30.
        int start = items.size();
        items.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }
}
