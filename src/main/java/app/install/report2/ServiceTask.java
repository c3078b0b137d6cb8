package app.install.report2;

/**
 * A unit of work run by the background servers (TaskQueue, GalroDorV3Server,
 * SoftwareDownloadServer, WifiAutoTaskCtrl).
 */
public abstract class ServiceTask {

    /**
     * Told when a task has finished or stopped, so its owner can drop it.
     */
    public interface TaskCallback {
        void onTaskFinished(ServiceTask task);
    }

    private TaskCallback callback;

    /**
     * Whether the task is (still) to be run, e.g. while its download is in progress.
     */
    public abstract boolean shouldRun();

    /**
     * Runs the task on the calling thread.
     */
    public abstract void execute();

    /**
     * Stops a running task.
     */
    public abstract void onStop();

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    /**
     * A task that is still to be run can be paused and queued again.
     */
    public boolean isResumable() {
        return shouldRun();
    }

    /**
     * Pausing stops the running task; it is run again through execute.
     */
    public void pause() {
        onStop();
    }

    /**
     * Tells the owner's callback, if one is set, that this task is done.
     */
    protected void notifyCallback() {
        if (callback != null) {
            callback.onTaskFinished(this);
        }
    }
}
