/*
 * Fetches a list of notice apps asynchronously and hands it to a NoticeAppListener.
 * requestNoticeApps first waits for a guid from SharkNetworkManager. It then builds a
 * NoticeAppRequest carrying device info and that guid, and sends it with command 7079.
 * NoticeAppResponseHandler receives the reply as a ContextInfo, converts the items of its first
 * group into AppNoticeInfo objects and calls onDataLoaded. It calls onNoData when the server
 * reports an error or returns no groups. The listener given to the constructor is shared by every
 * request made on the same instance.
 */
package com.tencent.belnonor.apps.obterel.protocol;

import BELNONOR.ContextInfo;
import BELNONOR.LocationInfo;
import BELNONOR.NoticeAppRequest;
import BELNONOR.RecommendGroup;

import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.notice.AppNoticeInfo;

/**
 * 通知类应用请求
 * 
 */
public class NoticeAppProtocol extends ObterelRequestBuilder {

    public interface NoticeAppListener {

        /**
         * 数据加载完成
         * @param items
         */
        void onDataLoaded(List<AppNoticeInfo> items);
        
        /**
         * 无数据
         */
        void onNoData();
    }

    /**
     * 数据加载结果回调
     */
    private NoticeAppListener listener;
    
    /**
     * Inner, non-static class so it can read the enclosing instance's listener field; a new
     * handler is created for each request.
     */
    private class NoticeAppResponseHandler implements ResponseCallback {

        @Override
        public void onFinish(int cmdId, int subCmdId, int returnCode, int retryCount, PrileLia response) {
            // When the transport code is nonzero or no response object arrives, neither listener
            // method is called, so the caller gets no callback at all in that case.
            if (returnCode == 0 && response != null) {
                ContextInfo context = (ContextInfo) response;
                if (context.resultCode == 0) {
                    List<RecommendGroup> groups = context.groups;
                    // Only the first group is read; for example, a reply with three groups yields
                    // the items of groups.get(0) alone.
                    if (groups.size() > 0) { // 只取第一个group
                        List<LocationInfo> items = groups.get(0).detail.items;
    
                        // 生成业务数据列表
                        List<AppNoticeInfo> noticeInfos = new ArrayList<AppNoticeInfo>();
                        // A null item list still reaches onDataLoaded, as an empty list, rather
                        // than onNoData.
                        if (items != null) {
                            for (LocationInfo locationInfo : items) {
                                AppNoticeInfo info = new AppNoticeInfo();
                                // Field-for-field copy: app identity comes from appInfo, card text
                                // and jump target come from detail.
                                info.packageName = locationInfo.appInfo.packageName;
                                info.label = locationInfo.appInfo.appName;
                                info.title = locationInfo.detail.cardTitle;
                                info.description = locationInfo.detail.description;
                                info.buttonText = locationInfo.detail.buttonText;
                                info.extraInfo = locationInfo.detail.extraInfo;
                                info.jumpType = locationInfo.detail.jumpType;
                                info.jumpUrl = locationInfo.detail.jumpUrl;
                                noticeInfos.add(info);
                            }
                        }
                        
                        if (listener != null) {
                            listener.onDataLoaded(noticeInfos);
                        }
                    } else { // 0个group，无通知应用
                        if (listener != null) {
                            listener.onNoData();
                        }
                    }
                } else { // 服务器返回错误
                    if (listener != null) {
                        listener.onNoData();
                    }
                }
            }
        }
    }
    
    /**
     * listener may be null; every call in the handler checks it first, so results are then simply
     * dropped.
     */
    public NoticeAppProtocol(NoticeAppListener listener) {
        this.listener = listener;
    }
    
    public void requestNoticeApps() {
        SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
            @Override
            public void onGuid(String guid) {
                // The request is built only inside onGuid, after the guid is known, so device info
                // and guid go out together.
                NoticeAppRequest req = new NoticeAppRequest();
                req.context = buildDeviceInfo();
                req.context.guid = StringUtil.nullToEmpty(guid);
                ObterelStatHelper.reportMissingValue(req.context.guid, "ObterelGetNoticAppProtocol");
                
                SharkNetworkManager.getInstance().sendRequestWithCallback(7079, 0, req, new ContextInfo(), new NoticeAppResponseHandler());
            }
        });
    }

}
