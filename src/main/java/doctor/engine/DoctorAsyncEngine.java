/*
 * Runs every item in the registry as one batch on a background thread. It forwards each progress
 * event from its DoctorTaskExecutor to the EngineCallback given at construction, logging each one.
 * The started flag blocks a second start while a batch is running. That flag is cleared by stop,
 * by the all-tasks-end event and by the stop event, so a new start is accepted after any of them.
 */
package doctor.engine;

import com.tencent.wscl.wslib.platform.FileLog;

import executor.BackgroundExecutor;

import recommend.model.CardItem;
import recommend.model.ItemRegistry;

import java.util.concurrent.atomic.AtomicBoolean;

public class DoctorAsyncEngine implements TaskEventListener {

    private String tag = toString();

    /**
     * Set only by start and cleared by stop, onAllTasksEnd and onStop2; it gates start alone and
     * does not stop event forwarding.
     */
    private AtomicBoolean started = new AtomicBoolean(false);
    private ItemRegistry registry;
    private EngineCallback listener;
    private DoctorTaskExecutor taskExecutor;

    public DoctorAsyncEngine(ItemRegistry registry, EngineCallback listener) {

        FileLog.logInfo(toString(), "DoctorAsyncEngine, listener=" + listener);

        this.listener = listener;
        this.registry = registry;
        this.taskExecutor = new DoctorTaskExecutor(this);
    }

    /**
     * 没有任务在跑才能进入
     */
    public void start() {

        // compareAndSet lets exactly one caller through while started is false; repeated or
        // concurrent calls return without effect.
        if (!started.compareAndSet(false, true)) {
            return;
        }

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                runEngine();
            }
        });
    }

    private void runEngine() {
        // The task list is read from the registry on every run and must be handed to the executor
        // before its start, which reads it at once.
        taskExecutor.setTasks(registry.getAllItems());
        taskExecutor.start();
    }

    public void stop() {

        FileLog.logInfo(tag, "stopEngine");

        taskExecutor.stop();
        started.set(false);
    }


    @Override
    public void onAllTasksStart() {
        FileLog.logInfo(tag, "onAllTaskStart");
        listener.onAllTaskStart();
    }

    @Override
    public void onTaskStart(int taskId) {
        FileLog.logInfo(tag, "onSingleTaskStart taskId = " + taskId);
        listener.onSingleTaskStart(taskId);
    }

    @Override
    public void onTaskEnd(int taskId, CardItem item) {
        FileLog.logInfo(tag, "onSingleTaskEnd taskId = " + taskId);
        listener.onSingleTaskEnd(item);
    }

    @Override
    public void onAllTasksEnd() {
        FileLog.logInfo(tag, "DoctorSyncEngin onAllTaskEnd()");
        started.set(false);
        listener.onAllTaskEnd();
    }

    @Override
    public void onStop2() {
        FileLog.logInfo(tag, "onStop()");
        started.set(false);
        listener.onStop();
    }

}
