/*
 * Holds a first-in, first-out queue of deferred requests and sends them through the subclass's
 * dispatch. enqueue adds a Request built by Request.create, which stamps an increasing id shared
 * by every connection and the creation time. processQueue polls until the queue is empty, skips
 * entries that are one minute old or older, and reports each dispatch outcome to the request's
 * callback. Both queue operations hold the same lock.
 */
package com.tencent.qqpimsecure.pushcore.connect;

import android.os.Bundle;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public abstract class BaseConnect implements RequestHandler {
    /**
     * Shared by every instance: the first request gets id 1000, the next 1001, and so on.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(1000);

    private final ConcurrentLinkedQueue<Request> requestQueue = new ConcurrentLinkedQueue();
    private final ReentrantLock queueLock = new ReentrantLock();

    /**
     * Drains the whole queue in one call. A request whose dispatch returns false is not queued
     * again; its callback simply receives false.
     */
    protected void processQueue() {
        Request request = null;
        while (true) {
            if ((request = pollRequest()) == null) {
                return;
            }

            // 已经超时，丢弃掉
            if ((System.currentTimeMillis() - request.createdAt) >= (1 * 60 * 1000)) {
                continue;
            }

            // A result bundle is created only when a callback will read it, so dispatch receives
            // null for requests that have no callback.
            Bundle result = (request.callback == null)
                    ? null
                    : new Bundle();

            if (dispatch(request.type, request.args, request.bundle, result)) {
                if (request.callback != null) {
                    request.callback.onResult(true, result);
                }
            } else {
                if (request.callback != null) {
                    request.callback.onResult(false, result);
                }
            }
        }
    }

    protected Request pollRequest() {
        Request request = null;
        queueLock.lock();
        request = requestQueue.poll();
        queueLock.unlock();

        return request;
    }

    protected void enqueue(Request request) {
        if (request == null) {
            return;
        }

        queueLock.lock();
        requestQueue.add(request);
        queueLock.unlock();
    }

    /**
     * processQueue treats a true return as success and passes null as result when the request has
     * no callback.
     */
    protected abstract boolean dispatch(int type, int[] args, Bundle bundle, Bundle result);

    protected static class Request {
        protected int id = -1;
        protected int type = -1;
        protected int[] args = null;
        protected Bundle bundle = null;
        protected ResponseCallback callback = null;
        /**
         * Stays -1 until create sets it to the current time; the age check in processQueue
         * measures from this value.
         */
        protected long createdAt = -1;

        public static Request create(int type, int[] args, Bundle bundle, ResponseCallback callback) {
            Request request = new Request();
            request.id = BaseConnect.idCounter.getAndIncrement();
            request.type = type;
            request.args = args;
            request.callback = callback;
            request.bundle = bundle;
            request.createdAt = System.currentTimeMillis();

            return request;
        }
    }
}
