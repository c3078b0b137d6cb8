/*
 * Holds a decoded reportWithParams request: header, feature id and string parameters.
 * ReportService turns the parameters into an array for the upload controller. toString prints all
 * three for logging.
 */
package com.tencent.belnonor.flutter.service.report;

import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

import java.util.List;

public class ReportWithParamsMethod {

    public ServiceHeadInfo headInfo;
    public int featureId;
    /**
     * Element order is kept when the list is turned into an array.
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
