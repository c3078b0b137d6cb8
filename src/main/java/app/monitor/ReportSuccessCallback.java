/*
 * Callback for the hourly batch: it deletes the sent records from the DAO only on success, so
 * failed records stay stored for the next cycle.
 */
package app.monitor;

import java.util.List;

class ReportSuccessCallback implements Reporter.Callback {
    final EventMonitor monitor;

    ReportSuccessCallback(EventMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onReported(boolean success, List<CheckSubscribeResponse> records) {
        if (success) {
            monitor.reporter.deleteRecords(records);
        }
    }
}
