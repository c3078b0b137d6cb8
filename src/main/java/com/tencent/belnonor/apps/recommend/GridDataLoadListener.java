package com.tencent.belnonor.apps.recommend;

import com.tencent.belnonor.apps.recommend.object.RecommendAppEntry;

import java.util.List;

import recommend.callback.RecommendCallback;

/**
 * Puts the loaded apps into the grid and closes the loading dialog.
 */
final class GridDataLoadListener implements RecommendCallback.DataLoadListener {

    private final FriendAppRecommendGridFragment fragment;

    GridDataLoadListener(FriendAppRecommendGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDataLoaded(List<RecommendAppEntry> entries) {
        FriendAppRecommendGridFragment.hideLoading(fragment, false);
        if (fragment.adapter != null) {
            fragment.adapter.setEntries(entries);
        }
    }
}
