/*
 * Runs a list of DoctorTasks on up to three BackgroundExecutor workers that take tasks in turn
 * from the shared pendingTasks queue. Task callbacks are turned into messages on a Handler, which
 * passes them to the TaskEventListener. runningIds holds the ids that have not finished yet. When
 * a task reports its result or throws, its id is removed and the next task is pulled, and the
 * removal that empties runningIds sends the all-end message. A stop is only a flag checked between
 * steps: the first check that sees it posts one stop message, and later checks just return.
 */
package doctor.engine;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.tencent.wscl.wslib.platform.FileLog;

import executor.BackgroundExecutor;

import doctor.task.DoctorTask;
import doctor.task.DoctorTaskListener;

import recommend.model.CardItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 任务执行器
 *
 */
final class DoctorTaskExecutor implements DoctorTaskListener {

    public String tag = "DoctorTaskExecutor";
    private AtomicBoolean started = new AtomicBoolean(false);
    private List<DoctorTask> pendingTasks;// 待执行的任务列表
    private MessageHandler handler;

    // 还在执行了任务列表,
    List<Integer> runningIds = Collections.synchronizedList(new ArrayList<Integer>());

    private TaskEventListener listener;

    /**
     * Both stop flags are read and written only while holding this object's lock; resetFlags
     * clears them at every start.
     */
    private boolean stopRequested;
    private boolean stopNotified;

    DoctorTaskExecutor(TaskEventListener outListener) {
        tag = toString();
        this.listener = outListener;
        // Failing here means the Handler never calls into a null listener later.
        if (listener == null) {
            throw new NullPointerException("DoctorTaskExecutor listener is NOT null...");
        }
        // The no-argument Handler constructor binds to the Looper of the thread building this
        // executor, so every listener callback runs on that thread.
        handler = new MessageHandler(this);
    }

    void setTasks(List<DoctorTask> tasks) {
        // The synchronized wrapper is a view, so the workers' remove(0) calls also empty the list
        // that was passed in.
        this.pendingTasks = Collections.synchronizedList(tasks);
    }

    void start() {
        synchronized (this) {
            if (!started.compareAndSet(false, true)) {
                return;
            }
            // Flags are cleared before the stop check so that a stop left over from the previous
            // run does not abort this one.
            resetFlags();
            if (abortIfStopped()) {
                return;
            }

            // All-start is sent before the empty check, so an empty or null list still produces a
            // start followed by an end.
            handler.sendEmptyMessage(MessageHandler.MSG_ALL_START);
            if (pendingTasks == null || pendingTasks.size() <= 0) {
                started.set(false);
                handler.sendEmptyMessage(MessageHandler.MSG_ALL_END);
                return;
            }
            if (abortIfStopped()) {
                return;
            }
            // Every id goes into runningIds before any worker starts, so an early finish cannot
            // empty the set and end the run too soon.
            runningIds.clear();
            for (DoctorTask task : pendingTasks) {
                runningIds.add(task.getTaskId());
            }
            FileLog.logInfo(toString(), "original taskCount=" + pendingTasks.size());

            // Starts as many workers as there are tasks, up to three; for five tasks, three start
            // here. Later tasks are taken when a result or a failure calls runAgain, on that
            // caller's thread.
            if (pendingTasks.size() == 1) {
                BackgroundExecutor.getInstance().execute(new TaskRunnable());
            } else if (pendingTasks.size() == 2) {
                BackgroundExecutor.getInstance().execute(new TaskRunnable());
                BackgroundExecutor.getInstance().execute(new TaskRunnable());
            } else {
                BackgroundExecutor.getInstance().execute(new TaskRunnable());
                BackgroundExecutor.getInstance().execute(new TaskRunnable());
                BackgroundExecutor.getInstance().execute(new TaskRunnable());
            }
        }
    }

    void stop() {
        requestStop();
        started.set(false);
    }

    private void runAgain() {
        FileLog.logInfo(tag, "againRun");
        runNextTask();
    }

    private void runNextTask() {
        FileLog.logInfo(tag, "doRun()");
        DoctorTask task = null;
        try {
            synchronized (this) {
                // A worker that finds the queue empty just returns and leaves runningIds
                // unchanged.
                if (pendingTasks.size() == 0) {
                    FileLog.logInfo(tag, "taskQueue.size() == 0");
                    return;
                }
                // The task is taken under the lock, so two workers never take the same task.
                task = pendingTasks.remove(0);
                FileLog.logInfo(tag, "run task id = " + task.getTaskId());
            }

            if (abortIfStopped()) {
                return;
            }

            // Success is reported through notifyResult, which removes the id and pulls the next
            // task.
            task.execute(this);
        } catch (Exception e) {
            FileLog.logInfo(tag, "task execute exception: " + e);
            // No task was taken, so the run is ended at once instead of waiting on ids.
            if (task == null) {
                started.set(false);
                handler.sendEmptyMessage(MessageHandler.MSG_ALL_END);
                return;
            }
            synchronized (this) {
                // The Integer cast selects remove(Object) rather than remove(int index). A false
                // return means the id was already removed, so nothing is counted twice.
                if (!runningIds.remove((Integer) task.getTaskId())) {
                    return;
                }
                if (runningIds.size() == 0) {
                    started.set(false);
                    handler.sendEmptyMessage(MessageHandler.MSG_ALL_END);
                    return;
                }
            }
            if (abortIfStopped()) {
                return;
            }
            runAgain();
        }
    }

    @Override
    public void notifyStatus(int taskId) {
        FileLog.logInfo(tag, "onTaskStart taskId = " + taskId);
        final Message msg = Message.obtain();
        msg.what = MessageHandler.MSG_SINGLE_START;
        msg.arg1 = taskId;
        handler.sendMessage(msg);
    }

    @Override
    public void notifyResult(int taskId, CardItem item) {

        //任务如果已经被取消
        if (runningIds.isEmpty()) {
            return;
        }
        FileLog.logInfo(tag, "onTaskEnd taskId = " + taskId);
        //第一道拦截
        if (abortIfStopped()) {
            return;
        }

        final Message msg = Message.obtain();
        msg.what = MessageHandler.MSG_SINGLE_END;
        msg.arg1 = taskId;
        msg.obj = item;
        handler.sendMessage(msg);

        if (abortIfStopped()) {
            return;
        }
        synchronized (this) {

            // Removing the id and checking the size under one lock means only one caller sees the
            // set become empty and sends the end message.
            runningIds.remove((Integer) taskId);
            FileLog.logInfo(tag, "mRunningIds.size=" + runningIds.size());

            if (runningIds.size() == 0) {
                started.set(false);
                handler.sendEmptyMessage(MessageHandler.MSG_ALL_END);
                return;
            }

        }
        if (abortIfStopped()) {
            return;
        }
        runAgain();
    }

    /**
     * Turns each message code into the matching listener call on the Handler's thread; unknown
     * codes are ignored.
     */
    private static class MessageHandler extends Handler {
        public static final int MSG_ALL_START = 1;
        public static final int MSG_SINGLE_START = 2;
        public static final int MSG_SINGLE_END = 3;
        public static final int MSG_ALL_END = 4;
        public static final int MSG_STOP = 5;

        private DoctorTaskExecutor executor;

        public MessageHandler(@NonNull DoctorTaskExecutor executor) {
            this.executor = executor;
        }

        @Override
        public void handleMessage(Message msg) {

            FileLog.logInfo(toString(), "MyHandler " + msg.what);

            switch (msg.what) {
                case MSG_ALL_START:
                    executor.listener.onAllTasksStart();
                    break;
                case MSG_ALL_END:
                    FileLog.logInfo(toString(), "MSG_ALL_END");
                    executor.listener.onAllTasksEnd();
                    break;
                case MSG_SINGLE_START:
                    int id = msg.arg1;
                    executor.listener.onTaskStart(id);
                    break;
                case MSG_SINGLE_END:
                    int taskId = msg.arg1;
                    FileLog.logInfo(toString(), "MSG_SINGLE_END " + taskId);

                    // obj may be null when a task reports no result item.
                    CardItem item = (CardItem) msg.obj;
                    executor.listener.onTaskEnd(taskId, item);
                    break;
                case MSG_STOP:
                    executor.listener.onStop2();
                    break;
                default:
                    break;
            }
        }
    }

    private final class TaskRunnable implements Runnable {
        @Override
        public void run() {
            runNextTask();
        }
    }

    private void requestStop() {
        synchronized (this) {
            stopRequested = true;
        }
    }

    /**
     * Returns true for every call after a stop request; only the first one posts MSG_STOP, so
     * onStop2 fires once per run until resetFlags runs.
     */
    private boolean abortIfStopped() {
        synchronized (this) {
            if (!stopRequested) {
                return false;
            }
            if (!stopNotified) {
                stopNotified = true;
                handler.sendEmptyMessage(MessageHandler.MSG_STOP);
            }
            return true;
        }
    }

    private void resetFlags() {
        synchronized (this) {
            stopRequested = false;
            stopNotified = false;
        }
    }

}
