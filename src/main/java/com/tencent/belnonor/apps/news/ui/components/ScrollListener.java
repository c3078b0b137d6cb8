/*
 * List scroll callbacks shaped like AbsListView's, with an extra current vertical position passed
 * to onScroll.
 */
package com.tencent.belnonor.apps.news.ui.components;

import android.widget.AbsListView;

public interface ScrollListener {
    void onScrollStateChanged(AbsListView view, int scrollState);

    void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int curY);
}
