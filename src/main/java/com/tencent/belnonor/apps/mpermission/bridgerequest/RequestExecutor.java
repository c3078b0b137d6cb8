/*
 * Processes queued permission requests one at a time on its own thread. run takes the next
 * BridgeRequest, starts BridgeActivity for it, then waits on this object's monitor.
 * onBridgeCallback runs when the activity's broadcast arrives: it runs the current request's
 * callback and notifies, so no request starts before the previous one has ended. The receiver is
 * registered in the constructor.
 */
package com.tencent.belnonor.apps.mpermission.bridgerequest;

import com.tencent.wscl.wslib.platform.Logger;

import java.util.concurrent.BlockingQueue;

/**
 * 权限申请任务执行消费者
 *
 */

public class RequestExecutor extends Thread implements BridgeCallbackBroadcastReceiver.BridgeCallback {

    private static final String TAG = RequestExecutor.class.getSimpleName();

    /**
     * Shared with producers, which put requests in; only this thread takes them out.
     */
    private BlockingQueue<BridgeRequest> mRequestQueue;

    /**
     * Read and written only while holding this object's lock, in run and in onBridgeCallback.
     */
    private BridgeRequest mCurrentBridgeRequest;

    private BridgeCallbackBroadcastReceiver mBridgeCallbackBroadcastReceiver;

    public RequestExecutor(BlockingQueue<BridgeRequest> requestQueue) {
        mRequestQueue = requestQueue;
        mBridgeCallbackBroadcastReceiver = new BridgeCallbackBroadcastReceiver(this);
    }

    @Override
    public void run() {
        Logger.i(TAG, "run");
        // 循环处理权限请求
        while (true) {
            BridgeRequest request;
            try {
                request = mRequestQueue.take();      //阻塞直至队列中有请求并移走
                Logger.i(TAG, "take");
            } catch (InterruptedException e) {
                // An interrupt while waiting for the queue is ignored, and the loop tries again.
                continue;
            }
            synchronized (this) {
                mCurrentBridgeRequest = request;

                // 当前请求
                String[] permissions = mCurrentBridgeRequest.getPermissions();
                int guidType = mCurrentBridgeRequest.getGuideType();

                // 触发权限请求
                BridgeActivity.requestPermission(permissions, guidType);
                // 非常重要的一步 ：阻塞当前线程
                try {
                    // The lock is held from starting the activity until wait releases it. A
                    // callback that arrives early therefore blocks in onBridgeCallback and cannot
                    // notify before this wait. An interrupt here also moves on to the next
                    // request.
                    wait();
                } catch (InterruptedException e) {
                    Logger.i(TAG, e.getMessage());
                }
            }
        }
    }

    @Override
    public void onBridgeCallback() {
        synchronized (this) {
            Logger.i(TAG, "onBridgeCallback");
            // Bridge回调执行对应callback并唤醒线程处理下一个请求
            if (mCurrentBridgeRequest != null && mCurrentBridgeRequest.getBridgeRequestCallback() != null) {
                mCurrentBridgeRequest.getBridgeRequestCallback().onBridgeRequestCallback();
            }
            // 唤醒线程
            notify();
        }
    }
}
