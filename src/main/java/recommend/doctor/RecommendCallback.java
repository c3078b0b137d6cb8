/*
 * Receives recommended apps from DoctorRecommendManager: onCacheLoaded gets the cached list, and
 * onRecommendResult gets fresh server data or null.
 */
package recommend.doctor;

import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;

import java.util.List;

public interface RecommendCallback {

    /**
     * 本地缓存数据已经加载好了
     */
    void onCacheLoaded(List<RcmAppInfo> cachedRecommendData);

    /**
     * 服务器的请求数据返回
     * @param latestRecommendData 当服务器出错或者数据为空的时候返回null
     */
    void onRecommendResult(List<RcmAppInfo> latestRecommendData);
}
