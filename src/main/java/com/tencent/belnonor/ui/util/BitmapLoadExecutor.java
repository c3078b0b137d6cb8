/*
 * Runs image-loading tasks on three background-priority threads. Queued work is ordered by each
 * task's priority, and a newer request for the same key replaces an older one that has not yet
 * run. submit wraps each BitmapLoadTask in a comparable future, cancels any still-pending future
 * filed under the same key, queues the new one and records it in pendingTasks. The pool's priority
 * queue hands out the smallest sequence number first, and each worker thread lowers its OS
 * priority before running.
 */
package com.tencent.belnonor.ui.util;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BitmapLoadExecutor extends ThreadPoolExecutor {

    /**
     * Maps a task key to its latest future; weak keys let an entry drop once the key object is
     * otherwise unreachable.
     */
    public Map<Object, PriorityFutureTask> pendingTasks = new WeakHashMap<Object, PriorityFutureTask>();

    public BitmapLoadExecutor() {
        super(3, 3, 0l, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>(), new PriorityThreadFactory());
    }

    @Override
    public Future<?> submit(Runnable task) {
        // Every Runnable passed here must be a BitmapLoadTask, or the cast throws
        // ClassCastException.
        PriorityFutureTask future = PriorityFutureTask.wrap((BitmapLoadTask) task);
        // Cancelling before queuing means a superseded future with the same key is skipped when it
        // is later dequeued instead of running; cancel(false) leaves one that is already running
        // alone.
        cancelPending(future.getTask().getKey());

        execute(future);

        trackPending(future.getTask().getKey(), future);

        return future;
    }

    private void cancelPending(Object key) {
        PriorityFutureTask future = pendingTasks.remove(key);
        if (future != null && !future.isDone()) {
            future.cancel(false);
        }
    }

    private void trackPending(Object key, PriorityFutureTask future) {
        if (key != null && future != null) {
            pendingTasks.put(key, future);
        }
    }

    @Override
    public void shutdown() {
        super.shutdown();

        pendingTasks.clear();
    }

    private static final class PriorityFutureTask extends FutureTask<BitmapLoadTask> implements Comparable {

        private final BitmapLoadTask task;

        public PriorityFutureTask(BitmapLoadTask task) {
            super(task, null);
            this.task = task;
        }

        public int comparePriority(PriorityFutureTask futureTask) {
            return this.task.getPriority() - futureTask.getTask().getPriority();
        }

        public BitmapLoadTask getTask() {
            return this.task;
        }

        public static PriorityFutureTask wrap(BitmapLoadTask task) {
            return new PriorityFutureTask(task);
        }

        @Override
        public int compareTo(Object obj) {
            return comparePriority((PriorityFutureTask) obj);
        }

    }

    private static final class PriorityThreadFactory implements ThreadFactory {

        @Override
        public Thread newThread(Runnable task) {
            return new PriorityThread(task);
        }

    }

    private static final class PriorityThread extends Thread {

        public PriorityThread(Runnable task) {
            super(task);
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            super.run();
        }

    }

}
