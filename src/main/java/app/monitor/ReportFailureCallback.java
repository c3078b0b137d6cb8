/*
 * Callback for records sent right away: on failure each record is saved to the monitor's DAO, so
 * the hourly report sends it again; on success nothing happens.
 */
package app.monitor;

import java.util.List;

class ReportFailureCallback implements Reporter.Callback {
    final EventMonitor monitor;

    ReportFailureCallback(EventMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onReported(boolean success, List<CheckSubscribeResponse> records) {
        if (!success) {
            for (CheckSubscribeResponse record: records) {
                monitor.reporter.saveRecord(record);
            }
        }
    }
}
