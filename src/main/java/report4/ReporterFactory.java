/*
 * Returns a new SuccessRateReporter on every call; nothing is cached.
 */
package report4;

public class ReporterFactory {
	public static ReportSink create() {
		return new SuccessRateReporter();
	}
}
