/*
 * Holds the process-wide waiting and running background tasks behind one monitor. enqueueTasks
 * puts a batch into the high-priority or default list and drops discardable duplicates of tasks
 * already waiting or running. nextTask hands out the first waiting task, high priority first, that
 * does not conflict with a running task. onTaskStart and onTaskFinish keep the running list
 * current for both checks.
 */
package com.tencent.belnonor.apps.startreceiver.engine;

import androidx.annotation.NonNull;

import com.tencent.qqpim.apps.startreceiver.access.BgTaskGroups;
import com.tencent.qqpim.apps.startreceiver.access.BgTaskParam;
import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.LinkedList;
import java.util.Set;

public class TaskQueue {
    public static final String TAG = "g";

    /**
     * volatile makes the double-checked getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile TaskQueue instance;

    public static TaskQueue getInstance() {
        if (instance == null) {
            synchronized (TaskQueue.class) {
                if (instance == null) {
                    instance = new TaskQueue();
                }
            }
        }
        return instance;
    }

    public void onTaskStart(BgTaskBase task) {
        synchronized (this) {
            FileLog.logInfo(TAG, "onTaskStart " + task);
            running.add(task);
            FileLog.logInfo(TAG, "onTaskStart runningTasks:" + running);
        }
    }

    public void onTaskFinish(BgTaskBase task) {
        synchronized (this) {
            synchronized (this) {
                FileLog.logInfo(TAG, "onTaskFinish " + task);
                running.remove(task);
                FileLog.logInfo(TAG, "onTaskFinish runningTasks:" + running);
            }
        }
    }

    /**
     * Counts both waiting lists; execute adds the running count to size its worker pool.
     */
    public int getWaitingCount() {
        synchronized (this) {
            return waitingHighPriority.size() + waitingDefault.size();
        }
    }

    public int getRunningCount() {
        synchronized (this) {
            return running.size();
        }
    }

    private LinkedList<BgTaskBase> waitingHighPriority;
    private LinkedList<BgTaskBase> waitingDefault;
    /**
     * Tasks between onTaskStart and onTaskFinish; read by the duplicate and conflict checks.
     */
    private LinkedList<BgTaskBase> running;

    private TaskQueue() {
        waitingHighPriority = new LinkedList<>();
        waitingDefault = new LinkedList<>();
        running = new LinkedList<>();
    }

    /**
     * The whole batch goes to one list, chosen by param.taskType == 10. Tasks that cannot be
     * discarded are always added, even if an equal task waits or runs. The others are skipped when
     * contains finds them in either waiting list or in running, so a discardable task already in
     * the default list is not promoted by a high-priority batch.
     */
    public void enqueueTasks(Set<BgTaskBase> tasks, BgTaskParam param) {
        synchronized (this) {
            if (tasks == null || tasks.size() == 0) {
                return;
            }
            boolean isHighPriority = param != null && param.taskType == 10;
            synchronized (this) {
                LinkedList<BgTaskBase> targetTasks = (isHighPriority ? waitingHighPriority : waitingDefault);
                for (BgTaskBase task : tasks) {
                    // 不可去重的任务
                    if (!task.canDiscardIfHaveTaskWaitingForRun()) {
                        FileLog.logInfo(TAG + "[test_duplication]", "任务不可去重，task= " + task.getTaskId());
                        targetTasks.add(task);
                        continue;
                    }

                    // 可去重的任务：已在队列或正在执行时丢弃
                    boolean shouldBeDiscarded = false;

                    if (waitingHighPriority.contains(task)) {
                        FileLog.logInfo(TAG + "[test_duplication]",
                                "存在于高优先级队列 task= " + task + " mHighPriorityQueue=" + waitingHighPriority);
                        shouldBeDiscarded = true;
                    }

                    if (waitingDefault.contains(task)) {
                        FileLog.logInfo(TAG + "[test_duplication]", "存在于低优先级队列 task= " + task + " defaultPriorityQueue=" + waitingDefault);
                        shouldBeDiscarded = true;
                    }

                    if (running.contains(task)) {
                        FileLog.logInfo(TAG + "[test_duplication]", "当前正在执行 task= " + task + " runningTasks=" + running);
                        shouldBeDiscarded = true;
                    }

                    if (!shouldBeDiscarded) {
                        FileLog.logInfo(TAG + "[test_duplication]", "任务可去重，但不需要去重 task= " + task.getTaskId());
                        targetTasks.add(task);
                    }
                }
            }
        }
    }

    /**
     * A default task is handed out only when no high-priority task is free to run.
     */
    public BgTaskBase nextTask() {
        synchronized (this) {
            BgTaskBase next = pollHighPriority();
            if (next != null) {
                return next;
            }

            next = pollDefault();
            return next;
        }
    }

    private BgTaskBase pollHighPriority() {
        synchronized (this) {
            // The remove is followed at once by a return, so the iterator never advances after the
            // list changes; tasks in conflict stay in place and keep their order.
            for (BgTaskBase task : waitingHighPriority) {
                if (!isConflicting(task)) {
                    waitingHighPriority.remove(task);
                    return task;
                }
            }
            return null;
        }
    }

    private BgTaskBase pollDefault() {
        synchronized (this) {
            for (BgTaskBase task : waitingDefault) {
                if (!isConflicting(task)) {
                    waitingDefault.remove(task);
                    return task;
                }
            }
            return null;
        }
    }

    /**
     * A task conflicts when BgTaskGroups reports a task of its group among the running tasks; both
     * callers hold the monitor, so running cannot change during the check.
     */
    private boolean isConflicting(@NonNull BgTaskBase task) {
        boolean result = BgTaskGroups.hasGroupedTask(task.getTaskId(), running);

        if (result) {
            FileLog.logInfo(TAG + "[test_conflict]", "IS IN CONFLICT! task= " + task
                    + " runningTasks=" + running);
        } else {
            FileLog.logInfo(TAG + "[test_conflict]", "is not in conflict, task= " + task
                    + " runningTasks=" + running);
        }
        return result;
    }
}
