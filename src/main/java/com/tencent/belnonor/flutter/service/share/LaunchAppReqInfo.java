/*
 * Holds the header and the URL used to launch an app.
 */
package com.tencent.belnonor.flutter.service.share;

import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

/**
 * 唤起应用的请求参数
 */
public class LaunchAppReqInfo {

    ServiceHeadInfo headInfo;

    String url;

}
