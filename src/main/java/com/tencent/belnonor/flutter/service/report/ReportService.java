/*
 * Receives report requests from the Flutter side over a BasicMessageChannel and forwards them to
 * the usage upload controller. Each message is moved onto a background executor. There its header
 * is decoded, and the method name picks the payload class. The feature id, and any parameters,
 * then go to the controller. send does nothing.
 */
package com.tencent.belnonor.flutter.service.report;

import executor.BackgroundExecutor;

import android.util.Log;

import com.tencent.belnonor.flutter.json.NativeJsonUtils;
import com.tencent.belnonor.flutter.service.IBaseService;
import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.List;

import app.report2.SoftUseUploadController;

public class ReportService implements IBaseService, IReportService {

    private static final String TAG = "ReportService";

    @Override
    public void onMessageBack(String json, BasicMessageChannel.Reply<String> reply) {
        // Decoding and uploading run off the calling thread, so onMessageBack returns at once.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                handleMessage(json, reply);
            }
        });
    }

    private void handleMessage(String json, BasicMessageChannel.Reply<String> reply) {
        ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(json);
        // A message whose header cannot be read is ignored.
        if (headInfo != null) {
            Log.i(TAG, "onMessageBack headInfo: " + headInfo.toString());
            // The method name decides which payload class the same JSON is decoded into a second
            // time; names other than these two do nothing.
            String methodName = headInfo.methodName;
            if (methodName.equals("report")) {
                ReportMethod reportMethod = NativeJsonUtils.fromJson(json, ReportMethod.class);
                report(reportMethod.featureId);
            } else if (methodName.equals("reportWithParams")) {
                ReportWithParamsMethod reportWithParamsMethod = NativeJsonUtils.fromJson(json, ReportWithParamsMethod.class);
                reportWithParams(reportWithParamsMethod.featureId, reportWithParamsMethod.params);
            }
        }
    }

    @Override
    public void send(String s) {

    }

    @Override
    public void report(int featureId) {
        Log.i(TAG, "report: " + featureId);
        // The false flag is passed to the controller unchanged.
        SoftUseUploadController.reportCount(featureId, false);

    }

    @Override
    public void reportWithParams(int featureId, List<String> params) {

        Log.i(TAG, "reportWithParams: " + featureId + "  params :  " + params.toString());
        // params must be non-null, since the log line above calls toString on it. The list is
        // copied in order into an array of its own size, so [a, b] becomes a two-element String
        // array.
        SoftUseUploadController.reportStringParams(featureId, false, params.toArray(new String[params.size()]));

    }

}
