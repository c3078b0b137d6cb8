/*
 * Base for tasks that send one protocol request through the shark service and decide what happens
 * after each reply. send posts a 20-second timeout message on a main-looper handler and sends the
 * request. In the reply, the subclass parses the data into a status code, and from that status and
 * the network type send either finishes or schedules a retry message one second later. Timeout and
 * retry messages come back through the handler to the caller's ResultCallback, which decides
 * whether to send again. Callers count retries in pendingCount, and send schedules a delayed retry
 * only while that count is below 1.
 */
package push.request;

import app.push.NetworkUtils;
import app.push.SimUtils;

import android.os.Message;
import android.util.SparseArray;

import com.qq.taf.jce.PrileLia;
import com.tencent.qqpimsecure.pushcore.common.PushCore;
import com.tencent.qqpimsecure.pushcore.common.WeakHandler;

import service.ServiceLocator;

import shark.SharkCallback;
import shark.SharkService2;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *   执行网络请求并处理超时与重试的基类。
 */
public abstract class RequestTask {

    /**
     * 外部处理返回结果的时候，使用的回调接口
     */
    public interface ResultCallback {
        /**
         * 网络请求返回后（包括失败和成功）调用。
         *
         * @param reqCode 请求的错误码
         */
        public <T> void onFinish(int reqCode, T obj);

        /**
         * 网络请求超时时调用。
         */
        public void onTimeout();

        /**
         * 延迟重试的消息到达时调用。
         *
         * @param requestingNext 是否需要切换网络后重试。
         */
        public void onResult(boolean requestingNext, ResultCallback callback);
    }

    private static final int MSG_ID_TIMEOUT = 0x2001;
    private static final int MSG_ID_RESULT = 0x2002;

    protected static String logTag = "_Fetch";
    /**
     * 请求ID生成的序列号。
     */
    protected static final AtomicInteger sequence = new AtomicInteger(1);
    protected final int minRequestId = 10000;
    protected final int maxRequestId = 20000;

    // 已发起的重试次数
    public AtomicInteger pendingCount = new AtomicInteger(0);

    /**
     * Callbacks waiting for a delayed retry message, keyed by the id that message carries. If a
     * callback is removed before delivery, its message does nothing.
     */
    private final SparseArray<ResultCallback> pendingCallbacks = new SparseArray<ResultCallback>();

    // 当前是否有任务正在执行。
    public AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Runs on the main looper, so timeout and retry callbacks arrive there. A timeout message
     * calls onTimeout on the callback it carries. A retry message takes its callback out of
     * pendingCallbacks by id and calls onResult with the message's switch flag and that same
     * callback.
     */
    protected WeakHandler<RequestTask> handler = new WeakHandler<RequestTask>(this, PushCore.getContext().getMainLooper()) {
        @Override
        protected void handleTarget(RequestTask task, Message msg) {
            if (task == null) {
                return;
            }
            switch (msg.what) {
                case MSG_ID_TIMEOUT:
                    if (msg.obj != null) {
                        ((ResultCallback) msg.obj).onTimeout();
                    }
                    break;
                case MSG_ID_RESULT:
                    ResultCallback r = getCallback(msg.arg1);
                    removeCallback(msg.arg1);
                    if (r != null) {
                        r.onResult((Boolean) msg.obj, r);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only one timeout is pending per task, because cancelTimeout removes every earlier timeout
     * message on this handler; a newer send therefore replaces an older send's timeout. A null
     * callback posts nothing.
     */
    protected void postTimeout(long timeout, int requestId,
                               ResultCallback callback) {
        if (callback == null)
            return;
        // 取消之前的超时通知。
        cancelTimeout();
        //增加超时，如果在timeout时间后没有返回，那么认为超时
        Message msg = handler.obtainMessage(MSG_ID_TIMEOUT);
        msg.obj = callback;
        msg.arg1 = requestId;

        handler.sendMessageDelayed(msg, timeout);
    }

    /**
     * The callback is kept in pendingCallbacks rather than in the message, so calling
     * cancelCallback on the id before the delay ends stops delivery. The switch flag travels in
     * msg.obj.
     */
    protected void postResult(long delay, int requestId, ResultCallback callback, boolean attemptToSwitch) {
        if (callback == null)
            return;
        putCallback(requestId, callback);

        Message msg = handler.obtainMessage(MSG_ID_RESULT);
        msg.arg1 = requestId;
        msg.obj = attemptToSwitch;
        handler.sendMessageDelayed(msg, delay);
    }

    /**
     * 取消正在等待返回结果的一个请求。
     *
     * @param requestId 请求ID
     * @return 是否存在该请求的回调。
     */
    protected boolean cancelCallback(int requestId) {
        return removeCallback(requestId);
    }

    private void putCallback(int requestId, ResultCallback callback) {
        synchronized (pendingCallbacks) {
            pendingCallbacks.put(requestId, callback);
        }
    }

    private boolean removeCallback(int requestId) {

        synchronized (pendingCallbacks) {
            ResultCallback result = pendingCallbacks.get(requestId);
            pendingCallbacks.delete(requestId);
            return result != null;
        }
    }

    private ResultCallback getCallback(int requestId) {

        synchronized (pendingCallbacks) {
            return pendingCallbacks.get(requestId, null);
        }
    }

    /**
     * Reports whether a timeout was still waiting, then removes it. send reads true as meaning the
     * reply arrived before the 20-second timeout fired.
     */
    protected boolean cancelTimeout() {
        boolean hasTimeout = handler.hasMessages(MSG_ID_TIMEOUT);
        handler.removeMessages(MSG_ID_TIMEOUT);
        return hasTimeout;
    }

    /**
     * Idle means no retry has been counted in pendingCount, and delayed retries are scheduled only
     * while idle.
     */
    public boolean isIdle() {
        return pendingCount.get() < 1;
    }

    protected <K extends PrileLia, T extends PrileLia> void send(final int requestId, int commandId, K requestData,
                                                                   final T respData, final ResultCallback callback,
                                                                   final long timeout,
                                                                   boolean postDelay, final int extra) {
        // 请求数据为空时直接以错误码 1 回调。
        if (requestData == null) {
            // With no request, nothing is sent and no timeout is posted; the callback gets code 1
            // at once.
            if (callback != null) {
                callback.onFinish(1, null);
            }
            return;
        }

        final long s = System.nanoTime();
        // The handler timeout is always 20 s. The timeout argument goes only to
        // sendRequestWithTimeout.
        postTimeout(20000L, requestId, callback);

        ServiceLocator.get(SharkService2.class).sendRequestWithTimeout(commandId, requestData, respData, getFlags(extra), new SharkCallback() {
            @Override
            public void onFinish(int cmd, int sno, int returnCode, int failedCode, PrileLia data) {
                boolean hasTimeout = cancelTimeout();
                // Removes any retry callback still registered under this request's id.
                cancelCallback(requestId);
                final boolean switchNeeded;
                // Starts at -1. parseResponse sets 0 for success or another code, and a value it
                // leaves untouched falls through to the transport error mapping below.
                final AtomicInteger status = new AtomicInteger(-1);
                PrileLia resp = (PrileLia) parseResponse(returnCode, data, status);
                int networkType = NetworkUtils.getNetworkClass();


                final boolean sendRequestDelayed;

                if (status.get() == 0) {
                    switchNeeded = false;
                    sendRequestDelayed = false;
                    onComplete(networkType, s, true);
                } else if (status.get() == 8) {
                    switchNeeded = false;
                    // 没有正在重试的请求时延迟重试
                    sendRequestDelayed = isIdle();
                    if (!sendRequestDelayed) {
                        onComplete(networkType, s, false);
                    }

                } else if (status.get() == 10 || status.get() == 9) {
                    switchNeeded = false;
                    sendRequestDelayed = false;
                    onComplete(networkType, s, false);

                } else {
                    boolean isWifiNetWork = false;

                    // 将网络错误码映射为请求状态
                    int errorCode = classifyError(returnCode);
                    // Example: returnCode -220004 gives detail -4, which maps to status 6. Detail
                    // -15 maps to 8, -6 and -2 map to 7, and all others map to -1.
                    switch (errorCode) {
                        case -17:
                        case -4:
                        case -3:
                            status.set(6);
                            break;
                        case -15:
                            status.set(8);
                            break;
                        case -6:
                        case -2:
                            status.set(7);
                            break;
                        default:
                            status.set(-1);
                            break;
                    }

                    isWifiNetWork = networkType == 1;
                    boolean proxyNetwork =
                            networkType == -1
                                    || networkType == 0
                                    || networkType == 2;


                    // Network type 1 is never in proxyNetwork, so this reduces to: fall back
                    // unless on type 1 with a detail other than -4. For example, type 1 with -3
                    // gives no delayed retry, while type 0, or type 1 with -4, gives one if idle.
                    boolean needFallback = !(isWifiNetWork && !proxyNetwork && errorCode != -4);

                    // 非 WiFi 或错误码为 -4 时，若没有正在重试的请求则延迟重试.
                    sendRequestDelayed = needFallback && isIdle();

                    // Only the type 1 with -4 case asks the retry to switch, and only when the SIM
                    // is ready. This flag becomes requestingNext in onResult.
                    switchNeeded = isWifiNetWork && errorCode == -4
                            && isIdle()
                            && SimUtils.isSimReady(PushCore.getContext());


                    if (!sendRequestDelayed) {
                        // 对于服务器返回的这几种错误码，调用 onCancel。
                        int code = errorCategory(returnCode);
                        // Example: -450012 has category -450000, so onCancel runs; a code in
                        // category -30000 goes to onRetry instead.
                        boolean back = code == -220000
                                || code == -450000
                                || code == -540000
                                || code == -160000;

                        if (back) {
                            onCancel(networkType, s);
                        } else {
                            onRetry(networkType, returnCode, s);
                        }
                    }
                }

                // Without a retry, the callback hears the result only if the timeout was still
                // pending or a retry is already counted; otherwise onFinish is not called here.
                // Data is passed only on status 0.
                if (callback != null && !sendRequestDelayed && (hasTimeout || !isIdle())) {
                    callback.onFinish(status.get(),
                            status.get() != 0 ? null : resp);
                }

                if (sendRequestDelayed) {
                    // The retry message gets a fresh id from sequence and arrives after 1 s.
                    postResult(1000L, sequence.incrementAndGet(), callback, switchNeeded);
                } else {
                    onFinished(networkType, s);
                }
            }
        }, timeout);
    }

    /**
     * The detail part of a transport error code (e.g. -4 of -220004); codes are a category in
     * steps of 10000 plus a detail.
     */
    private static int classifyError(int returnCode) {
        // Java's remainder keeps the sign: -220004 % 10000 is -4, and a code between -9999 and 0
        // is its own detail.
        return returnCode % 10000;
    }

    /**
     * The category part of a transport error code (e.g. -220000 of -220004).
     */
    private static int errorCategory(int returnCode) {
        // Integer division truncates toward zero: -220004 / 10000 is -22, and times 10000 gives
        // -220000. Codes above -10000 give 0.
        return (returnCode / 10000) * 10000;
    }

    protected abstract <T> T parseResponse(int errorCode, PrileLia response, AtomicInteger status);

    /**
     * @param startNanos 请求开始时的 System.nanoTime()
     */
    protected abstract void onComplete(int networkType, long startNanos, boolean success);

    protected abstract void onRetry(int networkType, int reqCode, long startNanos);

    protected abstract void onCancel(int networkType, long startNanos);

    protected abstract void onFinished(int networkType, long startNanos);

    protected int getFlags(int extra) {
        // Extra 1 or 2 selects flag 8192 and anything else selects 1. ReportTask passes 1 when
        // onResult's requestingNext is true.
        return extra == 1 || extra == 2 ? 8192 : 1;
    }
}
