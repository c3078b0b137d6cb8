/*
 * Holds stored unsynced task records and submits them one at a time to GoldManager.doAddScore,
 * driven by messages on a handler looper. Message 1 reads all records from TaskDao through the
 * user service, deletes those whose taskId is not in the config's type list, queues the rest and
 * sends message 2. Message 2 submits the queue head unless a submission is still in flight. Each
 * callback clears the in-flight flag and, unless the status is -3, drops that task from memory and
 * sends message 2 again, so the queue drains serially. Once the queue is empty, running turns
 * false and the next requestSync reloads from storage.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.gold.dao.TaskDao;
import app.gold.util.Log2;
import app.task.callback.TaskCallback;
import com.tencent.qqpimsecure.goldcore.sdk.common.data.TaskStat;

import java.util.ArrayList;
import java.util.List;

/**
 * 未同步任务管理 (单例).
 * getInstance() 返回单例; requestSync() 触发未同步任务逐个上报.
 */
public class UnsyncTaskManager {

    /**
     * The holder class is initialised on the first getInstance call, and the JVM's class
     * initialisation creates the instance only once.
     */
    private static class InstanceHolder {
        static UnsyncTaskManager INSTANCE = new UnsyncTaskManager();
    }

    public static UnsyncTaskManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Created lazily by getHandler on the looper named "gcp".
     */
    private Handler handler = null;
    /**
     * Set when a load starts and cleared when message 2 finds the queue empty and nothing in
     * flight; requestSync uses it to choose between reloading and nudging.
     */
    private boolean running = false;
    /**
     * True while a doAddScore call awaits its callback; read and written under the class lock so
     * that at most one submission is outstanding.
     */
    private boolean submitting = false;
    /**
     * Shared by the handler, the load runnable, the callback and addUnsyncTask; every access in
     * this class locks UnsyncTaskManager.class.
     */
    public static List<TaskStat> pendingTasks = new ArrayList<TaskStat>();

    private Handler getHandler() {
        if (handler == null) {
            Looper looper = ManagerRegistry.getInstance()
                    .getUserService().getLooper("gcp");
            handler = new Handler(looper) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            loadPendingTasks();
                            break;
                        case 2:
                            TaskStat task = null;
                            boolean busy;
                            // The head is read and submitting is set under the same lock, so a
                            // second message 2 cannot submit the same task before the callback
                            // runs.
                            synchronized (UnsyncTaskManager.class) {
                                busy = submitting;
                                if (!busy && pendingTasks.size() > 0) {
                                    task = pendingTasks.get(0);
                                    submitting = true;
                                }
                            }
                            if (task != null) {
                                final int taskId = task.taskId;
                                final TaskStat captured = task;
                                GoldManager.getInstance().doAddScore(taskId,
                                        null, true, false, new TaskCallback() {
                                            @Override
                                            public void onTaskChanged(int s, int permission,
                                                                      boolean notifyUser) {
                                                synchronized (UnsyncTaskManager.class) {
                                                    // Cleared before anything else, so a later message 2
                                                    // can resubmit the task that is still at the head
                                                    // after a -3 status.
                                                    submitting = false;
                                                }
                                                // Status -3 leaves the task at the head and sends no
                                                // message, so it is retried only when requestSync or
                                                // addUnsyncTask sends message 2 again.
                                                if (s != -3) {
                                                    // Only status 0 removes the stored record, by
                                                    // taskId. Other statuses drop the task from memory
                                                    // but leave it in TaskDao, so a later reload brings
                                                    // it back.
                                                    if (s == 0) {
                                                        new TaskDao().deleteByTaskId(taskId);
                                                    }
                                                    synchronized (UnsyncTaskManager.class) {
                                                        pendingTasks.remove(captured);
                                                    }
                                                    // Chains the next submission, which ends the run
                                                    // once the queue is empty.
                                                    handler.sendEmptyMessage(2);
                                                }
                                            }
                                        }, false);
                            } else if (!busy) {
                                // Marks the run finished only when nothing is in flight; if busy,
                                // the pending callback drives the next step.
                                running = false;
                            }
                            break;
                    }
                }
            };
        }
        return handler;
    }

    /**
     * Removing any queued load first keeps a single pending load, and the latest delay replaces
     * the earlier one.
     */
    public void scheduleDelayed(long delayMs) {
        getHandler().removeMessages(1);
        getHandler().sendEmptyMessageDelayed(1, delayMs);
    }

    /**
     * If not running, a load from storage starts at once. If running with queued work, processing
     * is nudged. If running with an empty queue, nothing is sent because the in-flight callback
     * continues the chain.
     */
    public void requestSync() {
        synchronized (UnsyncTaskManager.class) {
            if (!running) {
                scheduleDelayed(0);
            } else if (pendingTasks.size() > 0) {
                getHandler().sendEmptyMessage(2);
            }
        }
    }

    private void loadPendingTasks() {
        // Set on the handler thread before the asynchronous read, so a requestSync arriving
        // meanwhile nudges instead of starting a second load.
        running = true;
        ManagerRegistry.getInstance().getUserService()
                .post(new Runnable() {
                    @Override
                    public void run() {
                        TaskDao taskDao = new TaskDao();
                        List<TaskStat> tasks = taskDao.getAllTasks();
                        if (tasks != null && tasks.size() > 0) {
                            List<TaskStat> allowed = new ArrayList<TaskStat>();
                            for (TaskStat t : tasks) {
                                // Records whose taskId is no longer in the config's type list are
                                // deleted from storage by row id, not queued.
                                if (isValidTask(t.taskId)) {
                                    allowed.add(t);
                                } else {
                                    taskDao.deleteById(t.id);
                                }
                            }
                            if (allowed.size() > 0) {
                                synchronized (UnsyncTaskManager.class) {
                                    pendingTasks.addAll(allowed);
                                }
                            }
                        }
                        // Sent even when nothing was loaded, so the empty-queue path of message 2
                        // resets running to false.
                        getHandler().sendEmptyMessage(2);
                    }
                }, "task");
    }

    public void addUnsyncTask(int taskId, long accountUin) {
        // Ids not in the config's type list are neither stored nor queued.
        if (!isValidTask(taskId)) return;
        Log2.logInfo("USTM", "addUnsyncTask" + taskId + "|" + accountUin);
        TaskDao taskDao = new TaskDao();
        // The record is stored before it is queued; a null from addTask means nothing is queued
        // and no message is sent.
        TaskStat stat = taskDao.addTask(taskId, accountUin);
        if (stat != null) {
            synchronized (UnsyncTaskManager.class) {
                pendingTasks.add(stat);
            }
            // Pending message-2 triggers are replaced by a single one.
            getHandler().removeMessages(2);
            getHandler().sendEmptyMessage(2);
        }
    }

    /**
     * Linear scan for an exact match in the config's type ids; an empty array always gives false.
     */
    public boolean isValidTask(int taskId) {
        Log2.logInfo("USTM", "isValidTask" + taskId);
        int[] idList = ManagerRegistry.getInstance().getConfig().getTypeIds();
        boolean checkOk = false;
        for (int id : idList) {
            if (taskId == id) {
                checkOk = true;
                break;
            }
        }
        return checkOk;
    }
}
