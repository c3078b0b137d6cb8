/*
 * Backs up selected local files to cloud storage and reports each blocking outcome to the caller
 * through BackupEvents. backupFiles runs on a background thread and checks, in order, login,
 * network, an empty selection, the filtered upload list and the storage quota. If every check
 * passes, uploadSelectedFiles either shows a mobile-data warning or starts the upload and posts
 * events. When a non-VIP user lacks space, the pending files and callback are kept in the
 * singleton's fields, so a later startBackup call can rerun every check; clearSelection wipes that
 * state. vipDialog and loadingDialog hold the upgrade dialog and the spinner shown while its jump
 * runs.
 */
package com.tencent.belnonor.file.ui.tencentfile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.ui.transfercenter.FileStorageChargeVipDialog;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.protocol.CloudFileInfo;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.LoadingDialog;

import account.AccountInfo2;
import app.AppContext;
import app.entry.EntrySource;
import app.filesearch.BackupEvents;
import app.filesearch.BackupMessages;
import app.filesearch.FlowWarningListener;
import app.filesearch.LocalFileFilter;
import app.filesearch.TransferDialogManager;
import app.share.PrefsCache;
import app.upload.FileUploadCenter;
import app.util4.CollectionUtils;
import app.util4.MainThread2;
import app.util4.ToastHelper;
import download.FileDownloadCenter;
import executor.BackgroundExecutor;
import app.report2.SoftUseUploadController;
import file.StorageCountUtils;
import file.VipStorageUtils;
import model.BackupFinishedEvent;
import model.FolderFiles;
import model.TransferStartedEvent;
import network.NetworkChecker;
import repository.LocalFileRepository;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * One shared instance, so selectedFiles and listener persist across calls and every caller sees
 * the selection saved by the most recent storage-shortage path.
 */
public class TencentFileBackupManager {
    private static TencentFileBackupManager instance;
    /**
     * List saved by backupFiles when a non-VIP user lacks storage; startBackup replays it, and
     * clearSelection empties it in place.
     */
    private List<LocalFileInfo> selectedFiles;
    /**
     * Callback saved together with selectedFiles; clearSelection sets it back to null.
     */
    private BackupEvents listener;
    /**
     * Storage-upgrade dialog most recently built on the main thread by checkStorageEnough or
     * backupFiles.
     */
    private FileStorageChargeVipDialog vipDialog = null;
    /**
     * Spinner created when the user starts the VIP jump; dismissLoadingDelayed hides it one second
     * later.
     */
    private LoadingDialog loadingDialog;

    /**
     * 懒加载之双检索
     */
    public static TencentFileBackupManager getInstance() {
        // The outer check avoids taking the lock once the instance exists; the inner check stops
        // two threads that both passed the outer check from each creating an instance.
        if (null == instance) {
            synchronized (TencentFileBackupManager.class) {
                if (null == instance) {
                    instance = new TencentFileBackupManager();
                }
            }
        }
        return instance;
    }

    /**
     * Loads the cloud file list for t on a background thread, then stops with a toast when offline
     * or hands the list and listener to the flow warning when not on Wi-Fi. On Wi-Fi it starts the
     * transfer tasks, posts BackupFinishedEvent, optionally shows the result and then calls
     * listener.onConfirm. The listener parameter is a FlowWarningListener and hides the
     * BackupEvents field of the same name.
     */
    public <T> void uploadFiles(final T t, final Context context, final boolean needBackupResult, final FlowWarningListener listener) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<CloudFileInfo> filesToUpload;
                filesToUpload = LocalFileRepository.loadFilesFor(t);
                if (!NetworkChecker.isNetworkAvailable(context)) {
                    ToastHelper.showToast(context.getString(R.string.transfer_net_disconnect));
                    return;
                }
                // Any network type other than WIFI, including an unknown type, goes to the
                // warning, which receives the same list for both of its list arguments.
                if (NetworkUtil.getNetworkType() != NetworkType.WIFI) {//非WiFi，跳流量弹框
                    TransferDialogManager.getInstance().showCloudFlowWarning(filesToUpload, filesToUpload, context, listener);
                    return;
                }

                FileDownloadCenter.getInstance().startDownload(filesToUpload, TransferState.UNKNOWN, false);
                EventBus.getDefault().post(new BackupFinishedEvent());
                if (needBackupResult) {
                    // The list size is passed for both counts, so 4 files give showBackupResult(4,
                    // 4).
                    BackupMessages.showBackupResult(filesToUpload.size(), filesToUpload.size());
                }

                if (listener != null) {
                    listener.onConfirm();
                }

            }
        });

    }

    /**
     * Checks on the calling thread whether the quota covers every file of t, without removing
     * files already on the cloud. It returns true when there is enough space. Otherwise it shows
     * the matching dialog, reports the status and returns false; the non-VIP dialog is posted to
     * the main thread, so the status callback and the false result can come before that dialog
     * appears.
     */
    public <T> boolean checkStorageEnough(T t, final Activity activity, BackupEvents callback) {
        List<LocalFileInfo> filesToUpload = LocalFileRepository.getFilesFor(t);

        //计算本次备份总容量
        long totalSize = 0;
        // Sizes are summed into a long, so files of 10, 20 and 5 give a total of 35.
        for (LocalFileInfo info : filesToUpload) {
            totalSize += info.size;
        }

        // VIP users short of space get the shared storage dialog. Because this test runs first,
        // the branch below only catches non-VIP users who are short of space.
        if (VipStorageUtils.isFileVip() && !VipStorageUtils.hasEnoughStorage(totalSize)) {//vip用户空间不足
            TransferDialogManager.getInstance().showTencentFileDialog(activity, EntrySource.FROM_TENCENT_FILE);
            if (callback != null) {
                callback.onStatus(BackupEvents.StatusType.VIP_STORAGE_NOT_ENOUGH_TYPE);
            }
            return false;
        }

        if (!VipStorageUtils.hasEnoughStorage(totalSize)) {//非vip用户空间不足
            // The dialog is built on the main thread, while this method returns false at once
            // without waiting for it.
            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // A finishing activity gets no dialog, because adding a window to it can
                    // throw.
                    if (!activity.isFinishing()) {
                        vipDialog = new FileStorageChargeVipDialog(activity, new FileStorageChargeVipDialog.VipJumpListener() {
                            @Override
                            public void onJumpStart() {
                                // showLoadingDialog casts this Activity, and the caller's callback
                                // learns that the open-VIP action was chosen.
                                showLoadingDialog(activity);
                                if (callback != null) {
                                    callback.onDialogAction(BackupEvents.DialogAction.NOT_VIP_STORAGE_NOT_ENOUGH_DIALOG_OPENVIP_ACTION);
                                }
                            }

                            @Override
                            public void onJumpEnd() {
                                // Hides the spinner one second after the jump ends rather than at
                                // once.
                                dismissLoadingDelayed();
                            }
                        });
                        vipDialog.show();
                        // Here the button and description texts are set after show(), so they
                        // change on a dialog that is already visible.
                        vipDialog.setBtnText("立即开通");
                        vipDialog.setDescText("用腾讯文档编辑需要将文件上传到云空间");

                    }
                }
            });
            if (callback != null) {
                callback.onStatus(BackupEvents.StatusType.NOT_VIP_STORAGE_NOT_ENOUGH_TYPE);
            }
            return false;
        }
        return true;
    }

    /**
     * 腾讯文档备份文件，由于存储空间不足等原因导致需要检查，故在action中告诉调用方应该处于什么状态
     *
     * @param t        --待备份的文件
     * @param activity --需要跳转的页面
     * @param callback 状态的回调
     */
    public <T> void backupFiles(final T t, final Activity activity, BackupEvents callback) {

        //记录本次备份的时间戳
        final app.entry.EntrySource entrySource = app.entry.EntrySource.FROM_TENCENT_FILE;
        // The timestamp is stored before any check, so an attempt that is later rejected for login
        // or network still updates it.
        final long timeStamp = System.currentTimeMillis();
        PrefsCache.getInstance().putLong("LASTTIME_FILE_BACKUP_OPERATION_MOMENT", timeStamp);
        // All checks below run on the background executor; each failing check reports at most one
        // StatusType and returns, so their order decides which status a caller sees when several
        // fail.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                // A logged-out user gets the login dialog with t and the same entry source, so the
                // request can be repeated after login.
                if (!AccountInfo2.getInstance().isLogined()) {//检查是否登录
                    TransferDialogManager.getInstance().showLoginDialog(t, "", activity, entrySource);
                    if (callback != null) {
                        callback.onStatus(BackupEvents.StatusType.ACCOUNT_TYPE);
                    }
                    return;
                }

                // The offline toast is shown and the NO_NET status is reported; the selection is
                // not saved.
                if (!NetworkChecker.isNetworkAvailable(activity)) {//检查网络问题
                    ToastHelper.showToast(activity.getString(R.string.transfer_net_disconnect));
                    if (callback != null) {
                        callback.onStatus(BackupEvents.StatusType.NO_NET_TYPE);
                    }
                    return;
                }

                List<LocalFileInfo> filesToShow, filesToUpload;
                filesToShow = LocalFileRepository.getFilesFor(t);

                // An empty selection returns silently, with no toast and no callback.
                if (CollectionUtils.isCollectionEmpty(filesToShow)) {//空列表判断
                    return;
                }

                // The list is filtered with an empty detail key; if nothing is left to upload, the
                // too-large toast is shown and no status is sent.
                filesToUpload = LocalFileRepository.getFilesNotOnCloud(filesToShow, "");
                if (CollectionUtils.isCollectionEmpty(filesToUpload)) {//全部大文件提醒
                    ToastHelper.showToast(AppContext.context.getString(R.string.selected_file_too_large));
                    return;
                }

                //计算本次备份总容量
                long totalSize = 0;
                // The sum is over filesToUpload, so files already on the cloud do not count
                // against storage.
                for (LocalFileInfo info : filesToUpload) {
                    totalSize += info.size;
                }

                // Same VIP branch as in checkStorageEnough, but applied to the filtered upload
                // list.
                if (VipStorageUtils.isFileVip() && !VipStorageUtils.hasEnoughStorage(totalSize)) {//vip用户空间不足
                    TransferDialogManager.getInstance().showTencentFileDialog(activity, entrySource);
                    if (callback != null) {
                        callback.onStatus(BackupEvents.StatusType.VIP_STORAGE_NOT_ENOUGH_TYPE);
                    }
                    return;
                }

                if (!VipStorageUtils.hasEnoughStorage(totalSize)) {//非vip用户空间不足
                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!activity.isFinishing()) {
                                vipDialog = new FileStorageChargeVipDialog(activity, new FileStorageChargeVipDialog.VipJumpListener() {
                                    @Override
                                    public void onJumpStart() {
                                        showLoadingDialog(activity);
                                        if (callback != null) {
                                            callback.onDialogAction(BackupEvents.DialogAction.NOT_VIP_STORAGE_NOT_ENOUGH_DIALOG_OPENVIP_ACTION);
                                        }
                                    }

                                    @Override
                                    public void onJumpEnd() {
                                        dismissLoadingDelayed();
                                    }
                                });
                                // In this path the texts are set before show(), so the dialog
                                // opens with them already in place.
                                vipDialog.setBtnText("立即开通");
                                vipDialog.setDescText("用腾讯文档编辑需要将文件上传到云空间");
                                vipDialog.show();
                            }
                        }
                    });
                    //缓存选定的文件
                    saveSelection(filesToUpload, callback);
                    // The selection was saved just above so startBackup can replay it; this status
                    // fires right away, while the dialog may still be queued on the main thread.
                    if (callback != null) {
                        callback.onStatus(BackupEvents.StatusType.NOT_VIP_STORAGE_NOT_ENOUGH_TYPE);
                    }
                    return;
                }

                //开始上传流程
                uploadSelectedFiles(filesToShow, filesToUpload, "", activity, callback);
            }
        });
    }

    /**
     * 上传文件，非WiFi时弹流量提醒，并通过回调告诉调用方状态
     *
     * @param filesToShow   --全部选中文件
     * @param filesToUpload --去掉大文件后的文件
     * @param detailKey     --随上传任务传递的key
     * @param activity      --弹框所需要的Activity
     * @param callback      --状态的回调
     */
    private void uploadSelectedFiles(List<LocalFileInfo> filesToShow, final List<LocalFileInfo> filesToUpload, String detailKey, final Context activity, BackupEvents callback) {
        // Clears the saved selection and listener first, so a replay through startBackup cannot
        // start again once an upload or warning is under way.
        clearSelection();
        // Off Wi-Fi no upload starts here: the warning gets both lists, the detail key and the
        // callback, and FLOW_WARINING_TYPE is reported.
        if (NetworkUtil.getNetworkType() != NetworkType.WIFI) {//非WiFi，跳流量弹框
            TransferDialogManager.getInstance().showLocalFlowWarningForMobile(filesToShow, filesToUpload, detailKey, activity, false, callback);
            if (callback != null) {
                callback.onStatus(BackupEvents.StatusType.FLOW_WARINING_TYPE);
            }
        } else {
            // On Wi-Fi the callback's onCancel runs before the upload starts.
            if (callback != null) {
                callback.onCancel();
            }
            FileUploadCenter.getInstance().startUpload(filesToUpload, detailKey, TransferState.UNKNOWN, false);
            // FolderFiles carries the same list and detail key that were given to startUpload, and
            // TransferStartedEvent is posted after it.
            EventBus.getDefault().post(new FolderFiles(filesToUpload, detailKey));
            EventBus.getDefault().post(new TransferStartedEvent());
            long count = filesToUpload.size();
            long size = StorageCountUtils.sumLocalSize(filesToUpload);
            // Count and summed size are sent as strings, so 3 files summing to 5000 give "3" and
            // "5000".
            SoftUseUploadController.reportStringParams(36244, false, String.valueOf(count), String.valueOf(size));
            // bigSize counts the files in the full selection that LocalFileFilter treats as above
            // its threshold; the message gets the selected count, the uploaded count and that
            // number.
            final int bigSize = LocalFileFilter.countAboveThreshold(filesToShow);
            BackupMessages.showBackupResultWithCloud(filesToShow.size(), filesToUpload.size(), bigSize);
        }
    }

    /**
     * Closes the storage and big-file dialogs, then reruns backupFiles with the saved files and
     * listener, so every check runs again. Nothing is started when no selection was saved or it
     * was cleared.
     */
    public void startBackup(final Activity activity) {
        TransferDialogManager.getInstance().dismissStorageChargeDialog();
        TransferDialogManager.getInstance().dismissBigFileDialog();
        if (!CollectionUtils.isCollectionEmpty(selectedFiles)) {
            //重新进行一次检测
            backupFiles(selectedFiles, activity, listener);
        }

    }

    /**
     * Closes the same two dialogs as startBackup but keeps the saved selection, so a later
     * startBackup can still replay it.
     */
    public void stopBackup() {
        TransferDialogManager.getInstance().dismissStorageChargeDialog();
        TransferDialogManager.getInstance().dismissBigFileDialog();
    }


    /**
     * The list is emptied in place, so any other holder of that same list object also sees it
     * empty.
     */
    public void clearSelection() {
        if (selectedFiles != null) {
            selectedFiles.clear();
        }
        listener = null;
    }

    /**
     * Stores the list reference itself, which is why clearSelection's clear() affects the caller's
     * list.
     */
    private void saveSelection(List<LocalFileInfo> filesToUpload, BackupEvents listener) {
        this.selectedFiles = filesToUpload;
        this.listener = listener;
    }

    /**
     * context must be an Activity, or the cast throws ClassCastException. Cancelling just
     * dismisses the spinner. The field is assigned even when the activity is finishing and nothing
     * is shown.
     */
    private void showLoadingDialog(Context context) {
        Activity activity = (Activity) context;
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(context, activity.getClass());
        builder.setSecondaryMessage(context.getString(R.string.loading_blank))
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
        loadingDialog = (LoadingDialog) builder.create(3);
        if (!activity.isFinishing()) {
            loadingDialog.show();
        }
    }

    /**
     * Waits 1000 ms on the main thread and does nothing when no spinner exists or it is already
     * hidden.
     */
    public void dismissLoadingDelayed() {
        MainThread2.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }, 1000);
    }
}
