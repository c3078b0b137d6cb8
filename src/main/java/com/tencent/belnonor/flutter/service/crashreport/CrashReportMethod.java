/*
 * Payload decoded from a reportCrash message: the shared header plus the crash stack text.
 */
package com.tencent.belnonor.flutter.service.crashreport;

import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

public class CrashReportMethod {
    public ServiceHeadInfo headInfo;
    public String stack;
}
