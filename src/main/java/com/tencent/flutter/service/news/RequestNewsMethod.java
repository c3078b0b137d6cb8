/*
 * Used both ways: parsed from an incoming requestNews message for its cid, and built with
 * callbackInfo to be serialized as the reply.
 */
package com.tencent.flutter.service.news;

import com.tencent.flutter.service.ServiceHeadInfo;

public class RequestNewsMethod {
    ServiceHeadInfo headInfo;
    String cid;
    NewsCallBackInfo callbackInfo;

    public RequestNewsMethod(NewsCallBackInfo callbackInfo, ServiceHeadInfo headInfo, String cid) {
        this.callbackInfo = callbackInfo;
        this.headInfo = headInfo;
        this.cid = cid;
    }
}
