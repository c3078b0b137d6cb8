/*
 * Sends a status report and later tells an optional listener whether the server accepted it.
 */
package autobackup.report;

public interface ReportRequester {
	void requestStatusReport(int status, ReportResultListener listener);

	interface ReportResultListener {
		void onResult(boolean result);
	}
}
