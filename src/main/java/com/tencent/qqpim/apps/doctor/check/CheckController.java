/*
 * Runs a queue of doctor check tasks one at a time, scores each result and reports progress to a
 * CheckListener. start() resets the run state on a pool thread, builds a Scorer for every queued
 * id and launches only the first DoctorTask. Each later task is launched from the shared Checker
 * callback's repair path, which scores the result and starts the task at the next index, so the
 * run advances only through these callbacks. Flags set by tasks 10 and 11 (continueCheck,
 * mSkipTask11) change how later results are scored and whether task 8 runs at all. The run ends at
 * the end of the list, at a withheld task 8, or on the third skipped result, each reported through
 * onNextTasks with current set to 0. Every access to taskIds holds the lock on the CheckController
 * class object.
 */
package com.tencent.qqpim.apps.doctor.check;

import android.app.Activity;
import android.util.SparseArray;

import com.tencent.qqpim.apps.doctor.DoctorState;
import com.tencent.qqpim.apps.doctor.DoctorLogReporter;
import com.tencent.qqpim.apps.doctor.check2.Checker;
import com.tencent.qqpim.apps.doctor.check2.Scorer;
import com.tencent.qqpim.apps.doctor.factory.HandlerFactory;
import com.tencent.qqpim.apps.doctor.factory.TaskFactory;
import com.tencent.qqpim.apps.doctor.model.CheckContext;
import com.tencent.qqpim.apps.doctor.model.CheckRequest;
import com.tencent.qqpim.apps.doctor.model.FlowControl;
import com.tencent.qqpim.apps.doctor.task.DoctorTask;
import com.tencent.qqpim.apps.doctor.task.TaskRunner;
import com.tencent.qqpim.apps.doctor.util.DoctorUtil;
import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.belnonor.sdk.apps.account.AccountInfoImpl;
import app.ui.util.MiuiJumpUtil;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CheckController {
    private static final String TAG = CheckController.class.getSimpleName();

    /**
     * Copied from task 11's skipped flag; while true, applyHandlerScore clears the skipped flag of
     * tasks 10, 16, 8, 4 and 0 before scoring them.
     */
    private boolean mSkipTask11 = false;

    /**
     * 待执行的任务 id
     */
    private List<Integer> taskIds;
    /**
     * 已执行的任务id 作为查询map
     */
    private SparseArray<DoctorTask> tasksById = new SparseArray<DoctorTask>();
    /**
     * 当前执行到哪一个index
     */
    private int currentIndex = 0;
    /**
     * 任务处理器
     */
    private SparseArray<Scorer> handlersById = new SparseArray<Scorer>();
    /**
     * 运行任务
     */
    private TaskRunner taskRunner;
    /**
     * 外部监听器
     */
    private CheckListener listener;
    /**
     * 当前上下文
     */
    private Activity activity;
    /**
     * 是否被终止 
     */
    private AtomicBoolean stopped = new AtomicBoolean(false);

    /**
     * Counts skipped results across the whole run, not only consecutive ones; shouldContinue
     * resets it on reaching 3 and start() resets it for each run.
     */
    private int continueCount = 0;

    /**
     * Only stores the arguments; nothing runs until start(). The list is indexed during the run
     * and can lose ids through the subList view in handleTaskResult2.
     */
    public CheckController(Activity activity, List<Integer> taskIds, CheckListener listener) {
        this.activity = activity;
        // The lock is the Class object, so it serializes taskIds access across every controller
        // instance, not only this one.
        synchronized (CheckController.class) {
            this.taskIds = taskIds;
        }
        this.listener = listener;
        this.taskRunner = new TaskRunner();
    }

    /**
     * Loading handler when controller start. 
     */
    private void loadHandlers() {
        // Clearing first drops scorers from an earlier start(), so scoring only sees ids queued
        // now.
        handlersById.clear();
        synchronized (CheckController.class) {
            for (int taskId : taskIds) {
                // Null for ids the factory has no scorer for; applyHandlerScore then leaves the
                // score alone.
                Scorer handler = HandlerFactory.createHandler(taskId);
                handlersById.put(taskId, handler);
            }
        }
    }

    /**
     * Starting checker when controller start.
     */
    public void start() {

        // All reset and launch work runs on a pool thread, so start() returns before the first
        // task exists.
        ThreadPoolManager.getInstance().postNormal(new Runnable() {

            @Override
            public void run() {
                // Every per-run field is reset before handlers load and the first task launches,
                // so the same controller can be started again after stop() or a finished run.
                stopped.set(false);
                continueCheck = true;
                continueCount = 0;
                mSkipTask11 = false;
                currentIndex = 0;
                loadHandlers();
                ArrayList<DoctorTask> tasks = new ArrayList<DoctorTask>();
                synchronized (CheckController.class) {
                    // A null or empty list launches nothing and makes no listener call.
                    if (CheckController.this.taskIds != null && CheckController.this.taskIds.size() > 0) {
                        int taskId = taskIds.get(currentIndex);
                        DoctorTask task = TaskFactory.createTask(taskId, callback);
                        // tasksById is cleared only here, so it keeps every task launched since
                        // the last start for executeTaskAction.
                        tasksById.clear();
                        tasksById.put(taskId, task);
                        tasks.add(task);
                        taskRunner.runTasks(tasks);
                    }
                }
            }
        });
    }

    /**
     * Stopping checker. 
     */
    public void stop() {
        // Only sets the flag; the running task is not interrupted, but its next check or repair
        // callback returns STOP and no further task is launched.
        stopped.set(true);
    }

    private boolean isStopped() {
        return stopped.get();
    }

    /**
     * Controller callback. each task will give the result when they run finished. 
     */
    private final Checker callback = new Checker() {
        // Forwards each check result to onTaskResult unchanged, except task 8, which is passed
        // over silently once continueCheck is false.
        @Override
        public FlowControl check(CheckRequest request) {
            if (isStopped()) {
                return FlowControl.STOP;
            } else {
                CheckContext context = request.context;
                if (context != null) {
                    Logger.i(TAG, "任务id = " + context.total);
                    // 8: 7天同步检查
                    if (!continueCheck && context.total == 8) {
                        return FlowControl.NEXT;
                    }
                    if (listener != null) {
                        listener.onTaskResult(context);
                    }
                }
                return FlowControl.NEXT;
            }
        }

        // The repair result drives the chain: it is scored and the next task launched, from
        // DoctorState's saved per-task map when one exists, otherwise from the live result. A null
        // request or context returns NEXT without launching the next task.
        @Override
        public FlowControl repair(CheckRequest request) {
            if (isStopped()) {
                return FlowControl.STOP;
            } else {
                if (request != null) {
                    CheckContext context = request.context;
                    if (context != null) {
                        if (DoctorState.getHasCheckState()) {
                            DoctorLogReporter.reportToggle(false);
                            handleSavedState(context);
                        } else {
                            DoctorLogReporter.reportToggle(true);
                            handleTaskResult2(context);
                        }
                    }
                }
                return FlowControl.NEXT;
            }
        }

    };

    /**
     * Set from task 10's outcome; while false, task 8 is withheld and the last queued task is not
     * launched.
     */
    private boolean continueCheck = true;

    /**
     * Flags must be updated before scoring, because applyHandlerScore reads continueCheck and
     * mSkipTask11 and may overwrite what updateFlagsForTask set.
     */
    private void handleTaskResult2(CheckContext result) {
        Logger.i(TAG, "handleTaskResult() taskId = " + result.total);
        // 标记7日同步不同
        updateFlagsForTask(result);
        // 重新计分
        applyHandlerScore(result);
        Logger.i(TAG, "result.score = " + result.current);

        // Early end on the third skipped result: the remaining ids go to the listener instead of
        // being run, and stop() is not called.
        if (!shouldContinue(result)) {
            // 结束了
            if (listener != null) {
                synchronized (CheckController.class) {
                    // subList is a view of taskIds, so the removals below also remove those ids
                    // from taskIds itself.
                    List<Integer> appendIds = taskIds.subList(currentIndex + 1, taskIds.size());
                    // Example: remaining [8, 16] with continueCheck false becomes [16]; with
                    // continueCheck true, remaining [10, 8] becomes [8].
                    if (!continueCheck) {
                        if (appendIds.contains(8)) {
                            int syndDectectIndex = appendIds.indexOf(Integer.valueOf(8));
                            appendIds.remove(syndDectectIndex);
                            continueCheck = false;
                        }
                    } else {
                        if (appendIds.contains(10)
                                && appendIds.contains(8)) {
                            appendIds.remove(appendIds.indexOf(Integer.valueOf(10)));
                            continueCheck = true;
                        }
                    }
                    // 通知任务执行完毕了
                    listener.onTaskProcessed(result);
                    // 标记结束了
                    result.current = 0;
                    // current is zeroed as the end marker only after onTaskProcessed has seen the
                    // real score.
                    listener.onNextTasks(result, appendIds);
                }
            }
        } else {
            synchronized (CheckController.class) {
                currentIndex = currentIndex + 1;
                // Example: taskIds [10, 8] with task 10 skipped clears continueCheck; the index
                // then becomes 1, the last index, so the run stops and task 8 is never launched.
                if (currentIndex >= taskIds.size() || (!continueCheck && currentIndex == taskIds.size() - 1)) {
                    stop();
                    if (listener != null) {
                        listener.onTaskProcessed(result);
                        // 标记结束了
                        result.current = 0;
                        listener.onNextTasks(result, null);
                    }
                    return;
                }
            }
            // Reached only when a next task exists, so the listener hears about this result before
            // that task launches.
            if (listener != null) {
                listener.onTaskProcessed(result);
            }
            synchronized (CheckController.class) {
                int nextTaskId = taskIds.get(currentIndex);
                // A pending task 8 with continueCheck false ends the run here: onNextTasks gets
                // null and nothing further is launched.
                if (!continueCheck && nextTaskId == 8) {
                    if (listener != null) {
                        result.current = 0;
                        Logger.i(TAG, "下一个任务是7天检查");
                        listener.onNextTasks(result, null);
                    }
                } else {
                    ArrayList<DoctorTask> tasks = new ArrayList<DoctorTask>();
                    DoctorTask task = TaskFactory.createTask(nextTaskId, callback);
                    tasksById.put(nextTaskId, task);
                    tasks.add(task);
                    taskRunner.runTasks(tasks);
                }
            }
        }
    }
    
    /**
     * A result whose id is in the saved map takes skipped from the stored flag (stored false means
     * skipped) and, if not skipped, the scorer's default score, with max forced to 0. The index
     * advances whether or not the id was in the map, but only when the map is non-null.
     */
    private void handleSavedState(CheckContext result) {
        if (result != null) {
            Map<Integer, Boolean> taskStateMap = DoctorState.getTaskStateMap();
            if (taskStateMap != null) {
                if (taskStateMap.containsKey(result.total)) {
                    Logger.i(TAG, "savedDoctorState result.taskId = " + result.total);
                    result.max = 0;
                    boolean needHandle = !taskStateMap.get(result.total);
                    result.skipped = needHandle ? true : false;
                    Logger.i(TAG, "savedDoctorState result.needHandle = " + result.skipped);
                    if (result.skipped) {
                        result.current = 0;
                    } else {
                        // scoreTask scores a fresh context, so this ignores anything the task put
                        // into the result.
                        result.current = scoreTask(result.total);
                    }
                    if (listener != null) {
                        Logger.i(TAG, "savedDoctorState mListener != null result.taskId = " + result.total);
                        listener.onTaskProcessed(result);
                    }
                }
                synchronized (CheckController.class) {
                    currentIndex = currentIndex + 1;
                    // continueCheck and the skip counter are not consulted on this path, so each
                    // queued id is launched in turn until the list ends or stop() is called.
                    if (currentIndex >= taskIds.size()) {
                        stop();
                        if (listener != null) {
                            // 标记结束了
                            result.current = 0;
                            listener.onNextTasks(result, null);
                        }
                        return;
                    }
                    int nextTaskId = taskIds.get(currentIndex);
                    ArrayList<DoctorTask> tasks = new ArrayList<DoctorTask>();
                    DoctorTask task = TaskFactory.createTask(nextTaskId, callback);
                    tasksById.put(nextTaskId, task);
                    tasks.add(task);
                    taskRunner.runTasks(tasks);
                }
            }
        }
    }

    /**
     * Task 11 copies its skipped flag into mSkipTask11, task 10 decides continueCheck, and tasks
     * 10 and 8 are marked skipped when no account is logged in.
     */
    private void updateFlagsForTask(CheckContext result) {
        if (result != null) {
            if (result.total == 11) {
                if (result.skipped) {
                    mSkipTask11 = true;
                } else {
                    mSkipTask11 = false;
                }
            } else if (result.total == 10) {
                if (!AccountInfoImpl.getInstance().isLogined()) {
                    result.skipped = true;
                    continueCheck = false;
                }
                // On MIUI an empty contact list overrides the login check: skipped becomes false
                // but continueCheck still becomes false. Otherwise continueCheck is the inverse of
                // skipped, including a skip forced just above.
                if (MiuiJumpUtil.isMiuiVersion()) {
                    int localContactNum = DoctorUtil.getLocalContactCount();
                    if (localContactNum == 0) {
                        Logger.i(TAG, "localContactNum == 0");
                        result.skipped = false;
                        continueCheck = false;
                    } else {
                        Logger.i(TAG, "localContactNum != 0");
                        if (result.skipped) {
                            continueCheck = false;
                        } else {
                            continueCheck = true;
                        }
                    }
                } else {
                    if (result.skipped) {
                        continueCheck = false;
                    } else {
                        continueCheck = true;
                    }
                }
            } else if (result.total == 8) {
                if (!AccountInfoImpl.getInstance().isLogined()) {
                    result.skipped = true;
                }
            }
        }
    }

    /**
     * With no scorer for the id, the result keeps the score it arrived with.
     */
    private void applyHandlerScore(CheckContext result) {
        if (result != null) {
            Scorer handler = handlersById.get(result.total);
            if (handler != null) {
                // After task 11 was skipped, these tasks are scored as not skipped, so they never
                // count toward the three-skip early end, and task 10 sets continueCheck back to
                // true.
                if (mSkipTask11 && (result.total != 11)) {
                    if (result.total == 10
                            || result.total == 16
                            || result.total == 8
                            || result.total == 4
                            || result.total == 0) {
                        result.skipped = false;
                        result.current = handler.score(result);
                        if (result.total == 10) {
                            continueCheck = true;
                        }
                    } else {
                        result.current = handler.score(result);
                    }
                } else {
                    result.current = handler.score(result);
                }

                // With continueCheck true, task 8 adds nothing when it ran normally; when skipped
                // it takes away task 10's default score, so a task 10 scorer giving 5 makes task 8
                // score -5.
                if (continueCheck && result.total == 8) {
                    if (!result.skipped) {
                        Logger.i(TAG, "过滤掉分数");
                        result.current = 0;
                    } else {
                        Logger.i(TAG, "减掉分数");
                        result.current = -scoreTask(10);
                    }
                }
            }
        }
    }

    /**
     * Cumulative counter: skip, pass, skip, skip ends the run on the fourth result and restarts
     * counting from 0.
     */
    private boolean shouldContinue(CheckContext result) {
        if (result != null && result.skipped) {
            continueCount++;
            if (continueCount >= 3) {
                continueCount = 0;
                Logger.i(TAG, "judgeIsContinueCheckTask size = " + continueCount);
                return false;
            }
        }
        return true;
    }

    /**
     * 取该任务处理器给出的分数, 没有处理器时为 0
     *
     * @param taskId 任务id
     * @return 分数
     */
    public int scoreTask(int taskId) {
        // Uses the scorers loaded by the latest start(), so it returns 0 before any start. The
        // fresh context has skipped false, giving the not-skipped score whatever the real result
        // was.
        Scorer scorer = handlersById.get(taskId);
        if (scorer != null) {
            CheckContext result = new CheckContext();
            result.skipped = false;
            return scorer.score(result);
        }
        return 0;
    }

    /**
     * 执行任务
     *
     * @param taskId      任务id
     * @param requestCode 请求代码
     */
    public void executeTaskAction(int taskId, int requestCode) {
        // Finds only tasks launched since the last start(); an unknown id does nothing.
        DoctorTask task = tasksById.get(taskId);
        if (task != null) {
            task.startResultActivity(activity, requestCode);
        }
    }

    /**
     * The value changes during a run, so it is meaningful only after task 10's result has been
     * handled.
     */
    public boolean isContinueCheck() {
        return continueCheck;
    }
}
