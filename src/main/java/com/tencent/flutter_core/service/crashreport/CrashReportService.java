/*
 * Receives crash messages over the Flutter message channel and forwards their stack text to the
 * crash reporting library. onMessageBack reads the header first. Full parsing and reportCrash
 * happen only when the header's methodName is reportCrash.
 */
package com.tencent.flutter_core.service.crashreport;

import android.util.Log;

import com.tencent.feedback.eup.CrashReport;
import com.tencent.flutter_core.json.NativeJsonUtils;
import com.tencent.flutter_core.service.IBaseService;
import com.tencent.flutter_core.service.ServiceHeadInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import io.flutter.plugin.common.BasicMessageChannel;

public class CrashReportService implements IBaseService, ICrashReport {

    private final static String TAG = "CrashReportService";

    @Override
    public void send(String jsonMethod) {

    }

    @Override
    public void onMessageBack(String method, BasicMessageChannel.Reply<String> reply) {
        ServiceHeadInfo headInfo;
        try {
            headInfo = NativeJsonUtils.getHeadInfo(method);
            if (headInfo != null) {
                Log.i(TAG, "onMessageBack headInfo: " + headInfo.toString());
                // A null methodName or malformed JSON throws here. The catch below prints the
                // error, so the handler never passes it on to the channel.
                if (headInfo.methodName.equals("reportCrash")) {
                    CrashReportMethod jmethod = NativeJsonUtils.fromJson(
                            method,
                            CrashReportMethod.class);
                    reportCrash(jmethod.stack);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportCrash(String stack) {
        if (!StringUtil.isEmpty(stack)) {
            Log.e(TAG, "reportCrash: " + stack);
            // The Flutter stack becomes the exception message, while the exception's own trace is
            // this native call site. It is reported under the label Flutter Crash.
            Exception crashException = new Exception(stack);
            CrashReport.handleCatchException(Thread.currentThread(),
                    crashException, "Flutter Crash", null);
        }
    }
}
