/*
 * Schedules network load tasks across queued, active, paused, completed and failed lists, persists
 * them through a TaskDao, and tells registered listeners about each status change. setTaskStore
 * must run before any queueing call, because categorizeTasks creates the lists and reloads
 * unfinished tasks as paused. enqueueTasks, removeTasks, pauseTasks and cancelTasks change status
 * under one lock, then call scheduleTasks, which clears finished tasks out of the active list and
 * starts queued ones up to maxConcurrent. Subclasses supply the file work through prepareTask,
 * verifyTask and restoreTask.
 */
package network.download;

import android.os.Binder;
import android.text.TextUtils;

import com.tencent.wscl.wsdownloader.module.networkload.task.AppDownloadTask;
import com.tencent.wscl.wsdownloader.module.networkload.task.NetworkLoadTask;
import com.tencent.wscl.wslib.platform.FileLog;
import download.error.SimpleNetworkException;
import app.download.store.TaskDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class AbsNetworkLoadServiceBinder<T extends NetworkLoadTask > extends Binder {


    /**
     * Upper bound on simultaneously active tasks; it also sizes the listener list, whose
     * initializer runs after this one and so sees 10.
     */
    private byte maxConcurrent = 10;

    private List<T> activeTasks;
    private List<T> queuedTasks;
    private List<T> completedTasks;

    private final List<NetworkLoadListener<T>> listeners = new ArrayList<NetworkLoadListener<T>>(maxConcurrent);
    /**
     * Empty array used only as the monitor for list changes; Java locks are reentrant, so
     * scheduleTasks and dispatchTaskEvents can nest inside it.
     */
    private final byte[] lock = new byte[0];
    // 维护一个暂停列表
    private List<T> pausedTasks;
    private List<T> failedTasks;
    // 控制进度回调和写数据库的频率
    long currentTime = 0;
    /**
     * Shared by every task: a report from any task within 300 ms of the last accepted report, from
     * whichever task, is dropped.
     */
    long lastNotifyTime = 0;
    protected TaskDao<T> taskStore = null;
    protected String downloadDir;


    /**
     * Points the store at the current download directory, which may still be null, then rebuilds
     * all lists from the store, discarding tasks held only in memory.
     */
    public void setTaskStore(TaskDao<T> taskStore) {
        this.taskStore = taskStore;
        this.taskStore.setDirectory(downloadDir);
        categorizeTasks();
    }

    public void setDownloadDir(String downloadDir) {
        this.downloadDir = downloadDir;

        File downloadDirFile = new File(downloadDir);

        // If the path is taken by a plain file, that file is deleted so that the directory can be
        // created in its place.
        if (!downloadDirFile.exists()) {
            downloadDirFile.mkdirs();
        } else if (!downloadDirFile.isDirectory()) {
            downloadDirFile.delete();
            downloadDirFile.mkdirs();
        }

        if (null != taskStore) {
            this.taskStore.setDirectory(downloadDir);
        }
    }

    private void categorizeTasks() {

        synchronized (lock) {

            // The lists are recreated on every call, and they stay empty when there is no store or
            // when the store returns nothing.
            activeTasks = new ArrayList<T>();
            queuedTasks = new ArrayList<T>();
            pausedTasks = new ArrayList<T>();
            completedTasks = new ArrayList<T>();
            failedTasks = new ArrayList<T>();

            if (null == taskStore) {
                return;
            }

            final List<T> tasks = taskStore.loadAll();
            if (null == tasks || 0 == tasks.size()) {
                return;
            }

            for (T task : tasks) {
                // Only tasks whose partial file fileName/savePath.qdld still exists are restored;
                // the others stay in the store but enter no list.
                if (!TextUtils.isEmpty(task.fileName) && !TextUtils.isEmpty(task.savePath) && new File(task.fileName + File.separator + task.savePath + ".qdld").exists()) {
                    // 未结束的任务都置为暂停状态
                    switch (task.status) {
                        // Status 1 is already paused; 2 and 3 (failed, completed) are skipped; any
                        // other status, such as an interrupted download, is forced to 1, so
                        // nothing starts automatically after a reload.
                        case 1:
                            if (!pausedTasks.contains(task)) {
                                pausedTasks.add(task);
                            }
                            break;
                        case 2:
                        case 3:
                            break;
                        default:
                            task.status = 1;
                            if (!pausedTasks.contains(task)) {
                                pausedTasks.add(task);
                            }
                    }

                }
            }
        }
    }

    /**
     * The new limit takes effect at the next scheduleTasks run; active tasks above it are not
     * stopped.
     */
    public synchronized void setMaxConcurrent(byte maxConcurrent) {
        this.maxConcurrent = maxConcurrent;
    }

    public void addListener(NetworkLoadListener<T> listener) {
        FileLog.logInfo("AbsNetworkLoadServiceBinder", "registListener()");
        // Inserting at index 0 means the most recently added listener is notified first.
        listeners.add(0, listener);
    }

    /**
     * Each getter returns the internal list itself, not a copy, so callers see later changes; each
     * one returns null before setTaskStore has run.
     */
    public List<T> getQueuedTasks() {
        return queuedTasks;
    }

    public List<T> getActiveTasks() {
        return activeTasks;
    }

    public List<T> getPausedTasks() {
        return pausedTasks;
    }

    public List<T> getFailedTasks() {
        return failedTasks;
    }

    private void scheduleTasks() {
        synchronized (lock) {

        // i advances only when nothing is removed, because remove(i) shifts the next task into
        // slot i.
        for (int i = 0; i < activeTasks.size(); ) {
            T task = activeTasks.get(i);
            if (task.status == 3) {
                if (!completedTasks.contains(task)) {
                    completedTasks.add(task);
                }
                activeTasks.remove(i);
            } else if (task.status == 2) {
                if (!failedTasks.contains(task)) {
                    failedTasks.add(task);
                }
                activeTasks.remove(i);
            } else {
                ++i;
            }
        }

        // Fills free slots from the head of the queue; a null entry, or a task already active, is
        // consumed without taking a slot.
        while (activeTasks.size() < maxConcurrent) {
            if (queuedTasks.size() > 0) {
                final T nextTask = queuedTasks.get(0);
                queuedTasks.remove(0);

                if (null == nextTask) {
                    continue;
                }

                if (!activeTasks.contains(nextTask)) {
                    activeTasks.add(nextTask);
                } else {
                    continue;
                }

                // A task without a thread occupies a slot but is neither started nor announced.
                final Thread downloadThread = nextTask.downloadThread;
                if (null != downloadThread) {
                    nextTask.status = 0;
                    if (nextTask.createdTime == 0) {
                        nextTask.createdTime = System.currentTimeMillis();
                    }
                    // With status just set to 0, this dispatch saves the task and sends
                    // onTaskStarted; it does not pause anything.
                    pauseTask(nextTask);
                    try {
                        // Starting a thread that was already started throws; the error is printed
                        // and the task stays in the active list.
                        downloadThread.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                break;
            }
        }
        }
    }

    public final void addTask(T task) {

        synchronized (lock) {

            // 需要先判断，该任务是否在暂停列表当中
            boolean bFound = false;
            // 判断是否在暂停列表当中
            List<T> pausedTasks = getPausedTasks();
            // Matching is by savePath, not by object identity: a paused task for the same file is
            // resumed through removeTask, and the new task object is dropped.
            if (null != pausedTasks) {
                for (T t : pausedTasks) {
                    if (null != t && null != t.savePath && t.savePath.equals(task.savePath)) {
                        // 如果在暂停列表当中，则恢复该暂停的任务
                        removeTask(t);
                        return;
                    }
                }
            }

            // 判断是否在 active 列表当中
            final List<T> activeTasks = getActiveTasks();
            // A task already downloading to the same savePath makes this call a no-op.
            if (null != activeTasks) {
                for (T t : activeTasks) {
                    if (null != t && null != t.savePath && t.savePath.equals(task.savePath)) {
                        bFound = true;
                        break;
                    }
                }
            }

            if (bFound) {
                return;
            }

            List<T> tasks = new ArrayList<T>(1);
            tasks.add(task);
            enqueueTasks(tasks);
        }
    }

    public final void enqueueTasks(List<T> tasks) {

        synchronized (lock) {

            if (null == tasks || 0 == tasks.size()) {
                return;
            }

            taskStore.deleteAll(tasks);

            for (T task : tasks) {

                prepareTask(task);

                if (!pausedTasks.remove(task)) {
                    failedTasks.remove(task);
                }

                // Status -1 is set only for newly queued tasks; a task that is already queued or
                // active keeps its status.
                if (!queuedTasks.contains(task) && !activeTasks.contains(task)) {
                    queuedTasks.add(task);
                    task.status = -1;
                }
            }

            scheduleTasks();

            // Tasks that scheduleTasks just started now have status 0 and were announced as
            // started, so only those still waiting count as queued. Example: with 9 of 10 slots
            // active and an empty queue, enqueueing three tasks starts one and sends onTasksQueued
            // for the other two.
            final List<T> addedTasks = new ArrayList<T>();
            for (T task : tasks) {
                if (task.status == -1 && !activeTasks.contains(task)) {
                    addedTasks.add(task);
                }
            }

            if (addedTasks.size() > 0) {
                dispatchTaskEvents(addedTasks);
            }
            taskStore.saveAll(tasks);
        }
    }

    public final void removeTask(T task) {
        synchronized (lock) {
            List<T> tasks = new ArrayList<T>(1);
            tasks.add(task);
            removeTasks(tasks);
        }
    }

    public final void removeTasks(List<T> tasks) {
        synchronized (lock) {

            if (null == tasks || 0 == tasks.size()) {
                return;
            }

            for (T task : tasks) {
                // Each task is rebuilt by restoreTask and put back in the queue, unless it is
                // already queued (status -1) or active (status 0).
                restoreTask(task);

                if (!pausedTasks.remove(task)) {
                    failedTasks.remove(task);
                }

                if (queuedTasks.contains(task)) {
                    task.status = -1;
                } else if (activeTasks.contains(task)) {
                    task.status = 0;
                } else {
                    queuedTasks.add(task);
                    task.status = -1;
                }
            }

            scheduleTasks();

            final List<T> addedTasks = new ArrayList<T>();
            for (T task : tasks) {
                if (task.status == -1 && !activeTasks.contains(task)) {
                    addedTasks.add(task);
                }
            }

            if (addedTasks.size() > 0) {
                dispatchTaskEvents(addedTasks);
            }
        }
    }

    public final void pauseTasks(List<T> tasks) {

        synchronized (lock) {

            if (null == tasks || 0 == tasks.size()) {
                return;
            }

            // Iterating over a copy keeps the loop valid when the caller passes one of the
            // internal lists, such as getActiveTasks(), that this loop removes from.
            final ArrayList<T> copyTasksArray = new ArrayList<T>();
            copyTasksArray.addAll(tasks);
            for (T t : copyTasksArray) {
                verifyTask(t);

                // cancelled ends up false for a task that was active, and true for one that was
                // only queued or in no list.
                if (!activeTasks.remove(t)) {
                    queuedTasks.remove(t);
                    t.cancelled = true;
                } else {
                    t.cancelled = false;
                }
                if (!pausedTasks.contains(t)) {
                    pausedTasks.add(t);
                }
                t.status = 1;
            }

            // Status 1 makes the dispatch save the batch and send paused events before the freed
            // slots are refilled.
            dispatchTaskEvents(tasks);
            scheduleTasks();
        }
    }

    public final void cancelTasks(List<T> tasks, boolean rescheduleFirst) {
        synchronized (lock) {

            taskStore.deleteAll(tasks);

            final ArrayList<T> copyTasksArray = new ArrayList<T>();
            copyTasksArray.addAll(tasks);
            for (T t : copyTasksArray) {
                // Each task is removed from the first list that holds it, checked in the order
                // active, queued, paused, completed, failed.
                if (!activeTasks.remove(t)) {
                    if (!queuedTasks.remove(t)) {
                        if (!pausedTasks.remove(t)) {
                            if (!completedTasks.remove(t)) {
                                failedTasks.remove(t);
                            }
                        }
                    }
                }
                t.progress = 0;
                t.startOffset = 0;
                t.status = 4;
            }

            dispatchTaskEvents(tasks);
            scheduleTasks();

            // With the flag set, onTasksAdded runs after the listeners have been told; the file
            // subclass deletes the tasks' files there.
            if (rescheduleFirst) {
                onTasksAdded(tasks);
            }
        }
    }

    public void pauseTask(final T task) {
        synchronized (lock) {
            List<T> tasks = new ArrayList<T>(1);
            tasks.add(task);
            dispatchTaskEvents(tasks);
        }
    }

    // 任务状态：-1 等待，0 下载中，1 暂停，2 失败，3 成功，4 取消
    void dispatchTaskEvents(final List<T> tasks) {

        if (null == tasks || 0 == tasks.size()) {
            return;
        }

        if (null == listeners || 0 == listeners.size()) {
            return;
        }

        // The first task's status picks the case for the whole batch, and the plural callbacks are
        // used only when the batch holds more than one task.
        boolean isList = false;
        if (tasks.size() > 1) {
            isList = true;
        }

        switch (tasks.get(0).status) {
            case -1:
                for (NetworkLoadListener<T> listener : listeners) {
                    if (null == listener) {
                        continue;
                    }
                    if (isList) {
                        listener.onTasksQueued(tasks);
                    } else {
                        listener.onTaskQueued(tasks.get(0));
                    }
                }
                break;

            case 0:
                // Only the first task is saved and announced as started, even when a batch is
                // passed.
                taskStore.save(tasks.get(0));

                for (NetworkLoadListener<T> listener : listeners) {
                    if (null != listener) {
                        listener.onTaskStarted(tasks.get(0));
                    }
                }
                break;

            case 4:
                // 先删除数据库信息
                taskStore.delete(tasks.get(0));
                // Only the first task's record is deleted here; cancelTasks has already deleted
                // the records of the whole batch.
                for (NetworkLoadListener<T> listener : listeners) {
                    if (null == listener) {
                        continue;
                    }
                    if (isList) {
                        listener.onTasksCancelled(tasks);
                    } else {
                        listener.onTaskCancelled(tasks.get(0));
                    }
                }
                break;

            case 2:
                // 先删除数据库信息
                taskStore.delete(tasks.get(0));
                // 这里需要判断一下，如果失败的任务中有备用地址，就去使用备用地址下载, 当备用地址也全部失败了，才算最终失败
                T failedTask = tasks.get(0);
                AppDownloadTask newTask = new AppDownloadTask();

                // do/while(false) lets the break skip the failure callbacks once a retry has been
                // queued.
                do {
                    // 有备用地址的情况下，用备用地址建一个新任务放到等待队列最前面再次下载
                    if (failedTask.backupUrls != null && failedTask.backupUrls.size() > 0) {
                        // The retry takes the next backup URL and shares the shortened list, so
                        // each failure uses up one URL. Example: backups [b1, b2] give a retry on
                        // b1 with [b2] left, then a retry on b2 with [] left, and a third failure
                        // reaches onTaskFailed.
                        newTask.url = failedTask.backupUrls.get(0);
                        failedTask.backupUrls.remove(0);
                        newTask.backupUrls = failedTask.backupUrls;
                        newTask.savePath = failedTask.savePath;
                        newTask.status = -1;
                        prepareTask((T) newTask);
                        // The retry goes to the head of the queue, ahead of tasks already waiting;
                        // the failed task itself keeps status 2.
                        queuedTasks.add(0, (T) newTask);
                        break;
                    }
                    for (NetworkLoadListener<T> listener : listeners) {
                        if (null != listener) {
                            listener.onTaskFailed(tasks.get(0));
                        }
                    }
                } while (false);

                // This moves the failed task, if active, into the failed list, and can start the
                // retry in the freed slot.
                scheduleTasks();
                break;

            case 1:
                // 更新的时候也要批量更新
                for (int i = 0, size = tasks.size(); i < size; i++) {
                        tasks.get(i).bumpUpdateCount();
                }
                T pausedTask = tasks.get(0);
                // A batch is written in one saveAll call with lastUpdateCount 1; a single task
                // goes through save.
                if (isList) {
                    int lastUpdateCount = 1;
                    taskStore.saveAll(tasks, lastUpdateCount);
                } else {
                    taskStore.save(pausedTask);
                }

                // 通知 UI 界面任务暂停了
                for (NetworkLoadListener<T> listener : listeners) {
                    if (null == listener) {
                        continue;
                    }
                    if (isList) {
                        listener.onTasksPaused(tasks);
                    } else {
                        listener.onTaskPaused(pausedTask);
                    }
                }
                break;

            case 3:
                T task = tasks.get(0);

                // The completion time is stamped before the record is deleted, and
                // onTaskCompleted, which puts the finished file in place in the file subclass,
                // runs before the listeners are told.
                task.lastUpdateTime = System.currentTimeMillis();
                taskStore.delete(task);

                onTaskCompleted(task);
                for (NetworkLoadListener<T> listener : listeners) {
                    if (null != listener) {
                        listener.onTaskCompleted(task);
                    }
                }

                // Moves the task into the completed list and refills its slot; onAllTasksFinished
                // fires only if nothing is active or queued afterwards.
                scheduleTasks();
                if (activeTasks.isEmpty() && queuedTasks.isEmpty()) {
                    for (NetworkLoadListener<T> listener : listeners) {
                        if (null != listener) {
                            listener.onAllTasksFinished();
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Calls within 300 ms of the last accepted one return before saving or notifying. Example:
     * with one accepted at 1000, a call at 1300 is dropped and one at 1301 is accepted.
     */
    public void reportProgress(final T task) throws SimpleNetworkException {
        currentTime = System.currentTimeMillis();
        if (currentTime - lastNotifyTime <= 300) {
            return;
        }
        lastNotifyTime = currentTime;
        // 需要先存入数据库
        try {
            // The record is saved before listeners hear of the progress; a failed save is printed,
            // and notification still goes ahead.
            taskStore.save(task);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null == listeners || 0 == listeners.size()) {
            FileLog.logInfo("AbsNetworkLoadServiceBinder", "progressChangeCallBack() null == mListeners || mListeners.size() == 0");
            return;
        }

        for (NetworkLoadListener<T> listener : listeners) {
            if (null != listener) {
                listener.onTaskProgress(task);
            }
        }
    }

    public final void clearTasks() {
        if (null != queuedTasks) {
            queuedTasks.clear();
        }
        if (null != activeTasks) {
            activeTasks.clear();
        }
        if (null != pausedTasks) {
            pausedTasks.clear();
        }
        if (null != completedTasks) {
            completedTasks.clear();
        }
        if (null != failedTasks) {
            failedTasks.clear();
        }

        if (null != taskStore) {
            taskStore.release();
        }
    }

    /**
     * 任务加入等待队列前回调
     */
    protected abstract void prepareTask(T task);

    /**
     * 任务暂停时回调
     */
    protected abstract void verifyTask(T task);

    /**
     * 任务恢复下载时回调
     */
    protected abstract void restoreTask(T task);

    /**
     * 删除任务对应的文件
     */
    protected void onTaskDeleted(T task) {
    }

    /**
     * 取消一批任务并要求删除文件时回调
     */
    protected void onTasksAdded(List<T> tasks) {
    }

    /**
     * 当一个任务完成的时候回调
     */
    protected void onTaskCompleted(T task) {
    }

}
