/*
 * Request data for opening another app: service head, share jump type and target URL.
 */
package com.tencent.flutter_core.service.share;

import com.tencent.flutter_core.service.ServiceHeadInfo;

/**
 * 跳转第三方应用请求参数
 */
public class JumpToThirdPartyAppReqInfo {
    ServiceHeadInfo headInfo;
    /**
     * 分享跳转类型
     */
    int shareType;
    /**
     * 要跳转到的url
     */
    String jumpUrl;
}
