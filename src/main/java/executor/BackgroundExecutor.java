package executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide executor for work that must not run on the calling (usually the main) thread.
 * Tasks handed to execute run on a shared thread pool, in no fixed order; tasks handed to
 * executeSerial run one after another on a single thread, in the order they were handed in.
 */
public class BackgroundExecutor {
    private static final String TAG = "BackgroundExecutor";

    /** Idle pool threads end after this many seconds. */
    private static final long KEEP_ALIVE_SECONDS = 30L;

    private static volatile BackgroundExecutor instance;

    private final ThreadPoolExecutor pool;

    private final ExecutorService serialExecutor;

    /** Only waits out the delays of postDelayed; the tasks themselves run on the pool. */
    private final ScheduledExecutorService delayScheduler;

    private BackgroundExecutor() {
        int threads = Math.max(4, Runtime.getRuntime().availableProcessors() * 2);
        pool = new ThreadPoolExecutor(threads, threads, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory(TAG + "-pool"));
        // Threads are created on demand and end when idle, so an unused executor holds none.
        pool.allowCoreThreadTimeOut(true);
        serialExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory(TAG + "-serial"));
        delayScheduler = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(TAG + "-delay"));
    }

    public static BackgroundExecutor getInstance() {
        if (instance == null) {
            synchronized (BackgroundExecutor.class) {
                if (instance == null) {
                    instance = new BackgroundExecutor();
                }
            }
        }
        return instance;
    }

    /**
     * Runs the task on a pool thread.
     */
    public void execute(Runnable task) {
        pool.execute(task);
    }

    /**
     * Runs the task on a pool thread that carries the given name while the task runs, so it can be
     * told apart in thread dumps and logs. The thread gets its own name back afterwards.
     */
    public void execute(final Runnable task, final String name) {
        pool.execute(new Runnable() {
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
     * Runs the task on the serial thread, after every task handed to executeSerial before it.
     */
    public void executeSerial(Runnable task) {
        serialExecutor.execute(task);
    }

    /**
     * Hands the task to the pool once delayMillis milliseconds have passed.
     */
    public void postDelayed(final Runnable task, long delayMillis) {
        delayScheduler.schedule(new Runnable() {
            @Override
            public void run() {
                pool.execute(task);
            }
        }, Math.max(0L, delayMillis), TimeUnit.MILLISECONDS);
    }

    /**
     * Number of threads the pool holds at the moment, busy or idle.
     */
    public int getThreadCount() {
        return pool.getPoolSize();
    }

    /**
     * Names the threads it makes prefix-1, prefix-2, ... and leaves them at normal priority.
     */
    private static class NamedThreadFactory implements ThreadFactory {
        private final String prefix;
        private final AtomicInteger count = new AtomicInteger(0);

        NamedThreadFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, prefix + "-" + count.incrementAndGet());
            thread.setDaemon(false);
            return thread;
        }
    }
}
