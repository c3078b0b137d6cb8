package app.sylatro;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Pair;

import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import adb.BaseOutlet;
import adb.ByteCallback;
import adb.CallbackListener;
import adb.CloudRequestUtil;
import adb.ErrorCodes;
import adb.Interceptor;
import adb.PushListener;
import adb.RequestFlags;
import network.NetworkChecker;
import app.AppContext;

/**
 * Relays requests from this process to the service as Bundles and routes each reply back to its
 * callback by local id. pendingRequests, sentRequests and registeredPushes are guarded by lock.
 */
public class SharkProcessProxy {
    private final Object lock = new Object();
    private RequestIdGenerator idGenerator;
    private BaseOutlet reporter;
    private SharkImpl config;
    private int pid;
    private ArrayList<PushRequest> pendingRequests;
    private Map<Integer, PushRequest> sentRequests;
    private Handler workHandler;
    private ExecutorService workQueue;
    private Interceptor serviceSender;
    private Map<Integer, Pair<PrileLia, PushListener>> registeredPushes;

    /**
     * The work handler runs on the config's looper. Bundle sends run on a single-thread executor,
     * so they keep submission order.
     */
    public SharkProcessProxy(BaseOutlet rep, SharkImpl cfg) {
        this.pendingRequests = new ArrayList();
        this.sentRequests = new HashMap();
        this.registeredPushes = new HashMap();
        this.reporter = rep;
        this.config = cfg;
        this.pid = Process.myPid();
        this.workHandler = new WorkHandler(cfg.getLooper());
        this.workQueue = ThreadUtil.newSingleThreadExecutor("SharkProcessProxy-WorkQueue");
        this.idGenerator = new RequestIdGenerator();
        this.serviceSender = cfg.config.interceptor;
    }

    /**
     * Requests wait in pendingRequests until message 1 is handled. Several calls made before then
     * go out as one batch.
     */
    public void enqueueRequest(long connId, int seq, long prevHeadId, int cmdType, PrileLia requestData, byte[] requestBytes, PrileLia headerData, int flags, CallbackListener callback, long timeoutMs, long pushHeadTime, int retryCount) {
        int localCmd = this.idGenerator.next();

        PushRequest pushRequest = new PushRequest(localCmd, seq, prevHeadId, connId, cmdType, requestData, requestBytes, headerData, flags, callback, timeoutMs, pushHeadTime);
        pushRequest.retryCount = retryCount;

        synchronized (this.lock) {
            this.pendingRequests.add(pushRequest);
        }

        // This is sent outside the lock because the handler takes the lock itself when it drains
        // the list.
        this.workHandler.sendEmptyMessage(1);
    }

    /**
     * Only the first registration for a cmd is stored and forwarded with "s.rt" 2. A later call
     * for the same cmd is ignored, including its listener.
     */
    public void registerPush(long connId, final int cmd, PrileLia prileLia, final int flags, PushListener pushListener) {
        synchronized (this.lock) {
            if (!this.registeredPushes.containsKey(cmd)) {
                this.registeredPushes.put(cmd, new Pair(prileLia, pushListener));

                // The Bundle is sent from workQueue, so serviceSender.send never runs while lock
                // is held.
                this.workQueue.submit(new NamedTask("shark-regpush-fp") {
                    public void execute() {
                        Bundle bundle = new Bundle();
                        bundle.putInt("s.rt", 2);
                        bundle.putLong("s.ci", connId);
                        bundle.putInt("s.cm", cmd);
                        bundle.putInt("s.f", flags);
                        SharkProcessProxy.this.serviceSender.send(bundle);
                    }
                });
            }
        }
    }

    /**
     * Returns the removed listener, or null if none was registered. The service is told (with
     * "s.rt" 3) only when something was actually removed.
     */
    public PushListener unregisterPush(final int cmd, final int flags) {
        PushListener pushListener = null;

        synchronized (this.lock) {
            Pair<PrileLia, PushListener> pair = (Pair) this.registeredPushes.remove(cmd);
            if (pair != null) {
                pushListener = pair.second;
            }
        }

        if (pushListener != null) {
            this.workQueue.submit(new NamedTask("shark-unregpush-fp") {
                public void execute() {
                    Bundle bundle = new Bundle();
                    bundle.putInt("s.rt", 3);
                    bundle.putInt("s.cm", cmd);
                    bundle.putInt("s.f", flags);
                    SharkProcessProxy.this.serviceSender.send(bundle);
                }
            });
        }

        return pushListener;
    }

    /**
     * Taking the request out of sentRequests under lock means only one of reply, timeout or
     * failure reaches the callback. Later calls with the same cmd find nothing and do nothing.
     */
    private void dispatchCallback(int cmd, final int requestCount, final int responseCount, final byte[] data, final int type, final int result) {
        PushRequest tempRequest = null;

        synchronized (this.lock) {
            tempRequest = (PushRequest) this.sentRequests.remove(cmd);
        }

        final PushRequest request = tempRequest;
        if (request != null && request.callback != null) {
            // Cancels only the timeout message whose obj is this request object.
            this.workHandler.removeMessages(2, request);

            NamedTask task = new NamedTask() {
                public void execute() {
                    if (request.callback instanceof ByteCallback) {
                        ((ByteCallback) request.callback).onFinishBytes(requestCount, responseCount, type, result, data);
                    } else {
                        PrileLia responseData = CloudRequestUtil.fromBytes(data, request.headerData, false);
                        request.callback.onFinish(requestCount, responseCount, type, result, responseData);
                    }

                }
            };
            // Mode 8 calls back on the main thread, 16 through the config, and any other mode by
            // priority: 96 or more goes to the outer queue, below that to the callback queue.
            int threadPolicy = RequestFlags.getCallbackMode(request.flags);
            switch (threadPolicy) {
                case 8:
                    ThreadUtil.postToMainThread(task);
                    break;
                case 16:
                    this.config.postOuterCallback(task, "shark-callback-fp");
                    break;
                default:
                    if (RequestFlags.getPriority(request.flags) >= 96) {
                        ThreadUtil.postToOuterQueue(task, "shark-callback-fp");
                    } else {
                        ThreadUtil.postToCallbackQueue(task, "shark-callback-fp");
                    }
            }

        }
    }

    private class PushRequest {
        int cmd;
        int seq;
        long prevHeadId;
        int cmdType;
        long connId;
        int flags;
        long timeoutMs;
        PrileLia requestData;
        byte[] requestBytes;
        PrileLia headerData;
        CallbackListener callback;
        long pushHeadTime = 0;
        long createTime = System.currentTimeMillis();
        int retryCount = 0;

        PushRequest(int cmd, int cmdCount, long prevHeadId, long connId, int cmdType, PrileLia requestData,
                    byte[] requestBytes, PrileLia headerData, int flags, CallbackListener callback,
                    long timeoutMs, long pushHeadTime) {
            this.cmd = cmd;
            this.seq = cmdCount;
            this.prevHeadId = prevHeadId;
            this.cmdType = cmdType;
            this.connId = connId;
            this.requestData = requestData;
            this.requestBytes = requestBytes;
            this.headerData = headerData;
            this.flags = flags;
            this.callback = callback;
            this.timeoutMs = timeoutMs;
            this.pushHeadTime = pushHeadTime;
        }

        /**
         * A timeout of zero or less means 605000 ms. abs() makes a clock set backwards still count
         * as elapsed time.
         */
        boolean isExpired() {
            long expiredTime = this.timeoutMs > 0L ? this.timeoutMs : 605000;
            return Math.abs(System.currentTimeMillis() - this.createTime) >= expiredTime;
        }
    }

    private class WorkHandler extends NamedHandler {
        public WorkHandler(Looper looper) {
            super(looper, "SharkProcessProxy-WorkHandler");
        }

        @Override
        public void handleWork(Message msg) {
            try {
                switch (msg.what) {
                    // Pending requests are copied and moved into sentRequests in one locked step.
                    // A request is therefore matchable before its Bundle is sent.
                    case 1:
                        SharkProcessProxy.PendingSender pendingSender = SharkProcessProxy.this.new PendingSender();
                        synchronized (SharkProcessProxy.this.lock) {
                            pendingSender.addPendingRequests(SharkProcessProxy.this.pendingRequests);

                            Iterator iterator;
                            SharkProcessProxy.PushRequest pushRequest;
                            for (iterator = SharkProcessProxy.this.pendingRequests.iterator(); iterator.hasNext(); SharkProcessProxy.this.sentRequests.put(pushRequest.cmd, pushRequest)) {
                                pushRequest = (SharkProcessProxy.PushRequest) iterator.next();
                            }

                            SharkProcessProxy.this.pendingRequests.clear();
                        }

                        // The actual send runs on workQueue, outside the lock.
                        SharkProcessProxy.this.workQueue.submit(pendingSender);
                        break;
                    // Timeout path. It fails the request the same way as the offline and expired
                    // paths, with cmdType in the responseCount slot and the error in the type
                    // slot.
                    case 2:
                        SharkProcessProxy.PushRequest pushRequest = (SharkProcessProxy.PushRequest) msg.obj;
                        int errorCode = ErrorCodes.toErrorCode(-2050000);
                        SharkProcessProxy.this.dispatchCallback(pushRequest.cmd, 0, pushRequest.cmdType, null, errorCode, 0);
                }
            } catch (Exception ignored) {
            }

        }
    }

    /**
     * Works on its own copy of the batch, so sending never holds lock.
     */
    private class PendingSender extends NamedTask {
        private List<SharkProcessProxy.PushRequest> pendingList;

        private PendingSender() {
            this.pendingList = new ArrayList();
        }

        void addPendingRequests(List<SharkProcessProxy.PushRequest> pendingRequests) {
            synchronized (SharkProcessProxy.this.lock) {
                this.pendingList.addAll(pendingRequests);
            }
        }

        public void execute() {
            // Connectivity is checked once per batch. When offline, every request in the batch
            // fails with -1000002 and no timeout is armed.
            boolean network = NetworkChecker.isNetworkAvailable(AppContext.context);
            Iterator iterator = this.pendingList.iterator();

            while (true) {
                while (iterator.hasNext()) {
                    SharkProcessProxy.PushRequest pushRequest = (SharkProcessProxy.PushRequest) iterator.next();
                    if (!network) {
                        SharkProcessProxy.this.dispatchCallback(pushRequest.cmd, 0, pushRequest.cmdType, null, -1000002, 0);
                    } else if (pushRequest.isExpired()) {
                        SharkProcessProxy.this.dispatchCallback(pushRequest.cmd, 0, pushRequest.cmdType, null, -1000017, 0);
                        SharkProcessProxy.this.reporter.reportResult(pushRequest.cmdType, -1000017);
                    } else {
                        // time out 5 s after the request's own timeout, or after 605 s by default
                        long timeoutMs = pushRequest.timeoutMs > 0L ? pushRequest.timeoutMs + 5000L : 605000;
                        // The message carries the request itself so dispatchCallback can cancel
                        // exactly this timeout. For example, timeoutMs 10000 fires after 15000 ms.
                        Message message = Message.obtain(SharkProcessProxy.this.workHandler, 2, pushRequest);
                        SharkProcessProxy.this.workHandler.sendMessageDelayed(message, timeoutMs);
                        // Prebuilt bytes win over serialising requestData.
                        byte[] requestBytes = null;
                        if (pushRequest.requestBytes != null) {
                            requestBytes = pushRequest.requestBytes;
                        } else {
                            requestBytes = CloudRequestUtil.toBytes(pushRequest.requestData);
                        }

                        Bundle bundle = new Bundle();
                        bundle.putInt("s.rt", 1);
                        bundle.putInt("s.pid", SharkProcessProxy.this.pid);
                        bundle.putInt("s.cm", pushRequest.cmdType);
                        bundle.putLong("s.ci", pushRequest.connId);
                        // "s.isn" carries the local id that sentRequests is keyed by.
                        bundle.putInt("s.isn", pushRequest.cmd);
                        bundle.putInt("s.psn", pushRequest.seq);
                        bundle.putLong("s.phid", pushRequest.prevHeadId);
                        bundle.putByteArray("s.rqd", requestBytes);
                        bundle.putInt("s.f", pushRequest.flags);
                        bundle.putLong("s.t", pushRequest.timeoutMs);
                        bundle.putLong("s.pht", pushRequest.pushHeadTime);
                        bundle.putLong("s.bt", pushRequest.createTime);
                        bundle.putInt("s.dt", pushRequest.retryCount);
                        SharkProcessProxy.this.serviceSender.send(bundle);
                    }
                }

                return;
            }
        }
    }
}
