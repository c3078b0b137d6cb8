/*
 * Forwards a status code to GalroDorReport under the fixed command id 6009.
 */
package app.stats;

import galrodor.engine.GalroDorReport;

public class StatReporter {
    public static void report(int status) {
        GalroDorReport.reportCmdExecResult(6009, status);
    }
}
