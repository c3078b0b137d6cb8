/*
 * Runs background tasks on the shared thread pool in two ways. Queued tasks, alone or in groups,
 * run one after another on a single draining runnable, tracked by the running flag. runTask
 * instead posts a task at once in its own runnable, counted by runningCount, so it can overlap the
 * drain. When neither is active, notifyIfIdle calls the idle callback.
 */
package com.tencent.qqpim.service.background.task;

import com.tencent.qqpim.thread.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A scheduler to process task queue.
 *
 */
public class TaskScheduler {
    private Queue<List<BackgroundTask>> taskQueue;
    /**
     * True while a drain runnable is posted or running; compareAndSet from false lets only one be
     * posted. For example, three addTask calls in a row post one drain, which runs all three.
     */
    private AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Counts runTask tasks in progress; it is changed under the scheduler's lock.
     */
    private volatile int runningCount = 0;

    private Callback callback;

    public interface Callback {
        void onIdle();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Add a task to the queue, return immediately.
     */
    public boolean addTask(BackgroundTask task) {
        // The queue is created on first use by either add method.
        if (taskQueue == null) {
            taskQueue = new LinkedBlockingQueue<List<BackgroundTask>>();
        }
        List<BackgroundTask> tasks = new ArrayList<BackgroundTask>();
        tasks.add(task);
        taskQueue.add(tasks);
        if (running.compareAndSet(false, true)) {
            postToExecutor(new QueueDrainRunnable(),
                    "background_service_task_execute");
        }
        return true;
    }

    /**
     * Run the specified task immediately.
     */
    public boolean runTask(BackgroundTask task) {
        postToExecutor(new TaskRunnable(task),
                "background_service_task_execute");
        return true;
    }

    /**
     * Add a set of tasks to the queue, return immediately.
     */
    public boolean addTaskGroup(List<BackgroundTask> tasks) {
        if (taskQueue == null) {
            taskQueue = new LinkedBlockingQueue<List<BackgroundTask>>();
        }
        taskQueue.add(tasks);
        if (running.compareAndSet(false, true)) {
            postToExecutor(new QueueDrainRunnable(),
                    "background_service_task_execute");
        }
        return true;
    }

    /**
     * Post a task to the executor.
     */
    private void postToExecutor(Runnable runnable, String tag) {
        ThreadPoolManager.getInstance().executeNamed(runnable, tag);
    }

    /**
     * Notify callback if all the tasks has been finished.
     */
    public boolean notifyIfIdle() {
        // Returns true when idle even if no callback is set.
        if (!running.get() && runningCount == 0) {
            if (callback != null) {
                callback.onIdle();
            }
            return true;
        }
        return false;
    }

    private class TaskRunnable implements Runnable {
        private final BackgroundTask task;

        public TaskRunnable(BackgroundTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            synchronized (TaskScheduler.this) {
                runningCount++;
            }
            if (task != null) {
                task.run2();
            }
            synchronized (TaskScheduler.this) {
                runningCount--;
            }
            notifyIfIdle();
        }

    }

    private class QueueDrainRunnable implements Runnable {

        @Override
        public void run() {
            running.set(true);
            try {
                // After the queue empties, the flag is cleared and the queue is checked again. If
                // a group arrived just before the clear, its adder saw the flag still set and
                // posted nothing, so this loop takes the flag back and continues. If the adder
                // took the flag after the clear, it posted a new drain and this one exits.
                do {
                    while (taskQueue.peek() != null) {
                        List<BackgroundTask> tasks = taskQueue.poll();
                        if (tasks == null) {
                            continue;
                        }
                        for (BackgroundTask task : tasks) {
                            if (task != null) {
                                task.run2();
                            }
                        }
                    }
                    running.set(false);
                } while (taskQueue.peek() != null && running.compareAndSet(false, true));
            } catch (RuntimeException e) {
                // A task's RuntimeException clears the flag so that a later add can post a new
                // drain, then propagates. Groups left in the queue wait for that add, and no idle
                // check is made.
                running.set(false);
                throw e;
            }
            notifyIfIdle();
        }

    } // QueueDrainRunnable end
}
