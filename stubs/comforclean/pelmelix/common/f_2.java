// Stand-in for comforclean.pelmelix.common.f_2 of the phone-security host framework (obfuscated
// name; not in the tree, no registry serves it): the host's thread manager, handed out as its
// thread service (sysservice.ServiceCenter id 4, through the app's subclass
// zalbemex.service.LegacyEntry). Tasks run on a shared pool, or one after another on a named handler
// thread kept for that name; new handler threads are handed out not yet started.
package comforclean.pelmelix.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class f_2 {

    protected final long handle;

    protected final String name;

    private final ExecutorService pool = Executors.newCachedThreadPool();

    private final HashMap<String, Handler> namedThreads = new HashMap<>();

    protected f_2(long handle, String name) {
        this.handle = handle;
        this.name = name;
    }

    /** Runs task on a pool thread that carries taskName while it runs. */
    public void addTask(final Runnable task, final String taskName) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                Thread thread = Thread.currentThread();
                String poolName = thread.getName();
                if (taskName != null) {
                    thread.setName(taskName);
                }
                try {
                    task.run();
                } finally {
                    thread.setName(poolName);
                }
            }
        });
    }

    /** Runs task on the handler thread of threadName, after the tasks posted there before. */
    public void addTaskToThread(Runnable task, String threadName) {
        Handler handler;
        synchronized (namedThreads) {
            handler = namedThreads.get(threadName);
            if (handler == null) {
                HandlerThread thread = new HandlerThread(threadName);
                thread.start();
                handler = new Handler(thread.getLooper());
                namedThreads.put(threadName, handler);
            }
        }
        handler.post(task);
    }

    /** A new handler thread of normal priority, not yet started. */
    public HandlerThread newHandlerThread(String threadName) {
        return new HandlerThread(threadName, Process.THREAD_PRIORITY_DEFAULT);
    }

    /** A new handler thread of the given priority, not yet started. */
    public HandlerThread newHandlerThreadWithPriority(String threadName, int priority) {
        return new HandlerThread(threadName, priority);
    }
}
