/*
 * Serves both directions: incoming requestNews JSON is read only for cid, and replies are built
 * with callbackInfo, headInfo and cid.
 */
package com.tencent.belnonor.flutter.service.news;

import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

/**
 * 请求新闻列表的类，json转化时用到
 */

public class RequestNewsMethod {

    ServiceHeadInfo headInfo;

    NewsCallBackInfo callbackInfo;

    String cid;

    public RequestNewsMethod(NewsCallBackInfo callbackInfo, ServiceHeadInfo headInfo, String cid){
        this.callbackInfo = callbackInfo;
        this.headInfo = headInfo;
        this.cid = cid;
    }
}
