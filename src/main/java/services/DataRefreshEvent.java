package services;

import android.os.HandlerThread;

/**
 * Thread service, found through the service locator (app.bridge.ThreadBridge is the
 * implementation registered there): runs tasks on the shared pool and makes named handler
 * threads. Threads are returned unstarted.
 */
public interface DataRefreshEvent {

    /**
     * Runs task on the shared pool; tag names the task.
     */
    void post(Runnable task, String tag);

    HandlerThread createThread(String name);

    /**
     * Runs task on the named thread.
     */
    void postOnThread(Runnable task, String threadName);

    HandlerThread createThreadWithPriority(String name, int priority);
}
