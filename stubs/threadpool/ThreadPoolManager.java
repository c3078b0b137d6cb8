// Stands in for threadpool.ThreadPoolManager, the host framework's thread pool service that the
// event-report SDK's TaskSchedulerImpl forwards to (no registry serves it). Named tasks run on one
// shared worker thread in order (postAtFront jumps the queue, tokens allow removal); startThread
// and createHandlerThread make new threads with the given stack size.
package threadpool;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

public class ThreadPoolManager {

    private HandlerThread worker;
    private Handler handler;

    private synchronized Handler handler() {
        if (handler == null) {
            worker = new HandlerThread("ThreadPoolManager-worker");
            worker.start();
            handler = new Handler(worker.getLooper());
        }
        return handler;
    }

    public HandlerThread createHandlerThread(String name, int priority, long stackSize) {
        return new HandlerThread(name == null ? "ThreadPoolManager-thread" : name, priority);
    }

    public void postTask(Runnable task, String name, long stackSize) {
        handler().post(task);
    }

    public void postTaskWithToken(Runnable task, String name, long stackSize, Object token) {
        handler().postAtTime(task, token, SystemClock.uptimeMillis());
    }

    public Looper getLooper(long stackSize) {
        handler();
        return worker.getLooper();
    }

    public void postAtFront(Runnable task, String name, long stackSize) {
        handler().postAtFrontOfQueue(task);
    }

    public void postAtFrontWithToken(Runnable task, String name, long stackSize, Object token) {
        // The front of the queue, removable by its token.
        handler().postAtTime(task, token, 0);
    }

    public void removeTask(Runnable task, String name, long stackSize) {
        handler().removeCallbacks(task);
    }

    public Thread startThread(Runnable task, String name, long stackSize) {
        Thread thread = new Thread(null, task, name == null ? "ThreadPoolManager-thread" : name, stackSize);
        thread.start();
        return thread;
    }
}
