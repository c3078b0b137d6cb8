/*
 * Turns screen and click events into buried-point log entries. Each method looks up the report ID
 * for the given activity, fragment or view name and, only when one is registered, hands it with
 * the current time to NoBuriedReportService. Show events open an entry with -1 as the second time,
 * gone events update the time of the entry for that ID, and clicks record the same timestamp
 * twice.
 */
package app.elmezo;

import com.tencent.belnonor.common.nordebex.ext.store.NoBuriedReportService;
import com.tencent.wscl.wslib.platform.FileLog;

public final class ReportManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile ReportManager instance;

    private ReportManager() {
    }

    public static ReportManager getInstance() {
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager();
                }
            }
        }
        return instance;
    }

    public void reportActivityShow(String activityFullName) {
        int id = ReportIdLookup.getActivityId(activityFullName);

        // -1 is the lookup result for unregistered names, so those events are dropped without any
        // report.
        if (id != -1) {
            FileLog.logInfo("NordeBexReport", "reportActivityShow activityName : id = " + activityFullName + ":" + id);
            NoBuriedReportService.reportLog(id, System.currentTimeMillis(), -1L);
        }
    }

    public void reportActivityGone(String activityFullName) {
        int id = ReportIdLookup.getActivityId(activityFullName);

        if (id != -1) {
            FileLog.logInfo("NordeBexReport", "reportActivityGone activityName : id = " + activityFullName + ":" + id);
            NoBuriedReportService.updateLogTime(id, System.currentTimeMillis());
        }
    }

    public void reportFragmentShow(String fragmentFullName) {
        int id = ReportIdLookup.getFragmentId(fragmentFullName);

        if (id != -1) {
            FileLog.logInfo("NordeBexReport", "reportFragmentShow = " + fragmentFullName + " / " + id);
            NoBuriedReportService.reportLog(id, System.currentTimeMillis(), -1L);
        }
    }

    public void reportFragmentGone(String fragmentFullName) {
        int id = ReportIdLookup.getFragmentId(fragmentFullName);

        if (id != -1) {
            FileLog.logInfo("NordeBexReport", "reportFragmentGone = " + fragmentFullName + " / " + id);
            NoBuriedReportService.updateLogTime(id, System.currentTimeMillis());
        }
    }

    public void reportViewClick(String viewName) {
        int id = ReportIdLookup.getViewId(viewName);

        if (id != -1) {
            FileLog.logInfo("NordeBexReport", "reportViewClick = " + viewName + " / " + id);
            long now = System.currentTimeMillis();
            // One now value fills both time arguments, so the two times are identical.
            NoBuriedReportService.reportLog(id, now, now);
        }
    }

    /**
     * 立即上报所有日志
     */
    public void flush() {
        NoBuriedReportService.requestReport();
    }
}
