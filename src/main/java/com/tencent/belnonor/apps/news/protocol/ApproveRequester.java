package com.tencent.belnonor.apps.news.protocol;

import com.tencent.belnonor.apps.news.object.NewsListInfo;

/**
 * Requests one page of a news list, starting at the given cursor, for a channel.
 */
public interface ApproveRequester {

    void fetchNewsList(String cursor, String channel, ApproveCallback listener);

    interface ApproveCallback {
        void onSuccess(NewsListInfo info);

        void onFailure();
    }
}
