// Stand-in for gy.EventReportService of an event-report SDK (not in the tree, not served by any
// registry; name as the vendor-push module imports it): the service events are reported to. The
// stand-in SDK registers none, so nothing is reported.
package gy;

import java.util.Map;

public interface EventReportService {

    void report(String eventName, Map<String, ReportParam> params);
}
