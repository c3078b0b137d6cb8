/*
 * Entry point for a detection pass: owns one TaskRegistry and one DoctorEngine and acts as the
 * engine's EngineListener. startDetect hands the registry's tasks to the engine and starts it.
 * Engine events are forwarded to a ServiceCallback. When a pass ends at the registry's last task
 * or at id 0, task states are reset through stopDetect.
 */
package doctor.engine2;

import com.tencent.wscl.wslib.platform.FileLog;

import app.pelberen.task.DskTask;

public final class DoctorService implements EngineListener {

    private DoctorEngine engine;
    private TaskRegistry registry;

    private ServiceCallback callback;


    public DoctorService(ServiceCallback callback) {
        this.registry = new TaskRegistry();

        this.callback = callback;
        this.engine = new DoctorEngine(registry, this);
    }


    public void startDetect() {
        FileLog.logInfo("PelbeRenService","startDetect");
        engine.addTasks(registry.getTasks());
        engine.start();
    }


    /**
     * true calls onClicked on the task and false calls onExposed; an id the registry does not know
     * is ignored.
     */
    public void updatePollConfig(int taskId, boolean gotKnow) {
        FileLog.logInfo("PelbeRenService","updateServicePollConfig taskId = " + taskId);

        final DskTask task = registry.findTask(taskId);
        if (task == null) {
            return;
        }

        if (gotKnow) {
            task.onClicked();
        } else {
            task.onExposed();
        }
    }


    @Override
    public void onEngineStart() {
        FileLog.logInfo("PelbeRenService","onEngineStart...");
        if (callback != null) {
            callback.onEngineStart();
        }
    }


    @Override
    public void onEngineEnd(int backTaskId, int retCode, Object param) {
        FileLog.logInfo("PelbeRenService","onEngineEnd taskId : retCode = " + backTaskId + " : " + retCode);
        // With no callback this returns before updateTaskStateWhenLastTask, so task states are not
        // reset either.
        if (callback == null) {
            return;
        }

        updateTaskStateWhenLastTask(backTaskId);

        // retCode 2 means the pass stopped at backTaskId, which is passed on for handling; any
        // other code is reported as a finished pass.
        if (retCode == 2) {
            callback.onTaskNeedsHandling(backTaskId, param);
        } else {
            callback.onEngineFinished();
        }
    }


    @Override
    public void onFirstPageTaskStart(int backTaskId) {
        FileLog.logInfo("PelbeRenService", "PelbeRenService onFirstPageTaskStart taskId = " + backTaskId);
        if (callback != null) {
            callback.onFirstPageTaskStart(backTaskId);
        }
    }

    @Override
    public void onFirstPageTaskEnd(int backTaskId, Object param) {
        FileLog.logInfo("PelbeRenService", "PelbeRenService onFirstPageTaskEnd taskId = " + backTaskId);
        if (callback != null) {
            callback.onFirstPageTaskEnd(backTaskId, param);
        }
    }


    // 最后一个任务结束（或全部结束）时重置任务状态
    private void updateTaskStateWhenLastTask(int taskId) {
        FileLog.logInfo("PelbeRenService","updateTaskStateWhenLastTask taskId = " + taskId);

        DskTask lastTask = registry.getLastTask();
        // Last means last in the registry list, not last run, because the engine runs tasks in id
        // order. For example, a pass halted with retCode 2 at any other task leaves task states as
        // they are.
        if (lastTask != null && (lastTask.getTaskId() == taskId || taskId == 0)) {
            FileLog.logInfo("PelbeRenService","the last task id = " + taskId);

            stopDetect();
        }
    }


    public void stopDetect() {
        registry.resetTasks();
    }
}
