/*
 * Receives crash messages from Flutter and passes their stack text to the crash-reporting SDK as a
 * caught exception. onMessageBack decodes the header, checks its method name, and hands the
 * decoded stack to reportCrash, which ignores blank text.
 */
package com.tencent.belnonor.flutter.service.crashreport;

import android.util.Log;

import com.tencent.feedback.eup.CrashReport;
import com.tencent.belnonor.flutter.json.NativeJsonUtils;
import com.tencent.belnonor.flutter.service.IBaseService;
import com.tencent.belnonor.flutter.service.ServiceHeadInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import io.flutter.plugin.common.BasicMessageChannel;

public class CrashReportService implements IBaseService, ICrashReport {

    private static final String TAG = "CrashReportService";

    @Override
    public void send(String json) {
    }

    @Override
    public void onMessageBack(String json, BasicMessageChannel.Reply<String> reply) {
        // A message whose header cannot be decoded is ignored and gets no reply.
        ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(json);
        if (headInfo == null) {
            return;
        }
        Log.i(TAG, "onMessageBack headInfo: " + headInfo.toString());
        if (headInfo.methodName.equals("reportCrash")) {
            CrashReportMethod crashReportMethod = NativeJsonUtils.fromJson(json, CrashReportMethod.class);
            reportCrash(crashReportMethod.stack);
        }
    }

    @Override
    public void reportCrash(String crashInfo) {
        if (StringUtil.isBlank(crashInfo)) {
            return;
        }
        Log.e(TAG, "reportCrash: " + crashInfo);
        // The stack text becomes the exception message, so the reported exception's own Java stack
        // trace points at this method, not at the Dart code.
        Exception throwable = new Exception(crashInfo);
        CrashReport.handleCatchException(Thread.currentThread(), throwable, "Flutter Crash", null);
    }

}
