/*
 * Scroll listener for list views that can also trigger loading more items, with a switch to turn
 * that loading on or off.
 */
package com.tencent.belnonor.apps.news.ui.components;

import android.widget.AbsListView;

/**
 * 自动加载更多滚动监听
 */

public interface LoadMoreScrollListener extends AbsListView.OnScrollListener {

    void onLoadMore();

    void setLoadMoreEnabled(boolean enabled);

}
