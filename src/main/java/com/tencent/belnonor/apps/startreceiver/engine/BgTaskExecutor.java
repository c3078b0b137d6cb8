/*
 * Runs queued tasks on at most three background workers that pull from the TaskQueue singleton
 * until it yields nothing. For each task, a worker asks the strategy whether it goes to
 * RandomTaskScheduler instead. Other tasks run inline, bracketed by the listener's start and end
 * calls, and their results flow through resultObserver to the listener's onTaskFinish.
 */
package com.tencent.belnonor.apps.startreceiver.engine;

import executor.BackgroundExecutor;
import app.task.BgTaskResult;
import com.tencent.qqpim.apps.startreceiver.access.BgTaskParam;
import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.concurrent.atomic.AtomicInteger;

final class BgTaskExecutor implements TaskExecutor {
    /**
     * Number of live worker loops; execute reads it to decide how many more to start, and a worker
     * lowers it when it gets no task.
     */
    private AtomicInteger runningThreads = new AtomicInteger();
    private TaskQueue taskQueue;
    private TaskStrategy strategy;
    private TaskLifecycleListener listener;

    /**
     * Set on every task run here; passes each result on to the lifecycle listener when one is set.
     */
    private TaskResultListener resultObserver = new TaskResultListener() {
        @Override
        public void onTaskResult(BgTaskBase task, BgTaskResult result) {
            FileLog.logInfo("BgTaskExecutor wtf", "saveResult " + result);
            if (listener != null) {
                listener.onTaskFinish(task, result);
            }
        }
    };

    BgTaskExecutor(TaskStrategy strategy) {
        taskQueue = TaskQueue.getInstance();
        this.strategy = strategy;
    }

    @Override
    public void setListener(TaskLifecycleListener listener) {
        this.listener = listener;
    }

    /**
     * Starts workers until min(waiting + running, 3) are live. Example: 5 tasks and 1 live worker
     * starts 2 more; 2 tasks and 2 live workers start none.
     */
    @Override
    public void execute() {
        FileLog.logInfo("BgTaskExecutor wtf", "executeTask");
        int taskNum = taskQueue.getWaitingCount() + taskQueue.getRunningCount();

        int runNum = taskNum < 3 ? taskNum : 3;
        FileLog.logInfo("BgTaskExecutor wtf", "taskNum=" + taskNum + " runnintThreads=" + runningThreads.get());
        for (int i = runningThreads.get(); i < runNum; i++) {
            runningThreads.incrementAndGet();
            BackgroundExecutor.getInstance().execute(new TaskRunnable());
        }
    }

    private class TaskRunnable implements Runnable {
        @Override
        public void run() {
            FileLog.logError("BgTaskExecutor wtf", "I'm TaskRunnable!");
            while (true) {
                // null also comes back when every waiting task is blocked by a running task of its
                // group.
                BgTaskBase task = taskQueue.nextTask();
                if (task == null) {
                    FileLog.logInfo("BgTaskExecutor wtf", "next task is null, terminate this thread.");
                    runningThreads.decrementAndGet();
                    // A task queued while this worker was still counted would start no new worker.
                    task = taskQueue.nextTask();
                    if (task == null) {
                        return;
                    }
                    runningThreads.incrementAndGet();
                }

                int taskId = task.getTaskId();

                // A true result defers the task to a random alarm; only false runs it on this
                // thread.
                if (!strategy.isTaskEnabled(taskId)) {
                    FileLog.logInfo("BgTaskExecutor wtf", "not random taskId = " + taskId);
                    task.setResultObserver(resultObserver);

                    if (listener != null) {
                        listener.onTaskStart(task);
                    }
                    try {
                        BgTaskParam param = task.getTaskParam();
                        // taskType 10 raises this thread's priority; the else resets it because
                        // the same thread loops on to later tasks.
                        if (param != null && param.taskType == 10) {
                            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                            FileLog.logInfo("BgTaskExecutor wtf", "高优先级 " + task.getTaskId());
                        } else {
                            Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
                            FileLog.logInfo("BgTaskExecutor wtf", "普通优先级 " + task.getTaskId());
                        }
                        task.run();
                    } catch (Exception e) {
                        // Catching here keeps the worker loop alive and still lets onTaskError
                        // remove the task from the running list.
                        FileLog.logError("BgTaskExecutor wtf", e.toString());
                    }
                    if (listener != null) {
                        listener.onTaskError(task);
                    }
                } else {
                    FileLog.logInfo("BgTaskExecutor wtf", "random taskId = " + task.getTaskId());
                    // Deferred tasks never enter the running list and get no start or end
                    // callback.
                    RandomTaskScheduler.handleTask(task);
                }
            }
        }
    }
}
