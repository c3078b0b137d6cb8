/*
 * Request to send a subscription message with title, content, jump link and scene.
 */
package com.tencent.flutter.service.share;

import com.tencent.flutter.service.ServiceHeadInfo;

public class SendSubscribeMsgReqInfo {
    ServiceHeadInfo headInfo;
    String title;
    String content;
    String jumpUrl;
    int scene;
}
