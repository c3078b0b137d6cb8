/*
 * Contract for sending usage reports by feature id, either alone or with a list of string
 * parameters.
 */
package com.tencent.flutter_core.service.report;

import java.util.List;

public interface IReportService {
    /**
     * 普通上报的服务接口
     */
    void report(int featureId);

    /**
     * 丙泡上报的服务接口
     */
    void reportWithParams(int featureId, List<String> params);
}
