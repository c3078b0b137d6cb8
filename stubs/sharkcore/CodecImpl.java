// Stand-in for sharkcore.CodecImpl of the Shark network SDK (the maker's client for its own server;
// not served by any registry): the thread component the app hands the engine, which runs the
// engine's tasks and makes its handler threads.
package sharkcore;

import android.os.HandlerThread;

public interface CodecImpl {

    /** Runs task on a worker thread. */
    void execute(Runnable task, String taskName);

    /** Queues task to run after the ones already posted. */
    void postTask(Runnable task, String taskName);

    /** A new, not yet started handler thread of the given priority. */
    HandlerThread createHandlerThread(String taskName, int priority);
}
