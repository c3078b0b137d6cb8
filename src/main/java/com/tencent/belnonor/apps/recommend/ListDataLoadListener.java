package com.tencent.belnonor.apps.recommend;

import com.tencent.belnonor.apps.recommend.object.RecommendAppEntry;

import java.util.List;

import recommend.callback.RecommendCallback;

/**
 * Puts the loaded apps into the list and closes the loading dialog.
 */
final class ListDataLoadListener implements RecommendCallback.DataLoadListener {

    private final FriendAppRecommendListFragment fragment;

    ListDataLoadListener(FriendAppRecommendListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDataLoaded(List<RecommendAppEntry> entries) {
        FriendAppRecommendListFragment.hideLoading(fragment, false);
        if (fragment.adapter != null) {
            fragment.adapter.setEntries(entries);
        }
    }
}
