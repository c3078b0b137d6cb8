package com.tencent.belnonor.apps.news.protocol;

import com.tencent.belnonor.apps.news.object.NewsStatInfo;
import com.tencent.belnonor.apps.news.object.NewsListInfo;

/**
 * News content requests: the page request answered through NewsAdCallback, and the request that
 * sends the click/expose stats of a tab and returns its next news list.
 */
public interface NewsApproveProtocol {

    void setStatsListener(NewsAdCallback listener);

    void submitApprove(NewsStatInfo stat, NewsApproveCallback listener);

    interface NewsApproveCallback {
        void onSuccess(NewsListInfo info);

        void onFailure();
    }
}
