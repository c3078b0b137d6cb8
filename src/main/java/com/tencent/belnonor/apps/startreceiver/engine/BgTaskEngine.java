/*
 * Turns an incoming Message into a set of background tasks, answers any that have a fresh cached
 * result, and queues the rest for the executor. handleMessage picks the task set from the message
 * bundle, releases wake locks that no chosen task needs, filters cached tasks, enqueues the rest
 * into the shared TaskQueue singleton and starts workers. The executor reports back through the
 * lifecycle listener. That listener records running tasks, stores each result in TaskManager and
 * forwards it as a Bundle to the result listener. init and setResultListener must both be called
 * before handleMessage, because both paths that send results use resultListener.
 */
package com.tencent.belnonor.apps.startreceiver.engine;

import android.os.Bundle;
import android.os.Message;

import com.tencent.qqpim.apps.startreceiver.access.BgMsg;
import com.tencent.qqpim.apps.startreceiver.access.BgTaskParam;
import com.tencent.qqpim.apps.startreceiver.engine.BgTaskCollector;
import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;
import com.tencent.qqpim.apps.startreceiver.tasks.Shark997SourceTask;
import com.tencent.qqpim.apps.startreceiver.tasks.UploadSoftUseTask;
import com.tencent.qqpim.service.background.BundleCallback;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.WakeLockUtil;
import app.task.BgTaskResult;
import app.task.TaskManager;
import app.taskstats.TaskCounter;

import java.util.HashSet;
import java.util.Set;

public final class BgTaskEngine {
    private TaskExecutor executor;
    private BundleCallback resultListener;
    private TaskStrategy strategy;
    private TaskQueue taskQueue;

    /**
     * Per-task counter, raised when a task starts and lowered after its run returns; only the
     * lifecycle listener below touches it.
     */
    private TaskCounter taskTracker;

    private TaskLifecycleListener listener = new TaskLifecycleListener() {
        // Called by the executor just before task.run; adds the task to the queue's running list,
        // which enqueueTasks reads for duplicates and nextTask reads for group conflicts.
        @Override
        public synchronized void onTaskStart(BgTaskBase task) {
            FileLog.logError("BgTaskEngine wtf", "notifyTaskStart run " + task);
            TaskQueue.getInstance().onTaskStart(task);
            taskTracker.increment(task);
        }

        // The executor calls this after every run, whether task.run threw or not, so the task
        // always leaves the running list and its count is lowered.
        @Override
        public synchronized void onTaskError(BgTaskBase task) {
            FileLog.logInfo("BgTaskEngine wtf", "notifyTaskFinish 记录结束 " + task);
            TaskQueue.getInstance().onTaskFinish(task);
            taskTracker.decrement(task);
        }

        // Invoked through the executor's result observer; sends a Bundle with the task id under
        // both notifyResult and key_task_id, plus the CustomResult payload.
        @Override
        public void onTaskFinish(BgTaskBase task, BgTaskResult result) {
            FileLog.logError("BgTaskEngine wtf", "notifyResult " + result);
            // Saving the result here is what lets filterCachedTasks later replay it for tasks
            // whose param asks for caching.
            TaskManager.getInstance().addTask(result);
            Bundle bundle = new Bundle();
            bundle.putInt("notifyResult", task.getTaskId());
            bundle.putSerializable("CustomResult", result.result);
            putTaskId(bundle, task);
            resultListener.handleBundle(bundle);
        }
    };


    /**
     * Builds only the counter; strategy, queue and executor stay null until init runs.
     */
    public BgTaskEngine() {
        FileLog.logInfo("BgTaskEngine wtf", "BgTaskEngine");
        taskTracker = new TaskCounter();
    }

    /**
     * Wires the executor to the lifecycle listener; the same strategy object is shared by the
     * executor and by the task collection in handleMessage.
     */
    public void init() {
        strategy = new TaskExecStrategy();
        taskQueue = TaskQueue.getInstance();
        executor = new BgTaskExecutor(strategy);
        executor.setListener(listener);
    }

    public void setResultListener(BundleCallback resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Chooses tasks in one of three ways: no bundle collects for command 0; a bundle with taskIds
     * creates those tasks plus the default set; otherwise the legacy cmd id drives collection. Any
     * exception while decoding falls back to the command-0 set, so a malformed bundle still runs
     * that set.
     */
    public void handleMessage(Message msg) {
        Set<BgTaskBase> tasks;
        BgTaskParam param = null;
        FileLog.logInfo("BgTaskEngine wtf", "sendMsg");
        try {
            Bundle bundle = msg.getData();
            if (bundle == null) {
                tasks = BgTaskCollector.collectTasks(0, null, strategy);
            } else {
                BgMsg bgMsg = new BgMsg(bundle);
                param = bgMsg.taskParam;
                if (bgMsg.taskIds != null && !bgMsg.taskIds.isEmpty()) {
                    FileLog.logInfo("BgTaskEngine wtf", "新版本 taskIds=" + bgMsg.taskIds);
                    // createTasks may return null; the null checks below then let the default set
                    // stand alone.
                    tasks = BgTaskCollector.createTasks(bgMsg.taskIds, bgMsg.param);

                    if (tasks != null) {
                        for (BgTaskBase task : tasks) {
                            // Each created task carries the message's param, which
                            // filterCachedTasks reads for caching and the executor reads for
                            // thread priority.
                            task.setTaskParam(param);
                        }
                    }

                    // Default tasks are added whenever explicit ids are given, even if createTasks
                    // produced nothing.
                    Set<BgTaskBase> taskSet = BgTaskCollector.collectDefaultTasks(bgMsg.param, strategy);

                    if (tasks != null) {
                        tasks.addAll(taskSet);
                    } else {
                        tasks = taskSet;
                    }
                } else {
                    FileLog.logInfo("BgTaskEngine wtf", "旧版本，cmdId=" + bgMsg.cmd);
                    tasks = BgTaskCollector.collectTasks(bgMsg.cmd, bgMsg.param, strategy);
                }
            }
        } catch (Exception e) {
            // After logging, the command-0 set replaces whatever was collected before the failure.
            FileLog.logError("BgTaskEngine wtf", e.toString());
            tasks = BgTaskCollector.collectTasks(0, null, strategy);
        }

        // With nothing to run, both wake locks are released at once, since neither lock's task
        // class is in the set.
        if (tasks == null || tasks.isEmpty()) {
            WakeLockUtil.releaseStaticLockAndRecord(false);
            WakeLockUtil.releaseSoftuseLockAndRecord(false);
        } else {
            // 锁管理
            updateSharkState(tasks);
            // Each helper releases its wake lock only when no task of the matching class is in the
            // set; otherwise the lock is left held.
            updateUploadState(tasks);

            // Cache hits are answered immediately and dropped here, so only tasks needing a real
            // run reach the queue.
            tasks = filterCachedTasks(tasks, param);

            // The message's param, not each task's, decides the queue: taskType 10 sends the whole
            // batch to the high-priority list.
            taskQueue.enqueueTasks(tasks, param);
            runTasks();
        }
    }

    /**
     * Returns the tasks that must run. A task is skipped only when its param has flag set,
     * TaskManager holds a result for its id, and that result is not older than the param's delay;
     * a delay of zero or less never expires. Skipped tasks get their stored result sent with
     * isCache true.
     */
    private Set<BgTaskBase> filterCachedTasks(Set<BgTaskBase> tasks, BgTaskParam paramFromMsg) {
        if (tasks == null) return null;
        Set<BgTaskBase> filteredTasks = new HashSet<>();
        // 结果缓存
        long currentTime = System.currentTimeMillis();
        for (BgTaskBase task : tasks) {
            boolean needCache;
            long cacheDelay;

            // The task's own param wins; the message param is only a fallback, and with neither
            // the task always runs.
            BgTaskParam paramFromTask = task.getTaskParam();
            if (paramFromTask == null) {
                paramFromTask = paramFromMsg;
            }

            if (paramFromTask == null) {
                needCache = false;
                cacheDelay = 0;
            } else {
                needCache = paramFromTask.flag;
                cacheDelay = paramFromTask.delay;
            }

            // 不使用缓存的
            if (!needCache) {
                FileLog.logInfo("BgTaskEngine wtf[test_CACHE]", "不使用缓存 " + task);
                filteredTasks.add(task);
                continue;
            }

            // 使用缓存的
            BgTaskResult record = TaskManager.getInstance().getTask(task.getTaskId());

            //【需要缓存】但没有历史记录，不缓存
            if (record == null) {
                // No stored result yet, so the task must run to produce one.
                FileLog.logInfo("BgTaskEngine wtf[test_CACHE][test_result]", "无效缓存 null==record " + task);
                filteredTasks.add(task);
                continue;
            }

            //【需要缓存】但有效时间超时了，不缓存
            long delay = currentTime - record.timeStampMillis;
            // Example: delay 60000 and a record stored 90000 ms ago gives 90000 > 60000, so the
            // stale record is removed and the task runs; at 30000 ms it would be replayed.
            if (delay > cacheDelay && cacheDelay > 0) {
                FileLog.logInfo("BgTaskEngine wtf[test_CACHE][test_result]", "无效缓存 超时 taskId= " + task.getTaskId() + " " + currentTime + " " + record.timeStampMillis + " " + cacheDelay);
                TaskManager.getInstance().removeTask(task.getTaskId());
                filteredTasks.add(task);
                continue;
            }

            //【需要缓存】有历史记录，且没有超时，则直接返回缓存
            FileLog.logInfo("BgTaskEngine wtf[test_CACHE][test_result]", "有效缓存 task= "
                    + task + " customResult=" + record.result);
            // Same keys as onTaskFinish plus isCache, so the receiver can tell a replay from a
            // fresh result.
            Bundle bundle = new Bundle();
            bundle.putInt("notifyResult", task.getTaskId());
            putTaskId(bundle, task);
            bundle.putBoolean("isCache", true);
            bundle.putSerializable("CustomResult", record.result);
            resultListener.handleBundle(bundle);
        }
        return filteredTasks;
    }

    /**
     * Releases the static wake lock when the set has no Shark997SourceTask; the loop stops at the
     * first match.
     */
    private void updateSharkState(Set<BgTaskBase> tasks) {
        boolean isSharkTaskContains = false;
        for (BgTaskBase bgTaskBase : tasks) {
            if (bgTaskBase instanceof Shark997SourceTask) {
                isSharkTaskContains = true;
                break;
            }
        }
        if (!isSharkTaskContains) {
            // 释放Shark对应的唤醒锁
            WakeLockUtil.releaseStaticLockAndRecord(false);
        }
    }

    /**
     * Same check for UploadSoftUseTask and the soft-use wake lock.
     */
    private void updateUploadState(Set<BgTaskBase> tasks) {
        boolean isUploadTaskContains = false;
        for (BgTaskBase bgTaskBase : tasks) {
            if (bgTaskBase instanceof UploadSoftUseTask) {
                isUploadTaskContains = true;
                break;
            }
        }
        if (!isUploadTaskContains) {
            WakeLockUtil.releaseSoftuseLockAndRecord(false);
        }
    }

    private void runTasks() {
        executor.execute();
    }

    /**
     * Both result paths put the task id under this key as well as under notifyResult.
     */
    private void putTaskId(Bundle bundle, BgTaskBase task) {
        bundle.putInt("key_task_id", task.getTaskId());
    }
}
