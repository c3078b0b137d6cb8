/*
 * Turns download items into AppDownloadTask objects and hands each to one shared
 * DefaultFileTaskLoader, which is built lazily on the first download. A file already present in
 * the download directory is reported as finished without using the loader. Loader events come back
 * through the callback field, which turns start, progress, finish and failure into DownloadStatus
 * objects for the single listener. The directory and listener should be set before the first
 * download, because the loader copies the directory only when it is created. Pause and cancel look
 * tasks up by app name across the loader's task lists.
 */
package com.tencent.wscl.wsdownloader.download;

import android.content.Context;

import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.wscl.wsdownloader.module.networkload.dao.AppDownloadTaskDao;
import com.tencent.wscl.wsdownloader.module.networkload.loader.DefaultFileTaskLoader;
import com.tencent.wscl.wsdownloader.module.networkload.loader.TaskCallback;
import com.tencent.wscl.wsdownloader.module.networkload.task.AppDownloadTask;
import com.tencent.wscl.wsdownloader.module.networkload.task.NetworkLoadTask;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于下载应用
 */
public class DownloadManager {

    /**
     * 单例模式实例对象
     *
     * @see #getInstance(Context)
     */
    private static volatile DownloadManager instance = null;

    /**
     * 默认使用线程数量
     */
    private byte threadCount = 10;

    /**
     * 下载管理器, 用于下载任务. 本例中使用默认的{@link DefaultFileTaskLoader}进行管理.
     *
     * @see #download(AppDownloadTask)
     */
    private DefaultFileTaskLoader<AppDownloadTask> loader;


    /**
     * 下载目录
     */
    private String downloadDir;

    /**
     * 状态监听器
     */
    private DownloadStatusListener listener;

    /**
     * 下载管理器构造函数
     *
     * @param context 上下文对象
     */
    private DownloadManager(Context context) {
        // The context is published through a static holder field, and this runs only when the
        // singleton is first built, so contexts passed to later getInstance calls are ignored.
        ContextHolder.context = context;
    }

    /**
     * 单例模式，返回下载管理器
     *
     * @param context 上下文对象
     * @return 下载管理器{@link DownloadManager}
     */
    public static DownloadManager getInstance(Context context) {
        // Double-checked locking: the outer check skips the lock once the volatile field is set,
        // and the inner check keeps two racing threads from both constructing a manager.
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 设置下载目录
     *
     * @param dir 下载目录
     */
    public void setDownloadDir(String dir) {
        // isDownloaded and notifySuccess read this on every call, but the loader copies it only
        // when download first creates it, so changing it later does not move where the loader
        // writes.
        this.downloadDir = dir;
    }

    /**
     * 设置状态监听器
     *
     * @param listener 状态监听器{@link DownloadStatusListener}
     */
    public void setListener(DownloadStatusListener listener) {
        // Every status goes to this one listener; while it is null, the dispatch and notify
        // methods drop their events.
        this.listener = listener;
    }

    /**
     * 下载应用
     *
     * @param apps 传入待下载的应用列表
     * @return 列表非空时返回true, 否则返回false.
     */
    public boolean downloadApps(List<DownloadItem> apps) {
        // Returns true for any non-empty list, even if every element is null or every download
        // fails to start; the results of download are not collected.
        boolean result = false;
        if (apps != null && apps.size() != 0) {
            for (DownloadItem dr : apps) {
                // Null entries are skipped without any status being reported.
                if (dr != null) {
                    Logger.i("DownloadProcess", "downloadApp() name = " + dr.appName);
                    // 新建下载任务
                    AppDownloadTask task = new AppDownloadTask();
                    // 下载地址
                    task.downloadUrl = dr.downloadUrl;
                    // 保存的文件名称
                    task.appName = dr.appName;
                    task.extra = dr.extra;
                    // Each item is started on its own; if one fails to start, a failure status is
                    // sent for it and the loop goes on to the next.
                    download(task);
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * 任务回调, 把下载的开始、进度、完成及失败转发给状态监听器.
     */
    TaskCallback<AppDownloadTask> callback = new TaskCallback() {
        // Because the callback uses the raw TaskCallback type, these overrides take
        // NetworkLoadTask and cast back to AppDownloadTask; the cast holds because this callback
        // is only installed on the AppDownloadTask loader built in download.
        @Override
        public void onFinished(NetworkLoadTask patchFileLoadTask) {
            dispatchFinished((AppDownloadTask) patchFileLoadTask);
        }

        @Override
        public void onProgress(NetworkLoadTask patchFileLoadTask) {
            dispatchProgress((AppDownloadTask) patchFileLoadTask);
        }

        @Override
        public void onStart(NetworkLoadTask patchFileLoadTask) {
            dispatchBegin((AppDownloadTask) patchFileLoadTask);
        }

        @Override
        public void onFailed(NetworkLoadTask patchFileLoadTask) {
            dispatchFailed((AppDownloadTask) patchFileLoadTask);
        }

        // Sends STATUS_BEGIN with the task's current byte counts; onPause, onCancel and the batch
        // callbacks are not overridden, so those events never reach the listener.
        public void dispatchBegin(AppDownloadTask task) {
            Logger.i("DownloadProcess", "onRunning : " + task.progress + " app name = " + task.appName
                    + " app size = " + task.totalBytes + " " + task.downloadUrl);
            if (listener != null) {
                DownloadStatus status = new DownloadStatus();
                status.status = DownloadStatus.StatusType.STATUS_BEGIN.getCode();
                status.totalBytes = task.totalBytes;

                status.downloadedBytes = task.downloadedBytes;
                status.appName = task.appName;
                listener.onStatus(status);
            }
        }

        // Sends raw byte counts with no percentage, so the listener does the division; for
        // example, 512 of 2048 bytes is 25%.
        public void dispatchProgress(AppDownloadTask task) {
            if (listener != null) {
                DownloadStatus status = new DownloadStatus();
                status.status = DownloadStatus.StatusType.STATUS_PROCESS.getCode();
                status.totalBytes = task.totalBytes;
                status.downloadedBytes = task.downloadedBytes;
                status.appName = task.appName;
                listener.onStatus(status);
            }
        }

        // Finish and failure go through the same notify helpers that download uses itself, so a
        // listener cannot tell a loader-reported finish from a file that was already on disk.
        public void dispatchFinished(AppDownloadTask task) {
            Logger.i("DownloadProcess", "onFinished : task name = " + task.appName + " progress = " + task.progress);
            notifySuccess(task);
        }

        public void dispatchFailed(AppDownloadTask task) {
            Logger.i("DownloadProcess", "onFailed : task name = " + task.appName + " progress = " + task.progress);
            notifyFailure(task);
        }

    };


    /**
     * 验证文件是否下载到存储设备中
     *
     * @param task 下载任务
     * @return 文件是否存在
     */
    private boolean isDownloaded(AppDownloadTask task) {
        // Only the existence of downloadDir/appName is checked, not its size, so any file already
        // at that path counts as a finished download.
        String path = downloadDir + File.separator + task.appName;
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        String path2 = downloadDir + File.separator + task.appName;
        File file2 = new File(path2);
        if (!file2.exists()) {
            return false;
        }
        return true;
    }

    /**
     * 开始下载应用
     *
     * @param task 每次传入1个下载任务
     */
    private boolean download(AppDownloadTask task) {
        boolean result = true;
        // On this path the loader is never used, and the finish status carries the byte counts of
        // the freshly built task, not the size of the file.
        if (isDownloaded(task)) {
            notifySuccess(task);
            return result;
        }
        try {
            Logger.i("DownloadProcess", "download() begin download " + task.appName);

            // The loader is created once and reused, so the directory, callback, task DAO and
            // thread count set here stay fixed after the first download.
            if (loader == null) {
                loader = new DefaultFileTaskLoader<AppDownloadTask>();

                // 设置下载目录
                loader.setDownloadDir(downloadDir);

                // 设置任务回调函数
                loader.setCallback(callback);

                // 设置任务存储
                AppDownloadTaskDao dao = AppDownloadTaskDao.getInstance();
                loader.setTaskDao(dao);

                // 下载线程数
                loader.setThreadCount(this.threadCount);
            }

            // 创建下载任务
            loader.load(task);

        } catch (Throwable t) {
            // Any Throwable from building the loader or calling load is caught, not rethrown, and
            // becomes a failure status with errorCode 118.
            Logger.e("DownloadProcess", "download() t = " + t.toString());
            result = false;
            if (task != null) {
                task.errorCode = 118;
            }
            notifyFailure(task);
        }
        return result;
    }

    /**
     * The finish status rebuilds savePath from downloadDir and appName; it does not use the
     * per-task saveDir held by the loader.
     */
    private void notifySuccess(AppDownloadTask task) {
        if (listener != null && task != null) {
            DownloadStatus status = new DownloadStatus();
            status.status = DownloadStatus.StatusType.STATUS_SINGLE_FINSH.getCode();
            status.totalBytes = task.totalBytes;
            status.downloadedBytes = task.downloadedBytes;
            status.appName = task.appName;
            status.savePath = downloadDir + File.separator + task.appName;
            status.appVersion = task.appVersion;
            listener.onStatus(status);
        }
    }

    /**
     * A failure status carries only the error fields and the app name; byte counts, savePath and
     * appVersion keep their DownloadStatus defaults.
     */
    private void notifyFailure(AppDownloadTask task) {
        if (listener != null && task != null) {
            DownloadStatus status = new DownloadStatus();
            status.status = DownloadStatus.StatusType.STATUS_SINGLE_FAILED.getCode();
            status.errorCode = task.errorCode;
            status.errorMessage = task.errorMessage;
            status.appName = task.appName;
            listener.onStatus(status);
        }
    }

    /**
     * 可以暂停任务
     *
     * @param taskAppNames 任务的名称列表, 单个或者多个.
     */
    public void pauseTasks(List<String> taskAppNames) {
        // 查找对应名称的任务，然后进行暂停操作
        if (loader != null) {
            // Paused tasks are left out of the search, so a name whose task is already paused
            // matches nothing here.
            List<AppDownloadTask> tasks = new ArrayList<AppDownloadTask>();
            tasks.addAll(loader.getRunningTasks());
            tasks.addAll(loader.getWaitingTasks());
            tasks.addAll(loader.getPreparedTasks());
            List<AppDownloadTask> canceledTasks = new ArrayList<AppDownloadTask>();
            // For each requested name only the first matching task is taken, and names with no
            // match are ignored; a null name list throws NullPointerException.
            for (String appName : taskAppNames) {
                for (AppDownloadTask task : tasks) {
                    if (task.appName.equals(appName)) {
                        canceledTasks.add(task);
                        break;
                    }
                }
            }
            if (canceledTasks.size() > 0) {
                loader.pause(canceledTasks);
            }
        }
    }

    /**
     * 可以取消任务
     *
     * @param taskAppNames 任务的名称列表, 单个或者多个.
     */
    public void cancelTasks(List<String> taskAppNames) {
        // 查找对应名称的任务，然后进行取消操作
        if (loader != null) {
            List<AppDownloadTask> tasks = new ArrayList<AppDownloadTask>();
            tasks.addAll(loader.getRunningTasks());
            tasks.addAll(loader.getWaitingTasks());
            tasks.addAll(loader.getPreparedTasks());
            // Unlike pauseTasks, this search also covers paused tasks, so they can be cancelled.
            tasks.addAll(loader.getPausedTasks());
            List<AppDownloadTask> canceledTasks = new ArrayList<AppDownloadTask>();
            for (String appName : taskAppNames) {
                for (AppDownloadTask task : tasks) {
                    if (task.appName.equals(appName)) {
                        canceledTasks.add(task);
                        break;
                    }
                }
            }
            if (canceledTasks.size() > 0) {
                loader.cancel(canceledTasks, true);
            }
            // 所有任务都已取消时清空任务
            if (canceledTasks.size() == tasks.size()) {
                // If every list is empty, both sizes are 0 and clearTasks still runs.
                loader.clearTasks();
            }
        }
    }
}
