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
     * execute runs the task on the shared BackgroundExecutor's pool; postTask queues it on its
     * serial thread, after the tasks posted before it.
     */
    @Override
    public void execute(final Runnable task, String taskName) {
        executor.execute(task, taskName);
    }

    @Override
    public void postTask(final Runnable task, String taskName) {
        executor.executeSerial(task);
    }

    @Override
    public HandlerThread createHandlerThread(String taskName, int priority) {
        return new HandlerThread(taskName, priority);
    }

}
