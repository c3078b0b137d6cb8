/*
 * Empty default callbacks, so a listener overrides only the events it needs. The binder uses the
 * list forms for batches of more than one task and the single forms otherwise; it reports started,
 * failed, completed and progress per task.
 */
package network.download;

import com.tencent.wscl.wsdownloader.module.networkload.task.NetworkLoadTask;

import java.util.List;

public class NetworkLoadListener<T extends NetworkLoadTask> {

    public void onTasksQueued(List<T> tasks) {
    }

    public void onTaskQueued(T task) {
    }

    public void onTaskStarted(T task) {

    }

    public void onTaskCompleted(T task) {
    }

    public void onTaskFailed(T task) {
    }

    public void onAllTasksFinished() {

    }

    public void onTasksPaused(List<T> tasks) {
    }

    public void onTaskPaused(T task) {
    }

    public void onTasksCancelled(List<T> tasks) {

    }

    public void onTaskCancelled(T task) {
    }

    public void onTaskProgress(T task) {
    }

}
