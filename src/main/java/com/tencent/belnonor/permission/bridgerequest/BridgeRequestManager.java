/*
 * Process-wide queue of bridge requests. The lazily created singleton starts one RequestExecutor
 * thread, which takes requests in arrival order; request only enqueues, so callers return at once.
 */
package com.tencent.belnonor.permission.bridgerequest;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 权限请求管理器
 */

public class BridgeRequestManager {

    private static volatile BridgeRequestManager sInstance;

    public static BridgeRequestManager getInstance() {
        if (sInstance == null) {
            synchronized (BridgeRequestManager.class) {
                if (sInstance == null) {
                    sInstance = new BridgeRequestManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Unbounded, so add neither blocks nor fails for capacity.
     */
    private final BlockingQueue<BridgeRequest> mBlockingQueue = new LinkedBlockingDeque<>();

    private BridgeRequestManager() {
        new RequestExecutor(mBlockingQueue).start();
    }

    public synchronized void request(BridgeRequest bridgeRequest) {
        if (bridgeRequest != null) {
            mBlockingQueue.add(bridgeRequest);
        }
    }
}
