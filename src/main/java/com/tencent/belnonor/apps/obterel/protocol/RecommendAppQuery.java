/*
 * Requests a recommendation for a single app and delivers the result asynchronously.
 * requestRecommendApp builds a RecommendRequest with one item keyed by resourceId and one
 * sub-entry holding the package name. It sends the request through SharkNetworkManager with a
 * RecommendResponseHandler as the callback. The handler checks the response layer by layer and
 * ends in exactly one call, either onSuccess with the converted RcmAppInfo or onFailed, and makes
 * no call at all when the callback is null. Conversion here goes through SoftItemConverter, not
 * the inherited methods.
 */
package com.tencent.belnonor.apps.obterel.protocol;

import app.prilelia.RecommendRequest;
import app.prilelia.RecommendRequestItem;
import app.prilelia.RecommendRequestSub;
import app.prilelia.RecommendResponse;
import app.prilelia.RecommendResponseData;
import app.prilelia.RecommendResponseEntry;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.obterel.convert.SoftItemConverter;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;

/**
 * 查询单个应用推荐
 */
public class RecommendAppQuery extends ObterelConverter {
    
    /**
     * 应用推荐回调
     */
    public static interface RecommendCallback {
        /**
         * 应用推荐包装成功
         */
        void onSuccess(RcmAppInfo appInfo);
        /**
         * 应用推荐包装调用失败
         */
        void onFailed();
    }
    
    /**
     * 应用推荐回包处理
     */
    static class RecommendResponseHandler implements ResponseCallback {
        /**
         * May be null; both the success path and notifyFailed check it before calling.
         */
        private RecommendCallback callback;
        private String packageName;
        public RecommendResponseHandler(RecommendCallback callback, String packageName) {
            super();
            this.callback = callback;
            this.packageName = packageName;
        }
        @Override
        public void onFinish(int cmdid, int seq, int resultCode, int innerCode, PrileLia response) {
            // Transport-level check: a nonzero resultCode, a null response or a response of the
            // wrong type each count as failure.
            if(resultCode != 0 || response == null || !(response instanceof  RecommendResponse)) {
                // 请求失败
                notifyFailed();
                return;
            }
            RecommendResponse recommendResponse = (RecommendResponse)response;
            // Server-level result code inside the decoded response.
            if(recommendResponse.resultCode != 0) {
                // 请求失败
                notifyFailed();
                return ;
            }

            if (recommendResponse.entries == null || recommendResponse.entries.size() <= 0) {
                //请求失败
                notifyFailed();
                return;
            }

            // Only the first entry, and below only its first result, is used; any others are
            // ignored.
            RecommendResponseEntry entry = recommendResponse.entries.get(0);
            RcmAppInfo appInfo = new RcmAppInfo();
            //无推荐项目，需要返回失败
            if (!entry.hasData || entry.results == null || entry.results.size() <= 0) {
                notifyFailed();
                return;
            }

            RecommendResponseData data = entry.results.get(0);

            // The result must carry an item and be marked valid.
            if(data.item == null || !data.valid) {
                notifyFailed();
                return;
            }
            appInfo = SoftItemConverter.toRcmAppInfo(data.item);

            // Success needs both a non-null converted item and a callback. A null conversion is
            // reported as a failure.
            if(appInfo != null && callback != null) {
                callback.onSuccess(appInfo);
                return;
            } else {
                notifyFailed();
            }
        }
        /**
         * 通知失败
         */
        private void notifyFailed() {
            if(callback != null) {
                callback.onFailed();
            }
        }
    }
    
    /**
     * 查询单个应用推荐
     */
    public void requestRecommendApp(String resourceId, String packageName, RecommendCallback callback) {
        RecommendRequest request = new RecommendRequest();
        request.items = new ArrayList<RecommendRequestItem>();
        // 配置请求参数
        RecommendRequestItem item = new RecommendRequestItem();
        // A null resourceId becomes an empty key, while the package name is sent as given.
        item.key = StringUtil.nullToEmpty(resourceId);
        item.subs = new ArrayList<RecommendRequestSub>();
        RecommendRequestSub sub = new RecommendRequestSub();
        sub.packageName = packageName;
        item.subs.add(sub);
        request.items.add(item);

        // 指定回包类型
        RecommendResponse response = new RecommendResponse();
        // 执行请求
        SharkNetworkManager.getInstance().sendRequestWithCallback(2246, 0, request, response, new RecommendResponseHandler(callback, packageName));
    }
    
}
