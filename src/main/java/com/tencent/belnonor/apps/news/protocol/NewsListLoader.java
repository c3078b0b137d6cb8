package com.tencent.belnonor.apps.news.protocol;

import com.tencent.belnonor.apps.news.object.NewsExtraInfo;

import java.util.List;

/**
 * Loads the list of portal news tabs.
 */
public interface NewsListLoader {

    void loadNewsList(NewsListCallback listener);

    interface NewsListCallback {
        void onSuccess(List<NewsExtraInfo> items);

        void onFailure();
    }
}
