/*
 * Runs background tasks in one of two ways: FIFO order on a single queue worker thread at a time,
 * or each urgent task on its own new thread. addTask enqueues a list of tasks and starts a worker
 * only when it wins the isRuningQueueTask flag, so additions made while a worker runs join that
 * worker's queue. Urgent runs are counted in urgentTaskNum. When a worker or an urgent run ends it
 * calls isFinish, which fires onTaskRunFinish if neither kind of work is active.
 */
package com.tencent.transfer.background.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class TaskManager {

    private ITaskManagerListener mITaskManagerListener;

    /**
     * Created on the first add. Lists run in the order they were added, and the tasks inside each
     * list run in their list order.
     */
    Queue mTaskQueue;
    /**
     * True while a queue worker owns the queue, which keeps a second worker from starting.
     */
    AtomicBoolean isRuningQueueTask = new AtomicBoolean(false);
    /**
     * Changed only under the manager's monitor, and volatile so that isFinish reads the current
     * count.
     */
    volatile int urgentTaskNum = 0;

    public interface ITaskManagerListener{
        void onTaskRunFinish();
    }

    public void registerListener(ITaskManagerListener listener){
        mITaskManagerListener = listener;
    }

    /**
     * 排队执行
     */
    public boolean addTask(BackgroundBaseTask task){
        if(mTaskQueue == null){
            mTaskQueue = new LinkedBlockingQueue<List<BackgroundBaseTask>>();
        }

        // A single task is wrapped as a one-element list, so the worker handles both addTask forms
        // the same way.
        List list = new ArrayList();
        list.add(task);

        mTaskQueue.add(list);

        // Example: addTask(A) on an idle manager flips the flag and starts a thread. addTask(B)
        // during that run fails compareAndSet, and the same thread's loop picks up B.
        if(isRuningQueueTask.compareAndSet(false, true)){
            exeTask(new TaskExcuteRunnable(TaskManager.this), "background_service_task_execute");
        }
        return true;
    }

    public boolean addUrgentTask(BackgroundBaseTask task){
        // Bypasses the queue by starting a new thread for every call, so urgent tasks can run
        // alongside each other and alongside queued ones.
        exeTask(new UrgentTaskExcuteRunnable(TaskManager.this, task), "background_service_task_execute");
        return true;
    }

    /**
     * The list must hold only BackgroundBaseTask elements, because the worker casts each non-null
     * element and skips null ones.
     */
    public boolean addTask(List list){
        if(mTaskQueue == null){
            mTaskQueue = new LinkedBlockingQueue<List<BackgroundBaseTask>>();
        }

        mTaskQueue.add(list);
        if(isRuningQueueTask.compareAndSet(false, true)){
            exeTask(new TaskExcuteRunnable(TaskManager.this), "background_service_task_execute");
        }
        return true;
    }


    private void exeTask(Runnable runnable, String threadName) {
        new Thread(runnable, threadName).start();
    }

    public boolean isFinish() {
        boolean r = false;
        // Each caller that finds everything idle triggers the callback, so it can fire more than
        // once when several runs end close together.
        if(isRuningQueueTask.get() || urgentTaskNum != 0){
            r = false;
        }else{
            if(mITaskManagerListener != null){
                mITaskManagerListener.onTaskRunFinish();
            }
            r = true;
        }
        return r;
    }

    static class TaskExcuteRunnable implements Runnable{

        final TaskManager taskManager;
        TaskExcuteRunnable(TaskManager taskManager1){
            this.taskManager = taskManager1;
        }

        @Override
        public void run() {
            taskManager.isRuningQueueTask.set(true);
            List list = null;
            do {
                while(taskManager.mTaskQueue.peek() != null){
                    list = (List) taskManager.mTaskQueue.poll();
                    if(list != null){
                        for(Object obj : list){
                            if(obj != null){
                                ((BackgroundBaseTask)obj).run();
                            }
                        }
                    }
                }
                // The flag is cleared, the queue is re-checked, and the flag is retaken with
                // compareAndSet. This covers an addTask that enqueues after the inner loop ends
                // but still sees the flag set; either this loop or a new worker wins the flag and
                // drains that item.
                taskManager.isRuningQueueTask.set(false);
            } while(taskManager.mTaskQueue.peek() != null
                    && taskManager.isRuningQueueTask.compareAndSet(false, true));
            taskManager.isFinish();
        }
    }


    static class UrgentTaskExcuteRunnable implements Runnable{

        final TaskManager taskManager;
        private final BackgroundBaseTask mTask;

        UrgentTaskExcuteRunnable(TaskManager taskManager,  BackgroundBaseTask task) {
            this.taskManager = taskManager;
            this.mTask = task;
        }

        @Override
        public void run() {
            synchronized (taskManager) {
                // The increment is synchronized because ++ on a volatile field is not atomic.
                taskManager.urgentTaskNum ++;
            }
            if(mTask != null){
                mTask.run();
            }

            synchronized (taskManager) {
                taskManager.urgentTaskNum --;
            }
            taskManager.isFinish();
        }
    }
}
