/*
 * A bound service that turns each remote download request into a queued task and runs the tasks
 * one at a time on a single worker. Every binder method puts a DownloadTask on taskQueue and then
 * starts a QueueWorker on the shared BackgroundExecutor if none is running. The worker empties the
 * queue in order and hands each task to the SoftwareDownloadManager singleton. taskQueue, the
 * workerRunning flag (guarded by queueLock) and downloadCallback are shared between binder threads
 * and the worker. onCreate must run first, because the worker looks up the manager through
 * AppContext.context.
 */
package com.tencent.transfer.background.softwaredownload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.transfer.background.softwaredownload.aidl.DownloadFileInfo;
import com.tencent.transfer.background.softwaredownload.aidl.IDownloadService;
import com.tencent.transfer.background.softwaredownload.aidl.IDownloadServiceCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import app.AppContext;
import download.DownloadItem;
import download.DownloadListener;
import download.SoftwareDownloadManager;
import executor.BackgroundExecutor;
import task.DownloadTask;
import task.TaskType;

public class BelnoNorDownloadService extends Service {
    /**
     * Set in onCreate, where the listener is registered on it; the worker looks the singleton up
     * again for each task instead of using this field.
     */
    private SoftwareDownloadManager downloadManager;
    /**
     * Created in the constructor with this service and registered with the manager in onCreate.
     */
    DownloadListener downloadListener;

    /**
     * Binder threads add tasks without holding queueLock, because this queue is thread-safe; only
     * the worker takes tasks out.
     */
    Queue<DownloadTask> taskQueue = new LinkedBlockingQueue<DownloadTask>();// 任务队列
    /**
     * Read and written only while holding queueLock. It is true from the moment a caller decides
     * to start a worker until that worker finds the queue empty under the lock.
     */
    boolean workerRunning = false;
    final Object queueLock = new Object();
    /**
     * Assigned on the worker thread when a REGISTER task is processed, so it changes in step with
     * the other queued tasks.
     */
    IDownloadServiceCallback downloadCallback;// 远程回调

    public BelnoNorDownloadService() {
        downloadListener = new LegacyCalendarReminder(this);
    }

    /**
     * The same binder is returned to every client, so all clients share one queue and one callback
     * slot. Each method only enqueues work and makes sure a worker exists.
     */
    private final IDownloadService.Stub binder = new IDownloadService.Stub() {

        @Override
        public void setFileDir(String dir) throws RemoteException {
            DownloadTask task = new DownloadTask();
            task.type = TaskType.SET_FILE_DIR;
            task.dir = dir;
            // The task is queued before the flag is checked, and this order is what keeps a task
            // from being stranded.
            taskQueue.add(task);
            // 启动线程
            synchronized (queueLock) {
                // Suppose the worker polls null just as a caller adds a task. If the worker takes
                // the lock first, it sees a non-empty queue and keeps going. If the caller takes
                // the lock first, it sees true and starts nothing, and the worker then finds the
                // task. In both cases the task runs.
                if (!workerRunning) {
                    workerRunning = true;
                    BackgroundExecutor runner = BackgroundExecutor.getInstance();
                    QueueWorker wk = new QueueWorker();

                    // The same start sequence is repeated in all five binder methods, so any
                    // change to how the worker starts must be made in each of them.
                    runner.reset();
                    runner.setKeepAlive(true);
                    runner.execute(wk);
                }

            }
        }

        @Override
        public void register(String dir, IDownloadServiceCallback cb) throws RemoteException {
            DownloadTask task = new DownloadTask();
            task.type = TaskType.REGISTER;
            task.dir = dir;
            // The callback travels in the task, so it replaces downloadCallback only after every
            // task queued before it has run.
            task.data = cb;
            taskQueue.add(task);
            // 启动线程
            synchronized (queueLock) {
                if (!workerRunning) {
                    workerRunning = true;
                    BackgroundExecutor runner = BackgroundExecutor.getInstance();
                    QueueWorker wk = new QueueWorker();

                    runner.reset();
                    runner.setKeepAlive(true);
                    runner.execute(wk);
                }

            }

        }

        @Override
        public void pause(String dir, List<String> softKeys) throws RemoteException {
            DownloadTask task = new DownloadTask();
            task.type = TaskType.PAUSE;
            task.dir = dir;
            // The key list is passed on as given; neither null nor empty is checked here.
            task.data = softKeys;
            taskQueue.add(task);
            // 启动线程
            synchronized (queueLock) {
                if (!workerRunning) {
                    workerRunning = true;
                    BackgroundExecutor runner = BackgroundExecutor.getInstance();
                    QueueWorker wk = new QueueWorker();

                    runner.reset();
                    runner.setKeepAlive(true);
                    runner.execute(wk);
                }
            }

        }

        @Override
        public void cancel(String dir, List<String> softKeys) throws RemoteException {
            DownloadTask task = new DownloadTask();
            task.type = TaskType.CANCEL;
            task.dir = dir;
            task.data = softKeys;
            taskQueue.add(task);
            // 启动线程
            synchronized (queueLock) {
                if (!workerRunning) {
                    workerRunning = true;
                    BackgroundExecutor runner = BackgroundExecutor.getInstance();
                    QueueWorker wk = new QueueWorker();

                    runner.reset();
                    runner.setKeepAlive(true);
                    runner.execute(wk);
                }
            }

        }

        @Override
        public void downloadFile(String dir, List<DownloadFileInfo> fileInfoList) throws RemoteException {
            // A null or empty list returns without queuing anything or starting a worker.
            if (fileInfoList != null && fileInfoList.size() > 0) {
                DownloadTask task = new DownloadTask();
                task.type = TaskType.DOWNLOAD_FILE;
                task.dir = dir;
                task.data = fileInfoList;
                taskQueue.add(task);
                // 启动线程
                synchronized (queueLock) {
                    if (!workerRunning) {
                        workerRunning = true;
                        BackgroundExecutor runner = BackgroundExecutor.getInstance();
                        QueueWorker wk = new QueueWorker();

                        runner.reset();
                        runner.setKeepAlive(true);
                        runner.execute(wk);
                    }
                }
            }

        }

    };

    /**
     * At most one instance runs at a time, because the workerRunning flag gates its creation.
     */
    private final class QueueWorker implements Runnable {
        @Override
        public final void run() {
            while (true) {
                // poll does not block; it returns null as soon as the queue is empty.
                DownloadTask task = taskQueue.poll();

                if (task == null) {
                    // 退出
                    synchronized (queueLock) {
                        // The emptiness is checked again under the lock so that the flag is
                        // cleared only when no caller can have added a task unseen.
                        if (taskQueue.isEmpty()) {
                            workerRunning = false;
                            return;
                        }
                    }
                    // A task arrived between the poll and the lock, so the worker goes round again
                    // instead of exiting.
                    continue;

                }

                // Each branch sets the manager's directory from its own task before acting,
                // because the directory is shared and any earlier task may have changed it. A type
                // with no case here is dropped.
                switch (task.type) {
                    case REGISTER:
                        String tPath = (String) task.dir;
                        IDownloadServiceCallback cb = (IDownloadServiceCallback) task.data;
                        SoftwareDownloadManager.getInstance(AppContext.context).setDirectory(tPath);
                        downloadCallback = cb;
                        break;
                    case DOWNLOAD_FILE:
                        String bPath = (String) task.dir;
                        List<DownloadFileInfo> fInfoList = (List<DownloadFileInfo>) task.data;
                        // 装配task并启动下载
                        List<DownloadItem> itemList = new ArrayList<DownloadItem>();
                        // Null entries are skipped. For example, [null, info] gives one item,
                        // while a list holding only nulls leaves the directory unchanged and adds
                        // nothing.
                        for (DownloadFileInfo downloadFileInfo : fInfoList) {
                            if (downloadFileInfo != null) {
                                DownloadItem item = new DownloadItem();
                                item.name = downloadFileInfo.getName();
                                item.url = downloadFileInfo.getUrl();
                                item.path = downloadFileInfo.getPath();
                                itemList.add(item);
                            }
                        }
                        if (itemList.size() > 0) {
                            SoftwareDownloadManager.getInstance(AppContext.context).setDirectory(bPath);
                            SoftwareDownloadManager.getInstance(AppContext.context).addItems(itemList);
                        }

                        break;
                    case PAUSE:
                        String pPath = (String) task.dir;
                        List<String> pskeys = (List<String>) task.data;
                        SoftwareDownloadManager.getInstance(AppContext.context).setDirectory(pPath);
                        SoftwareDownloadManager.getInstance(AppContext.context).pauseTasks(pskeys);
                        break;
                    case CANCEL:
                        String cPath = (String) task.dir;
                        List<String> cskeys = (List<String>) task.data;
                        SoftwareDownloadManager.getInstance(AppContext.context).setDirectory(cPath);
                        SoftwareDownloadManager.getInstance(AppContext.context).cancelTasks(cskeys);

                        break;
                    case SET_FILE_DIR:
                        String sPath = (String) task.dir;
                        SoftwareDownloadManager.getInstance(AppContext.context).setDirectory(sPath);
                        break;
                }

            }
        }
    }

    /**
     * This sets AppContext.context, which the worker needs. It runs before onBind, so it comes
     * before any binder call.
     */
    public void onCreate() {
        super.onCreate();
        AppContext.context = getApplicationContext();
        downloadManager = SoftwareDownloadManager.getInstance(AppContext.context);
        downloadManager.registerListener(downloadListener);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // 1 is Service.START_STICKY, which tells the system to recreate the service after it is
        // killed, without redelivering the intent.
        return 1;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;

    }

}
