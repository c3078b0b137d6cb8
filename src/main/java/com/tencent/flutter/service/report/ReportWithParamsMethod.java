/*
 * Shape into which a reportWithParams channel message is parsed; ReportService reads featureId as
 * the event id and params as the ordered string parameters.
 */
package com.tencent.flutter.service.report;

import com.tencent.flutter.service.ServiceHeadInfo;

import java.util.List;

public class ReportWithParamsMethod {

    public ServiceHeadInfo headInfo;
    public int featureId;
    /**
     * Forwarded as a String array in the same order, and it must not be null when ReportService
     * logs it.
     */
    public List<String> params;

    public ReportWithParamsMethod(ServiceHeadInfo headInfo, int featureId, List<String> params) {
        this.headInfo = headInfo;
        this.featureId = featureId;
        this.params = params;
    }

    @Override
    public String toString() {
        return "ReportWithParamsMethod{" +
            "headInfo=" + headInfo +
            ", featureId=" + featureId +
            ", params=" + params +
            '}';
    }
}
