// Stand-in for the secure-download SDK's DownloadScheduler, the SDK's shared worker pool. Tasks
// run on background threads: one at a time in submission order while exclusive is set, otherwise
// side by side on a pool; while delayed is set a task starts only after DELAY_MS.
package com.tencent.securedownload.sdk.common.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadScheduler {

    /** Wait before a task starts while delayed is set. */
    private static final long DELAY_MS = 3000;

    private static volatile DownloadScheduler instance;

    private final AtomicInteger threadCount = new AtomicInteger();
    private final ExecutorService pool = Executors.newCachedThreadPool(newFactory("pool"));
    private final ExecutorService serial = Executors.newSingleThreadExecutor(newFactory("serial"));
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(newFactory("timer"));

    private volatile boolean exclusive = false;
    private volatile boolean delayed = false;

    private DownloadScheduler() {
    }

    public static DownloadScheduler getInstance() {
        if (instance == null) {
            synchronized (DownloadScheduler.class) {
                if (instance == null) {
                    instance = new DownloadScheduler();
                }
            }
        }
        return instance;
    }

    /** true: later tasks run one after another on one thread; false: they run in parallel. */
    public void setExclusive(boolean exclusive) {
        this.exclusive = exclusive;
    }

    /** true: later tasks start only after a short wait. */
    public void setDelayed(boolean delayed) {
        this.delayed = delayed;
    }

    public void execute(Runnable task) {
        execute(task, null);
    }

    /** Runs the task in the background; name names the thread while the task runs. */
    public void execute(final Runnable task, final String name) {
        if (task == null) {
            return;
        }
        final ExecutorService target = exclusive ? serial : pool;
        final Runnable named = new Runnable() {
            @Override
            public void run() {
                Thread current = Thread.currentThread();
                String oldName = current.getName();
                if (name != null) {
                    current.setName(name);
                }
                try {
                    task.run();
                } finally {
                    current.setName(oldName);
                }
            }
        };
        if (delayed) {
            timer.schedule(new Runnable() {
                @Override
                public void run() {
                    target.execute(named);
                }
            }, DELAY_MS, TimeUnit.MILLISECONDS);
        } else {
            target.execute(named);
        }
    }

    private ThreadFactory newFactory(final String kind) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "DownloadScheduler-" + kind + "-" + threadCount.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        };
    }
}
