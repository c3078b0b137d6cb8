/*
 * Worker thread that runs queued requests one at a time. It takes a request, launches
 * BridgeActivity and waits on its own monitor. The receiver it registered then calls
 * onBridgeCallback, which runs that request's callback and notifies the thread to take the next
 * one.
 */
package com.tencent.belnonor.permission.bridgerequest;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.concurrent.BlockingQueue;

public class RequestExecutor extends Thread implements BridgeCallbackBroadcastReceiver.BridgeCallback {
    private static final String TAG = "RequestExecutor";

    private BlockingQueue<BridgeRequest> mRequestQueue;

    private BridgeCallbackBroadcastReceiver mBridgeCallbackBroadcastReceiver;

    private BridgeRequest mCurrentBridgeRequest;

    public RequestExecutor(BlockingQueue<BridgeRequest> queue) {
        mRequestQueue = queue;
        mBridgeCallbackBroadcastReceiver = new BridgeCallbackBroadcastReceiver(this);
    }

    @Override
    public void run() {
        FileLog.logInfo(TAG, "run");
        while (true) {
            BridgeRequest request;
            try {
                request = mRequestQueue.take();
                FileLog.logInfo(TAG, "take");
            } catch (InterruptedException e) {
                // An interrupted take is ignored, and the loop tries again.
                continue;
            }
            // The launch happens inside the lock, so onBridgeCallback cannot notify before wait
            // releases the monitor.
            synchronized (this) {
                mCurrentBridgeRequest = request;
                BridgeActivity.requestPermission(mCurrentBridgeRequest.getPermissions(), mCurrentBridgeRequest.getGuideType());

                try {
                    wait();
                } catch (InterruptedException e) {
                    FileLog.logInfo(TAG, e.getMessage());
                }
            }
        }
    }

    @Override
    public void onBridgeCallback() {
        synchronized (this) {
            FileLog.logInfo(TAG, "onBridgeCallback");
            if (mCurrentBridgeRequest != null && mCurrentBridgeRequest.getBridgeRequestCallback() != null) {
                mCurrentBridgeRequest.getBridgeRequestCallback().onBridgeRequestCallback();
            }
            notify();
        }
    }
}
