/*
 * Reacts to download events identified by file name, which is matched against an item's apkMd5.
 * Each handler looks the item up among visible and finished tasks, forwards the event to helper
 * listeners and records counters or settings. When the item came from the WEBVIEW entry, the
 * handler also broadcasts a DOWNLOAD_CALLBACK intent carrying a progress fraction and a state
 * code. Items of the GOLD_OBTEREL_DOWNLOAD scene get extra counting and, on completion, a
 * background validity check that can delete the file and cancel the task. refreshAll resumes
 * pending backup upload or file download work once no task is active.
 */
package download.task;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import app.AppContext;
import app.download.callback.DownloadUiCallback;
import app.download.helper.DownloadTaskHelper;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.goldscore.GoldScoreManager;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.belnonor.ui.syncinit.SyncinitState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.filesearch.SearchStatReporter;
import app.obterel.callback.DownloadActionListener;
import app.obterel.callback.DownloadListRefresher;
import app.obterel.callback.DownloadStatListener;
import app.obterel.callback.GameReportListener;
import app.obterel.callback.GameReservationHandler;
import app.obterel.callback.InstallDialogLauncher;
import app.obterel.callback.InstallPromptNotifier;
import app.obterel.callback.PostDownloadHandler;
import app.upload.FileUploadCenter;
import app.upload.UploadFileItem;
import app.util4.CollectionUtils;
import brarero.BehaviorRecord;
import cache.NewFileCacheStore;
import download.FileDownloadCenter;
import executor.BackgroundExecutor;
import fileinit.FileInitState;
import prefs.SettingsStore;
import report2.BehaviorReporter;
import softrecord.SoftRecordDao;
import softrecorddb.SoftRecordDb;
import app.report2.SoftUseUploadController;
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import app.util4.MainThread2;
import prefs.SharedPrefsSettings;

/**
 * 下载任务状态回调，负责上报并向WEBVIEW入口广播下载状态
 */
public class DownloadTaskObserver implements DownloadUiCallback {
    @Override
    public void updateIconWithCode(String fileName, String packageName, int category) {
        // A download starts: records it and marks file initialisation as interrupted. refreshAll
        // clears that mark once nothing is running.
        BehaviorReporter.report(new BehaviorRecord(1, packageName, System.currentTimeMillis()));
        FileInitState.getInstance().setInterrupted(true);
        // The helper listener is created anew for this call, as every helper in this class is.
        new DownloadActionListener().updateIconWithCode(fileName, packageName, category);
        DownloadItem item = findItem(fileName);
        if (item != null && item.recoverMode == ObterelEntryScene.WEBVIEW) {
            // Sends state -7 with the item's stored progress as a 0-to-1 fraction; for example,
            // progress 40 is sent as 0.4.
            Intent intent = new Intent();
            intent.setAction("com.tencent.belnonor.action.DOWNLOAD_CALLBACK");
            intent.putExtra("progress", item.progress / 100.0F);
            intent.putExtra("state", -7);
            AppContext.context.sendBroadcast(intent);
        }
        if (item != null && item.extras != null) {
            item.extras.get("GDT_POSITIONID");
        }
        if (item != null && item.scene == DownloadScene.GOLD_OBTEREL_DOWNLOAD) {
            SoftUseUploadController.reportCount(35767, false);
        }
        // This runs for every start, even when no task matches fileName.
        DownloadTaskHelper.retryFailedDownloads();
        // This runs after the retry call and only for GOLD_OBTEREL_DOWNLOAD items, recording the
        // package with its apkMd5 file name.
        if (item != null && item.scene == DownloadScene.GOLD_OBTEREL_DOWNLOAD) {
            GoldScoreManager.getInstance().recordInstalledSoft(item.packageName, item.apkMd5);
        }
    }

    @Override
    public void updateProgressWithSize(String fileName, int percent, long downloadedSize) {
        // Only WEBVIEW items produce output here. The percent argument, not item.progress, is
        // converted (73 becomes 0.73) and sent with state 0.
        DownloadItem item = findItem(fileName);
        if (item != null && item.recoverMode == ObterelEntryScene.WEBVIEW) {
            Intent intent = new Intent();
            intent.setAction("com.tencent.belnonor.action.DOWNLOAD_CALLBACK");
            intent.putExtra("progress", percent / 100.0F);
            intent.putExtra("state", 0);
            AppContext.context.sendBroadcast(intent);
        }
    }

    /**
     * Receives the downloaded file's path. Stores the time and a flag in shared settings and
     * notifies five helper listeners in this order. For GOLD_OBTEREL_DOWNLOAD items it then
     * validates the apk on BackgroundExecutor; for WEBVIEW items it broadcasts state 3 at full
     * progress.
     */
    @Override
    public void updateTitle(String fileName, String filePath) {
        SharedPrefsSettings.getInstance().putLong("h_n_s_d_f", System.currentTimeMillis());
        SharedPrefsSettings.getInstance().putBoolean("bo_h_n_s_d_f", true);
        new GameReservationHandler().updateTitle(fileName, filePath);
        new PostDownloadHandler().updateTitle(fileName, filePath);
        new InstallDialogLauncher().updateTitle(fileName, filePath);
        new DownloadActionListener().updateTitle(fileName, filePath);
        new InstallPromptNotifier().updateTitle(fileName, filePath);
        DownloadItem item = findItem(fileName);
        if (item != null && item.scene == DownloadScene.GOLD_OBTEREL_DOWNLOAD) {
            SoftUseUploadController.reportCount(35748, false);
            // The package name is captured in a local before the Runnable, which then reads it
            // along with fileName and filePath.
            String packageName = item.packageName;
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // 校验不通过时删除文件和任务并提示用户
                    if (!GoldScoreManager.getInstance().isApkValid(packageName, fileName, filePath)) {
                        SoftUseUploadController.reportCount(35763, false);
                        // Any Throwable from the delete, the cancel or the post is printed and
                        // dropped. The toast is posted through MainThread2 rather than shown from
                        // the executor thread.
                        try {
                            new File(filePath).delete();
                            List<String> fileNames = new ArrayList<>();
                            fileNames.add(fileName);
                            // cancelTasks receives null as its first argument and a list holding
                            // only this file name.
                            DownloadCenter.getInstance().cancelTasks(null, fileNames);
                            MainThread2.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(AppContext.context,
                                            AppContext.context.getString(R.string.gold_score_download_not_my_app), Toast.LENGTH_SHORT).show();
                                }
                            });
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    } else {
                        SoftUseUploadController.reportCount(35762, false);
                    }
                }
            });
        }
        // This broadcast is sent at once, before the background check ends, so a WEBVIEW caller
        // sees state 3 even if that check later deletes the file.
        if (item != null && item.recoverMode == ObterelEntryScene.WEBVIEW) {
            Intent intent = new Intent();
            intent.setAction("com.tencent.belnonor.action.DOWNLOAD_CALLBACK");
            intent.putExtra("progress", 1.0F);
            intent.putExtra("state", 3);
            AppContext.context.sendBroadcast(intent);
        }
        if (item != null && item.extras != null) {
            item.extras.get("GDT_POSITIONID");
        }
    }

    @Override
    public void updateStatusText(String fileName, int errorCode, String message) {
        // Whatever errorCode and message contain, the WEBVIEW broadcast carries state 2 with
        // progress 0.
        DownloadItem item = findItem(fileName);
        if (item != null && item.recoverMode == ObterelEntryScene.WEBVIEW) {
            Intent intent = new Intent();
            intent.putExtra("progress", 0.0F);
            intent.setAction("com.tencent.belnonor.action.DOWNLOAD_CALLBACK");
            intent.putExtra("state", 2);
            AppContext.context.sendBroadcast(intent);
        }
        if (item != null && item.scene == DownloadScene.GOLD_OBTEREL_DOWNLOAD) {
            SoftUseUploadController.reportCount(35768, false);
        }
    }

    @Override
    public void setItemChecked(String fileName, boolean userAction) {
        // The settings flag is set to true on every call, before DownloadStatListener is notified.
        // WEBVIEW items then get state 1 with their stored progress.
        SharedPrefsSettings.getInstance().putBoolean("h_n_s_pa", true);
        new DownloadStatListener().setItemChecked(fileName, userAction);
        DownloadItem item = findItem(fileName);
        if (item != null && item.recoverMode == ObterelEntryScene.WEBVIEW) {
            Intent intent = new Intent();
            intent.setAction("com.tencent.belnonor.action.DOWNLOAD_CALLBACK");
            intent.putExtra("progress", item.progress / 100.0F);
            intent.putExtra("state", 1);
            AppContext.context.sendBroadcast(intent);
        }
        if (item != null && item.scene == DownloadScene.GOLD_OBTEREL_DOWNLOAD) {
            SoftUseUploadController.reportCount(35766, false);
        }
    }

    @Override
    public void refreshList(List<DownloadItem> items) {
        // The list is passed on first, and then SoftUseUploadManager is asked to upload at once.
        new DownloadListRefresher().refreshList(items);
        SoftUseUploadManager.uploadImmediately();
    }

    @Override
    public void showMessage(String fileName) {
        // The three helpers receive the file name in this order.
        new PostDownloadHandler().showMessage(fileName);
        new DownloadListRefresher().showMessage(fileName);
        new GameReportListener().showMessage(fileName);
    }

    @Override
    public void showBatchResult(List<DownloadItem> items) {
        // items must not be null. One record is added per item, with package name, page title and
        // version code, before the list refresher sees the batch.
        SoftRecordDao recordDao = new SoftRecordDb();
        for (DownloadItem item : items) {
            recordDao.addRecord(item.packageName, item.pageTitle, item.versionCode);
        }
        new DownloadListRefresher().showBatchResult(items);
    }

    @Override
    public void refreshAll() {
        // Does nothing while any task is active. Otherwise a BACKUP sync restarts cached upload
        // items and reports their files to the scan statistics, a DOWNLOAD sync restores file
        // downloads, and other sync types do nothing.
        List runningTasks = DownloadCenter.getInstance().getActiveTasks();
        Log.i("FileinitTest", "downloadAllPause: " + runningTasks.size());
        if (CollectionUtils.isCollectionEmpty(runningTasks)) {
            FileInitState.getInstance().setInterrupted(false);
            if (SyncinitState.getInstance().syncType == SyncinitState.SyncType.BACKUP) {
                // 继续上传缓存中文件信息有效的项
                List cachedItems = NewFileCacheStore.getInstance().loadList("KEY_SAVE_UPLOAD_INIT_LIST", UploadFileItem.class);
                ArrayList<UploadFileItem> validItems = new ArrayList<>();
                // Items whose fileInfo is null are dropped, so the scan report never gets null
                // entries; if none remain, nothing is restarted.
                for (UploadFileItem initItem : (List<UploadFileItem>) cachedItems) {
                    if (initItem.fileInfo != null) {
                        validItems.add(initItem);
                    }
                }
                if (!CollectionUtils.isCollectionEmpty(validItems)) {
                    FileUploadCenter.getInstance().restartTasks(validItems);
                    List<LocalFileInfo> fileInfos = new ArrayList<>();
                    for (UploadFileItem initItem : validItems) {
                        fileInfos.add(initItem.fileInfo);
                    }
                    SearchStatReporter.reportScan(fileInfos);
                }
            } else if (SyncinitState.getInstance().syncType == SyncinitState.SyncType.DOWNLOAD) {
                FileDownloadCenter.getInstance().restoreInitDownloads();
            }
        }
    }

    @Override
    public void setLoading(boolean running) {
        // notifyDownloadList always gets false; only PostDownloadHandler receives the running
        // flag.
        new DownloadNotifier().notifyDownloadList(false);
        new PostDownloadHandler().setLoading(running);
    }

    /**
     * 按文件名在未完成和已完成的任务中查找下载项
     */
    private static DownloadItem findItem(String fileName) {
        // Appends the finished items to the list returned by getVisibleTasks, then returns the
        // first item whose apkMd5 equals fileName. A visible task therefore wins over a finished
        // one with the same name, and null comes back when nothing matches.
        List tasks = DownloadCenter.getInstance().getVisibleTasks();
        List<DownloadItem> finishedTasks = DownloadCenter.getInstance().getFinishedItems();
        if (finishedTasks != null && finishedTasks.size() > 0) {
            tasks.addAll(finishedTasks);
        }
        for (DownloadItem item : (List<DownloadItem>) tasks) {
            if (item.apkMd5.equals(fileName)) {
                return item;
            }
        }
        return null;
    }

    /**
     * This callback and removeItem below do nothing in this observer.
     */
    @Override
    public void clearView() {}

    @Override
    public void removeItem(String fileName) {}
}
