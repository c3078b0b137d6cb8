package app.pref;

import android.os.Looper;

/**
 * Exposing methods to execute runnables on threads.
 */
public interface ThreadRunner {
    /**
     * Post a runnable under the given task name.
     */
    public void post(final Runnable task, final String whichTask);
    /**
     * Loopers are looked up by name, just as tasks are posted by name.
     */
    public Looper getLooper(final String whichLooper);
}
