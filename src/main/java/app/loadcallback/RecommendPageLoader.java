/*
 * Contract for loading one page of apps after a last soft id with a page size; the callback gets a
 * result, the apps, whether more exist and a position.
 */
package app.loadcallback;

import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;

import java.util.List;

public interface RecommendPageLoader {
    void load(long lastSoftId, int pageSize, PageCallback callback);

    enum RecommendLoadResult {
        SUCCESS, FAIL
    }

    interface PageCallback {
        void onPageLoaded(RecommendLoadResult result, List<RcmAppInfo> apps, boolean hasNext, int pos);
    }
}
