/*
 * Decides whether the download-center block is shown and which animation it plays, based on four
 * counts. These are pending software downloads, file uploads, file downloads and running
 * conversions. refresh recomputes them whenever DownloadCenter calls back, whenever one of the
 * subscribed EventBus events arrives on the main thread, or when refreshWithStats is called. The
 * type chosen during a refresh is stored in entryType, and the click handler reads it to open
 * BackupManager at the matching tab. The constructor registers with DownloadCenter and EventBus,
 * so unregister must be called when the owner goes away.
 */
package com.tencent.belnonor.ui.newsync.syncmain.compoment.downloadcenterblock;

import android.app.Activity;
import android.view.View;

import com.tencent.belnonor.apps.obterel.download.DownloadCallback;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.file.data.conversioncontroller.ConversionManager;
import com.tencent.wscl.wslib.platform.FileLog;

import app.upload.FileUploadCenter;
import app.upload.UploadFileItem;

import download.DownloadItem2;
import download.FileDownloadCenter;

import app.report2.SoftUseUploadController;

import app.filesearch.BackupManager;
import app.model.holder.IntHolderB;
import app.pelnevio.PelneVioUtil;

import model.CheckedItem;
import model.IntHolder;
import model.SelectedItem;
import model.ValueHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadCenterEntry {

    private static final String TAG = "a";

    /**
     * Written by refresh and read by the click handler. It stays null until a refresh picks a
     * type, and a refresh that hides the block leaves the previous value in place.
     */
    private EntryType entryType;

    /**
     * In the click handler SOFT, FILE_BACKUP, FILE_DOWNLOAD and FILE_CONVERSION map to tab indices
     * 0, 1, 2 and 3.
     */
    private enum EntryType {
        SOFT,
        FILE_BACKUP,
        FILE_DOWNLOAD,
        FILE_CONVERSION
    }

    /**
     * Only onItemsLoaded, onRemoved and onPackagesChecked trigger a refresh, and they post it to
     * the UI thread because refresh changes view visibility. The other callbacks are empty.
     */
    private DownloadCallback downloadListener = new DownloadCallback() {
        @Override
        public void onItemsLoaded(List<DownloadItem> list) {
            refreshOnUiThread();
        }

        @Override
        public void onDownloadsChanged() {

        }

        @Override
        public void onRemoved(String packageName) {
            refreshOnUiThread();
        }

        @Override
        public void onDownloadStarted(String packageName) {

        }

        @Override
        public void onProgress(String packageName, int statusCode, long progress) {

        }

        @Override
        public void onError(String packageName, int errorCode, String errorMessage) {

        }

        @Override
        public void onInstalled(String packageName, String log) {

        }

        @Override
        public void onPackagesChecked(List<String> packagesToInstall) {
            refreshOnUiThread();
        }

        @Override
        public void onRecordUpdated(String packageName, String softwareName, String detail) {

        }

        @Override
        public void onPausedChanged(String packageName, boolean isPaused) {

        }

        @Override
        public void onRefresh() {

        }

        @Override
        public void onCancelled(String packageName) {

        }
    };

    private Activity activity;

    public DownloadCenterEntry(Activity activity, DownloadCenterBlock downloadCenterBlock) {
        this.activity = activity;
        // block must be assigned before EventBus registration, because registering delivers any
        // stored sticky CheckedItem at once and that handler calls refresh, which uses block.
        this.block = downloadCenterBlock;
        downloadCenterBlock.setActivity(activity);
        downloadCenterBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every click reports both counters before navigating.
                SoftUseUploadController.reportCount(34092, false);
                SoftUseUploadController.reportCount(36789, false);
                // With no type chosen yet, a click opens tab 0, the same tab as SOFT.
                if (entryType != null) {
                    switch (entryType) {
                        case SOFT:
                            BackupManager.getInstance().showBackupAt(DownloadCenterEntry.this.activity, 0);
                            break;
                        case FILE_BACKUP:
                            BackupManager.getInstance().showBackupAt(DownloadCenterEntry.this.activity, 1);
                            break;
                        case FILE_DOWNLOAD:
                            BackupManager.getInstance().showBackupAt(DownloadCenterEntry.this.activity, 2);
                            break;
                        case FILE_CONVERSION:
                            BackupManager.getInstance().showBackupAt(DownloadCenterEntry.this.activity, 3);
                            break;
                        default:
                            break;
                    }
                } else {
                    BackupManager.getInstance().showBackupAt(DownloadCenterEntry.this.activity, 0);
                }
            }
        });

        DownloadCenter.getInstance().addListener(downloadListener);
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        DownloadCenter.getInstance().removeListener(downloadListener);
        // The isRegistered check keeps a repeated unregister call from reaching EventBus for an
        // object it no longer holds.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private DownloadCenterBlock block;

    /**
     * Null lists from the upload or download centers count as 0. isFromEvent only controls whether
     * usage counters are reported.
     */
    public void refresh(boolean isFromEvent) {
        int selnoNoNum = getSelnoNoNum();
        ArrayList<UploadFileItem> backupFileList = FileUploadCenter.getInstance().getUploadingTasks();
        ArrayList<DownloadItem2> fileDownloadList = FileDownloadCenter.getInstance().getDownloadList();
        int backupFileNum = backupFileList == null ? 0 : backupFileList.size();
        int downloadFileNum = fileDownloadList == null ? 0 : fileDownloadList.size();
        int fileConversionNum = ConversionManager.getInstance().countRunningItems();

        FileLog.logInfo(TAG, "selnoNoNum:" + selnoNoNum
                + " backupFileNum:" + backupFileNum
                + " downloadFileNum:" + downloadFileNum
        );
        // When offline mode is both enabled and strict, the block shows even if all four counts
        // are 0.
        boolean shouldShow = (PelneVioUtil.isOfflineEnabled() && PelneVioUtil.isOfflineStrict())
                || selnoNoNum > 0
                || backupFileNum > 0
                || downloadFileNum > 0
                || fileConversionNum > 0;

        // Hiding returns early, so entryType and the current scene are left as they were.
        if (!shouldShow) {
            block.setVisibility(View.GONE);
            return;
        }

        // When isFromEvent is true, 36788 is reported before the scene is chosen and 34091 after,
        // and only when the block is shown.
        if (isFromEvent) {
            SoftUseUploadController.reportCount(36788, false);
        }
        // 软件正在下载的逻辑比较特殊，单独处理
        block.setVisibility(View.VISIBLE);
        // The highest-priority type wins: software downloads, then file uploads, then file
        // downloads, then conversions. For example, 2 software downloads and 1 upload give
        // DOWNLOAD_BACKUP with type SOFT. With 0 software downloads, 0 uploads and 3 file
        // downloads, the result is DOWNLOAD with type FILE_DOWNLOAD.
        if (selnoNoNum > 0) {
            if (backupFileNum > 0) {
                block.setScenes(DownloadCenterBlock.Scene.DOWNLOAD_BACKUP);
            } else {
                block.setScenes(DownloadCenterBlock.Scene.DOWNLOAD);
            }
            entryType = EntryType.SOFT;
        } else if (backupFileNum > 0) {
            // In this branch the combined scene depends on file downloads, while in the software
            // branch above it depends on uploads.
            if (downloadFileNum > 0) {
                block.setScenes(DownloadCenterBlock.Scene.DOWNLOAD_BACKUP);
            } else {
                block.setScenes(DownloadCenterBlock.Scene.BACKUP);
            }
            entryType = EntryType.FILE_BACKUP;
        } else if (downloadFileNum > 0) {
            block.setScenes(DownloadCenterBlock.Scene.DOWNLOAD);
            entryType = EntryType.FILE_DOWNLOAD;
        } else {
            // This branch is also reached when the block shows only because of the offline flags.
            // Then all counts are 0, so neither the scene nor entryType changes.
            if (fileConversionNum > 0) {
                block.setScenes(DownloadCenterBlock.Scene.FILE_CONVERSION);
                entryType = EntryType.FILE_CONVERSION;
            }
        }

        if (isFromEvent) {
            SoftUseUploadController.reportCount(34091, false);
        }
    }

    /**
     * The only public refresh path that reports the usage counters.
     */
    public void refreshWithStats() {
        refresh(true);
    }

    private void refreshOnUiThread() {
        // Runs on the activity passed to the constructor.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refresh(false);
            }
        });
    }

    private int getSelnoNoNum() {
        // Counts the tasks that DownloadCenter reports as visible, not every task it may hold.
        return DownloadCenter.getInstance().getVisibleTasks().size();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IntHolderB event) {
        FileLog.logInfo(TAG, "FileConversionNumChangeEvent");
        refresh(false);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ValueHolder event) {
        FileLog.logInfo(TAG, "DownloadNumChangedEvent");
        refresh(false);
    }

    /**
     * Because the subscription is sticky, the last posted CheckedItem is also delivered on
     * registration, which triggers a refresh from the constructor.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onStickyEvent(CheckedItem event) {
        FileLog.logInfo(TAG, "DownloadResultEvent");
        refresh(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IntHolder event) {
        FileLog.logInfo(TAG, "UploadNumChangedEvent:" + event.count);
        refresh(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectedItem event) {
        FileLog.logInfo(TAG, "UploadResultEvent:" + event.isFolder + " " + event.item.fileInfo.name);
        refresh(false);
    }

}
