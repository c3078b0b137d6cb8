package com.tencent.belnonor.apps.news.protocol;

import com.tencent.belnonor.apps.news.object.NewsPageData;

/**
 * Receives one page of news for the stats-driven list request.
 */
public interface NewsAdCallback {
    void onSuccess(NewsPageData data);

    void onFailure();
}
