package com.tencent.qqpim.thread;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared thread pools of the app: a normal pool for ordinary background work and a high-priority
 * pool for work that should not wait behind it.
 * <p>
 * setDaemon and setHighPriority set the mode used by the following execute and executeNamed
 * calls. The mode is shared by all callers, so each caller sets it right before queueing.
 * postNormal and postHighPriority ignore the mode.
 */
public class ThreadPoolManager {
    /** Idle threads end after this many seconds. */
    private static final long KEEP_ALIVE_SECONDS = 30L;

    private static volatile ThreadPoolManager instance;

    private final ThreadPoolExecutor normalPool;

    private final ThreadPoolExecutor highPriorityPool;

    /** Whether threads the pools create from now on are daemon threads. */
    private volatile boolean daemon = false;

    /** Whether execute and executeNamed queue on the high-priority pool. */
    private volatile boolean highPriority = false;

    private ThreadPoolManager() {
        int cpus = Runtime.getRuntime().availableProcessors();
        normalPool = newPool(Math.max(4, cpus * 2), "ThreadPoolManager-normal", Thread.NORM_PRIORITY);
        highPriorityPool = newPool(Math.max(2, cpus), "ThreadPoolManager-high", Thread.MAX_PRIORITY);
    }

    public static ThreadPoolManager getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    /**
     * Threads the pools create after this call are daemon threads when on is true. Threads that
     * already exist keep what they were created with.
     */
    public void setDaemon(boolean on) {
        daemon = on;
    }

    /**
     * Makes the following execute and executeNamed calls queue on the high-priority pool (true) or
     * on the normal pool (false).
     */
    public void setHighPriority(boolean on) {
        highPriority = on;
    }

    /**
     * Runs the task on the pool the current mode selects.
     */
    public void execute(Runnable task) {
        currentPool().execute(task);
    }

    /**
     * Runs the task like execute, on a thread that carries the given name while the task runs.
     */
    public void executeNamed(final Runnable task, final String name) {
        currentPool().execute(new Runnable() {
            @Override
            public void run() {
                Thread thread = Thread.currentThread();
                String poolName = thread.getName();
                if (name != null) {
                    thread.setName(name);
                }
                try {
                    task.run();
                } finally {
                    thread.setName(poolName);
                }
            }
        });
    }

    /**
     * Runs the task on the normal pool, whatever the mode.
     */
    public void postNormal(Runnable task) {
        normalPool.execute(task);
    }

    /**
     * Runs the task on the high-priority pool, whatever the mode.
     */
    public void postHighPriority(Runnable task) {
        highPriorityPool.execute(task);
    }

    private ThreadPoolExecutor currentPool() {
        return highPriority ? highPriorityPool : normalPool;
    }

    private ThreadPoolExecutor newPool(int threads, final String prefix, final int priority) {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(threads, threads, KEEP_ALIVE_SECONDS,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    private final AtomicInteger count = new AtomicInteger(0);

                    @Override
                    public Thread newThread(Runnable runnable) {
                        Thread thread = new Thread(runnable, prefix + "-" + count.incrementAndGet());
                        thread.setDaemon(daemon);
                        thread.setPriority(priority);
                        return thread;
                    }
                });
        // Threads are made on demand and end when idle, so an unused pool holds none.
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }
}
