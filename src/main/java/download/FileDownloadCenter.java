/*
 * Process-wide download manager for cloud files. Except for startSingleDownload, download work
 * runs on BackgroundExecutor and creates tasks through createTask. createTask lists a
 * DownloadItem2 through DownloadListHelper (persisted under KEY_SAVE_DOWNLOAD_LIST), then builds a
 * TencentFileDownloadTask directly or, when uploadedTencentFile is 0, first asks CloudFileManager
 * for a DownloadRequest and builds a CosDownloadTask in startTask. Tasks are kept in taskMap by
 * CloudFileInfo, so pause, resume and cancel work per file; their callbacks update the item,
 * persist it and post EventBus events, including the running count. Failed attempts return through
 * retryDownload under one shared retry counter, and setContext must come before any start because
 * each CosManager is built from the stored context.
 */
package download;

import android.content.Context;
import android.util.Log;

import com.tencent.cos.BaseTask;
import com.tencent.cos.CosDownloadTask;
import com.tencent.cos.CosManager;
import com.tencent.cos.IDownloadCallback;
import com.tencent.cos.TencentFileDownloadTask;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.protocol.CloudFileInfo;
import com.tencent.protocol.CloudFileManager;
import com.tencent.protocol.FileOperateProtocol;

import account.AccountInfo2;
import app.AppContext;
import cache.NewFileCacheStore;
import executor.BackgroundExecutor;
import model.CheckedItem;
import model.FileItemHolder;
import model.FileItemRef;
import model.PositionedItem;
import model.ValueHolder;
import network.NetworkChecker;
import notification.DownloadNotifier;
import app.patch.FileUtils;
import app.cloud.model.DownloadRequest;
import app.upload.UploadEventController;
import app.util4.CollectionUtils;
import app.util4.ToastHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载管理类，用于统一管理
 */
public class FileDownloadCenter {

    private static final String TAG = "FileDownloadCenter";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile FileDownloadCenter sInstance = null;

    /**
     * Null until setContext; CosManager creation and the network check in handleClick use it.
     */
    private Context context;

    /**
     * One task per file: entries are added only when absent and removed on success or before a
     * retry; the single-download task is never stored here.
     */
    private ConcurrentHashMap<CloudFileInfo, BaseTask> taskMap = new ConcurrentHashMap<>();

    /**
     * Active downloads; finished items leave it and move to the record store.
     */
    private CopyOnWriteArrayList<DownloadItem2> downloadList = new CopyOnWriteArrayList<>();

    /**
     * Only as fresh as the last getDownloadRecords call, which replaces it; removeDownloads and
     * clearRecords work on it.
     */
    private CopyOnWriteArrayList<DownloadItem2> recordList = new CopyOnWriteArrayList<>();

    private CosDownloadTask currentTask = null;

    /**
     * Shared by all files rather than kept per file: any success or final failure resets it, and
     * each retry raises it. With three retries already counted, say two for one file and one for
     * another, the next failure of any file is final.
     */
    private int retryCount = 0;

    /**
     * Files to restart when resumeOnWifi runs, filled by prepareDownloads and pauseAll;
     * countInProgress does not count an UNKNOWN item whose file is here.
     */
    private HashSet<CloudFileInfo> pausedFiles = new HashSet<>();

    public static FileDownloadCenter getInstance() {
        if (sInstance == null) {
            synchronized (FileDownloadCenter.class) {
                if (sInstance == null) {
                    sInstance = new FileDownloadCenter();
                }
            }
        }
        return sInstance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Reloads persisted active items on a background thread and, when a network is available,
     * restarts each one through startDownload with its saved state, so saved PAUSED items come
     * back paused. Items whose fileInfo failed to load are skipped.
     */
    public void restoreDownloadList() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<DownloadItem2> fullVolumeList = NewFileCacheStore.getInstance().loadList("KEY_SAVE_DOWNLOAD_LIST", DownloadItem2.class);
                List<DownloadItem2> validList = new ArrayList<>();
                for (DownloadItem2 item : fullVolumeList) {
                    //过滤fileInfo为空的item
                    if (item.fileInfo != null) {
                        validList.add(item);
                    }
                }
                // This local list shadows the field; the field is refilled only as createTask adds
                // each restarted item.
                CopyOnWriteArrayList<DownloadItem2> downloadList = new CopyOnWriteArrayList<>(validList);
                //需要重启队列
                boolean isNetOk = NetworkChecker.isNetworkAvailable(AppContext.context);
                if (isNetOk && !CollectionUtils.isCollectionEmpty(downloadList)) {
                    Log.i("DOWNLOAD_PROCESS", "RESTART SIZE : " + downloadList.size());
                    for (DownloadItem2 downloadItem : downloadList) {
                        List<CloudFileInfo> list = new ArrayList<>();
                        list.add(downloadItem.fileInfo);
                        // isAddList true keeps the saved filename instead of choosing a new unique
                        // one; each call queues its own background job.
                        FileDownloadCenter.this.startDownload(list, downloadItem.state, true);
                    }
                }
            }
        });
    }

    /**
     * 开始下载
     */
    public void startDownload(final List<CloudFileInfo> files, final TransferState beforeState, final boolean isAddList) {
        // Silently ignored when nobody is logged in. Queued files are created with isAdd true, so
        // a file equal to an item already in the list is not started again.
        if (!AccountInfo2.getInstance().isLogined()) return;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final CosManager manager = new CosManager(context);
                if (!CollectionUtils.isCollectionEmpty(files)) {
                    for (CloudFileInfo fileInfo : files) {
                        createTask(true, manager, fileInfo, beforeState, isAddList);
                    }
                    //发送下载状态
                    postDownloadCount(countInProgress());
                }
            }
        });
    }

    /**
     * 准备下载列表，仅加入列表，不启动下载
     */
    public void prepareDownloads(List<CloudFileInfo> idSet) {
        // Lists files for a later resumeOnWifi without creating tasks; every newly listed file
        // goes into pausedFiles, and files already listed are skipped.
        Log.i(TAG, "SET_WIFI_PRE ： ");
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (CloudFileInfo info : idSet) {
                    DownloadItem2 downloadItem = new DownloadItem2(info);
                    if (!DownloadListHelper.containsItem(downloadList, downloadItem)) {
                        DownloadItem2 item = new DownloadItem2(info);
                        // Renames the shared CloudFileInfo to the name of the path
                        // FileUtils.getUniqueFilePath returns under DOWNLOAD_DIR; the item already
                        // holds that same object, so it carries the new name.
                        info.filename = FileUtils.getFileName(FileUtils.getUniqueFilePath(DownloadPaths.DOWNLOAD_DIR + "/" + info.filename));
                        // belong 2 items are posted as IN_PROGRESS at 0 progress straight away,
                        // and that is the state that gets saved.
                        if (info.belong == 2) {
                            item.state = TransferState.IN_PROGRESS;
                            item.progress = 0f;
                            EventBus.getDefault().post(new FileItemRef(item));
                        }

                        pausedFiles.add(info);
                        DownloadListHelper.addDownload(downloadList, item);
                    }
                }
            }
        });
    }

    /**
     * 开始多个下载
     */
    public void startDownloadList(final boolean isAdd, final List<CloudFileInfo> files, final TransferState beforeState,
                                  final boolean isAddList) {
        // Like startDownload, but the caller picks isAdd; false lets a file that is already listed
        // get a new task, as handleClick needs.
        if (!AccountInfo2.getInstance().isLogined()) return;

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final CosManager manager = new CosManager(context);
                if (!CollectionUtils.isCollectionEmpty(files)) {
                    for (CloudFileInfo fileInfo : files) {
                        createTask(isAdd, manager, fileInfo, beforeState, isAddList);
                    }
                    //发送下载状态
                    postDownloadCount(countInProgress());
                }
            }
        });
    }

    /***
     * wifi 恢复下载
     */
    public void resumeOnWifi() {
        // Runs on a background thread: posts the size of pausedFiles as the count, then resumes or
        // recreates tasks for the listed items and finally empties pausedFiles. After the count is
        // posted, an empty pausedFiles ends the call.
        Log.i(TAG, "RESUME_WIFI ");
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final CosManager manager = new CosManager(context);
                final List<DownloadItem2> list = new ArrayList<>(downloadList);
                //发送下载状态
                postDownloadCount(pausedFiles.size());
                if (CollectionUtils.isCollectionEmpty(pausedFiles)) return;
                for (DownloadItem2 downloadItem : list) {
                    // A PAUSED file marked for resume reuses its task if one is mapped. Every
                    // other listed item without a mapped task goes to createTask with isAdd false,
                    // whether or not it is in pausedFiles.
                    if (downloadItem.state == TransferState.PAUSED && pausedFiles.contains(downloadItem.fileInfo)) {
                        // 状态是暂停的队列，如果存在任务继续执行
                        if (!taskMap.isEmpty()) {
                            BaseTask task = taskMap.get(downloadItem.fileInfo);
                            if (null != task) {
                                task.resume();
                            }
                        }
                    } else if (!taskMap.containsKey(downloadItem.fileInfo)) {
                        // UNKNOWN with isAddList true: the file keeps its current name and starts
                        // unpaused; with isAdd false it goes ahead even though the file is already
                        // listed.
                        createTask(false, manager, downloadItem.fileInfo, TransferState.UNKNOWN, true);
                    }
                }
                // Cleared after the loop so that a later call only handles files marked since.
                pausedFiles.clear();
            }
        });
    }

    /**
     * 暂停
     */
    public void pauseDownload(CloudFileInfo fileInfo) {
        // Looks up the file's mapped task; nothing happens if none is mapped, as before a COS
        // request arrives or for startSingleDownload. The item's state changes only once the task
        // reports through onStateChanged.
        Log.i(TAG, "PAUSE: " + fileInfo.filename);
        if (!taskMap.isEmpty()) {
            BaseTask task = taskMap.get(fileInfo);
            if (null != task) {
                task.pause();
            }
        }
    }

    /**
     * 恢复
     */
    public void resumeDownload(CloudFileInfo fileInfo) {
        // Same lookup as pauseDownload; files without a mapped task are not started here.
        Log.i(TAG, "RESUME: " + fileInfo.filename);
        if (!taskMap.isEmpty()) {
            BaseTask task = taskMap.get(fileInfo);
            if (null != task) {
                task.resume();
            }
        }
    }

    /**
     * 取消
     */
    public void cancelDownload(CloudFileInfo fileInfo) {
        // Cancels the mapped task but leaves it mapped and its item listed.
        Log.i(TAG, "CANCEL: " + fileInfo.filename);
        if (!taskMap.isEmpty()) {
            BaseTask task = taskMap.get(fileInfo);
            if (null != task) {
                task.cancel();
            }
        }
    }

    /**
     * 暂停所有任务
     */
    public void pauseAll() {
        // Marks every listed item not yet PAUSED in pausedFiles before pausing, so resumeOnWifi
        // later resumes what this call paused but not items that were already paused. Nothing is
        // marked when no task is mapped.
        Log.i(TAG, "PAUSE_ALL: ");
        if (!taskMap.isEmpty()) {
            for (DownloadItem2 item : downloadList) {
                if (item.state != TransferState.PAUSED) {
                    pausedFiles.add(item.fileInfo);
                }
            }
            for (BaseTask task : taskMap.values()) {
                task.pause();
            }
        }
    }

    /**
     * 取消所有下载任务
     */
    public void cancelAll() {
        // Tasks stay in taskMap after cancel; clear removes them.
        Log.i(TAG, "CANCEL_ALL: ");
        if (!taskMap.isEmpty()) {
            for (BaseTask task : taskMap.values()) {
                task.cancel();
            }
        }
    }

    /**
     * 开始单个下载，可选择下载后打开文件
     */
    public void startSingleDownload(final boolean isStartOpenFile, final CloudFileInfo fileInfo) {
        // Separate one-off download: the item is not listed, persisted, mapped or retried. Results
        // go out as PositionedItem events (success flag plus the preparation error code, or 0) and
        // FileItemHolder events.
        final DownloadItem2 item = new DownloadItem2(fileInfo);
        Log.i(TAG, "START_SINGLE_DOWNLOAD: ");
        CloudFileManager.getInstance().downloadFile(fileInfo, new FileOperateProtocol.DownloadPrepareCallback() {
            @Override
            public void onError(int errorCode) {
                PositionedItem error = new PositionedItem(item, false, errorCode);
                EventBus.getDefault().post(error);
            }

            @Override
            public void onSuccess(DownloadRequest request) {
                final CosManager cosManager = new CosManager(context);
                request.cosPath = fileInfo.cosPath;
                // Each call replaces currentTask, so only the latest single download is held here.
                currentTask = cosManager.createDownloadTask(request, fileInfo, new IDownloadCallback() {
                    @Override
                    public void onProgress(int progress) {
                        if (progress > item.progress) {
                            item.progress = progress;
                            FileItemHolder event = new FileItemHolder(item);
                            EventBus.getDefault().post(event);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        PositionedItem event = new PositionedItem(item, true, 0);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onFail(String msg) {
                        PositionedItem event = new PositionedItem(item, false, 0);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onStateChanged(TransferState state) {
                        item.state = state;
                        FileItemHolder event = new FileItemHolder(item);
                        EventBus.getDefault().post(event);
                    }
                });

                if (null != currentTask) {
                    currentTask.startOpenFile(isStartOpenFile);
                }
            }
        });
    }

    /**
     * 清空所有记录
     */
    public void clear() {
        // Cancel must come first, because once taskMap is cleared its tasks can no longer be
        // reached. Persisted list entries and records are not removed, so restoreDownloadList can
        // still reload them.
        Log.i(TAG, "CLEAR: ");
        cancelAll();
        taskMap.clear();
        downloadList.clear();
        pausedFiles.clear();
    }

    /**
     * 将下载任务存储到初始任务中
     */
    public void addInitDownloads(List<CloudFileInfo> fileInfoList) {
        // Adds each file to the active list and saves it under the init key without starting it;
        // restoreInitDownloads starts them later.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (CloudFileInfo fileInfo : fileInfoList) {
                    DownloadItem2 item = new DownloadItem2(fileInfo);
                    DownloadListHelper.addInitDownload(downloadList, item);
                }
            }
        });
    }

    /**
     * 恢复初始任务并启动下载
     */
    public void restoreInitDownloads() {
        // Loads the init list and, when a network is available, starts each saved file after
        // removing its init entry from the active list and the init store.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<DownloadItem2> fullVolumeList1 = NewFileCacheStore.getInstance().loadList("KEY_SAVE_DOWNLOAD_INIT_LIST", DownloadItem2.class);
                List<DownloadItem2> validList = new ArrayList<>();
                for (DownloadItem2 item : fullVolumeList1) {
                    //过滤fileInfo为空的item
                    if (item.fileInfo != null) {
                        validList.add(item);
                    }
                }
                CopyOnWriteArrayList<DownloadItem2> downloadList = new CopyOnWriteArrayList<>(validList);
                //需要重启队列
                boolean isNetOk = NetworkChecker.isNetworkAvailable(AppContext.context);
                if (isNetOk && !CollectionUtils.isCollectionEmpty(downloadList)) {
                    Log.i("DOWNLOAD_PROCESS", "RESTART SIZE : " + downloadList.size());
                    for (DownloadItem2 downloadItem : downloadList) {
                        // Must come before startDownload: createTask runs with isAdd true and
                        // would stop at an equal item left in the list by addInitDownloads.
                        // Matching here is by fileInfo equality.
                        DownloadListHelper.removeInitDownload(FileDownloadCenter.this.downloadList, downloadItem);
                        List<CloudFileInfo> list = new ArrayList<>();
                        list.add(downloadItem.fileInfo);
                        FileDownloadCenter.this.startDownload(list, downloadItem.state, true);
                    }
                }
            }
        });
    }

    /**
     * isAdd decides whether an already listed file stops here; isAddList false marks a new
     * download whose filename is first made unique; beforeState seeds the item and, when PAUSED,
     * leaves the task paused.
     */
    private void createTask(final boolean isAdd, final CosManager manager, final CloudFileInfo fileInfo,
                            final TransferState beforeState, final boolean isAddList) {
        Log.i("DOWNLOAD_PROCESS", "CREATE_TASK START : " + fileInfo.filename);
        if (!isAddList) {
            fileInfo.filename = FileUtils.getFileName(FileUtils.getUniqueFilePath(DownloadPaths.DOWNLOAD_DIR + "/" + fileInfo.filename));
        }
        final DownloadItem2 item = new DownloadItem2(fileInfo);
        item.state = beforeState;

        Log.i("DOWNLOAD_PROCESS", "STATE : " + item.state);
        // False when an equal item is already listed. With isAdd true that ends the call; with
        // isAdd false a new task is still built while the listed item stays in place.
        boolean isAddSuc = DownloadListHelper.addDownload(downloadList, item);
        //执行控制加入任务列表
        if (!isAddSuc && isAdd) return;

        UploadEventController.getInstance().notifyTransfer(null, item);

        // 0 means the COS path, which needs a DownloadRequest from CloudFileManager first; any
        // other value builds a TencentFileDownloadTask at once.
        if (fileInfo.uploadedTencentFile == 0) {
            CloudFileManager.getInstance().downloadFile(fileInfo, new FileOperateProtocol.DownloadPrepareCallback() {
                @Override
                public void onError(int errorCode) {
                    // A preparation error marks the item FAILED with no retry, and the item is not
                    // removed from the list.
                    item.state = TransferState.FAILED;
                    CheckedItem event = new CheckedItem(item, false);
                    EventBus.getDefault().post(event);

                    UploadEventController.getInstance().notifyTransfer(null, item);
                    ToastHelper.showToast(item.fileInfo.filename + "下载失败");
                }

                @Override
                public void onSuccess(DownloadRequest request) {
                    startTask(request, manager, item, fileInfo, beforeState);
                }
            });
        } else {
            TencentFileDownloadTask task = new TencentFileDownloadTask(fileInfo,
                    new IDownloadCallback() {
                        @Override
                        public void onProgress(int progress) {
                            // Ignores lower reports: 40 arriving after 55 leaves 55 and posts
                            // nothing.
                            if (progress > item.progress) {
                                //缓存下最大的进度
                                item.progress = progress;
                                FileItemRef event = new FileItemRef(item);
                                EventBus.getDefault().post(event);
                            }
                        }

                        @Override
                        public void onSuccess() {
                            Log.i("DOWNLOAD_PROCESS", "CREATE_TASK SUCCESS : " + fileInfo.filename);
                            // Moves the item from the active list and store to the record store,
                            // then drops the task mapping and resets the shared retry counter.
                            DownloadListHelper.removeDownload(downloadList, item);
                            NewFileCacheStore.getInstance().save("KEY_SAVE_DOWNLOAD_RECORD", item);
                            postDownloadCount(countInProgress());

                            taskMap.remove(item.fileInfo);

                            retryCount = 0;
                            CheckedItem event = new CheckedItem(item, true);
                            EventBus.getDefault().post(event);
                            //通知下载成功
                            DownloadNotifier.getInstance().notifyFinished(item.fileInfo);

                            UploadEventController.getInstance().notifyTransfer(null, item);
                        }

                        @Override
                        public void onFail(String msg) {
                            Log.i("DOWNLOAD_PROCESS", "CREATE_TASK FAIL : " + fileInfo.filename + " ERROR ：" + msg);
                            // Removed before retrying so that createTask with isAdd true can list
                            // the file again; on the final failure the item is therefore already
                            // gone from the list when the FAILED event is posted.
                            DownloadListHelper.removeDownload(downloadList, item);
                            // Counter values 0, 1 and 2 retry, so a file gets at most three
                            // retries when no other file moves the counter.
                            if (retryCount < 3) {
                                retryDownload(manager, fileInfo, beforeState);
                            } else {
                                retryCount = 0;
                                item.state = TransferState.FAILED;
                                CheckedItem event = new CheckedItem(item, false);
                                EventBus.getDefault().post(event);
                                postDownloadCount(countInProgress());
                                ToastHelper.showToast(msg);
                            }
                        }

                        @Override
                        public void onStateChanged(TransferState state) {
                            Log.i("DOWNLOAD_PROCESS", "CREATE_TASK STATE_CHANGED  : " + fileInfo.filename
                                    + " | state:" + state);
                            item.state = state;
                            // Persists the new state and syncs the listed item, which may be
                            // another object with an equal fileInfo.
                            NewFileCacheStore.getInstance().update("KEY_SAVE_DOWNLOAD_LIST", item);
                            DownloadListHelper.updateState(downloadList, item);

                            FileItemRef event = new FileItemRef((item));
                            EventBus.getDefault().post(event);
                            postDownloadCount(countInProgress());
                        }
                    });

            //使用fileinfo作唯一标识
            if (!taskMap.containsKey(fileInfo)) {
                taskMap.put(fileInfo, task);
            }
            if (beforeState == TransferState.PAUSED) {
                // A file restored as PAUSED gets a mapped task that is paused instead of started.
                task.pause();
            } else {
                task.start();
            }
        }
    }

    private void startTask(final DownloadRequest request, final CosManager manager, final DownloadItem2 item,
                           final CloudFileInfo fileInfo, final TransferState beforeState) {
        // A null request counts as a failed attempt: it retries while the limit allows and
        // otherwise does nothing more for the item.
        if (null != request) {
            request.cosPath = fileInfo.cosPath;
            final CosDownloadTask task = manager.createDownloadTask(request, fileInfo, new IDownloadCallback() {
                @Override
                public void onProgress(int progress) {
                    if (progress > item.progress) {
                        //缓存下最大的进度
                        item.progress = progress;
                        FileItemRef event = new FileItemRef(item);
                        EventBus.getDefault().post(event);
                    }
                }

                @Override
                public void onSuccess() {
                    Log.i("DOWNLOAD_PROCESS", "CREATE_TASK SUCCESS : " + fileInfo.filename);
                    DownloadListHelper.removeDownload(downloadList, item);
                    // 保存下载成功记录，和下载列表分开保存
                    NewFileCacheStore.getInstance().save("KEY_SAVE_DOWNLOAD_RECORD", item);
                    postDownloadCount(countInProgress());

                    taskMap.remove(item.fileInfo);

                    retryCount = 0;
                    CheckedItem event = new CheckedItem(item, true);
                    EventBus.getDefault().post(event);
                    DownloadNotifier.getInstance().notifyFinished(item.fileInfo);
                    UploadEventController.getInstance().notifyTransfer(null, item);
                }

                @Override
                public void onFail(String msg) {
                    Log.i("DOWNLOAD_PROCESS", "CREATE_TASK FAIL : " + fileInfo.filename + " ERROR ：" + msg);
                    // Unlike the TencentFileDownloadTask path, the entry is removed only when
                    // retrying, so after the final failure it stays listed while marked FAILED.
                    if (retryCount < 3) {
                        DownloadListHelper.removeDownload(downloadList, item);
                        retryDownload(manager, fileInfo, beforeState);
                    } else {
                        retryCount = 0;
                        item.state = TransferState.FAILED;
                        CheckedItem event = new CheckedItem(item, false);
                        EventBus.getDefault().post(event);
                        postDownloadCount(countInProgress());

                        ToastHelper.showToast(item.fileInfo.filename + "下载失败：" + msg);
                    }
                }

                @Override
                public void onStateChanged(TransferState state) {
                    Log.i("DOWNLOAD_PROCESS", "CREATE_TASK STATE_CHANGED  : " + fileInfo.filename
                            + " | state:" + state);
                    item.state = state;
                    NewFileCacheStore.getInstance().update("KEY_SAVE_DOWNLOAD_LIST", item);
                    DownloadListHelper.updateState(downloadList, item);

                    FileItemRef event = new FileItemRef((item));
                    EventBus.getDefault().post(event);
                    postDownloadCount(countInProgress());
                }
            });

            //使用fileinfo作唯一标识
            if (!taskMap.containsKey(fileInfo)) {
                taskMap.put(fileInfo, task);
            }
            if (beforeState == TransferState.PAUSED) {
                // The COS task is started before being paused, whereas the other path only pauses.
                task.start();
                task.pause();
            } else {
                task.start();
            }
        } else {
            if (retryCount < 3) {
                DownloadListHelper.removeDownload(downloadList, item);
                retryDownload(manager, fileInfo, beforeState);
            }
        }
    }

    // 移除旧任务后重新创建下载任务
    private void retryDownload(CosManager manager, CloudFileInfo fileInfo, TransferState beforeState) {
        // Unmapping first lets createTask map the new task; isAdd true and isAddList true list the
        // file again under its current name, and the counter rises only after createTask returns.
        taskMap.remove(fileInfo);
        createTask(true, manager, fileInfo, beforeState, true);
        //重试次数增加1
        retryCount++;
    }


    /**
     * Toggles a listed item by its state: FAILED restarts it, PAUSED or CANCELED resumes it,
     * IN_PROGRESS pauses it and other states do nothing. A file with no mapped task is started
     * with isAdd false. Without a network, only a toast is shown.
     */
    public void handleClick(final DownloadItem2 item) {
        if (!NetworkChecker.isNetworkAvailable(context)) {
            ToastHelper.showToast("请检查网络后重试");
            return;
        }

        if (!taskMap.isEmpty()) {
            BaseTask task = taskMap.get(item.fileInfo);
            if (task != null) {
                TransferState state = item.state;
                Log.i(TAG, "CLICK : " + state);
                switch (state) {
                    case FAILED:
                        // Unmaps the failed task before calling startDownloadList, whose isAdd
                        // false starts files already listed.
                        taskMap.remove(item.fileInfo);
                        List<CloudFileInfo> list = new ArrayList<>();
                        list.add(item.fileInfo);
                        startDownloadList(false, list, TransferState.UNKNOWN, true);
                        break;
                    case PAUSED:
                    case CANCELED:
                        task.resume();
                        break;
                    case IN_PROGRESS:
                        task.pause();
                        break;
                }
            } else {
                List<CloudFileInfo> list = new ArrayList<>();
                list.add(item.fileInfo);
                startDownloadList(false, list, TransferState.UNKNOWN, true);
            }
        } else {
            List<CloudFileInfo> list = new ArrayList<>();
            list.add(item.fileInfo);
            startDownloadList(false, list, TransferState.UNKNOWN, true);
        }
    }

    public ArrayList<DownloadItem2> getDownloadList() {
        // Returns a copy, so changes to it do not reach the active list.
        return new ArrayList<>(downloadList);
    }

    public CopyOnWriteArrayList<DownloadItem2> getDownloadRecords() {
        final List<DownloadItem2> downloadItemList = NewFileCacheStore.getInstance().loadList("KEY_SAVE_DOWNLOAD_RECORD", DownloadItem2.class);
        recordList = new CopyOnWriteArrayList<>(downloadItemList);
        return recordList;
    }

    public void clearRecords() {
        // Drops every stored record at once, then empties the loaded copy.
        NewFileCacheStore.getInstance().remove("KEY_SAVE_DOWNLOAD_RECORD");
        if (recordList != null) recordList.clear();
    }

    public int countInProgress() {
        int processCount = 0;
        for (DownloadItem2 downloadItem : downloadList) {
            // && binds tighter than ||, so this counts IN_PROGRESS items plus UNKNOWN items not in
            // pausedFiles. For example, items that are IN_PROGRESS, UNKNOWN, UNKNOWN but in
            // pausedFiles, and PAUSED give 2.
            if (downloadItem.state == TransferState.IN_PROGRESS || downloadItem.state == TransferState.UNKNOWN && !pausedFiles.contains(downloadItem.fileInfo)) {
                processCount++;

            }
        }
        return processCount;
    }

    /**
     * Posts the given number as a ValueHolder; callers pass countInProgress, or pausedFiles.size
     * in resumeOnWifi.
     */
    private void postDownloadCount(int pausedCount) {
        ValueHolder event = new ValueHolder(pausedCount);
        EventBus.getDefault().post(event);
    }

    /**
     * Removes each checked item, by DownloadItem2 equality, from the active list and its store and
     * from the loaded records and the record store. Mapped tasks are neither cancelled nor
     * unmapped.
     */
    public void removeDownloads(ArrayList<DownloadItem2> checkList) {
        for (DownloadItem2 item : checkList) {
            Log.i(TAG, "REMOVE DOWNLOAD  " + item.fileInfo.filename);
            DownloadListHelper.removeFromList(downloadList, item);
            DownloadListHelper.removeRecord(recordList, item);
            Log.i(TAG, "REMOVE FINISH " + item.fileInfo.filename);
        }
        postDownloadCount(countInProgress());
    }
}
