/*
 * Runs the app's file uploads through to the finished list. startUpload and the internal callers
 * reach doUpload, which on a background thread checks login and file existence and adds each file
 * to uploadingList and its cache record. uploadFile then asks FileOperateRepo to prepare the
 * upload. createUploadTask either registers an already present file or runs a CosUploadTask kept
 * in tasks by file, and uploadResult moves the item to finishList. pendingResumeFiles, guarded by
 * its own monitor, and the shared retryCount tie the pause, resume and retry paths together, and
 * state changes go out as EventBus events.
 */
package app.upload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.cos.CosManager;
import com.tencent.cos.CosUploadTask;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.protocol.FileInfoCallback;
import com.tencent.protocol.FileOperateRepo;
import com.tencent.protocol.IdCallback;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.AppContext;
import account.AccountInfo2;
import app.cloud.model.DownloadRequest;
import app.util4.CollectionUtils;
import app.util4.ToastHelper;
import app.report2.SoftUseUploadController;

import cache.NewFileCacheStore;
import executor.BackgroundExecutor;
import cache.FileCacheManager;
import network.NetworkChecker;

import model.IntHolder;
import model.ItemHolder;
import model.SelectedFolderItem;
import model.SelectedItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;

public class FileUploadCenter {
    private static final String TAG = "FileUploadCenter";
    /**
     * Set by init; used to build the CosManager for retries, for the network check in onItemClick
     * and as the argument to notifyLoginExpired.
     */
    private Context context;
    /**
     * volatile so the double-checked locking in getInstance never hands another thread a reference
     * before construction has finished.
     */
    private static volatile FileUploadCenter instance;
    /**
     * 活动任务：上传中
     */
    private ConcurrentHashMap<LocalFileInfo, CosUploadTask> tasks = new ConcurrentHashMap<>();


    /**
     * 上传任务集合：包含进行中或暂停状态任务
     */
    private CopyOnWriteArrayList<UploadFileItem> uploadingList = new CopyOnWriteArrayList<>();

    /**
     * 上传受限：进行中或暂停状态任务
     */
    private CopyOnWriteArrayList<UploadFileItem> limitList = new CopyOnWriteArrayList<>();
    /**
     * 已完成的任务
     */
    private CopyOnWriteArrayList<UploadFileItem> finishList = new CopyOnWriteArrayList<>();

    /**
     * Plain HashSet, so every access locks the set itself. It is filled by addTasks and
     * pauseAllNoWifi and emptied by resumeOnWifi and clearAll; membership keeps UNKNOWN items out
     * of the active count and selects which PAUSED tasks resumeOnWifi resumes.
     */
    private HashSet<LocalFileInfo> pendingResumeFiles = new HashSet<>(); //待继续的任务文件列表

    /**
     * One counter for all items and all three retry sites. It goes up on each retried failure and
     * back to 0 on giving up or on a successful registration. Starting from 0, three failures are
     * retried (0→1→2→3) and the fourth gives up, so four attempts in all.
     */
    private int retryCount = 0;

    /**
     * Set by setCallback and used only by notifyLoginExpired.
     */
    private ContextCallback callback;

    /**
     * The lock is taken only while instance is still null, and the second null check stops two
     * racing threads from each creating an instance.
     */
    public static FileUploadCenter getInstance() {
        if (instance == null) {
            synchronized (FileUploadCenter.class) {
                if (instance == null) {
                    instance = new FileUploadCenter();
                }
            }
        }
        return instance;
    }

    /**
     * Returns a snapshot of the in-memory list only; unlike loadFinishedTasks, it never reads the
     * cache.
     */
    public List<UploadFileItem> getFinishedTasks() {
        return new ArrayList<>(finishList);
    }

    public void init(Context context) {
        Log.i(TAG,"INIT");
        this.context = context;
    }

    /**
     * 获取上传列表
     * @return uploadingTasks
     */
    public ArrayList<UploadFileItem> getUploadingTasks() {
        // Copies the list so callers can iterate or change the result without affecting
        // uploadingList.
        return new ArrayList<>(uploadingList);
    }

    /**
     * 加载已上传列表
     * @return finishTasks
     */
    public CopyOnWriteArrayList<UploadFileItem> loadFinishedTasks() {
        // The cache is read only while the in-memory list is empty; afterwards the live field
        // itself is returned, not a copy.
        if(CollectionUtils.isCollectionEmpty(finishList)){
            // This local shadows the field, which is replaced by the this.finishList assignment
            // just after.
            List<UploadFileItem> finishList = NewFileCacheStore.getInstance().loadList("KEY_SAVE_UPLOAD_FINISH_LIST", UploadFileItem.class);
            this.finishList = new CopyOnWriteArrayList<>(finishList);
        }
        return this.finishList;
    }

    /**
     * 加载上传受限列表
     * @return limitTasks
     */
    public ArrayList<UploadFileItem> loadInitLimitTasks() {
        // Reads the persisted limit entries and drops any with a null fileInfo; limitList itself
        // is not filled here.
        List<UploadFileItem> uploadFileItems = NewFileCacheStore.getInstance().loadList("KEY_SAVE_UPLOAD_INIT_LIMIT_LIST", UploadFileItem.class);
        ArrayList<UploadFileItem> limitTasks = new ArrayList<>();
        for (UploadFileItem item : uploadFileItems) {
            if (item.fileInfo != null){
                limitTasks.add(item);
            }
        }
        return limitTasks;
    }
    /**
     * 初始化加载缓存进度集合
     */
    public void restoreUploadingTasks() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Without a network, nothing is restored and the cached list stays as it is until
                // the next call.
                if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                    return;
                }
                List<UploadFileItem> list = NewFileCacheStore.getInstance().loadList("KEY_SAVE_UPLOADING_LIST", UploadFileItem.class);
                Log.i("UPLOAD_PROCESS", "RESTART SIZE: " + list.size());
                if (CollectionUtils.isCollectionEmpty(list)){
                    return;
                }
                for (UploadFileItem item : list) {
                    // An equal entry already in uploadingList, such as a placeholder from
                    // addInitTasks, is dropped with its init-list cache record first, so the
                    // contains check normally passes and the item restarts with its saved taskId
                    // and state.
                    UploadListUtils.removeInitTask(uploadingList,item);
                    if (!UploadListUtils.containsTask(uploadingList, item)) {
                        List<LocalFileInfo> uploadList = new ArrayList<>();
                        uploadList.add(item.fileInfo);
                        //重新上传
                        startUpload(uploadList, item.taskId, item.state, false);
                    }
                }

            }
        });
    }

    /**
     * 开始上传
     * @param fileList
     * @param taskId
     * @param state
     * @param paused
     */
    public void startUpload(List<LocalFileInfo> fileList , String taskId, TransferState state, boolean paused) {
        // Marks the call as a user action, so doUpload skips any file whose item is already in
        // uploadingList.
        Log.i(TAG,"START");
        // Reports a usage event carrying how many files were requested.
        SoftUseUploadController.reportStringParams(37187,false,String.valueOf(fileList.size()));
        doUpload(true,fileList,taskId,state,paused);

    }



    /**
     * @param userAction 是否是用户主动触发的
     * @param fileList
     * @param taskId
     * @param state
     * @param paused
     */
    public void doUpload(boolean userAction, List<LocalFileInfo> fileList, String taskId, TransferState state, boolean paused) {
        // All work runs on the background executor, so this returns at once and callers learn the
        // outcome only through EventBus events.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // When no one is logged in, nothing is queued, cached or reported.
                if (!AccountInfo2.getInstance().isLogined()) {
                    return;
                }
                // One CosManager serves every file of this call, including retries from
                // uploadFile's onFail.
                CosManager mCosManager = new CosManager(context);
                if (CollectionUtils.isCollectionEmpty(fileList)) {
                    return;
                }
                for(LocalFileInfo selectFile :fileList){
                    UploadFileItem item = new UploadFileItem(selectFile, taskId);
                    item.state = state;
                    item.paused = paused;
                    // A file is skipped silently when its info is null, its path is blank or the
                    // file is gone; the active count below is still posted for it.
                    boolean readyToUpload = item.fileInfo == null ? false : (StringUtil.isBlank(item.fileInfo.path) ? false : FileUtils.fileExists(item.fileInfo.path));
                    if (readyToUpload){
                        SoftUseUploadController.reportStringParams(37186,false,
                                String.valueOf(item.fileInfo.size),String.valueOf(item.fileInfo.fileType));
                        // Only items whose extra is null go to FileCacheManager.
                        if (selectFile.extra == null){//单文件缓存
                            FileCacheManager.cacheItem(item);
                        }
                        boolean addResult = UploadListUtils.addUploadingTask(uploadingList, item);
                        // User calls upload only newly added items, so tapping the same file twice
                        // does not start two transfers. Internal callers upload even when the item
                        // is already listed: resumeOnWifi passes a listed item, addResult is
                        // false, userAction is false, so the upload still runs.
                        boolean executeUpload = addResult || !userAction;//用户操作失败，非用户操作成功
                        Log.i("UPLOAD_PROCESS", "STATE: " + item.state);
                        Log.i("UPLOAD_PROCESS", "ADD_SUCCESS: " + addResult);
                        if (executeUpload){
                            // Items with belong equal to 2 get an ItemHolder event before the
                            // prepare step starts.
                            if (selectFile.belong == 2) {
                                EventBus.getDefault().post(new ItemHolder(item));
                            }
                            SoftUseUploadController.reportCount(36070,false);
                            uploadFile(item, mCosManager);
                        }
                    }
                    // Posted once per input file, whether or not that file was uploaded.
                    postActiveCount(getActiveTaskCount());
                }
            }
        });
    }


    /**
     * First step of a transfer: FileOperateRepo prepares the upload and returns a DownloadRequest
     * plus whether the file already exists remotely.
     */
    private void uploadFile(UploadFileItem item, CosManager mCosManager) {
        File file = new File(item.fileInfo.path);
        // A missing file or a directory only triggers a toast; the item stays in uploadingList
        // with its state unchanged.
        if (file.exists() && !file.isDirectory()) {
            FileOperateRepo.getInstance().uploadFile(item, new FileInfoCallback() {
                @Override
                public void onSuccess(final DownloadRequest request, final boolean isExist) {
                    Log.i("UPLOAD_PROCESS", "UPLOAD_PREPARE SUCCESS: " + file.getName()+"isExist:"+isExist);
                    //创建上传任务
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            createUploadTask(isExist, request, item, mCosManager);
                        }
                    });
                    postActiveCount(getActiveTaskCount());
                }

                @Override
                public void onFail(String errorMessage) {
                    // Retries go back through the prepare step with the item marked IN_PROGRESS
                    // and the same CosManager.
                    if (retryCount < 3) {
                        item.state = TransferState.IN_PROGRESS;
                        uploadFile(item, mCosManager);
                        retryCount++;
                    } else {
                        // Giving up resets the shared counter, removes the item and its cache
                        // record, and marks it FAILED. It posts SelectedItem when extra is null
                        // and SelectedFolderItem otherwise.
                        retryCount = 0;
                        UploadListUtils.removeUploadingTask(uploadingList, item);
                        item.state = TransferState.FAILED;


                        if (item.fileInfo.extra == null) {
                            EventBus.getDefault().post(new SelectedItem(item, false));
                        } else {
                            EventBus.getDefault().post(new SelectedFolderItem(item, false));
                        }
                        ToastHelper.showToast(file.getName() + "上传失败：" + errorMessage);
                        postActiveCount(getActiveTaskCount());

                        // A login-expired error goes to the registered callback instead of the two
                        // failure counters.
                        if ("_RT_LOGIN_EXPIRE".equals(errorMessage)) {
                            notifyLoginExpired(context);
                        } else {
                            SoftUseUploadController.reportCount(36259,false);
                            SoftUseUploadController.reportCount(36258,false);
                        }

                    }
                }
            });

        } else {
            ToastHelper.showToast(file.getName() + "上传失败： 上传文件不存在");
        }
    }

    /**
     * Lists files without starting any transfer, and marks each one pending. While UNKNOWN they
     * stay out of the active count, and resumeOnWifi later decides how to start each one.
     */
    public void addTasks(final List<LocalFileInfo> files, final String taskId) {

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                //加入队列，显示进度
                for (LocalFileInfo info : files) {
                    UploadFileItem item = new UploadFileItem(info, taskId);
                    // The same readiness test doUpload applies: fileInfo, a non-blank path and an existing file.
                    boolean available = item.fileInfo != null && !StringUtil.isBlank(item.fileInfo.path) && FileUtils.fileExists(item.fileInfo.path);
                    if (available) {
                        // Items with belong equal to 2 show as in progress at 0 right away, which
                        // also lets resumeOnWifi start them later through its IN_PROGRESS branch.
                        if (info.belong == 2) {
                            item.state = TransferState.IN_PROGRESS;
                            item.progress = 0f;
                            EventBus.getDefault().post(new ItemHolder(item));
                        }
                        // The pending mark is set before the item joins uploadingList, so a count
                        // taken in between never sees it as active.
                        synchronized (pendingResumeFiles) {
                            pendingResumeFiles.add(item.fileInfo);
                        }
                        UploadListUtils.addUploadingTask(uploadingList, item);
                    }
                }
            }
        });
    }


    /**
     * Works on a snapshot and posts the full list size as the active count before starting
     * anything; later posts from doUpload replace it.
     */
    public void resumeOnWifi() {
        Log.i(TAG, "RESUME WIFI");
        if (!CollectionUtils.isCollectionEmpty(uploadingList)) {
            List<UploadFileItem> tempList = new ArrayList<>(uploadingList);
            postActiveCount(tempList.size());
            for (UploadFileItem item : tempList) {
                List<LocalFileInfo> uploadList = new ArrayList<>();
                uploadList.add(item.fileInfo);
                // A pending PAUSED item is resumed only if its task is still in the map; without
                // one nothing happens for it. A PAUSED item that is not pending, such as one the
                // user paused, is left alone.
                if (item.state == TransferState.PAUSED && isPendingResume(item.fileInfo)) {
                    if (!tasks.isEmpty()) {
                        CosUploadTask activeTask = tasks.get(item.fileInfo);
                        if (activeTask != null) {
                            activeTask.resume();
                        }
                    }
                } else if (item.state == TransferState.UNKNOWN) {
                    // userAction false lets an already-listed item pass doUpload's executeUpload
                    // check.
                    doUpload(false, uploadList, item.taskId, item.state, false);
                } else if (item.fileInfo.belong == 2 && item.state == TransferState.IN_PROGRESS) {
                    CosUploadTask activeTask = tasks.get(item.fileInfo);
                    if (activeTask == null) {
                        doUpload(false, uploadList, item.taskId, item.state, false);
                    }
                }
            }
            // Every mark is used up by one pass, whichever branch each item took.
            synchronized (pendingResumeFiles) {
                pendingResumeFiles.clear();
            }
        }

    }

    /**
     * Acts only on files that already have a task in the map; an item still in the prepare step
     * has no entry and is not paused.
     */
    public void pauseTask(LocalFileInfo localFileInfo) {
        Log.i(TAG, "PAUSE" + localFileInfo.name);
        if (!tasks.isEmpty()) {
            CosUploadTask activeTask = tasks.get(localFileInfo);
            if (activeTask != null) {
                activeTask.pause();
            }
        }
    }

    /**
     * Same lookup as pauseTask, but asks the task to also drop its cached transfer data.
     */
    public void pauseAndClearCache(LocalFileInfo info) {
        Log.i(TAG, "PAUSE" + info.name);
        if (!tasks.isEmpty()) {
            CosUploadTask activeTask = tasks.get(info);
            if (activeTask != null) {
                activeTask.pauseAndCleanCache();
            }
        }
    }


    /**
     * A no-op when the file has no task in the map.
     */
    public void resumeTask(LocalFileInfo info) {
        Log.i(TAG, "RESUME " + info.name);
        if (!tasks.isEmpty()) {
            CosUploadTask activeTask = tasks.get(info);
            if (activeTask != null) {
                activeTask.resume();
            }
        }
    }

    /**
     * 非WiFi停止所有上传
     */
    public void pauseAllNoWifi() {
        // Before pausing, every item not already PAUSED is marked pending, so resumeOnWifi later
        // resumes only the tasks paused here and not those the user paused. If the map is empty,
        // nothing is marked.
        Log.i(TAG, "PAUSE ALL NO WIFI ");
        if (!tasks.isEmpty()) {
            for (UploadFileItem item : uploadingList) {
                if (item.state != TransferState.PAUSED) {
                    synchronized (pendingResumeFiles) {
                        pendingResumeFiles.add(item.fileInfo);
                    }
                }
            }
            for (CosUploadTask task : tasks.values()) {
                task.pause();
            }
        }
    }

    /**
     * 关闭Task
     */
    public void cancelAll() {
        // Entries stay in the map after cancel; clearAll removes them.
        Log.i(TAG, "CANCEL ALL: ");
        if (!tasks.isEmpty()) {
            for (CosUploadTask task : tasks.values()) {
                task.cancel();
            }
        }
    }

    public void clearAll() {
        // Only the in-memory state is reset; limitList and the cached records are untouched.
        cancelAll();
        tasks.clear();
        uploadingList.clear();
        finishList.clear();
        synchronized (pendingResumeFiles) {
            pendingResumeFiles.clear();
        }
    }

    /**
     * Writes entries to the limit cache key only; loadInitLimitTasks reads them back, and neither
     * limitList nor uploadingList changes.
     */
    public void addInitLimitTasks(final List<LocalFileInfo> files, final String taskId) {
        if (CollectionUtils.isCollectionEmpty(files)) {
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (LocalFileInfo info : files) {
                    UploadFileItem item = new UploadFileItem(info, taskId);
                    NewFileCacheStore.getInstance().save("KEY_SAVE_UPLOAD_INIT_LIMIT_LIST",item);
                }
            }
        });
    }

    /**
     * Adds placeholders to uploadingList and the init cache key without uploading;
     * restoreUploadingTasks later removes them before restarting.
     */
    public void addInitTasks(final List<LocalFileInfo> files, final String taskId) {
        if (CollectionUtils.isCollectionEmpty(files)) {
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (LocalFileInfo info : files) {
                    UploadFileItem item = new UploadFileItem(info, taskId);
                    UploadListUtils.addInitTask(uploadingList, item);
                }
            }
        });
    }

    /**
     * 重新上传
     */
    public void restartTasks(final List<UploadFileItem> resetItems) {
        // The input is copied before the background run, so later changes by the caller do not
        // affect which items restart.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                    return;
                }
                CopyOnWriteArrayList<UploadFileItem> list = new CopyOnWriteArrayList<>(resetItems);
                // Each item restarts as UNKNOWN through a non-user doUpload, so items still in
                // uploadingList run again.
                Log.i("UPLOAD_PROCESS", "RESTART SIZE: " + list.size());
                if (CollectionUtils.isCollectionEmpty(list)) {
                    return;
                }
                for (UploadFileItem item : list) {
                    List<LocalFileInfo> uploadList = new ArrayList<>();
                    uploadList.add(item.fileInfo);
                    //重新上传
                    doUpload(false, uploadList, item.taskId, TransferState.UNKNOWN, false);
                }
            }
        });
    }

    /**
     * Runs on the caller's thread. It pauses with cache cleanup first only when the item is still
     * uploading, then removes it and its cache records from the uploading, finished and limit
     * lists.
     */
    public void removeTasks(final List<UploadFileItem> items ) {
        for (UploadFileItem item : items) {
            if (uploadingList.contains(item)) {
                pauseAndClearCache(item.fileInfo);
            }
            UploadListUtils.removeUploadingTask(uploadingList, item);
            Log.i("UPLOAD_PROCESS", "Task UPLOAD remove " + item.fileInfo.name);

            UploadListUtils.removeFinishedTask(finishList,item);
            Log.i("UPLOAD_PROCESS", "Task FINISH remove " + item.fileInfo.name);

            UploadListUtils.removeInitLimitTask(limitList,item);
            Log.i("UPLOAD_PROCESS", "Task LIMIT remove " + item.fileInfo.name);

        }
        postActiveCount(getActiveTaskCount());
    }

    /**
     * 列表点击事件
     */
    public void onItemClick(UploadFileItem item) {

        // Without a network the click only shows a toast.
        if (!NetworkChecker.isNetworkAvailable(context)) {
            ToastHelper.showToast("请检查网络后重试");
            return;

        } else if (!tasks.isEmpty()) {
            // The action is chosen from the item's own state, not from the task, and is taken only
            // when a task for the file is in the map.
            CosUploadTask activeTask = tasks.get(item.fileInfo);
            if (activeTask != null) {
                //查找到本地访问Map
                TransferState state = item.state;
                Log.i(TAG, "CLICK ITEM: " + state);
                switch (state) {
                    // The old task entry is dropped and a user upload starts; it passes doUpload's
                    // check only if no equal item is still in uploadingList.
                    case FAILED:
                        // 如果状态是失败，重新上传
                        tasks.remove(item.fileInfo);
                        ArrayList<LocalFileInfo> list = new ArrayList<>();
                        list.add(item.fileInfo);
                        startUpload(list, item.taskId, TransferState.UNKNOWN, item.paused);
                        break;
                    case PAUSED:
                    case CANCELED:
                        activeTask.resume();
                        break;
                    // Together with the PAUSED case, a click toggles between paused and running.
                    case IN_PROGRESS:
                        activeTask.pause();
                        break;
                    case UNKNOWN:
                        // There is no break here, but the next case only breaks.
                        activeTask.start();
                    default:
                        break;

                }
            } else {
                resumeTask(item.fileInfo);
            }
        } else {
            resumeTask(item.fileInfo);
        }
    }

    /**
     * Runs on an executor thread and blocks on a one-count latch. The latch is released by
     * registration ending, by a transfer failure, by a PAUSED state or by a missing file; extra
     * countDown calls on a released latch have no effect.
     */
    private void createUploadTask(final boolean isExist, final DownloadRequest request, final UploadFileItem item ,final CosManager mCosManager) {
            Log.i("UPLOAD_PROCESS", "CREATE_TASK:"+item.fileInfo.name);
            final CountDownLatch waitBlocking = new CountDownLatch(1);
            final File file = new File(item.fileInfo.path);
            CosUploadTask uploadTask = null;
            // When the file already exists remotely, no transfer runs and registration starts at
            // once with the request's cosPath.
            if (isExist) {
                uploadResult(item, request.cosPath, new UploadCallback() {
                    @Override
                    public void onSuccess5() {
                       waitBlocking.countDown();
                    }

                    @Override
                    public void onFailure() {
                        waitBlocking.countDown();

                    }
                });
            } else {
                // The file may have vanished since the prepare step; the latch is released so this
                // thread does not wait forever.
                if (file.exists()){
                    uploadTask = mCosManager.createUploadTask(request, file.getPath(), new CosUploadTask.IUploadCallback() {

                        @Override
                        public void onProgress( int progress) {
                            // Progress only rises: with item.progress at 40, a report of 35 is
                            // ignored, so a restarted task never moves the bar back.
                            if (progress > item.progress){
                                item.progress = progress;
                                item.state = TransferState.IN_PROGRESS;
                                Log.i("UPLOAD_PROCESS", "CREATE_TASK PROGRESS: "+item.progress+ " "+item.fileInfo.name);
                                EventBus.getDefault().post(new ItemHolder(item));
                            }

                        }

                        @Override
                        public void onSuccess(String s) {
                            Log.i("UPLOAD_PROCESS", "CREATE_TASK SUCCESS: "+item.fileInfo.name);
                            uploadResult(item, request.cosPath, new UploadCallback() {
                                @Override
                                public void onSuccess5() {
                                    waitBlocking.countDown();
                                }

                                @Override
                                public void onFailure() {
                                    waitBlocking.countDown();

                                }
                            });

                        }

                        @Override
                        public void onFail(String s) {
                            // The latch is released first, so this thread ends while any retry
                            // starts a new chain through uploadFile.
                            waitBlocking.countDown();

                            Log.i("UPLOAD_PROCESS", "CREATE_TASK FAILED: "+item.fileInfo.name+"errorMessage :" + s);

                            // Any task still mapped for the file is paused and, if retried,
                            // dropped before a new prepare step with a new CosManager.
                            CosUploadTask oldTask = tasks.get(item.fileInfo);
                            if(oldTask != null){
                                oldTask.pause();
                            }
                            if (retryCount < 3) {
                                retryCount++;
                                tasks.remove(item.fileInfo);
                                item.state = TransferState.IN_PROGRESS;
                                UploadListUtils.updateTaskState(uploadingList, item);
                                uploadFile(item, new CosManager(context));
                            } else {
                                retryCount = 0;
                                UploadListUtils.removeUploadingTask(uploadingList, item);
                                item.state = TransferState.FAILED;
                                ToastHelper.showToast(item.fileInfo.name + "上传失败" + s);
                                postActiveCount(getActiveTaskCount());
                                if (item.fileInfo.extra == null) {
                                    EventBus.getDefault().post(new SelectedItem(item, false));
                                } else {
                                    EventBus.getDefault().post(new SelectedFolderItem(item, false));
                                }
                                UploadEventController.getInstance().notifyTransfer(item,null);

                            }
                        }

                        @Override
                        public void onStateChanged(TransferState state) {
                            Log.i("UPLOAD_PROCESS", "CREATE_TASK STATE_CHANGED: " + item.fileInfo.name + "| state : " + state);
                            // The new state is written to the uploading cache record and copied
                            // onto the equal entry in uploadingList, so a restore sees it.
                            item.state = state;
                            NewFileCacheStore.getInstance().update("KEY_SAVE_UPLOADING_LIST",item);
                            UploadListUtils.updateTaskState(uploadingList,item);
                            EventBus.getDefault().post(new ItemHolder(item));
                            postActiveCount(getActiveTaskCount());
                            // Pausing releases the latch, so a paused task does not hold an
                            // executor thread; later callbacks arrive with no thread waiting.
                            if (state == TransferState.PAUSED){
                                waitBlocking.countDown();
                            }

                        }
                    });
                    // Mapped before start, so pause, resume and click calls can find the task as
                    // soon as it runs.
                    tasks.put(item.fileInfo, uploadTask);
                }else {
                    waitBlocking.countDown();
                    Log.i("UPLOAD_PROCESS", "CREATE_TASK FILE_NOT_EXIST: ");
                }
            }
            if (uploadTask != null) {
                Log.i("UPLOAD_PROCESS", "CREATE_TASK CREATE");
                Log.i("UPLOAD_PROCESS", "CREATE_TASK CREATE STATE:"+item.state);
                SoftUseUploadController.reportStringParams(36243,false,String.valueOf(file.getName()),
                        String.valueOf( file.length()), StringUtil.nullToEmpty(file.getAbsolutePath()));
                //执行开始或继续上传
                if (item.state == TransferState.PAUSED) {
                    // A PAUSED item is started and paused at once, so it exists as a resumable
                    // task; the PAUSED state change then releases the latch.
                    uploadTask.start();
                    uploadTask.pause();
                } else {
                    uploadTask.start();
                }
            }



        try {
            // Any exception, including interruption, is ignored and the method returns.
            waitBlocking.await();
        } catch (Exception ignore) {}

    }


    /**
     * Holds this instance's monitor while the request is issued, so only one registration request
     * is sent at a time.
     */
    private synchronized void uploadResult(final UploadFileItem item, final String remotePath, final UploadCallback callback) {
        Log.i("UPLOAD_PROCESS", "UPLOAD_RESULT START: " + item.fileInfo.name);
        File file = new File(item.fileInfo.path);
        if (file.exists() && !file.isDirectory()) {
            // Registers the transferred, or already present, file under remotePath with the item's
            // taskId and source.
            FileOperateRepo.getInstance().uploadLocalFile(item.fileInfo, item.fileInfo.from, item.taskId, remotePath, new IdCallback() {
                @Override
                public void onSuccess(long id) {
                    Log.i("UPLOAD_PROCESS", "UPLOAD_RESULT  SUCCESS: " + item.fileInfo.name);
                    retryCount = 0;
                    // On success the item leaves uploadingList, goes to the front of finishList,
                    // and both cache records are updated.
                    UploadListUtils.removeUploadingTask(uploadingList, item);

                    UploadListUtils.addFinishedTask(finishList, item);

                    postActiveCount(getActiveTaskCount());
                    SoftUseUploadController.reportCount(36071,false);
                    if (item.fileInfo.extra != null) {
                        SoftUseUploadController.reportCount(37813,false);
                    }
                    // Releasing the caller's latch comes before the selection events and the
                    // follow-up steps.
                    callback.onSuccess5();
                    if (item.fileInfo.extra == null) {//单个批量
                        EventBus.getDefault().post(new SelectedItem(item, true, item.paused));
                    } else {
                        EventBus.getDefault().post(new SelectedFolderItem(item, true, item.paused));
                    }
                    // When the item's paused flag is set, the local file is deleted once
                    // registration succeeds.
                    if (item.paused) {
                        FileUtils.deleteFile(item.fileInfo.path);
                    }
                    item.remotePath = remotePath;

                    UploadEventController.getInstance().notifyTransfer(item,null);

                }

                @Override
                public void onFail(String errorMessage) {
                    Log.i("UPLOAD_PROCESS", "getUploadResult onFail: " + item.fileInfo.name+"errorMessage :" + errorMessage);
                    // The item leaves the uploading list and its cache entry only once its
                    // retries are used up.
                    if (retryCount < 3) {
                        // The retry restarts at the prepare step; onFailure releases the waiting
                        // createUploadTask thread first.
                        retryCount++;
                        callback.onFailure();
                        tasks.remove(item.fileInfo);
                        item.state = TransferState.IN_PROGRESS;
                        UploadListUtils.updateTaskState(uploadingList, item);
                        uploadFile(item, new CosManager(context));
                    } else {
                        retryCount = 0;
                        UploadListUtils.removeUploadingTask(uploadingList, item);
                        postActiveCount(getActiveTaskCount());
                        item.state = TransferState.FAILED;
                        if (item.fileInfo.extra == null) {
                            EventBus.getDefault().post(new SelectedItem(item, false));
                        } else {
                            EventBus.getDefault().post(new SelectedFolderItem(item, false));
                        }
                        ToastHelper.showToast(item.fileInfo.name + "上传失败");
                        callback.onFailure();

                        if ("_RT_LOGIN_EXPIRE".equals(errorMessage)) {
                            notifyLoginExpired(context);
                        } else {
                            SoftUseUploadController.reportCount(36260, false);
                            SoftUseUploadController.reportCount(36258, false);
                        }
                    }
                }
            });
        } else {
            // No request is sent for a missing file or a directory; the callback alone releases
            // the caller.
            callback.onFailure();
        }
    }


    /**
     * Counts IN_PROGRESS items plus UNKNOWN items not pending resume: with one of each of
     * IN_PROGRESS, PAUSED, pending UNKNOWN and unmarked UNKNOWN, the result is 2.
     */
    public int getActiveTaskCount() {
        int count = 0;
        for (UploadFileItem item : uploadingList) {
            if (item.state == TransferState.IN_PROGRESS
                    || (item.state == TransferState.UNKNOWN && !isPendingResume(item.fileInfo))) {
                count++;
            }
        }
        return count;
    }
    /**
     * Listeners get the count wrapped in an IntHolder event.
     */
    private void postActiveCount(int activeCount) {
        EventBus.getDefault().post(new IntHolder(activeCount));
    }

    private boolean isPendingResume(LocalFileInfo info) {
        synchronized (pendingResumeFiles) {
            return pendingResumeFiles.contains(info);
        }
    }

    /**
     * Matches by path against every item in uploadingList in any state, paused included, and
     * reports a usage event on a hit.
     */
    public boolean isUploading(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        for (UploadFileItem item : uploadingList) {
            if (path.equals(item.fileInfo.path)) {
                SoftUseUploadController.reportCount(36326,false);
                return true;
            }
        }
        return false;
    }

    /**
     * Every implementation in createUploadTask releases the same latch in both methods, so either
     * outcome unblocks it.
     */
    interface UploadCallback{
        void onSuccess5();
        void onFailure();
    }

    //登录过期时通知回调
    public void notifyLoginExpired(Context context) {
        // With no callback set, an expired login has no effect beyond the failure toast.
        if (callback != null) {
            callback.onContextReady(context);
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setCallback(ContextCallback callback) {
        this.callback = callback;
    }


    public interface ContextCallback {
        void onContextReady(Context context);
    }
}
