/*
 * Carries the header plus the scene, title, content and jump URL of the message.
 */
package com.tencent.belnonor.flutter.service.share;

import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

/**
 * 发送订阅消息的请求参数
 */
public class SendSubscribeMsgReqInfo {

    ServiceHeadInfo headInfo;

    int scene;

    String title;

    String content;


    String jumpUrl;
}
