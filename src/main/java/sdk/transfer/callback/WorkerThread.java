/*
 * A named thread in a group, bound to a TaskScheduler and stopped through a volatile flag.
 * Subclasses supply run and submit.
 */
package sdk.transfer.callback;

public abstract class WorkerThread extends Thread {
    /**
     * Volatile because shutdown writes it from another thread while run reads it on this one.
     */
    private volatile boolean stopped = false;
    private boolean active = true; // 活动生命周期
    private TaskScheduler scheduler = null;
    private Task currentTask = null;

    protected WorkerThread(ThreadGroup group, String threadName, TaskScheduler scheduler) {
        super(group, threadName);
        // init is overridable and runs inside this constructor, before any subclass fields are
        // initialized.
        init();
        setScheduler(scheduler);
    }

    /**
     * 初始化线程.
     */
    protected void init() {
        setActive(true);
        setStopped(false);
    }

    public void shutdown() {
        // The flag is set before the interrupt, so a thread woken from a blocking take or a sleep
        // sees it and exits.
        setStopped(true);
        setScheduler(null);
        interrupt();
    }

    public boolean isStopped() {
        return stopped;
    }

    private void setStopped(boolean flag) {
        this.stopped = flag;
    }

    public void setActive(boolean flag) {
        this.active = flag;
    }

    /**
     * 获取任务调度器
     */
    protected TaskScheduler getScheduler() {
        return scheduler;
    }

    private void setScheduler(TaskScheduler newScheduler) {
        this.scheduler = newScheduler;
    }

    public Task getCurrentTask() {
        return currentTask;
    }

    public void setCurrentTask(Task task) {
        this.currentTask = task;
    }

    public abstract TaskHandle submit(final Task task);
}
