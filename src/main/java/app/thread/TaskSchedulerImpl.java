/*
 * Adapts TaskScheduler onto a ThreadPoolManager fetched from ServiceRegistry. It prefixes every
 * given name and passes one fixed stackSize to each pool call. The no-arg constructor uses stack
 * size 0 and the application's package name. Construction reads ServiceHub for the application and
 * context and stores the context in AppContextHolder before looking up the pool, so ServiceHub
 * must already supply both.
 */
package app.thread;

import android.os.HandlerThread;
import android.os.Looper;

import core.ServiceHub;
import bratetec.AppContextHolder;
import services.ServiceRegistry;
import threadpool.ThreadPoolManager;

public class TaskSchedulerImpl implements TaskScheduler {
    private ThreadPoolManager threadPool;
    private long stackSize;
    private String namePrefix;

    public TaskSchedulerImpl() {
        this(0, ServiceHub.getApplication().getPackageName());
    }

    /**
     * Example: with package name "pkg" the prefix is "pkg-", so name "io" becomes "pkg-io". A null
     * name stays null rather than turning into the bare prefix.
     */
    private String prefixName(String name) {
        if (name != null) {
            return namePrefix + name;
        }
        return null;
    }

    @Override
    public HandlerThread createHandlerThreadWithPriority(String name, int priority) {
        return threadPool.createHandlerThread(prefixName(name), priority, stackSize);
    }

    @Override
    public void postTask(Runnable task, String name) {
        threadPool.postTask(task, prefixName(name), stackSize);
    }

    @Override
    public void postTaskWithToken(Runnable task, String name, Object token) {
        threadPool.postTaskWithToken(task, prefixName(name), stackSize, token);
    }

    @Override
    public Looper getLooper(String tag) {
        return threadPool.getLooper(stackSize);
    }

    @Override
    public void postAtFront(Runnable task, String taskName) {
        threadPool.postAtFront(task, prefixName(taskName), stackSize);
    }

    @Override
    public void postAtFrontWithToken(Runnable task, String taskName, Object token) {
        threadPool.postAtFrontWithToken(task, prefixName(taskName), stackSize, token);
    }

    @Override
    public void removeTask(Runnable task, String taskName) {
        threadPool.removeTask(task, prefixName(taskName), stackSize);
    }

    @Override
    public Thread startThread(Runnable task, String threadName) {
        return threadPool.startThread(task, prefixName(threadName), stackSize);
    }

    public TaskSchedulerImpl(long stackSize, String namePrefix) {
        this.stackSize = stackSize;
        // A null prefix falls back to "no_pkg_name-", so prefixed names never start with the text
        // "null".
        this.namePrefix = namePrefix != null ? namePrefix + "-" : "no_pkg_name-";
        AppContextHolder.context = ServiceHub.getContext();
        threadPool = ServiceRegistry.getService(ThreadPoolManager.class);
    }

    @Override
    public HandlerThread createHandlerThread(String name) {
        // Passes priority 0, where createHandlerThreadWithPriority passes the caller's value.
        return threadPool.createHandlerThread(prefixName(name), 0, stackSize);
    }
}
