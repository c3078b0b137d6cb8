/*
 * Request data for a subscription reminder: the service head plus title, content, an integer scene
 * and a jump link.
 */
package com.tencent.flutter_core.service.share;

import com.tencent.flutter_core.service.ServiceHeadInfo;

/**
 * 发送订阅消息请求参数
 */
public class SendSubscribeMsgReqInfo {
    ServiceHeadInfo headInfo;
    /*
    * 提醒标题
     */
    String title;
    /**
     * 提醒内容
     */
    String content;
    /**
     * 提醒场景
     */
    int scene;
    /**
     * 提醒跳转链接
     */
    String jumpUrl;
}
