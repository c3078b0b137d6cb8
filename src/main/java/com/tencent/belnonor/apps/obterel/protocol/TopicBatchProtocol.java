/*
 * Requests several recommendation topics by id in one call and delivers their items as a
 * BaseItemInfo list. requestTopicBatch waits for a guid, builds a ResponseBody request with device
 * info, terminal info and the topic ids, and sends it. TopicBatchCallback decodes the reply as
 * ResponseHeader and converts its items with fillItems. The listener gets onResult with a possibly
 * empty list on success, or onError.
 */
package com.tencent.belnonor.apps.obterel.protocol;

import BELNONOR.ResponseBody;
import BELNONOR.ResponseHeader;

import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取recommend service 服务推荐主题批量
 */
public class TopicBatchProtocol extends ObterelConverter {

    
    /**
     * 请求成功失败回调接口
     */
    public interface TopicBatchListener {

        /**
         * 获取当客户端RECOMMEND server出当前分类推荐主题批量列表
         * 
         * @param appList
         */
        public void onResult(List<BaseItemInfo> appList);

        
        /**
         * 获取当客户端RECOMMEND server出当前分类推荐主题批量列表失败
         * 
         */
        public void onError();

    }
    
    /**
     * 构造函数
     * @param listener
     */
    public TopicBatchProtocol(TopicBatchListener listener){
        // May be null; every call site checks before calling it.
        this.listener = listener;
    }
    
    
    public void requestTopicBatch(final List<String> topics) {
        
        // A null or empty id list sends nothing; the listener gets an empty list at once on the
        // caller's thread.
        if(topics != null && topics.size() != 0){
        
        
        SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
            
            @Override
            public void onGuid(String guid) {
                
                ResponseBody body = new ResponseBody();
                body.deviceInfo = ObterelRequestBuilder.buildDeviceInfo();
                // A null guid is sent as an empty string and reported as missing below.
                body.deviceInfo.guid = StringUtil.nullToEmpty(guid);
                body.terminalInfo = ObterelRequestBuilder.buildBasicTerminalInfo();
                body.topicIds = new ArrayList<String>();
                // Ids are copied when onGuid runs, so changes the caller makes to topics before
                // then are still sent.
                body.topicIds.addAll(topics);                
                
                ObterelStatHelper.reportMissingValue(body.deviceInfo.guid, "ObterelGetCategoryTopicBatchProtocolHandle");
                
                SharkNetworkManager.getInstance().sendRequestWithCallback(7094, body, new ResponseHeader(), new TopicBatchCallback());
                
            }
        });
        
        }else{
            // No topic
            if (listener != null) {
                listener.onResult(new ArrayList<BaseItemInfo>());
            }
        }
    }
    
    /**
     * 网络请求回调
     * 
     */
    private class TopicBatchCallback implements ResponseCallback {

        @Override
        public void onFinish(int seqNo, int dwReqType, int errCode, int retryCount, PrileLia response) {
            // A failed transport, a null reply or a reply of another type all end in onError.
            if (errCode != 0 || response == null || !(response instanceof ResponseHeader)) {

                if (listener != null) {
                    listener.onError();
                }

            } else {
                ResponseHeader body = (ResponseHeader) response;

                // 推荐列表处理
                if (body.resultCode == 0) {

                    // 为空
                    if (body.items == null || body.items.size() == 0) {
                        if (listener != null) {
                            listener.onResult(new ArrayList<BaseItemInfo>());
                        }
                    } else {
                         List<BaseItemInfo> list = new ArrayList<BaseItemInfo>();
                         fillItems(body.items, list);
                         if (listener != null) {
                            listener.onResult(list);
                         }
                    }

                } else {
                    // error
                    if (listener != null) {
                        listener.onError();
                    }
                }

            }

        }

    }
    
    /**
     * 回调函数
     */
    private TopicBatchListener listener;

}
