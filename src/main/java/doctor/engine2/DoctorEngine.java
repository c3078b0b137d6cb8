/*
 * Runs one detection pass over a set of DskTask objects and reports progress to an EngineListener.
 * addTasks fills a map ordered by task id. start claims a process-wide running flag and then, on
 * BackgroundExecutor, filters the map into a run list that DoctorExecutor walks one task at a
 * time. Each task's start and end come back through the TaskCallback methods. Those methods count
 * first-page tasks, decide whether to continue with executor.runNext or halt, and clear the
 * running flag when the pass ends. Id 0 in these callbacks stands for the executor's whole list
 * rather than a single task.
 */
package doctor.engine2;

import com.tencent.qqpim.apps.pelberen.logic.PelbeRenProblemHandler;
import com.tencent.wscl.wslib.platform.FileLog;

import app.pelberen.task.DskTask;
import executor.BackgroundExecutor;
import app.ui.util.MiuiJumpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class DoctorEngine implements TaskCallback {

    /**
     * Static, so every DoctorEngine instance shares it: while one pass is running, start on any
     * instance only logs. It is read and written only inside the DoctorEngine.class lock.
     */
    private static boolean running = false;

    private DoctorExecutor executor;

    /**
     * TreeMap keyed by task id, so TaskRunnable visits tasks in ascending id order, not insertion
     * order. A second task with the same id replaces the first.
     */
    private Map<Integer, DskTask> taskMap;

    private TaskRegistry registry;

    private EngineListener listener;


    /**
     * Both counters are compared with firstPageTaskIds.size(), and the listener is told when a
     * count becomes exactly equal to it.
     */
    private int firstPageStartCount = 0;// 首页任务启动数量的计数
    private int firstPageEndCount = 0;// 首页任务结束的计数

    private List<Integer> firstPageTaskIds;


    DoctorEngine(TaskRegistry registry, EngineListener listener) {
        this.taskMap = new TreeMap<>();
        this.listener = listener;
        this.registry = registry;
        this.executor = new DoctorExecutor(this);
        firstPageTaskIds = registry.getFirstPageTaskIds();
    }

    /**
     * Merges tasks into the map, skipping null entries and recreating taskMap if it is null;
     * entries with other ids stay when this is called again.
     */
    void addTasks(List<DskTask> tasks) {
        if (taskMap == null) {
            taskMap = new TreeMap<>();
        }

        for (DskTask task : tasks) {
            if (task == null) {
                continue;
            }
            taskMap.put(task.getTaskId(), task);
        }
    }


    void start() {
        FileLog.logInfo("PelbeRenEngine","startEngine");
        boolean isEngineRunning = acquireRunning();

        if (!isEngineRunning) {
            FileLog.logInfo("PelbeRenEngine","engine running no !");
            BackgroundExecutor.getInstance().execute(new TaskRunnable());
        } else {
            FileLog.logError("PelbeRenEngine","engine running yes !");
        }
    }


    private void clearRunning() {
        synchronized (DoctorEngine.class) {
            running = false;
        }
    }

    /**
     * Test-and-set under the class lock, so two concurrent start() calls cannot both see false. It
     * returns the value the flag had before the call, so false means this caller now owns the
     * pass.
     */
    private boolean acquireRunning() {
        synchronized (DoctorEngine.class) {
            boolean isRunning;

            if (running) {
                isRunning = true;
            } else {
                // 标记引擎正在运行
                running = true;
                isRunning = false;
            }
            return isRunning;
        }
    }

    private void stop() {
        FileLog.logInfo("PelbeRenEngine","stopEngine");
        clearRunning();
    }


    /**
     * Counts starts of first-page tasks only; any id not in firstPageTaskIds returns after
     * logging. For example, with three first-page ids the listener fires on the third such start.
     */
    @Override
    public void onTaskStart(int backTaskId) {
        FileLog.logInfo("PelbeRenEngine","onTaskStart taskId = " + backTaskId);

        int firstPageTaskNum = firstPageTaskIds.size();
        FileLog.logInfo("PelbeRenEngine","firstPageTaskSum = " + firstPageTaskNum);
        if (!firstPageTaskIds.contains(backTaskId)) {
            return;
        }

        firstPageStartCount++;

        FileLog.logInfo("PelbeRenEngine","firstPageTaskIdList onTaskStart taskId/mFirstPageTaskNum = "
                + backTaskId + "/" + firstPageStartCount);
        if (firstPageStartCount == firstPageTaskNum) {
            FileLog.logInfo("PelbeRenEngine","onFirstPageTaskStart taskId = " + backTaskId);
            if (listener != null) {
                listener.onFirstPageTaskStart(backTaskId);
            }
        }
    }


    /**
     * Decides after each task whether the pass goes on. Id 0 ends the pass with the executor's
     * retCode. A first-page task only advances the end counter, whatever its retCode, so it never
     * halts the pass. A retCode of 2 from any other task ends the pass with that task's id, unless
     * the ROM-and-account check passes and isRetryableTask accepts the id. Every other result
     * falls through to executor.runNext(), which starts the next task or, past the end of the
     * list, calls back here with id 0.
     */
    @Override
    public void onTaskEnd(int backTaskId, int retCode, Object param) {
        FileLog.logInfo("PelbeRenEngine","onTaskEnd taskId = " + backTaskId);
        // DoctorExecutor sends id 0 with retCode 1 when it had nothing to run, and with retCode 0
        // after its last task.
        if (backTaskId == 0) {
            FileLog.logError("PelbeRenEngine","onTaskEnd all end !!!");
            if (listener != null) {
                listener.onEngineEnd(0, retCode, param);
            }
            stop();
            return;
        }

        int firstPageTaskNum = firstPageTaskIds.size();
        FileLog.logInfo("PelbeRenEngine","firstPageTaskSum = " + firstPageTaskNum);
        if (firstPageTaskIds.contains(backTaskId)) {
            firstPageEndCount++;
            FileLog.logInfo("PelbeRenEngine","firstPageTaskIdList onTaskEnd taskId/mFirstPageTaskNum = "
                    + backTaskId + "/" + firstPageEndCount);
            if (firstPageEndCount == firstPageTaskNum) {
                if (listener != null) {
                    FileLog.logInfo("PelbeRenEngine","onFirstPageTaskEnd taskId/param = "
                            + backTaskId + "/" + param);
                    listener.onFirstPageTaskEnd(backTaskId, param);
                }
            }
        } else if (retCode == 2) {
            FileLog.logInfo("PelbeRenEngine","engine need handle taskId = " + backTaskId);
            // When this check fails, every retCode-2 result ends the pass; when it passes, only
            // ids accepted by isRetryableTask continue to the next task.
            if (MiuiJumpUtil.isRomMatchAndAccount()) {
                if (!isRetryableTask(backTaskId)) {
                    if (listener != null) {
                        listener.onEngineEnd(backTaskId, 2, param);
                    }
                    stop();

                    return;
                }
            } else {
                if (listener != null) {
                    listener.onEngineEnd(backTaskId, 2, param);
                }
                stop();

                return;
            }
        } else {
            FileLog.logInfo("PelbeRenEngine","engine need handle taskId no = " + backTaskId);

            if (backTaskId == 0) {
                if (listener != null) {
                    listener.onEngineEnd(0, 0, param);
                }
                stop();
                return;
            }
        }

        // 继续执行
        executor.runNext();
    }


    /**
     * Ids that may continue to the next task after a retCode of 2; every other id ends the pass.
     */
    private boolean isRetryableTask(int backTaskId) {
        switch (backTaskId) {
            case 103:
            case 105:
            case 106:
            case 107:
                return true;
            default:
                return false;
        }
    }

    private final class TaskRunnable implements Runnable {

        /**
         * An empty map ends the pass with onEngineEnd(0, 1, null) before onEngineStart fires.
         * Otherwise onEngineStart fires first and the filtered list goes to the executor.
         */
        @Override
        public void run() {
            // 判断 taskMap
            if (taskMap == null || taskMap.size() <= 0) {
                if (listener != null) {
                    listener.onEngineEnd(0, 1, null);
                }

                stop();
                return;
            }

            if (listener != null) {
                listener.onEngineStart();
            }

            List<DskTask> tasks = new ArrayList<>();

            Set<Map.Entry<Integer, DskTask>> entries = taskMap.entrySet();
            for (Map.Entry<Integer, DskTask> dskTaskEntry : entries) {
                if (dskTaskEntry == null) {
                    continue;
                }

                DskTask task = dskTaskEntry.getValue();
                if (task == null) {
                    continue;
                }

                FileLog.logInfo("PelbeRenEngine","TaskRunnable taskId = " + task.getTaskId());

                boolean shouldRun = false;

                if (registry != null) {// 不屏蔽首页任务
                    shouldRun = registry.getFirstPageTaskIds().contains(task.getTaskId());
                    FileLog.logInfo("PelbeRenEngine","filter doctorTask Id/retCode = "
                            + task.getTaskId() + " /" + shouldRun);
                }


                // A task outside the first-page ids that reports isPending() is not run;
                // updateProblem is called for it with false instead. First-page tasks and tasks
                // that are not pending are queued in id order.
                if (!shouldRun && task.isPending()) {// 需要屏蔽的任务，同时又处于待处理状态，则清除问题
                    FileLog.logInfo("PelbeRenEngine","stepover taskId = " + task.getTaskId());

                    FileLog.logInfo("PelbeRenEngine","clear the problem doctorTask = " + task.getTaskId());
                    PelbeRenProblemHandler.updateProblem(task.getTaskId(), false, null);
                } else {// 并不屏蔽，则执行
                    tasks.add(task);
                }
            }

            // Every task was filtered out: the pass ends the same way as with an empty map, but
            // onEngineStart has already fired.
            if (tasks.size() <= 0) {
                if (listener != null) {
                    listener.onEngineEnd(0, 1, null);
                }

                stop();
                return;
            }

            executor.setTasks(tasks);
            executor.start();
        }
    }
}
