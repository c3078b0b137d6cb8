package com.tencent.flutter.service.report;

import com.tencent.flutter.service.ServiceHeadInfo;

/**
 * Parsed report message; featureId is forwarded to SoftUseUploadController as the event id.
 */
public class ReportMethod {

    public ServiceHeadInfo headInfo;
    public int featureId;

    public ReportMethod(ServiceHeadInfo headInfo, int featureId) {
        this.headInfo = headInfo;
        this.featureId = featureId;
    }

    @Override
    public String toString() {
        return "ReportMethod{" +
            "headInfo=" + headInfo +
            ", featureId=" + featureId +
            '}';
    }
}
