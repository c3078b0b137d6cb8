/*
 * Fetches update recommendation groups asynchronously and passes them on unchanged to an
 * UpdateBigListener. requestUpdateBigRecommend waits for a guid, then sends an UpdateBigRequest
 * holding device info and that guid with command 7068. UpdateBigResponseHandler calls onDataLoaded
 * with the reply's groups on resultCode 0, and onNoData on any other result code.
 */
package com.tencent.belnonor.apps.obterel.protocol;

import BELNONOR.RecommendGroup;
import BELNONOR.UpdateBigRequest;
import BELNONOR.UpdateBigResponse;

import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

/**
 * 升级推荐协议，获取升级推荐分组数据
 * 
 */
public class UpdateBigRecommendProtocol extends ObterelRequestBuilder {

    public interface UpdateBigListener {
    
        /**
         * 数据加载完成
         * @param groups
         */
        void onDataLoaded(List<RecommendGroup> groups);
        
        /**
         * 无数据
         */
        void onNoData();
    }

    /**
     * 数据加载结果回调
     */
    private UpdateBigListener listener;

    /**
     * Inner class that reads the outer listener field. A nonzero transport code or a null response
     * produces no callback.
     */
    private class UpdateBigResponseHandler implements ResponseCallback {

        @Override
        public void onFinish(int cmdId, int subCmdId, int returnCode, int retryCount, PrileLia response) {
            if (returnCode == 0 && response != null) {
                UpdateBigResponse bigResp = (UpdateBigResponse) response;
                if (bigResp.resultCode == 0) {
                    // The groups list is handed on as received, with no null or empty check here,
                    // so an empty list reaches onDataLoaded rather than onNoData.
                    ArrayList<RecommendGroup> groups = bigResp.groups;
                    if (listener != null) {
                        listener.onDataLoaded(groups);
                    }
                } else {
                    if (listener != null) {
                        listener.onNoData();
                    }
                }

            }
        }

    }

    /**
     * listener may be null; the handler checks it before each call, so results are then dropped.
     */
    public UpdateBigRecommendProtocol(UpdateBigListener listener) {
        this.listener = listener;
    }
    
    public void requestUpdateBigRecommend() {
        SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
            @Override
            public void onGuid(String guid) {
                UpdateBigRequest updateBigRequest = new UpdateBigRequest();
                updateBigRequest.context = buildDeviceInfo();
                updateBigRequest.context.guid = StringUtil.nullToEmpty(guid);
                ObterelStatHelper.reportMissingValue(updateBigRequest.context.guid, "ObterelGetUpdateBigRecommendProtocol");

                SharkNetworkManager.getInstance().sendRequestWithCallback(7068, 0, updateBigRequest, new UpdateBigResponse(), new UpdateBigResponseHandler());
            }
        });
    }

}
