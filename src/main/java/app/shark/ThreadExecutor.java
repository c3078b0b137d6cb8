package app.shark;

import sharkcore.CodecImpl;

import executor.BackgroundExecutor;

import android.os.HandlerThread;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Shark引擎需要用到的线程组件
 */
public class ThreadExecutor implements CodecImpl {
    public LinkedBlockingQueue<Object> taskQueue = new LinkedBlockingQueue<Object>();
    private BackgroundExecutor executor = BackgroundExecutor.getInstance();

    /**
     * execute submits with post mode off and postTask with it on. Both set the mode on the shared
     * BackgroundExecutor right before submitting.
     */
    @Override
    public void execute(final Runnable task, String taskName) {
        executor.setRepeatable(false);
        executor.setPostMode(false);
        executor.execute(task, taskName);
    }

    @Override
    public void postTask(final Runnable task, String taskName) {
        executor.setRepeatable(false);
        executor.setPostMode(true);
        executor.execute(task, taskName);
    }

    @Override
    public HandlerThread createHandlerThread(String taskName, int priority) {
        HandlerThread ht = new HandlerThread(taskName, priority);
        return ht;
    }

}
