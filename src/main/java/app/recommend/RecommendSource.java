/*
 * Common contract for the recommendation loaders: each one gets its callback through setCallback
 * and reports two lists, or a failure, through RecommendCallback.
 */
package app.recommend;

import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;

import java.util.ArrayList;

/**
 * 推荐列表的可能来源.
 * 包括后台缓存、网络
 */
public interface RecommendSource {

    void setCallback(RecommendCallback callback);
    void cancel();

    public interface RecommendCallback {
        void onLoaded(ArrayList<BaseItemInfo> appList, ArrayList<BaseItemInfo> topList);
        void onFail();
    }
}
