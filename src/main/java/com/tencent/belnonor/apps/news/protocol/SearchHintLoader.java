package com.tencent.belnonor.apps.news.protocol;

import com.tencent.belnonor.apps.news.object.NewsTagGroup;

/**
 * Loads the hot words and tag categories shown on the news search page.
 */
public interface SearchHintLoader {

    void loadSearchHints(SearchHintCallback callback);

    interface SearchHintCallback {
        void onSuccess(NewsTagGroup tags);

        void onFailure();
    }
}
