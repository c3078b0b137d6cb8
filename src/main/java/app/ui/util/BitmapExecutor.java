/*
 * Runs image-loading tasks on a fixed pool of three background-priority threads, ordering queued
 * work by each task's priority and keeping at most one recorded future per target. submit wraps a
 * BitmapTask in a comparable future, cancels any earlier future recorded under the same target
 * key, queues the new one, then records it in a weak-keyed map. The thread factory lowers each
 * worker's priority as it starts.
 */
package app.ui.util;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BitmapExecutor extends ThreadPoolExecutor {

    /**
     * Keyed by BitmapTask.getKey(); weak keys let an entry disappear once its target is no longer
     * referenced elsewhere.
     */
    public Map<Object, PriorityFutureTask> futures = new WeakHashMap<Object, PriorityFutureTask>();

    public BitmapExecutor() {
        super(3, 3, 0, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<Runnable>(),
                new PriorityThreadFactory());
    }

    @Override
    public Future<?> submit(Runnable task) {
        // The argument must be a BitmapTask; any other Runnable fails this cast.
        final PriorityFutureTask newTask = PriorityFutureTask
                .create((BitmapTask) task);
        // Cancelling before queuing means a second request for the same target replaces the first
        // instead of both loading.
        cancelFuture(newTask.getTask().getKey());
        execute(newTask);
        putFuture(newTask.getTask().getKey(), newTask);
        return newTask;
    }

    private void cancelFuture(Object key) {
        PriorityFutureTask oldFuture = futures.remove(key);
        if (oldFuture != null && !oldFuture.isDone()) {
            // cancel(false) does not interrupt a load already running; a cancelled task still in
            // the queue returns at once when a worker takes it.
            oldFuture.cancel(false);
        }
    }

    private void putFuture(Object key, PriorityFutureTask newFuture) {
        if (key != null && newFuture != null) {
            futures.put(key, newFuture);
        }
    }

    @Override
    public void shutdown() {
        super.shutdown();
        futures.clear();
    }

    private static final class PriorityThread extends Thread {

        public PriorityThread(Runnable runnable) {
            super(runnable);
        }

        @Override
        public void run() {
            // setThreadPriority acts on the calling thread, so it must run here on the worker
            // rather than in the constructor.
            android.os.Process
                    .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            super.run();
        }
    }

    private static final class PriorityThreadFactory implements ThreadFactory {

        @Override
        public Thread newThread(Runnable r) {
            return new PriorityThread(r);
        }
    }

    private static final class PriorityFutureTask extends FutureTask<BitmapTask>
            implements Comparable {

        private final BitmapTask task;

        @SuppressWarnings("unchecked")
        @Override
        public int compareTo(Object another) {
            return comparePriority((PriorityFutureTask) another);
        }

        public PriorityFutureTask(BitmapTask task) {
            super(task, null);
            this.task = task;
        }

        public int comparePriority(PriorityFutureTask aother) {
            // PriorityBlockingQueue takes the smallest element first, so a task with a lower
            // priority value runs earlier.
            return this.task.getPriority() - aother.getTask().getPriority();
        }

        public BitmapTask getTask() {
            return task;
        }

        public static PriorityFutureTask create(BitmapTask task) {
            return new PriorityFutureTask(task);
        }

    }

}
