/*
 * Request data for a subscription check, holding only the service head.
 */
package com.tencent.flutter_core.service.share;

import com.tencent.flutter_core.service.ServiceHeadInfo;

/**
 * 检查订阅请求参数
 */
public class CheckSubscribeReqInfo {
    ServiceHeadInfo headInfo;
}
