/*
 * Request payload for a subscription check, carrying only the header.
 */
package com.tencent.belnonor.flutter.service.share;

import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

/**
 * 用于检测某消息订阅功能是否有效
 */
public class CheckSubscribeReqInfo {

    ServiceHeadInfo headInfo;

}
