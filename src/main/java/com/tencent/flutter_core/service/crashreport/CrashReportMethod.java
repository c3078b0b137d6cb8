/*
 * Header plus crash stack text, deserialized by CrashReportService from incoming messages.
 */
package com.tencent.flutter_core.service.crashreport;

import com.tencent.flutter_core.service.ServiceHeadInfo;

public class CrashReportMethod {

    public ServiceHeadInfo headInfo;

    public String stack;
}
