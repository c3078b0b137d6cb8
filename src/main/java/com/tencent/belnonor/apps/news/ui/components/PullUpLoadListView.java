package com.tencent.belnonor.apps.news.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.tencent.belnonor.apps.newsv2.ui.components.PullUpLoadRecycleViewFooter;

/**
 * ListView that asks its listener for the next page when the user scrolls to the last row. A
 * footer row shows "loading" while a page is requested and "no more" once setNoMore(true) was
 * called.
 */
public class PullUpLoadListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Footer states, as PullUpLoadRecycleViewFooter.updateView takes them.
     */
    private static final int STATE_LOADING = 0;
    private static final int STATE_NO_MORE = 1;
    private static final int STATE_PULL_UP = 2;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private PullUpLoadRecycleViewFooter footer;
    private OnLoadMoreListener loadMoreListener;
    private boolean loading = false;
    private boolean noMore = false;

    public PullUpLoadListView(Context context) {
        super(context);
        init(context);
    }

    public PullUpLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullUpLoadListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        footer = new PullUpLoadRecycleViewFooter(context);
        footer.updateView(STATE_PULL_UP);
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    public void setPullUpLoadListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * Ends the current page load. true means the last page was reached: no further load is
     * requested and the footer says so.
     */
    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        loading = false;
        footer.updateView(noMore ? STATE_NO_MORE : STATE_PULL_UP);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1) {
            requestMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private void requestMore() {
        if (loading || noMore || loadMoreListener == null) {
            return;
        }
        // Only the footer is shown: nothing to page after yet.
        if (getAdapter() == null || getCount() <= getHeaderViewsCount() + getFooterViewsCount()) {
            return;
        }
        loading = true;
        footer.updateView(STATE_LOADING);
        loadMoreListener.onLoadMore();
    }
}
