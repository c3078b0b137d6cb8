/*
 * Sends one channel report and reports success or failure to a callback.
 */
package app.report;

public interface ChannelReporter {
    public void report(String flag, String action, String extra, ReportCallback cb);

    public interface ReportCallback {
        public void onSuccess();

        public void onFailure();
    }
}
