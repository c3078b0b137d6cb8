/*
 * Handles crash reports that arrive over the channel. onMessageBack reads the header from the JSON
 * and decodes the full message when the method is reportCrash. reportCrash then hands the stack
 * text to the crash reporting SDK as a caught exception on the current thread.
 */
package com.tencent.flutter.service.crashreport;

import android.util.Log;

import com.tencent.feedback.eup.CrashReport;
import com.tencent.flutter.json.NativeJsonUtils;
import com.tencent.flutter.service.IBaseService;
import com.tencent.flutter.service.ServiceHeadInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import io.flutter.plugin.common.BasicMessageChannel;

public class CrashReportService implements IBaseService, ICrashReport {

    @Override
    public void send(String data) {
    }

    private static final String TAG = "CrashReportService";

    @Override
    public void onMessageBack(String data, BasicMessageChannel.Reply<String> callback) {
        // The same JSON string is parsed twice: once here for the header, and again below into
        // CrashReportMethod for the stack.
        ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(data);
        if (headInfo != null) {
            Log.i(TAG, "onMessageBack headInfo: " + headInfo.toString());
            String methodName = headInfo.methodName;
            // Only reportCrash is handled. Any other name, or a null header, is ignored, and the
            // callback is never replied to.
            if (methodName.equals("reportCrash")) {
                reportCrash(NativeJsonUtils.fromJson(data, CrashReportMethod.class).stack);
            }
        }
    }

    @Override
    public void reportCrash(String stack) {
        // Stack text that StringUtil.isEmpty rejects is dropped without logging or reporting.
        if (!StringUtil.isEmpty(stack)) {
            Log.e(TAG, "reportCrash: " + stack);
            // The stack arrives as text, so it becomes the message of a new Exception. That
            // exception's own Java trace points here, not at the Flutter code.
            Exception exception = new Exception(stack);
            CrashReport.handleCatchException(Thread.currentThread(), exception, "Flutter Crash", null);
        }
    }
}
