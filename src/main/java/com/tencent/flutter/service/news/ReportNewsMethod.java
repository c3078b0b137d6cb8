/*
 * Shape into which a reportNews channel message is parsed; count becomes the reported action
 * value.
 */
package com.tencent.flutter.service.news;

import com.tencent.flutter.service.ServiceHeadInfo;

public class ReportNewsMethod {
    ServiceHeadInfo headInfo;
    MobileNewsHeader newsHeader;
    int action;
    int count;
}
