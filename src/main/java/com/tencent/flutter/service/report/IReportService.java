/*
 * Declares event reporting by numeric id, either alone or with an ordered list of string
 * parameters.
 */
package com.tencent.flutter.service.report;

import java.util.List;

public interface IReportService {
    void report(int eventId);
    void reportWithParams(int eventId, List<String> params);
}
