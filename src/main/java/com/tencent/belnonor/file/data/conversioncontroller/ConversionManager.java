/*
 * Runs file conversion tasks as a sequence of steps and keeps the in-memory task list, mirrored in
 * ConversionCacheManager. A cloud source starts at step 6, which downloads the source, and then
 * joins the local path. Step 1 asks FileConversionApi for upload parameters on a three-thread
 * pool, step 2 uploads through ConversionUploader, step 3 commits the conversion, step 4 polls for
 * the result every two seconds on a Handler, and step 5 passes the URL to ConversionDownloader.
 * Each step records its number and state 201 before working, and a failure sets 202 but keeps the
 * step, so resumeItem can restart there.
 */
package com.tencent.belnonor.file.data.conversioncontroller;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.tencent.cos.IDownloadCallback;
import com.tencent.cos.TencentFileDownloadTask;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.StringUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.cache.ConversionCacheManager;
import conversion.FileConversionApi;
import download.DownloadPaths;
import event.ConversionCountEvent;
import event.ConversionFailEvent;
import event.ConversionProgressEvent;
import executor.BackgroundExecutor;
import app.report2.SoftUseUploadController;
import com.tencent.belnonor.file.ui.fileconversion.filetask.ConversionFileUtils;
import app.protocol2.ShareResponse;
import app.protocol2.ShareResult;
import app.protocol2.ShareTypeInfo;
import app.util4.CollectionUtils;
import app.util4.ToastHelper;

/**
 * @Description:转换管理器，管理所有文件转换任务
 */

public class ConversionManager {

    /**
     * Double-checked singleton; volatile makes the fully built instance visible to other threads.
     */
    private static volatile ConversionManager instance = null;
    /**
     * ConversionUploader needs this to build CosManager, so setContext must run before any task
     * reaches step 2.
     */
    private Context context;
    //转换任务队列
    private List<ConversionItem> items = new ArrayList<>();

    /**
     * The Handler is created when the singleton is built, so it uses the Looper of the thread that
     * first calls getInstance, and every query poll runs on that thread.
     */
    private Handler handler = new Handler();

    public static ConversionManager getInstance() {

        if (instance == null) {
            synchronized (ConversionManager.class) {
                if (instance == null) {
                    instance = new ConversionManager();
                }
            }
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Entry point for a local file: fixes a unique result name, stamps the time used for sorting,
     * adds the item to memory and cache, then starts at step 1.
     */
    public void submitItem(ConversionItem item) {
        item.updateResultFileName();
        item.time = System.currentTimeMillis();
        items.add(item);
        ConversionCacheManager.getInstance().addItem(item);
        SoftUseUploadController.reportCount(36894, false);
        startConversion(item);
    }

    /**
     * Entry point for a cloud file. It does not call updateResultFileName, because updateFromFile
     * sets the result name once the source has downloaded.
     */
    public void submitWithoutStart(ConversionItem item) {
        item.time = System.currentTimeMillis();
        items.add(item);
        ConversionCacheManager.getInstance().addItem(item);
        SoftUseUploadController.reportCount(36894, false);
        uploadCloudFile(item);
    }

    /**
     * Downloads the cloud source into DownloadPaths.DOWNLOAD_DIR. On success the item is pointed
     * at the local copy and continues with startConversion.
     */
    public void uploadCloudFile(final ConversionItem item) {
        item.setStep(6);
        item.setState(201);
        EventBus.getDefault().post(new ConversionCountEvent(countRunningItems()));
        //生成本地文件名
        String sourceName = item.cloudFileInfo.filename;
        // Splits at the last dot, so "report.final.docx" gives "report.final" and ".docx", and a
        // name with no dot gets an empty extension. The unique name with the extension appended
        // replaces the cloud filename, and onSuccess uses it to find the file.
        int dot = sourceName.lastIndexOf(".");
        String tailPart = dot < 0 ? "" : sourceName.substring(dot);
        String namePart = dot < 0 ? sourceName : sourceName.substring(0, dot);
        item.cloudFileInfo.filename = ConversionFileUtils.makeUniqueName(DownloadPaths.DOWNLOAD_DIR, namePart, tailPart) + tailPart;
        new TencentFileDownloadTask(item.cloudFileInfo, new IDownloadCallback() {
            @Override
            public void onProgress(int percent) {
                // Maps the download percent onto 0–25 with a floor of 5: 12 gives 3, which is
                // raised to 5, and 100 gives 25.
                item.progress = percent / 4;
                if (item.progress <= 5) {
                    item.progress = 5;
                }
                EventBus.getDefault().post(new ConversionProgressEvent(item));
            }

            @Override
            public void onSuccess() {
                String newPath = DownloadPaths.DOWNLOAD_DIR + File.separator + item.cloudFileInfo.filename;
                FileLog.logError("ConversionTest", "onSuccess 0.5: " + newPath);
                File checkFile = new File(newPath);
                // If the expected file is missing, the step fails here before any hashing or
                // upload starts.
                if (!checkFile.exists()) {
                    onFail("下载下来的文件不见了");
                    return;
                }
                item.updateFromFile(checkFile);
                FileLog.logError("ConversionTest", "onSuccess 0.5: " + item);
                startConversion(item);
            }

            @Override
            public void onFail(String errorMessage) {
                FileLog.logError("ConversionTest", "onFail 0.5: " + item + "--errorMessage:" + errorMessage);
                item.setStep(6);
                item.setState(202);
                EventBus.getDefault().postSticky(new ConversionFailEvent(item));
                EventBus.getDefault().post(new ConversionCountEvent(countRunningItems()));
                ConversionStats.reportFailure(item);
            }

            @Override
            public void onStateChanged(TransferState state) {
                FileLog.logError("ConversionTest", "onStateChanged 0.5: " + state.name());
            }
        }).start();

    }

    /**
     * Step 1 runs on this pool of three threads, so at most three upload-parameter requests start
     * at the same time.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(3);

    /**
     * Step 1. The running count is posted right after state 201 is set, so it includes this item.
     */
    public void startConversion(final ConversionItem item) {
        FileLog.logError("ConversionTest", "startConversionReal: " + item);
        executor.execute(new Runnable() {
            @Override
            public void run() {

                item.setStep(1);
                item.setState(201);
                EventBus.getDefault().post(new ConversionCountEvent(countRunningItems()));
                //请求转换需要的上传参数
                SoftUseUploadController.reportCount(36902, false);
                FileConversionApi.getUploadInfo(item, new FileConversionApi.UploadInfoCallback() {
                    @Override
                    public void onError(int retcode) {
                        FileLog.logError("ConversionTest", "onFail 1: " + item + "--retcode:" + retcode);
                        item.setStep(1);
                        item.setState(202);
                        EventBus.getDefault().postSticky(new ConversionFailEvent(item));
                        EventBus.getDefault().post(new ConversionCountEvent(countRunningItems()));
                        ConversionStats.reportFailure(item);
                        SoftUseUploadController.reportCount(36896, false);
                        SoftUseUploadController.reportCount(36897, false);
                        SoftUseUploadController.reportStringParams(36905, false, new String[]{String.valueOf(retcode)});
                    }

                    @Override
                    public void onSuccess(ShareTypeInfo results) {
                        FileLog.logError("ConversionTest", "onSuccess 1: " + item);
                        // Stored on the item for the upload; the setStep and setState calls in
                        // startUploadToCos then persist it.
                        item.cfg = results.info;
                        //开始上传文件到cos
                        startUploadToCos(item);
                    }
                });
            }
        });
    }

    /**
     * Step 2. Upload progress and the result come back through ConversionUploader.
     */
    private void startUploadToCos(final ConversionItem item) {
        item.setStep(2);
        item.setState(201);
        new ConversionUploader().uploadToCos(context, item, new ConversionUploader.UploadCallback() {
            @Override
            public void onUploadSuccess() {
                FileLog.logError("ConversionTest", "onSuccess 2: " + item);
                startTranslate(item);
            }

            @Override
            public void onUploadFail() {
                FileLog.logError("ConversionTest", "onFail 2: " + item);
                item.setStep(2);
                item.setState(202);
                EventBus.getDefault().postSticky(new ConversionFailEvent(item));
                EventBus.getDefault().post(new ConversionCountEvent(countRunningItems()));
                ConversionStats.reportFailure(item);
                SoftUseUploadController.reportCount(36896, false);
                SoftUseUploadController.reportCount(36898, false);
            }
        });
    }

    /**
     * Step 3. The commit response message becomes taskId, which the step 4 queries use.
     */
    private void startTranslate(final ConversionItem item) {
        item.setStep(3);
        item.setState(201);
        //提交转换任务
        SoftUseUploadController.reportCount(36903, false);
        FileConversionApi.commitTransTask(item, new FileConversionApi.CommitTaskCallback() {
            @Override
            public void onError(int retcode) {
                FileLog.logError("ConversionTest", "onFail 3: " + item + "--retcode:" + retcode);
                item.setStep(3);
                item.setState(202);
                EventBus.getDefault().postSticky(new ConversionFailEvent(item));
                EventBus.getDefault().post(new ConversionCountEvent(countRunningItems()));
                ConversionStats.reportFailure(item);
                SoftUseUploadController.reportCount(36896, false);
                SoftUseUploadController.reportCount(36899, false);
                SoftUseUploadController.reportStringParams(36906, false, new String[]{String.valueOf(retcode)});
            }

            @Override
            public void onSuccess(ShareResult results) {
                FileLog.logError("ConversionTest", "onSuccess 3: " + item);
                item.taskId = results.message;
                startQueryTimer(item);
            }
        });
    }

    /**
     * Static, so one counter covers every task being polled. It is reset to 0 after any successful
     * query, or when the sixth error in a row gives up.
     */
    private static int retryCount = 0;//失败重试的次数

    //查询任务
    private void startQueryTimer(final ConversionItem item) {
        FileLog.logInfo("FileConversion", "queryTimerTask call: ");
        item.setStep(4);
        item.setState(201);
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                // Keeps a reference to this Runnable so the callbacks can post it again.
                final Runnable self = this;
                FileLog.logInfo("FileConversion", "queryTimerTask run : " + System.currentTimeMillis());
                SoftUseUploadController.reportCount(36904, false);
                FileConversionApi.queryTransResult(item, new FileConversionApi.QueryTransCallback() {
                    @Override
                    public void onError(int retcode) {
                        item.setStep(4);
                        // Up to five retries two seconds apart: the counter goes 0 to 5, and the
                        // sixth error in a row marks the item failed at step 4.
                        if (retryCount < 5) {
                            retryCount++;
                            handler.postDelayed(self, 2 * 1000);
                        } else {
                            FileLog.logError("ConversionTest", "onFail 4: " + item + "--retcode:" + retcode);
                            retryCount = 0;
                            item.setState(202);
                            EventBus.getDefault().postSticky(new ConversionFailEvent(item));
                            EventBus.getDefault().post(new ConversionCountEvent(countRunningItems()));
                            ConversionStats.reportFailure(item);
                            SoftUseUploadController.reportStringParams(36907, false, new String[]{String.valueOf(retcode)});
                            SoftUseUploadController.reportCount(36896, false);
                            SoftUseUploadController.reportCount(36900, false);
                        }
                    }

                    @Override
                    public void onSuccess(ShareResponse results) {
                        FileLog.logError("ConversionTest", "onSuccess 4: " + item);
                        // Code 0 means the result is ready and token holds its URL; any other code
                        // counts as not yet finished and is polled again, with no limit.
                        if (results.code == 0) {
                            item.downloadUrl = results.token;
                            startDownload(item);
                        } else {
                            item.setStep(4);
                            handler.postDelayed(self, 2 * 1000);
                        }
                        retryCount = 0;
                    }
                });
            }
        };
        //两秒后执行查询任务
        handler.postDelayed(task, 2 * 1000);
    }

    /**
     * Step 5. Each call creates a new ConversionDownloader, so the progress high-water mark starts
     * at zero.
     */
    private void startDownload(final ConversionItem item) {
        item.setStep(5);
        item.setState(201);
        ConversionDownloader mDownLoader = new ConversionDownloader();
        if (!TextUtils.isEmpty(item.downloadUrl)) {
            // Both checks pass for any URL that starts with "http". Otherwise only a toast is
            // shown, and the item keeps step 5 and state 201.
            if (item.downloadUrl.startsWith("http") || item.downloadUrl.startsWith("https")) {
                mDownLoader.downloadFile(item);
            } else {
                ToastHelper.showToast("下载链接异常");
            }
        } else {
            ToastHelper.showToast("下载链接异常");
        }
    }

    //重试任务
    public void retryItem(ConversionItem sender) {

        // Looks the task up by equals in the live list, or in the cached list when the live list
        // is empty, and resumes every match from its recorded step. Unlike resumeAllTasks, it does
        // not replace items with the cached list.
        List<ConversionItem> copy = items;

        if (CollectionUtils.isCollectionEmpty(items)) {
            copy = ConversionCacheManager.getInstance().loadItems(ConversionItem.class);
        }

        if (CollectionUtils.isCollectionEmpty(copy)) {
            return;
        }

        for (int i = 0; i < copy.size(); i++) {
            ConversionItem item = copy.get(i);
            if (sender.equals(item)) {
                resumeItem(item);
            }
        }

    }

    /**
     * Restores the list from the cache when memory is empty and keeps it as the live list. Then it
     * resumes each task not in state 203, failed ones included.
     */
    public void resumeAllTasks() {//断点续传

        List<ConversionItem> copy = items;

        if (CollectionUtils.isCollectionEmpty(copy)) {
            copy = ConversionCacheManager.getInstance().loadItems(ConversionItem.class);
        }

        if (CollectionUtils.isCollectionEmpty(copy)) {
            return;
        }
        items = copy;

        for (ConversionItem item : copy) {
            FileLog.logInfo("FileConversion", "resumeAllTask : " + item.fileInputName + " : " + item.getState());
            FileLog.logInfo("FileConversion", "resumeAllTask : " + item.fileInputName + " : " + item.getStep());
            FileLog.logInfo("FileConversion", "resumeAllTask : " + item.fileInputName + " : " + item.resultFilePath);
            if (item.getState() != 203) {
                resumeItem(item);
            }

        }

    }

    /**
     * Runs resumeAllTasks off the calling thread, but startQueryTimer still posts to the Handler,
     * so polling stays on that Handler's Looper.
     */
    public void resumeAllTasksAsync() {//断点续传异步
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ConversionManager.this.resumeAllTasks();
            }
        });
    }

    /**
     * Picks the restart point from the recorded step.
     */
    private void resumeItem(ConversionItem item) {
        switch (item.getStep()) {
            case 1:
                startConversion(item);
                break;
            case 2:
                startUploadToCos(item);
                break;
            case 3:
                startTranslate(item);
                break;
            case 4:
                startQueryTimer(item);
                break;
            case 5:
                startDownload(item);
                break;
            case 6:
                uploadCloudFile(item);
                break;
            default:
                break;
        }
    }

    /**
     * Removes the first equal entry from memory and, when deleteFile is true, its result file. The
     * cache entry is removed even when no entry in memory matched.
     */
    public void removeItem(ConversionItem item, boolean deleteFile) {
        if (CollectionUtils.isCollectionEmpty(items)) {

        } else {
            for (ConversionItem itemF : items) {
                if (itemF.equals(item)) {
                    items.remove(itemF);
                    if (deleteFile && !StringUtil.isBlank(itemF.resultFilePath)) {
                        FileUtils.deleteFile(itemF.resultFilePath);

                        //类型11还要删除同名的本地缓存目录
                        if (itemF.type == 11) {
                            // For type 11 it also deletes the path with its last extension cut
                            // off, so "/dir/a.pdf" also removes "/dir/a".
                            FileUtils.deleteFile(itemF.resultFilePath.substring(0, itemF.resultFilePath.lastIndexOf(".")));
                        }
                    }

                    // Stops right after the removal, because continuing the for-each over the
                    // changed ArrayList would throw ConcurrentModificationException.
                    break;
                }
            }
        }
        ConversionCacheManager.getInstance().removeItem(item, ConversionItem.class);
    }

    /**
     * Reloads from the cache only when memory is empty and a reload is requested, and returns the
     * live list itself sorted newest first.
     */
    public List<ConversionItem> getItems(boolean isReloadFromLocal) {
        if (CollectionUtils.isCollectionEmpty(items) && isReloadFromLocal) {
            items = ConversionCacheManager.getInstance().loadItems(ConversionItem.class);
        }
        sortItemsByTime();
        return items;
    }

    private void sortItemsByTime() {
        // Example: times 2000 and 1000 give a difference of 1000, which returns -1, so the item
        // with time 2000 comes first.
        Collections.sort(items, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                ConversionItem item0 = (ConversionItem) arg0;
                ConversionItem item1 = (ConversionItem) arg1;

                // Only the sign is used. Equal times compare as 0.
                double percent = item0.time - item1.time;

                //倒序  时间最新的在前面
                return percent > 0 ? -1 : (percent < 0 ? 1 : 0);
            }
        });
    }

    /**
     * Filters the sorted list by type and treats types 11 and 100 as matching each other. The
     * returned list is new but holds the same item objects.
     */
    public List<ConversionItem> getItemsByType(boolean isReloadFromLocal, int type) {
        if (CollectionUtils.isCollectionEmpty(items) && isReloadFromLocal) {
            items = ConversionCacheManager.getInstance().loadItems(ConversionItem.class);
        }
        sortItemsByTime();
        List<ConversionItem> filterList = new ArrayList<>();
        for (ConversionItem item : items) {
            if (item.type == type) {
                filterList.add(item);
            } else if (type == 11 && item.type == 100) {
                filterList.add(item);
            } else if (item.type == 11 && type == 100) {
                filterList.add(item);
            }
        }
        return filterList;
    }

    /**
     * Counts only items in state 201; this number feeds every ConversionCountEvent.
     */
    public int countRunningItems() {
        int count = 0;
        if (!CollectionUtils.isCollectionEmpty(items)) {
            for (int i = 0; i < items.size(); i++) {
                ConversionItem item = items.get(i);
                if (item.getState() == 201) {
                    count++;
                }
            }
        }
        return count;
    }
}
