/*
 * Contract for reporting one feature use by id, optionally with string parameters.
 */
package com.tencent.belnonor.flutter.service.report;

import java.util.List;

/**
 * 上报组件
 */
public interface IReportService {

    void report(int featureId);

    void reportWithParams(int featureId, List<String> params);

}
