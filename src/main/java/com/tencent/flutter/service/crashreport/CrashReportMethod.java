/*
 * Message shape decoded from a crash report request, holding the header and the stack text.
 */
package com.tencent.flutter.service.crashreport;

import com.tencent.flutter.service.ServiceHeadInfo;

public class CrashReportMethod {

    public ServiceHeadInfo headInfo;
    public String stack;
}
