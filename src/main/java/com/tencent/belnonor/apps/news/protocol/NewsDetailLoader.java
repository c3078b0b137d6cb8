package com.tencent.belnonor.apps.news.protocol;

import com.tencent.belnonor.apps.news.object.NewsFlagInfo;

/**
 * Loads the update flag of one news tab (the news-scan entry shown on the home screen).
 */
public interface NewsDetailLoader {

    void loadNewsDetail(NewsDetailCallback listener);

    interface NewsDetailCallback {
        void onSuccess(NewsFlagInfo flagInfo);

        void onFailure();
    }
}
