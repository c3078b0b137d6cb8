/*
 * Target of NativeJsonUtils.fromJson for reportNews messages; the int count is widened to long.
 */
package com.tencent.belnonor.flutter.service.news;

import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

/**
 * 上报事件的类，json转化时用到
 */

public class ReportNewsMethod {

    ServiceHeadInfo headInfo;

    MobileNewsHeader newsHeader;

    int action;

    int count;

}
