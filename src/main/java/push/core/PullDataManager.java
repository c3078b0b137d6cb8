package push.core;

import com.qq.taf.jce.PrileLia;
import com.tencent.qqpimsecure.pushcore.common.PushCore;
import com.tencent.wscl.wslib.platform.FileLog;

import protocol.NotifyPullRequest;
import protocol.NotifyPullResponse;

import push.request.RequestTask;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pulls the pushed items of one trigger from the push server, one pull at a time (running is set
 * while a pull is under way). A pull gets one retry on timeout or on a retryable failure (see
 * RequestTask). The push server is not reachable from this build, so pulls end with an error
 * code.
 */
public class PullDataManager extends RequestTask {

    /**
     * Command id of the notify pull. The push server is not available to this project, so the
     * value (next to the notify report's 3721, see push.report.ReportTask) is unverified.
     */
    static final int CMD_PULL_NOTIFY = 3720;

    /**
     * Code given to the callback when the pull timed out twice.
     */
    public static final int CODE_TIMEOUT = 7;

    private PullDataManager() {
        logTag = "PiPushManager_pull";
    }

    public static PullDataManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Pulls the items for the trigger on the PushCore work thread; the callback gets the result
     * code (0 on success) with the items and conditions of a successful answer.
     */
    public void pull(final int triggerId, final String rule, final Map<Integer, String> params,
                     final int requestType, final FetchCallback fetchCallback) {
        PushCore.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                running.set(true);
                pendingCount.set(0);

                final NotifyPullRequest request = new NotifyPullRequest();
                request.triggerId = triggerId;
                request.rule = rule;
                request.params = (params == null) ? new HashMap<Integer, String>() : new HashMap<Integer, String>(params);
                request.clientId = PushCore.getClientId();

                ResultCallback callback = new ResultCallback() {
                    @Override
                    public <T> void onFinish(int resCode, T obj) {
                        running.set(false);
                        NotifyPullResponse rsp = (obj instanceof NotifyPullResponse) ? (NotifyPullResponse) obj : null;
                        if (fetchCallback != null) {
                            fetchCallback.onFetchResult(requestType, resCode,
                                    rsp == null ? null : rsp.items, rsp == null ? null : rsp.condition, triggerId);
                        }
                    }

                    @Override
                    public void onTimeout() {
                        // One retry; a second timeout ends the pull.
                        if (isIdle()) {
                            pendingCount.incrementAndGet();
                            sendPull(sequence.incrementAndGet(), request, this, 20 * 1000L, true, 0);
                        } else {
                            onFinish(CODE_TIMEOUT, null);
                        }
                    }

                    @Override
                    public void onResult(boolean requestingNext, ResultCallback callback1) {
                        pendingCount.incrementAndGet();
                        sendPull(sequence.incrementAndGet(), request, this, 20 * 1000L, true, requestingNext ? 1 : 0);
                    }
                };
                // The first attempt gives the service 10 s; retries give it 20 s.
                sendPull(sequence.incrementAndGet(), request, callback, 10 * 1000L, false, 0);
            }
        });
    }

    private void sendPull(int reqCode, NotifyPullRequest request, ResultCallback cb, long timeout, boolean postDelay, int extra) {
        send(reqCode, CMD_PULL_NOTIFY, request, new NotifyPullResponse(), cb, timeout, postDelay, extra);
    }

    /**
     * Status 0 only when the transport code and the answer's result are both 0; a non-zero
     * result gives 8 (the delayed-retry path).
     */
    @Override
    protected Object parseResponse(int errorCode, PrileLia response, AtomicInteger status) {
        if (errorCode == 0 && response instanceof NotifyPullResponse) {
            NotifyPullResponse rsp = (NotifyPullResponse) response;
            if (rsp.result == 0) {
                status.set(0);
                return rsp;
            }
            status.set(8);
        }
        return null;
    }

    @Override
    protected void onComplete(int networkType, long startNanos, boolean success) {
        FileLog.logInfo(logTag, "pull complete success=" + success + " net=" + networkType);
    }

    @Override
    protected void onRetry(int networkType, int reqCode, long startNanos) {
        FileLog.logInfo(logTag, "pull failed code=" + reqCode + " net=" + networkType);
    }

    @Override
    protected void onCancel(int networkType, long startNanos) {
        FileLog.logInfo(logTag, "pull cancelled net=" + networkType);
    }

    @Override
    protected void onFinished(int networkType, long startNanos) {
        FileLog.logInfo(logTag, "pull finished net=" + networkType);
    }

    private interface InstanceHolder {
        PullDataManager instance = new PullDataManager();
    }
}
