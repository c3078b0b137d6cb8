/*
 * Runs queued tasks one after another on a thread obtained from DownloadScheduler. addTask wraps
 * each task in a one-element list, enqueues it, and starts a worker only when the running flag is
 * false. The worker drains the queue, logging and skipping any task that throws a
 * RuntimeException. When the queue is empty it clears the flag under the manager's lock, and
 * restarts itself if tasks arrived meanwhile. It then checks for idleness.
 */
package com.tencent.securedownload.sdk.task;

import com.tencent.securedownload.sdk.common.thread.DownloadScheduler;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 任务管理器，提供添加Task功能
 */
public class TaskManager {

    private boolean running = false;

    private Queue<List<Task>> taskQueue; // 任务队列

    private int pendingCount = 0; // 挂起任务数量

    private IdleListener listener; // 监听任务空闲接口

    private class TaskExecuteRunnable implements Runnable {
        @Override
        public void run() {
            Logger.e("TaskManager", "开始TaskExcuteRunnable");
            running = true;
            // Loops until the queue is empty, so a task added while this loop runs is picked up
            // here without starting a second worker.
            while (taskQueue.peek() != null) {
                List<Task> pair = taskQueue.poll();
                if (pair != null) {
                    for (Task task : pair) {
                        if (task != null) {
                            try {
                                task.run();
                            } catch (RuntimeException e) {
                                Logger.e("TaskManager", "task failed: " + e);
                            }
                        }
                    }
                }
            }
            // Clearing running and rechecking the queue under the same lock that addTask holds
            // closes a gap. Without it, a task added after the loop's last peek would sit in the
            // queue with no worker to run it, because addTask would still see running as true.
            synchronized (TaskManager.this) {
                running = false;
                if (taskQueue.peek() != null) {
                    running = true;
                    TaskManager.this.execute(new TaskExecuteRunnable(), "THREAD_TASK_EXECUTE");
                }
            }
            // If a new worker was just started above, running is true again, so no idle
            // notification is sent.
            checkIdle();

            Logger.e("TaskManager", "结束TaskExcuteRunnable");
        }

    }

    /**
     * 添加任务
     * 
     * @param task
     *            任务
     * @return 添加任务是否成功
     */
    public synchronized boolean addTask(Task task) {

        // The queue is created on the first add, before any worker exists, so the worker never
        // finds it null.
        if (taskQueue == null) {
            taskQueue = new LinkedBlockingQueue<List<Task>>();
        }

        List<Task> pair = new ArrayList<Task>();
        pair.add(task);
        taskQueue.add(pair);

        // Setting running before execute means a second addTask arriving before the worker starts
        // only enqueues and does not launch another worker.
        if (!running) {
            running = true;
            Logger.e("TaskManager", "新建了thread");
            this.execute(new TaskExecuteRunnable(), "THREAD_TASK_EXECUTE");
        }

        Logger.e("TaskManager", "添加成功");

        return true;
    }

    private void execute(final Runnable runnable, final String priority) {
        DownloadScheduler.getInstance().execute(runnable, priority);
    }

    /**
     * 是否空闲
     * 
     * @return 任务管理器是否空闲
     */
    public boolean checkIdle() {
        boolean idle = false;
        // Idle needs both no active worker and a zero pendingCount; the listener, when set, is
        // called each time this holds.
        if (running == false && pendingCount == 0) {
            if (listener != null) {
                listener.onIdle();
            }
            idle = true;
        }
        return idle;
    }

    public interface IdleListener {
        void onIdle(); // 任务空闲
    }
}
