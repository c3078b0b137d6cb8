package com.tencent.qqpim.service.background.task;

/**
 * A unit of background work that TaskScheduler runs on its executor: run2() does the work,
 * isRepeatable() tells a server whether the task is still running and may be cancelled,
 * onCancel() stops it.
 */
public abstract class BackgroundTask {

    /**
     * Does the task's work; called by TaskScheduler on a pool thread.
     */
    public abstract void run2();

    public abstract boolean isRepeatable();

    public abstract void onCancel();
}
