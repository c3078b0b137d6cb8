/*
 * Runs DbTask objects one after another on BackgroundExecutor, in the order they were enqueued.
 * enqueue wraps each task in a one-element list and adds it to a LinkedBlockingQueue. It posts a
 * QueueDrainer only when the running flag flips from false to true. The drainer runs tasks until
 * the queue empties, clears the flag, and either restarts itself or calls isIdle.
 */
package zennenor;

import executor.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class DbTaskQueue {

    public interface IdleListener {
        void onIdle();
    }

    /**
     * 等待着的任务队列
     */
    private Queue<List<DbTask>> queue;

    /**
     * 任务队列是否正在运行（队列中可能还有任务）
     */
    private AtomicBoolean running = new AtomicBoolean(false);

    private int pendingCount = 0;

    private IdleListener idleListener;

    /**
     * 入队一项任务
     *
     * @param dbTask 要入队的任务
     */
    public boolean enqueue(DbTask dbTask) {
        List<DbTask> tasks;

        // Created lazily on the first enqueue.
        if (queue == null) {
            queue = new LinkedBlockingQueue<>();
        }

        tasks = new ArrayList<>();
        tasks.add(dbTask);
        queue.add(tasks);

        // Only the caller that flips running from false to true posts a drainer; later callers
        // leave their task for the drainer already running.
        if (running.compareAndSet(false, true)) {
            postTask(new QueueDrainer());
        }

        return true;
    }

    private void postTask(Runnable runnable) {
        BackgroundExecutor.getInstance().execute(runnable);
    }

    public boolean isIdle() {
        if (!running.get() && pendingCount == 0) {
            if (idleListener != null) {
                idleListener.onIdle();
            }

            return true;
        }

        return false;
    }


    private class QueueDrainer implements Runnable {
        @Override
        public void run() {
            running.set(true);
            // Drains until the queue looks empty, skipping null lists and null tasks.
            while (queue.peek() != null) {
                List<DbTask> tasks = queue.poll();

                if (tasks == null) {
                    continue;
                }

                for (DbTask task : tasks) {
                    if (task == null) {
                        continue;
                    }

                    task.execute();
                }
            }
            // After the flag is cleared, the queue is checked again. A task enqueued after the
            // loop ended, while running was still true, would not have started a drainer, so one
            // is posted here.
            running.set(false);
            if (queue.peek() != null && running.compareAndSet(false, true)) {
                postTask(new QueueDrainer());
                return;
            }
            // Reached with an empty queue; isIdle notifies the idle listener if one is set.
            isIdle();
        }
    }
}
