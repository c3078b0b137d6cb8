/*
 * Sends a batch of push reports to the server as a singleton RequestTask. reportRecommend posts
 * its work to the DataRefreshEvent service, copies the items into one ReportRequest and sends it
 * with a 10-second timeout. Timeout and delayed retries resend that same request with a 20-second
 * timeout. When the exchange ends, the listener gets the result code together with the submitted
 * items rather than the server's reply, so ReportManager can cache them again on failure.
 * parseReport turns the reply into the status codes that RequestTask uses to choose success, retry
 * or failure.
 */
package push.report;

import protocol.NotifyReportItem;
import protocol.ReportRequest;
import app.push.league.ReportResponse;

import com.qq.taf.jce.PrileLia;

import service.ServiceLocator;

import services.DataRefreshEvent;

import push.request.RequestTask;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *  上报推荐的信息，全局单例。
 */
public class ReportTask extends RequestTask {

    private ReportTask() {
        logTag = "PiPushManager_report";
    }

    public static final ReportTask getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    protected Object parseResponse(int errorCode, PrileLia response, AtomicInteger status) {
        return parseReport(errorCode, response, status);
    }

    /**
     * Status becomes 0 only when the transport code is 0 and the reply is a ReportResponse with
     * retCode 0. A ReportResponse with any other retCode gives 8, which send may retry after a
     * delay while idle. Any other reply leaves status as the caller set it and returns null.
     */
    protected ReportResponse parseReport(int errorCode, PrileLia response, AtomicInteger status) {
        if (errorCode == 0 && response != null && response instanceof ReportResponse) {
            ReportResponse rsp = (ReportResponse) response;
            if (rsp.retCode == 0) {
                status.set(0);
                return rsp;
            }
            status.set(8);
        }
        return null;
    }

    public void reportRecommend(final ArrayList<NotifyReportItem> items, final ResultListener listener) {
        ServiceLocator.get(DataRefreshEvent.class).post(new Runnable() {
            @Override
            public void run() {
                // Resetting pendingCount makes the task idle again, so this batch can start its
                // own timeout or delayed retry.
                running.set(true);
                pendingCount.set(0);

                final ReportRequest request = new ReportRequest();
                request.items = new ArrayList<NotifyReportItem>();
                if (items != null) {
                    request.items.addAll(items);
                }

                ResultCallback callback = new ResultCallback() {
                    @Override
                    public <T> void onFinish(int resCode, T obj) {
                        if (listener != null) {
                            listener.onData(resCode, items);
                        }
                        running.set(false);
                    }

                    @Override
                    public void onTimeout() {
                        if (isIdle()) {
                            pendingCount.incrementAndGet();
                            sendReport(sequence.incrementAndGet(), request, this, 20 * 1000L, true, 0);
                        }
                    }

                    @Override
                    public void onResult(boolean requestingNext, ResultCallback callback1) {
                        pendingCount.incrementAndGet();
                        // Each resend is counted in pendingCount. A true requestingNext becomes
                        // extra 1, which getFlags turns into flag 8192 instead of 1.
                        sendReport(sequence.incrementAndGet(), request, this, 20 * 1000L, true, requestingNext ? 1 : 0);
                    }
                };
                int requestId = sequence.incrementAndGet();
                sendReport(requestId, request, callback, 10 * 1000L, false, 0);
            }
        }, "startReportRecommendData");
    }

    private void sendReport(int reqCode, ReportRequest reportReq, ResultCallback cb, long timeout/*ms*/, boolean postDelay, int extra) {

        send(reqCode, 3721, reportReq, new ReportResponse(), cb, timeout, postDelay, extra);
    }

    @Override
    protected void onRetry(int networkType, int reqCode, long startNanos) {

    }

    @Override
    protected void onFinished(int networkType, long startNanos) {

    }

    @Override
    protected void onComplete(int networkType, long startNanos, boolean success) {

    }

    @Override
    protected void onCancel(int networkType, long startNanos) {

    }

    private interface InstanceHolder {
        ReportTask instance = new ReportTask();
    }
}
