package com.tencent.belnonor.apps.recommend;

import android.widget.AbsListView;

/**
 * While the grid is flung, download progress does not redraw it; it redraws once the grid
 * stops.
 */
final class GridScrollListener implements AbsListView.OnScrollListener {

    private final FriendAppRecommendGridFragment fragment;

    GridScrollListener(FriendAppRecommendGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (fragment.adapter != null) {
            fragment.adapter.setScrolling(scrollState == SCROLL_STATE_FLING);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
