/*
 * Message body for a report with parameters: the head info, the feature id and the string list
 * that ReportService turns into an array for SoftUseUploadController.reportStringParams.
 */
package com.tencent.flutter_core.service.report;

import com.tencent.flutter_core.service.ServiceHeadInfo;

import java.util.List;

public class ReportWithParamsMethod {
    public ServiceHeadInfo headInfo;
    public int featureId;
    public List<String> params;

    public ReportWithParamsMethod(ServiceHeadInfo headInfo, int featureId, List<String> params) {
        this.headInfo = headInfo;
        this.featureId = featureId;
        this.params = params;
    }

    /**
     * Lists all three fields for logging; a null list prints as null.
     */
    @Override
    public String toString() {
        return "ReportWithParamsMethod{" +
                "headInfo=" + headInfo +
                ", featureId=" + featureId +
                ", params=" + params +
                '}';
    }
}
