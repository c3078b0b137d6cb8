/*
 * Contract for loading a list of recommended apps, answered by one success callback or a failure
 * callback.
 */
package app.loadcallback;

import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;

import java.util.List;

public interface RecommendLoader {
    void load(RecommendCallback callback);

    interface RecommendCallback {
        void onAppsLoaded(List<RcmAppInfo> apps);
        void onFail();
    }
}
