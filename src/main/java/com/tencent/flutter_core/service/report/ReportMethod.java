/*
 * Message body for a plain report: the head info and the integer feature id that ReportService
 * passes to SoftUseUploadController.reportCount.
 */
package com.tencent.flutter_core.service.report;

import com.tencent.flutter_core.service.ServiceHeadInfo;

public class ReportMethod {
    public ServiceHeadInfo headInfo;
    public int featureId;

    public ReportMethod(ServiceHeadInfo headInfo, int featureId) {
        this.headInfo = headInfo;
        this.featureId = featureId;
    }

    /**
     * Lists both fields for logging.
     */
    @Override
    public String toString() {
        return "ReportMethod{" +
                "headInfo=" + headInfo +
                ", featureId=" + featureId +
                '}';
    }
}
