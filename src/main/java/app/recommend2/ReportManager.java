/*
 * Queues recommendation event reports in a RecommendReportStore and sends them in one batch
 * through SharkService2 on a dedicated HandlerThread. The constructor starts the thread and posts
 * MSG_SEND_REPORTS, which opens the store. report() enriches a copy of each report with device
 * features and stores it at once under lock. queryReportResult() posts MSG_QUERY_REPORT_RESULT and
 * blocks up to its timeout, while waitForReport on the report thread sends every stored entry and
 * waits for the callback. Failed entries that allow retry are stored again until their third
 * failure, and lock guards thread and handler, which release() clears.
 */
package app.recommend2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.qq.taf.jce.PrileLia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import service.ServiceLocator;
import services.DataRefreshEvent;
import shark.SharkCallback;
import shark.SharkService2;
import rcmd.RcmdItem;
import rcmd.RcmdReport;
import rcmd.ReportUtil;

public class ReportManager {
    private HandlerThread thread;
    private ReportHandler handler;
    /**
     * Holds pending entries: report() and onReportResult save into it, and waitForReport reads the
     * whole batch.
     */
    private final RecommendReportStore reportQueue = new RecommendReportStore();
    private final Object lock = new Object();

    /**
     * A null item or report is ignored. Device features are collected first and the report's own
     * envFeatures are added over them, so the report wins on equal keys: collected {1=a, 2=b} with
     * report {2=c} gives {1=a, 2=c}. Entries are dropped when the manager is not ready.
     */
    public void report(RcmdItem item, RcmdReport report) {
        if (item == null || report == null) {
            return;
        }
        RcmdReport copyReport = report.copy();
        Map<Integer, String> envFeatures = DeviceInfoProvider.getInstance().collect();
        if (report.envFeatures != null) {
            envFeatures.putAll(report.envFeatures);
        }
        copyReport.envFeatures = envFeatures;
        ReportEntry entry = new ReportEntry(item, copyReport);
        synchronized (lock) {
            if (this.isReady()) {
                Message msg = this.handler.obtainMessage(ReportHandler.MSG_ADD_REPORT);
                msg.obj = entry;
                // handled directly on the calling thread
                this.handler.handleMessage(msg);
            }
        }
    }

    private class ReportHandler extends Handler {
        static final int MSG_SEND_REPORTS = 0;
        static final int MSG_ADD_REPORT = 1;
        static final int MSG_QUERY_REPORT_RESULT = 2;

        ReportHandler(Looper looper) {
            super(looper);
        }

        /**
         * MSG_ADD_REPORT comes through report() on its caller's thread; the other two codes arrive
         * through the looper on the report thread.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEND_REPORTS:
                    ReportManager.this.reportQueue.open();
                    break;
                case MSG_ADD_REPORT:
                    ReportEntry entry = (ReportEntry) msg.obj;
                    ReportManager.this.reportQueue.saveReport(entry);
                    break;
                case MSG_QUERY_REPORT_RESULT:
                    // waitForReport blocks up to this timeout; the countDown after it releases
                    // queryReportResult.
                    int timeout = msg.arg1;
                    ((ReportResult) msg.obj).retCode = ReportManager.this.waitForReport(timeout);
                    ((ReportResult) msg.obj).latch.countDown();
                    break;
            }
        }
    }

    /**
     * If no thread can be made, the manager stays not ready for good: report() drops entries and
     * queryReportResult returns -5.
     */
    public ReportManager() {
        synchronized (lock) {
            this.initThread();
            if (this.isReady()) {
                this.handler.sendEmptyMessage(ReportHandler.MSG_SEND_REPORTS);
            }
        }
    }

    private void initThread() {
        DataRefreshEvent dataRefreshEvent = ServiceLocator.get(DataRefreshEvent.class);
        if (dataRefreshEvent == null) {
            return;
        }
        this.thread = dataRefreshEvent.createThread("RCMD_Report_Handler");
        if (this.thread != null) {
            this.thread.start();
            this.handler = new ReportHandler(this.thread.getLooper());
        }
    }

    private boolean isReady() {
        return this.thread != null && this.thread.isAlive() && this.handler != null;
    }

    //上报，并尝试返回结果
    public int queryReportResult(long timeout) {
        // Returns -5 when not ready, -4 when the latch is not released within timeout or the wait
        // is interrupted, and otherwise waitForReport's code. lock stays held while waiting, so
        // report() and release() on other threads block until this returns. Both waits use the
        // same timeout, so this one can run out first and return -4 while the send is still
        // finishing.
        synchronized (lock) {
            if (this.isReady()) {
                ReportResult result = new ReportResult(1);
                Message msg = this.handler.obtainMessage(ReportHandler.MSG_QUERY_REPORT_RESULT);
                msg.obj = result;
                msg.arg1 = (int) timeout;
                this.handler.sendMessage(msg);
                boolean ok = false;
                try {
                    ok = result.latch.await(timeout, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                }
                if (ok) {
                    return result.retCode;
                }
                return -4;
            }
            return -5;
        }
    }

    /**
     * quit() discards queued messages. Afterwards isReady() is false, and since only the
     * constructor starts a thread, the manager cannot be restarted.
     */
    public void release() {
        synchronized (lock) {
            if (this.thread != null) {
                this.thread.quit();
            }
            this.thread = null;
            this.handler = null;
        }
    }

    /**
     * Returns 0 without sending when no entries are stored, -7 without SharkService2, -4 when the
     * callback does not arrive within timeout, and otherwise the code the callback sets.
     */
    private int waitForReport(long timeout) {
        ReportEventReq request = new ReportEventReq();
        request.entries = new ArrayList<>();
        List<ReportEntry> reports = this.reportQueue.getReports();
        Iterator<ReportEntry> it = reports.iterator();
        while (it.hasNext()) {
            ReportEntry temp = it.next();
            EventReportReq req = ReportManager.this.createReportEvent(temp.item, temp.report);
            request.entries.add(req);
        }
        ReportEventResp response = new ReportEventResp();
        ReportResult result = new ReportResult(1);
        if (request.entries.size() == 0) {
            return 0;
        }
        SharkService2 service = ServiceLocator.get(SharkService2.class);
        if (service == null) {
            return -7;
        }
        long start = System.currentTimeMillis();
        SharkCallback callback = new SharkCallback() {
            @Override
            public void onFinish(int errorCode, int responseCode, int returnCode, int businessResultCode, PrileLia response) {
                if (RecommendLog.isEnabled()) {
                    RecommendLog.log("ReportManager", "doReport(long)", "onFinish: retCode=" + returnCode +
                            " dataRetCode=" + businessResultCode + " resp=" + response);
                }
                // A nonzero code fails the whole batch: each entry goes to onReportResult with
                // that code, which also becomes retCode.
                int code = new ResponseChecker(6004,
                        new ReportEventResp()).checkResult(responseCode, returnCode, businessResultCode, response);
                if (RecommendLog.isEnabled()) {
                    RecommendLog.log("ReportManager", "doReport(long)", "parsed code is:" + code);
                }
                ReportUtil.reportPair("report_ret", String.valueOf(code));
                ReportUtil.reportSharkResult("report_cost", code, System.currentTimeMillis() - start);
                if (code != 0) {
                    result.retCode = code;
                    Iterator<ReportEntry> failed = reports.iterator();
                    while (failed.hasNext()) {
                        ReportManager.this.onReportResult(failed.next(), code);
                    }
                } else {
                    // A missing response, or an entry count different from the request's, fails
                    // every entry with -3.
                    ReportEventResp realResp = (ReportEventResp) response;
                    if (realResp == null || realResp.entries == null ||
                            realResp.entries.size() != request.entries.size()) {
                        Iterator<ReportEntry> failed = reports.iterator();
                        while (failed.hasNext()) {
                            result.retCode = -3;
                            ReportManager.this.onReportResult(failed.next(), -3);
                        }
                    } else {
                        // code now counts successful entries. Example: per-entry codes [0, 5, 0]
                        // send the second entry to onReportResult with -3, then retCode becomes 2
                        // because any success overwrites -3; if every entry fails, retCode stays
                        // -3.
                        code = 0;
                        for (int i = 0; i < realResp.entries.size(); ++i) {
                            if (realResp.entries.get(i).retCode != 0) {
                                result.retCode = -3;
                                ReportManager.this.onReportResult(reports.get(i), -3);
                            } else {
                                ++code;
                            }
                        }
                        if (code > 0) {
                            result.retCode = code;
                        }
                    }
                }
                // Reached on every path, so the wait below ends as soon as the callback finishes.
                result.latch.countDown();
            }
        };
        service.sendRequestWithTimeout(6004, request, response, 0, callback, timeout);
        boolean ok = false;
        try {
            ok = result.latch.await(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
        }
        if (ok) {
            return result.retCode;
        }
        return -4;
    }

    /**
     * Maps item and report fields onto one request entry; eventCount is narrowed to int and
     * envFeatures are converted by RecommendManager.buildEnvFeatures.
     */
    private EventReportReq createReportEvent(RcmdItem item, RcmdReport report) {
        RecommendLog.log("ReportManager", "createReportEventReqEntry#(RCMDItem, RCMDReport)", "RCMDReport=" + report);
        EventReportReq reqEntry = new EventReportReq();
        reqEntry.categoryId = item.sceneId;
        reqEntry.eventType = report.event;
        reqEntry.eventCnt = (int) report.eventCount;
        reqEntry.itemEventReportContext = item.context;
        reqEntry.itemId = item.itemId;
        reqEntry.itemType = item.itemType;
        reqEntry.envFeatureContainer = RecommendManager.buildEnvFeatures(report.envFeatures);
        reqEntry.reqContext = report.reqContext;
        return reqEntry;
    }

    /**
     * Counts the failure and stores the entry again while it has fewer than three failures and
     * retry is set. Example: the first and second failures re-queue it; the third leaves it out.
     */
    private void onReportResult(ReportEntry entry, int code) {
        RetryInfo retryInfo = entry.retryInfo;
        retryInfo.lastRetCode = code;
        retryInfo.retryCount++;
        if (retryInfo.retryCount < 3 && entry.report.retry) {
            reportQueue.saveReport(entry);
        }
    }

    public static class ReportEntry implements Serializable {
        public RcmdItem item;
        public RcmdReport report;
        public RetryInfo retryInfo;

        public ReportEntry(RcmdItem item, RcmdReport report) {
            this.item = item;
            this.report = report;
            this.retryInfo = new RetryInfo(0);
        }

        public String toString() {
            return "item:" + item + "\nreport:" + report + "\nretryInfo:" + retryInfo;
        }
    }

    private static class RetryInfo implements Serializable {
        public int retryCount = 0;
        public int lastRetCode;

        public RetryInfo(int lastRetCode) {
            this.lastRetCode = lastRetCode;
        }

        @Override
        public String toString() {
            return "retryCount:" + retryCount + " lastRetCode:" + lastRetCode;
        }
    }

    /**
     * One-shot result slot: retCode is written before countDown, so the thread released from await
     * sees it.
     */
    private class ReportResult {
        int retCode = 0;
        CountDownLatch latch;

        ReportResult(int count) {
            latch = new CountDownLatch(count);
        }
    }
}
