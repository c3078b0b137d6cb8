/*
 * Holds a decoded report request: the message header plus the feature id that ReportService reads
 * to call report.
 */
package com.tencent.belnonor.flutter.service.report;

import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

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
