/*
 * Bundles a callback-info result, the service head info and a string cid into one message object,
 * filled only through its constructor.
 */
package com.tencent.flutter_core.service.news;

import com.tencent.flutter_core.service.ServiceHeadInfo;

public class RequestNewsMethod {
    public RequestNewsMethod(NewsCallBackInfo callbackInfo, ServiceHeadInfo headInfo, String cid) {
        this.callbackInfo = callbackInfo;
        this.headInfo = headInfo;
        this.cid = cid;
    }

    NewsCallBackInfo callbackInfo;
    ServiceHeadInfo headInfo;
    String cid;
}
