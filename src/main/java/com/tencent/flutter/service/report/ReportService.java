/*
 * onMessageBack hands each message to a background executor, where handleMessage reads the header
 * and dispatches on its method name to report or reportWithParams. Each path parses the full JSON
 * into its own message class and uses featureId as the event id. Both calls to
 * SoftUseUploadController pass the same false flag.
 */
package com.tencent.flutter.service.report;

import executor.BackgroundExecutor;

import android.util.Log;

import com.tencent.flutter.json.NativeJsonUtils;
import com.tencent.flutter.service.IBaseService;
import com.tencent.flutter.service.ServiceHeadInfo;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.List;

import app.report2.SoftUseUploadController;

/**
 * Passes Flutter report messages on to SoftUseUploadController. It never replies to the channel, and
 * send does nothing.
 */
public class ReportService implements IBaseService, IReportService {

    private static final String TAG = "ReportService";
    @Override
    public void onMessageBack(final String json, final BasicMessageChannel.Reply<String> reply) {

        // Unlike the news service, there is no load gate, so a message is handled as soon as the
        // executor runs it.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                handleMessage(json, reply);
            }
        });
    }

    /**
     * A message with no header, or with any other method name, is dropped without a reply.
     */
    private void handleMessage(final String json, final BasicMessageChannel.Reply<String> reply) {
        ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(json);

        if (headInfo == null) {
            return;
        }
        Log.i(TAG, "onMessageBack headInfo: " + headInfo.toString());
        String method = headInfo.methodName;
        if (method.equals("report")) {
            ReportMethod reportMethod = NativeJsonUtils.fromJson(json, ReportMethod.class);
            int eventId = reportMethod.featureId;
            report(eventId);
        }else if (method.equals("reportWithParams")) {
            ReportWithParamsMethod reportWithParamsMethod = NativeJsonUtils.fromJson(json, ReportWithParamsMethod.class);
            int eventId = reportWithParamsMethod.featureId;
            List<String> params = reportWithParamsMethod.params;
            reportWithParams(eventId, params);
        }
    }

    @Override
    public void report(int eventId) {
        Log.i(TAG, "report: " + eventId);
        SoftUseUploadController.reportCount(eventId, false);
    }

    @Override
    public void reportWithParams(int eventId, List<String> params) {
        Log.i(TAG, "reportWithParams: " + eventId + "  params :  " + params.toString());
        // params becomes an array in list order, so ["a", "b"] is sent as {"a", "b"}; a null list
        // throws NullPointerException at the log line above.
        SoftUseUploadController.reportStringParams(eventId, false, params.toArray(new String[params.size()]));
    }

    @Override
    public void send(String eventId) {

    }
}
