/*
 * Runs two asynchronous transfers on a background executor: download pulls a set of cloud files to
 * the device, and backup uploads local files that are not yet on the cloud. Both pass through the
 * same network gate. On Wi-Fi the transfer starts at once; otherwise the shared allowMobileData
 * string picks between a warning dialog, an immediate start or only queuing. Backup first checks
 * login, connectivity and cloud storage, and reports each outcome through the request's optional
 * callback. Files stopped at the non-VIP guide are kept in localFiles until resumeBackup submits
 * them again, and backupOnNetwork clears that store.
 */
package app.filesearch;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.protocol.CloudFileInfo;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.file.FileNeedDownloadUtils;
import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.ui.transfercenter.AdvancedBackupVipGuideDialog;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.belnonor.ui.dialog.DialogManager;

import account.AccountInfo2;
import network.NetworkChecker;
import executor.BackgroundExecutor;
import app.upload.FileUploadCenter;
import app.util4.CollectionUtils;
import app.util4.MainThread2;
import app.util4.ToastHelper;
import download.FileDownloadCenter;
import repository.LocalFileRepository;
import file.VipStorageUtils;
import model.BackupFinishedEvent;
import model.FolderFiles;
import model.TransferStartedEvent;
import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 单例，负责云端文件的下载与本地文件的备份，并缓存备份过程中需要的数据（参数为请求类）。
 */
public class BackupManager2 {
    /**
     * volatile is needed for the double-checked locking below, so another thread cannot see a
     * reference to an object that is not yet fully built.
     */
    private static volatile BackupManager2 instance = null;

    private BackupManager2() {
    }

    public static BackupManager2 getInstance() {
        if (instance == null) {
            synchronized (BackupManager2.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from each creating an instance.
                if (instance == null) {
                    instance = new BackupManager2();
                }
            }
        }
        return instance;
    }

    //判断是否允许移动数据流量（开始上传）
    public String allowMobileData = null;
    //保存待备份的本地文件
    private List<LocalFileInfo> localFiles;

    //  下载云端文件，异步执行
    public <T> void download(final T item, final Activity activity) {
        // All the work runs off the caller's thread, so download returns at once and its results
        // appear only as toasts, events or a dialog.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<CloudFileInfo> files = LocalFileRepository.loadFilesFor(item);

                //  归属为 1 的云端文件改为 2
                for (CloudFileInfo cloudFileInfo : files) {
                    // The loaded objects are changed in place before filtering, so
                    // filterNeedToDownload and the later transfer only ever see belong 2 where the
                    // value was 1.
                    if (cloudFileInfo.belong == 1) {
                        cloudFileInfo.belong = 2;
                    }

                }
                // downloadObjectToPath holds only the files still to fetch, while files keeps the
                // whole set for the result counts and the warning dialog.
                List<CloudFileInfo> downloadObjectToPath = FileNeedDownloadUtils.filterNeedToDownload(files);

                // Connectivity is checked before emptiness, so a set that is already fully
                // downloaded still gets the no-network toast when offline.
                if (!NetworkChecker.isNetworkAvailable(activity)) {
                    ToastHelper.showToast(activity.getString(R.string.aa));
                } else {
                    if (CollectionUtils.isCollectionEmpty(downloadObjectToPath)) {
                        ToastHelper.showToast("软件包已下载至本地，无需再次下载");
                        return;
                    }

                    // Boolean.parseBoolean returns true only for "true" in any letter case, so any
                    // other non-null value takes the false branches. A false value on a network
                    // type other than WIFI, NET or WAP matches none of the branches below, and
                    // nothing happens.
                    if (NetworkUtil.getNetworkType() == NetworkType.WIFI) {
                        //下载
                        downloadFiles(downloadObjectToPath, files);
                        return;
                    }

                    // With no stored choice, both lists go to the warning dialog and nothing is
                    // downloaded here.
                    if (NetworkUtil.getNetworkType() != NetworkType.WIFI && allowMobileData == null) {
                        //弹框
                        TransferDialogManager.getInstance().showCloudFlowWarningForBackup(files, downloadObjectToPath, activity);
                        return;
                    }

                    if (allowMobileData != null && Boolean.parseBoolean(allowMobileData) == false && NetworkUtil.getNetworkType() == NetworkType.NET) {
                        //下载
                        downloadFiles(downloadObjectToPath, files);
                        return;
                    }

                    if (allowMobileData != null && Boolean.parseBoolean(allowMobileData) == false && NetworkUtil.getNetworkType() == NetworkType.WAP) {
                        //下载
                        downloadFiles(downloadObjectToPath, files);
                        return;
                    }

                    // When mobile data is allowed, the files are only queued through
                    // prepareDownloads rather than started. The event and toast still follow, but
                    // showBackupResult is not called.
                    if (allowMobileData != null && true == Boolean.parseBoolean(allowMobileData)) {
                        //加任务队列
                        FileDownloadCenter.getInstance().prepareDownloads(downloadObjectToPath);
                        //发广播
                        EventBus.getDefault().post(new BackupFinishedEvent());
                        //发消息
                        ToastHelper.showToast(activity.getString(R.string.aA));
                    }
                }
            }
        });
    }

    /**
     * Starts the pending downloads with state UNKNOWN, posts the event, then shows the result as
     * the full count and the pending count. For 5 loaded files of which 3 still need fetching, the
     * call is showBackupResult(5, 3).
     */
    private void downloadFiles(List<CloudFileInfo> downloadObjectToPath, List<CloudFileInfo> files) {
        //add to task list
        FileDownloadCenter.getInstance().startDownload(downloadObjectToPath, TransferState.UNKNOWN, false);
        //发广播
        EventBus.getDefault().post(new BackupFinishedEvent());
        BackupMessages.showBackupResult(files.size(), downloadObjectToPath.size());
    }

    //开始备份。
    public void backup(final BackupRequest request, final Activity activity, final AdvancedBackupVipGuideDialog.GuideType guideType) {
        // The checks run in a fixed order: login, network, source files, files already on the
        // cloud, then storage. Each early exit reports a status only when request.callback is
        // non-null. Two exits report no status at all: no source files, and everything already
        // backed up.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                //  1. 判断登录后执行备份
                if (!AccountInfo2.getInstance().isLogined()) {
                    TransferDialogManager.getInstance().showLoginAndLoginRetryDialog(request, activity);
                    if (request.callback != null) {
                        request.callback.onStatus(BackupEvents.StatusType.ACCOUNT_TYPE);
                    }
                    return;
                }

                if (!NetworkChecker.isNetworkAvailable(activity)) {
                    ToastHelper.showToast(activity.getString(R.string.aa));
                    if (request.callback != null) {
                        request.callback.onStatus(BackupEvents.StatusType.NO_NET_TYPE);
                    }
                    return;
                }

                // The raw list resolved from request.data is passed to getFilesFor a second time
                // to get LocalFileInfo entries.
                List backupObjectToPaths = LocalFileRepository.getFilesFor(request.data);
                if (CollectionUtils.isCollectionEmpty(backupObjectToPaths)) {
                    //没有文件，不需要提示
                    return;
                }

                List<LocalFileInfo> needToBackup = LocalFileRepository.getFilesFor(backupObjectToPaths);
                // Files already present under request.destPath are dropped, so an empty result
                // means everything is backed up.
                List<LocalFileInfo> backupObjectToPath = LocalFileRepository.getFilesNotOnCloud(needToBackup, request.destPath);

                if (CollectionUtils.isCollectionEmpty(backupObjectToPath)) {
                    ToastHelper.showToast("该软件已成功备份");
                    return;
                }

                // The size sums only the filtered list. For files of 10, 20 and 30
                // where the 30 is already backed up, totalsize is 30.
                long totalsize = 0;
                for (LocalFileInfo localFileInfo : backupObjectToPath) {
                    totalsize += localFileInfo.size;
                }
                //2. 判断空间
                if (VipStorageUtils.isFileVip() && !VipStorageUtils.hasEnoughStorage(totalsize)) {
                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog is built on the main thread and skipped if the activity
                            // is already finishing by the time the background work reaches this
                            // point.
                            if (!activity.isFinishing()) {
                                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, BackupManager.class);
                                builder.setSecondaryMessage("云端空间不足，请删除后再备份。")
                                        .setMessage("温馨提示")
                                        .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                Dialog dialog = builder.create(1);
                                dialog.setCancelable(true);
                                dialog.show();
                            }
                        }
                    });
                    // The status is reported from the background thread right away, not when the
                    // dialog is dismissed.
                    if (request.callback != null) {
                        request.callback.onStatus(BackupEvents.StatusType.VIP_STORAGE_NOT_ENOUGH_TYPE);
                    }
                } else if (VipStorageUtils.isFileVip()) {
                    backupOnNetwork(request, backupObjectToPath, activity);
                } else {
                    // The pending list is stored so that resumeBackup can submit it again later,
                    // and the guide dialog receives the same callback.
                    setLocalFiles(backupObjectToPath);
                    if (request.callback != null) {
                        request.callback.onStatus(BackupEvents.StatusType.NOT_VIP_STORAGE_NOT_ENOUGH_TYPE);
                    }
                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            new AdvancedBackupVipGuideDialog(activity, request.callback, guideType).show();
                        }
                    });

                }

            }
        });
    }

    /**
     * Clearing the store first means a later resumeBackup has nothing to retry once a VIP backup
     * reaches this step. The decision table matches download's, except that the no-choice case
     * also reports FLOW_WARINING_TYPE.
     */
    private void backupOnNetwork(final BackupRequest request, final List<LocalFileInfo> backupObjectToPath, final Activity activity) {
        clearLocalFiles();

        if (NetworkUtil.getNetworkType() == NetworkType.WIFI) {
            //  3. 开始上传
            startUpload(request, backupObjectToPath);
            return;
        }

        if (NetworkUtil.getNetworkType() != NetworkType.WIFI && allowMobileData == null) {
            //弹框
            TransferDialogManager.getInstance().showLocalFlowWarningForBackup(request, backupObjectToPath, activity);
            if (request.callback != null) {
                request.callback.onStatus(BackupEvents.StatusType.FLOW_WARINING_TYPE);
            }
            return;
        }

        if (allowMobileData != null && Boolean.parseBoolean(allowMobileData) == false && NetworkUtil.getNetworkType() == NetworkType.NET) {
            //上传
            startUpload(request, backupObjectToPath);
            return;
        }

        if (allowMobileData != null && Boolean.parseBoolean(allowMobileData) == false && NetworkUtil.getNetworkType() == NetworkType.WAP) {
            //上传
            startUpload(request, backupObjectToPath);
            return;
        }

        // When mobile data is allowed, the files are queued with addTasks instead of started.
        // Unlike startUpload, this path neither calls onCancel nor posts TransferStartedEvent.
        if (allowMobileData != null && true == Boolean.parseBoolean(allowMobileData)) {
            //加任务队列
            FileUploadCenter.getInstance().addTasks(backupObjectToPath, request.destPath);
            //发送FolderFiles
            EventBus.getDefault().post(new FolderFiles(backupObjectToPath, request.destPath));
            //发消息
            ToastHelper.showToast(activity.getString(R.string.az));
        }

    }

    /**
     * The callback's onCancel runs before the upload starts. The upload begins with state
     * IN_PROGRESS, and FolderFiles is posted before TransferStartedEvent.
     */
    private void startUpload(BackupRequest request, List<LocalFileInfo> backupObjectToPath) {
        if (request.callback != null) {
            request.callback.onCancel();
        }
        // 立即开始上传
        FileUploadCenter.getInstance().startUpload(backupObjectToPath, request.destPath, TransferState.IN_PROGRESS, false);
        //发送FolderFiles
        EventBus.getDefault().post(new FolderFiles(backupObjectToPath, request.destPath));
        //发送TransferStartedEvent
        EventBus.getDefault().post(new TransferStartedEvent());
    }

    /**
     * 对暂存的本地文件重新发起备份
     */
    public void resumeBackup(Activity activity) {
        // Only the first stored element's belong is checked. The new request has no callback and
        // the default destPath, so every status report in backup is skipped. The work itself runs
        // asynchronously.
        if (!CollectionUtils.isCollectionEmpty(localFiles) && localFiles.get(0).belong == 2) {
            backup(new BackupRequest(localFiles), activity, AdvancedBackupVipGuideDialog.GuideType.CURRENT_VERSION);
        }
    }

    /**
     * clear() empties the list in place, so every holder of the same reference also sees it empty.
     * That includes a request built by resumeBackup, whose data is this list.
     */
    private void clearLocalFiles() {
        if (localFiles != null) {
            localFiles.clear();
        }
    }

    /**
     * Keeps the reference it is given, so later changes to that list through clearLocalFiles also
     * change the caller's list.
     */
    private void setLocalFiles(List<LocalFileInfo> localFiles) {
        this.localFiles = localFiles;
    }

}
