/*
 * Loads the files for a selection on a background thread, splits them by whether
 * uploadedTencentFile equals 1, and routes them. With no flagged files the whole selection goes to
 * BackupManager.downloadData; with only flagged files it goes to
 * TencentFileBackupManager.uploadFiles; a mix sends each group its own way after a combined result
 * message. One lazily created instance serves every call.
 */
package app.filesearch;

import android.content.Context;

import executor.BackgroundExecutor;
import com.tencent.protocol.CloudFileInfo;
import com.tencent.belnonor.file.FileNeedDownloadUtils;
import com.tencent.belnonor.file.ui.tencentfile.TencentFileBackupManager;
import app.util4.CollectionUtils;
import repository.LocalFileRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传，下载分发者
 */

public class TransferDispatcher {

    public static TransferDispatcher getInstance() {
        if (instance == null) {
            synchronized (TransferDispatcher.class) {
                if (instance == null) {
                    instance = new TransferDispatcher();
                }
            }
        }
        return instance;
    }

    private static volatile TransferDispatcher instance;

    /**
     * 分发业务<br>
     *     按已备份的文件和未备份的文件分别处理
     * @param c   上下文
     */
    public <T> void dispatchTransfer(final T selected, final Context c, final FlowWarningListener flowWarningListener){
        // The load and split run on BackgroundExecutor, so the downstream calls start off the main
        // thread.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<CloudFileInfo> allFiles = LocalFileRepository.loadFilesFor(selected);
                List<CloudFileInfo> backuped = new ArrayList<>();
                List<CloudFileInfo> unBackuped = new ArrayList<>();
                for(int i=0;i<allFiles.size();i++){
                    if(allFiles.get(i).uploadedTencentFile == 1){
                        backuped.add(allFiles.get(i));
                    } else {
                        unBackuped.add(allFiles.get(i));
                    }
                }
                // An empty list also lands here, since backuped is then empty, and downloadData
                // receives the original selection with true.
                if(backuped.size() == 0){
                    // 全部都未备份。
                    BackupManager.getInstance().downloadData(selected, c, true);
                }
                else if(unBackuped.size() == 0){
                    // 全部都备份。
                    TencentFileBackupManager.getInstance().uploadFiles(selected, c, true, flowWarningListener);
                }
                else {
                    // 有已经备份的，也有未备份的
                    List<CloudFileInfo> filterBackupFiles = FileNeedDownloadUtils.filterNeedToDownload(unBackuped);
                    // Mixed case: only the unflagged files kept by filterNeedToDownload are
                    // downloaded. With 10 files, 4 of them flagged: if the filter keeps none,
                    // showBackupResult gets (10, 4); if it keeps 3, it gets (10, 7), and those 3
                    // download while the 4 upload.
                    if (CollectionUtils.isCollectionEmpty(filterBackupFiles)) {
                        BackupMessages.showBackupResult(allFiles.size(), backuped.size());
                        TencentFileBackupManager.getInstance().uploadFiles(backuped, c, false, flowWarningListener);
                    }
                    else {
                        BackupMessages.showBackupResult(allFiles.size(), filterBackupFiles.size() + backuped.size());
                        BackupManager.getInstance().downloadData(filterBackupFiles, c, false);
                        TencentFileBackupManager.getInstance().uploadFiles(backuped, c, false, flowWarningListener);
                    }
                }
            }
        });
    }

}
