/*
 * Receives report messages from Flutter and forwards them to SoftUseUploadController.
 * onMessageBack moves the work onto TaskRunner, then the head info's method name selects a plain
 * count report or a report with string parameters; any other name is ignored. No reply is sent
 * through the channel, and send does nothing.
 */
package com.tencent.flutter_core.service.report;

import app.report2.SoftUseUploadController;

import aki.TaskRunner;

import android.util.Log;

import com.tencent.flutter_core.json.NativeJsonUtils;
import com.tencent.flutter_core.service.IBaseService;
import com.tencent.flutter_core.service.ServiceHeadInfo;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.List;

/**
 * 上报服务的实现类
 */
public class ReportService implements IBaseService, IReportService {
    private static final String TAG = "ReportService";
    @Override
    public void onMessageBack(final String msg, final BasicMessageChannel.Reply<String> reply) {
        // Parsing and uploading run off the calling thread, so onMessageBack returns at once.
        TaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                handleMessage(msg, reply);

            }
        });
    }

    private void handleMessage(String msg, final BasicMessageChannel.Reply<String> reply) {
        ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(msg);
        if (headInfo == null) {
            return;
        } else {
            Log.i(TAG, "onMessageBack headInfo: " + headInfo.toString());
            String methodName = headInfo.methodName;
            // Method names are matched exactly, case included.
            if(methodName.equals("report")){
                //普通上报
                ReportMethod method = (ReportMethod) NativeJsonUtils.fromJson(msg, ReportMethod.class);
                report(method.featureId);
            }else if(methodName.equals("reportWithParams")){
                //丙泡上报
                ReportWithParamsMethod method = (ReportWithParamsMethod) NativeJsonUtils.fromJson(msg, ReportWithParamsMethod.class);
                reportWithParams(method.featureId, method.params);
            }
        }
    }

    @Override
    public void send(String msg) {
    }

    @Override
    public void report(int featureId) {
        Log.i(TAG,"report: "+featureId);
        // The same false flag is passed for every plain report.
        SoftUseUploadController.reportCount(featureId, false);
    }

    @Override
    public void reportWithParams(int featureId, List<String> params) {
        // params must not be null, because it is logged and then converted to an array for
        // SoftUseUploadController.
        Log.i(TAG,"reportWithParams: "+featureId + "  params :  "+params.toString());
        // The list becomes an array in the same order; an empty list sends no parameters.
        SoftUseUploadController.reportStringParams(featureId, false, params.toArray(new String[params.size()]));
    }
}
