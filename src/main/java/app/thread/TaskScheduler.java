/*
 * Contract for posting, front-posting and removing named tasks, starting threads, and creating
 * handler threads and loopers. A name or tag travels with each call, so an implementation can
 * label the threads and tasks it creates.
 */
package app.thread;

import android.os.HandlerThread;
import android.os.Looper;

public interface TaskScheduler {
    void postAtFront(Runnable task, String taskName);

    void postAtFrontWithToken(Runnable task, String taskName, Object token);

    Thread startThread(Runnable task, String threadName);

    HandlerThread createHandlerThreadWithPriority(String name, int priority);

    void postTaskWithToken(Runnable task, String taskName, Object token);

    void removeTask(Runnable task, String taskName);

    void postTask(Runnable task, String name);

    HandlerThread createHandlerThread(String name);

    Looper getLooper(String tag);

    /**
     * Parameter bag for a task: priority, delay, timeout, repeat flag and interval, index, token,
     * and start and end times. No method of this interface takes it.
     */
    class TaskParams {
        public int priority;
        public long delayMillis;
        public Runnable task;
        public String name;
        public long timeoutMillis;
        public boolean repeating;
        public int index;
        public long intervalMillis;
        public Object token;
        public long startTime;
        public long endTime;
    }
}
