/*
 * Groups a count, an action code, a news header and the service head info as one message body.
 */
package com.tencent.flutter_core.service.news;

import com.tencent.flutter_core.service.ServiceHeadInfo;

public class ReportNewsMethod {
    int count;
    int action;
    MobileNewsHeader newsHeader;
    ServiceHeadInfo headInfo;
}
