package com.tencent.belnonor.apps.obterel.protocol;

import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;

import java.util.List;

/**
 * 应用推荐协议
 */
public class RecommendProtocol {

    /**
     * 推荐列表回调
     */
    public interface RecommendCallback {
        /**
         * @param resultCode 0 成功（items 不为 null），-2 key 过期，-1 其它错误或网络失败（items 为 null）
         * @param items      推荐项（专题、应用、跳转项）
         * @param message    服务器返回的说明文字
         */
        void onRecommend(int resultCode, List<BaseItemInfo> items, String message);
    }
}
