/*
 * Request data for launching an app: a service head and a URL.
 */
package com.tencent.flutter_core.service.share;

import com.tencent.flutter_core.service.ServiceHeadInfo;

/**
 * 启动应用请求参数
 */
public class LaunchAppReqInfo {
    ServiceHeadInfo headInfo;

    String url;
}
