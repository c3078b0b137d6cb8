/*
 * Singleton front end that turns LDownloadInfo lists into AppDownloadTasks, passes them to a
 * lazily built FileNetworkLoadServiceBinder, and turns the binder's callbacks into DownloadEvents
 * for one DownloadListener2. The constructor stores the context globally and posts APN
 * registration to the main looper. downloadDir and listener are shared by every path: the
 * directory is copied into the binder once, when it is created, and is also read directly for the
 * already-downloaded check and the finished event's path, so setDownloadDir should come before the
 * first downloadApps. Tasks are identified by savePath, which holds the app name, and pauseApps
 * and cancelApps match on it.
 */
package com.tencent.wscl.wsdownloader.access;

import android.content.Context;
import android.os.Handler;

import app.AppContext;
import app.download.store.AppDownloadTaskDao;
import com.tencent.wscl.wsdownloader.module.networkload.task.AppDownloadTask;
import com.tencent.wscl.wsdownloader.module.networkload.util.ApnManager;
import com.tencent.wscl.wslib.platform.FileLog;
import network.download.FileNetworkLoadServiceBinder;
import network.download.NetworkLoadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppDownloadManager {
    /**
     * Passed to the binder only when it is created in startDownload.
     */
    private byte maxConcurrent = 10;

    /**
     * Joined with task.savePath via File.separator; a null dir yields paths starting with "null"
     * by string concatenation.
     */
    private String downloadDir;

    private DownloadListener2 listener;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private volatile static AppDownloadManager instance;

    private FileNetworkLoadServiceBinder<AppDownloadTask> downloader;

    /**
     * Overwrites the global AppContext.context; any Throwable from ApnManager.register is printed,
     * not thrown.
     */
    private AppDownloadManager(Context context) {
        AppContext.context = context;
        Handler handler = new Handler(AppContext.context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                //call on mainthread
                try {
                    ApnManager.register();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * The context is used only on the call that creates the instance; later calls return it
     * whatever context they pass.
     */
    public static AppDownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDownloadManager.class) {
                if (instance == null) {
                    instance = new AppDownloadManager(context);
                }
            }
        }
        return instance;
    }

    //设置app下载存放到目标位置内
    public void setDownloadDir(String dir) {
        this.downloadDir = dir;
    }

    public void setListener(DownloadListener2 listener) {
        this.listener = listener;
    }

    //设置要下载的app信息
    public boolean downloadApps(List<LDownloadInfo> downloadInfoList) {
        if (downloadInfoList == null || downloadInfoList.size() == 0) {
            return false;
        }
        for (LDownloadInfo downloadInfo : downloadInfoList) {
            if (downloadInfo == null) {
                continue;
            }
            FileLog.logInfo("DownloadProcess","downloadApp() name = " + downloadInfo.appName );
            AppDownloadTask task = new AppDownloadTask();
            task.url = downloadInfo.appUrl;
            // The app name becomes the file name under downloadDir and the key pauseApps and
            // cancelApps match on.
            task.savePath = downloadInfo.appName;
            // Backup URLs are copied into a new list, so later changes to the caller's list don't
            // touch the task; no backups gives an empty list, not null.
            if (downloadInfo.backupUrls != null) {
                CopyOnWriteArrayList<String> urlList = new CopyOnWriteArrayList<>(downloadInfo.backupUrls);
                task.backupUrls = new ArrayList<>(urlList);
            } else {
                task.backupUrls = new ArrayList<>();
            }
            startDownload(task);

        }
        return true;
    }

    /**
     * Only file existence is checked, not size; e.g. dir "/data/apps" and savePath "a.apk" test
     * "/data/apps/a.apk".
     */
    private boolean isDownloaded(AppDownloadTask task){
        String saveFile = downloadDir + File.separator + task.savePath;
        return new File(saveFile).exists()&&new File(saveFile).exists();
    }
    private boolean startDownload(AppDownloadTask task) {
        // A file already present is reported as finished at once and never reaches the binder.
        if(isDownloaded(task)){
            notifySingleFinished(task);
            return true;
        }
        try {
            FileLog.logInfo("DownloadProcess","download() begin download " + task.savePath );
            // Built on the first task that needs downloading; the dir, listener, task store and
            // concurrency set here are not reapplied on later calls.
            if (downloader == null) {
                downloader = new FileNetworkLoadServiceBinder<>();
                downloader.setDownloadDir(this.downloadDir);
                downloader.addListener(taskListener);
                AppDownloadTaskDao store = AppDownloadTaskDao.getInstance();
                downloader.setTaskStore(store);
                downloader.setMaxConcurrent(this.maxConcurrent);
            }

            downloader.addTask(task);

            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            if(task != null){
                task.retryTimes = -23;
            }
            notifySingleFailed(task);
            return false;
        }

    }


    /**
     * Does nothing without a listener or with a null task; duration is lastUpdateTime minus
     * createdTime cast to int, e.g. 1500 and 500 give 1000.
     */
    private void notifySingleFinished(AppDownloadTask task){
        if (this.listener != null){
            if (task == null){
                return;
            }
            DownloadEvent event = new DownloadEvent();
            event.status = DownloadEvent.EventStatus.STATUS_SINGLE_FINSH.toInt();
            event.totalBytes = task.totalBytes;
            event.startOffset = task.startOffset;
            event.appName = task.savePath;
            event.savePath = this.downloadDir + File.separator + task.savePath;
            event.url = task.url;
            event.tempPath = task.tempPath;
            event.duration = (int)(task.lastUpdateTime - task.createdTime);
            event.updateCount = task.updateCount;

            this.listener.onEvent(event);

        }
    }

    /**
     * Failure events carry retryTimes, tempPath, appName and url only; byte counts and savePath
     * keep their defaults.
     */
    private void notifySingleFailed(AppDownloadTask task){
        if (this.listener != null){
            if (task == null){
                return;
            }
            DownloadEvent event = new DownloadEvent();
            event.status = DownloadEvent.EventStatus.STATUS_SINGLE_FAILED.toInt();
            event.retryTimes = task.retryTimes;

            event.tempPath = task.tempPath;
            event.appName = task.savePath;
            event.url = task.url;
            this.listener.onEvent(event);
        }
    }

    //暂停下载任务,takename
    public void pauseApps(List<String> nameList) {
        if (this.downloader != null) {
            List<AppDownloadTask> totalTasks = new ArrayList<>();
            totalTasks.addAll(this.downloader.getActiveTasks());
            totalTasks.addAll(this.downloader.getFailedTasks());
            totalTasks.addAll(this.downloader.getQueuedTasks());
            List<AppDownloadTask> selectedTask = new ArrayList<>();
            for (String name : nameList) {
                for (AppDownloadTask t : totalTasks) {
                    if (t.savePath.equals(name)) {
                        selectedTask.add(t);
                        break;
                    }
                }
            }
            if (selectedTask.size() > 0) {
                this.downloader.pauseTasks(selectedTask);
            }
        }
    }

    //取消下载任务
    public void cancelApps(List<String> nameList) {
        if (this.downloader != null) {
            List<AppDownloadTask> totalTasks = new ArrayList<>();
            totalTasks.addAll(this.downloader.getActiveTasks());
            totalTasks.addAll(this.downloader.getFailedTasks());
            totalTasks.addAll(this.downloader.getQueuedTasks());
            totalTasks.addAll(this.downloader.getPausedTasks());

            List<AppDownloadTask> selectedTask = new ArrayList<>();
            for (String id : nameList) {
                for (AppDownloadTask t : totalTasks) {
                    if (t.savePath.equals(id)) {
                        selectedTask.add(t);
                        break;
                    }
                }
            }
            if (selectedTask.size() > 0) {
                this.downloader.cancelTasks(selectedTask, true);
            }

            if (selectedTask.size() == totalTasks.size()) {
                this.downloader.clearTasks();
            }
        }
    }

    /**
     * Reads listener at each callback, so a later setListener takes effect for running tasks;
     * completed and failed share the notify helpers used by startDownload.
     */
    NetworkLoadListener<AppDownloadTask> taskListener = new NetworkLoadListener<AppDownloadTask>() {
        @Override
        public void onTaskStarted(AppDownloadTask task) {
            FileLog.logInfo("DownloadProcess","onRunning : " + task.progress + " app name = " + task.savePath + " app size = " + task.totalBytes + " " + task.url);
            if (listener != null) {
                DownloadEvent event = new DownloadEvent();
                event.status = DownloadEvent.EventStatus.STATUS_BEGIN.toInt();
                event.totalBytes = task.totalBytes;
                event.startOffset = task.startOffset;
                event.appName = task.savePath;
                listener.onEvent(event);
            }
        }

        // Carries the same fields as the start event, differing only in status.
        @Override
        public void onTaskProgress(AppDownloadTask task) {
            if (listener != null) {
                DownloadEvent event = new DownloadEvent();
                event.status = DownloadEvent.EventStatus.STATUS_PROCESS.toInt();
                event.totalBytes = task.totalBytes;
                event.startOffset = task.startOffset;
                event.appName = task.savePath;
                listener.onEvent(event);
            }
        }

        @Override
        public void onTaskCompleted(AppDownloadTask task) {
            FileLog.logInfo("DownloadProcess","onFinished : task name = " + task.savePath + " progress = " + task.progress);
            //单个下载完成的通知
            notifySingleFinished(task);
        }

        // This event sets only status; its other fields keep their defaults.
        @Override
        public void onAllTasksFinished() {
            if (listener != null) {
                DownloadEvent event = new DownloadEvent();
                event.status = DownloadEvent.EventStatus.STATUS_ALL_FINSH.toInt();
                listener.onEvent(event);
            }
        }

        @Override
        public void onTaskFailed(AppDownloadTask task) {
            FileLog.logInfo("DownloadProcess","onFailed : task name = " + task.savePath + " progress = " + task.progress);
            //单个下载失败的通知
            notifySingleFailed(task);
        }
    };
}
