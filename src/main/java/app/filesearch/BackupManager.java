/*
 * Coordinates backing up local files to cloud folders and downloading cloud files, through a
 * lazily created singleton. startBackup runs its work off the main thread: it checks login,
 * network, which files are not yet on the cloud, storage space and the per-file size limit. It
 * then either shows a limit dialog on the main thread, or goes through ensureFolderThenBackup and
 * doBackup to start the upload. When a limit blocks a backup, the files, folder and reason are
 * stored, so that cancelBackup can dismiss the dialogs and retry; doBackup clears that stored
 * state. Many UI actions are forwarded to a BackupCallback set by the host, and they are skipped
 * while none is set.
 */
package app.filesearch;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import account.AccountInfo2;
import app.AppContext;
import app.entry.EntrySource;
import app.filesearch.BackupEvents.DialogAction;
import app.filesearch.BackupEvents.StatusType;
import app.report2.SoftUseUploadController;
import app.share.PrefsCache;
import app.upload.FileUploadCenter;
import app.upload.UploadFileItem;
import app.util.TextCodec;
import app.util4.CollectionUtils;
import app.util4.MainThread2;
import app.util4.ToastHelper;
import network.NetworkChecker;
import executor.BackgroundExecutor;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.protocol.CloudFileInfo;
import com.tencent.protocol.CloudFolderInfo;
import com.tencent.protocol.CreateFolderCallback;
import com.tencent.protocol.FileOperateRepo;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.file.FileNeedDownloadUtils;
import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.data.conversioncontroller.ConversionItem;
import com.tencent.belnonor.file.ui.search.init.FileInitHelper;
import com.tencent.belnonor.file.ui.transfercenter.BigFileLimitVipDialog;
import com.tencent.belnonor.file.ui.transfercenter.FileStorageChargeVipDialog;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.LoadingDialog;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.StringUtil;
import repository.LocalFileRepository;
import cache.NewFileCacheStore;
import file.FileVipReporter;
import file.StorageCountUtils;
import file.VipStorageUtils;
import file.conversion.ConversionLauncher;
import download.FileDownloadCenter;
import model.BackupFinishedEvent;
import model.FolderFiles;
import model.IndexedLabel;
import model.ScanResult;
import model.TransferStartedEvent;
import org.greenrobot.eventbus.EventBus;
import prefs.SharedPrefsSettings;
import storage.StorageInfo;
import storage.StorageManager2;
import storage.TipType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BackupManager {
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile BackupManager instance;
    private BackupCallback callback;
    private LoadingDialog loadingDialog;
    /**
     * Size threshold in bytes: a file of this size or larger counts as big in the backup checks.
     * The same value is passed on to LocalFileFilter.
     */
    private long sizeLimit;
    private BigFileLimitVipDialog bigFileDialog;
    private FileStorageChargeVipDialog storageDialog;
    /**
     * pendingPath, selectedFiles and limitReason together describe a backup blocked by a limit
     * dialog. setPendingBackup fills them, cancelBackup reads them to retry, and resetBackupState
     * clears them.
     */
    private String pendingPath;
    private List<LocalFileInfo> selectedFiles;
    /**
     * When true, downloadFiles and startBackupFiles only queue the files as init tasks instead of
     * starting the transfers.
     */
    private boolean autoBackup;
    private LimitReason limitReason;

    /**
     * Why the pending backup was stopped. cancelBackup reports a different count for NO_SPACE and
     * for BIG_FILE, and reports nothing for NONE.
     */
    public enum LimitReason {
        NONE,
        NO_SPACE,
        BIG_FILE
    }

    public interface ResultListener {
        void onResult(boolean result);
    }

    /**
     * Host-supplied UI hooks. Each public forwarder below does nothing while no callback has been
     * set.
     */
    public interface BackupCallback {
        void showBackupDialog(Activity activity);

        void showBackupAt(Activity activity, int i);

        void showBackupFile(Activity activity, int i, LocalFileInfo localFileInfo);

        void showBackupFiles(Activity activity, int i, ArrayList<LocalFileInfo> arrayList);

        void handleFlowWarning(Activity activity, ResultListener resultListener);

        void showBackupTip(Context context, String str);

        void startConversion(ConversionItem conversionItem, Activity activity, ConversionLauncher.EntryPoint entryPoint);

        <T> void showLoginDialog(T t, String str, Activity activity, EntrySource entrySource);

        void onBackupStart(Activity activity);

        void onBackupStop(Activity activity);

        void onBackupResume(Activity activity);
    }

    public void setAutoBackup(boolean auto) {
        this.autoBackup = auto;
    }

    /**
     * Starts with no dialogs, no pending limit and auto backup off, then reads the size limit
     * once. Call loadSizeLimit again to pick up a changed setting.
     */
    private BackupManager() {
        this.bigFileDialog = null;
        this.storageDialog = null;
        this.autoBackup = false;
        this.limitReason = LimitReason.NONE;
        loadSizeLimit();
    }

    /**
     * Checks once without the lock for the common case, and again inside it, so that two threads
     * racing on first use still build only one instance.
     */
    public static BackupManager getInstance() {
        if (instance == null) {
            synchronized (BackupManager.class) {
                if (instance == null) {
                    instance = new BackupManager();
                }
            }
        }
        return instance;
    }

    public long getSizeLimit() {
        return this.sizeLimit;
    }

    public void loadSizeLimit() {
        // The configured limit is stored encrypted; 30 MB is used when it is missing or invalid
        String encSize = SharedPrefsSettings.getInstance().getString("F_I_L_E_B_A_C_K_U_P_S_I_Z_E_L_I_M_I_T", "");
        if (!TextUtils.isEmpty(encSize) && encSize.length() > 0) {
            String limitStr = EncryptTool.decryptBytesToStringWithDefaultKey(TextCodec.decode(encSize));
            // If the decrypted text does not parse, the exception is swallowed and sizeLimit keeps
            // its previous value. On the first load that value is 0, which the check below
            // replaces with the default.
            try {
                this.sizeLimit = Long.valueOf(limitStr).longValue();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            this.sizeLimit = 31457280;
        }
        // Also catches a stored zero or negative value, so the limit is always positive once this
        // method returns.
        if (this.sizeLimit <= 0) {
            this.sizeLimit = 31457280;
        }
        LocalFileFilter.setThreshold(this.sizeLimit);
    }

    /**
     * Gives the upload center and the download center the Context they work with.
     */
    public void initModules(Context context) {
        FileUploadCenter.getInstance().init(context);
        FileDownloadCenter.getInstance().setContext(context);
    }

    public void setCallback(BackupCallback cb) {
        this.callback = cb;
    }

    public void handleFlowWarning(Activity activity, ResultListener listener) {
        if (this.callback != null) {
            this.callback.handleFlowWarning(activity, listener);
        }
    }

    public void showBackupDialog(Activity activity) {
        if (this.callback != null) {
            this.callback.showBackupDialog(activity);
        }
    }

    public <T> void showLoginDialog(T t, String str, Activity activity) {
        showLoginDialog(t, str, activity, EntrySource.FROM_DEFAULT_CLOUD_FRAGMENT);
    }

    public <T> void showLoginDialog(T t, String str, Activity activity, EntrySource entrySource) {
        if (this.callback != null) {
            this.callback.showLoginDialog(t, str, activity, entrySource);
        }
    }

    public void showBackupAt(Activity activity, int limit) {
        if (this.callback != null) {
            this.callback.showBackupAt(activity, limit);
        }
    }

    public void showBackupTip(Context context, String str) {
        if (this.callback != null) {
            this.callback.showBackupTip(context, str);
        }
    }

    public void startConversion(ConversionItem convertItem, Activity fragmentActivity, ConversionLauncher.EntryPoint fromEntry) {
        if (this.callback != null) {
            this.callback.startConversion(convertItem, fragmentActivity, fromEntry);
        }
    }

    public void onBackupStart(Activity activity) {
        if (this.callback != null) {
            this.callback.onBackupStart(activity);
        }
    }

    public void onBackupStop(Activity activity) {
        if (this.callback != null) {
            this.callback.onBackupStop(activity);
        }
    }

    public void showBackupFiles(Activity activity, int fileCount, ArrayList<LocalFileInfo> arrayList) {
        if (this.callback != null) {
            this.callback.showBackupFiles(activity, fileCount, arrayList);
        }
    }

    public void showBackupFile(Activity activity, int i, LocalFileInfo data) {
        if (this.callback != null) {
            this.callback.showBackupFile(activity, i, data);
        }
    }

    public void onBackupResume(Activity activity) {
        if (this.callback != null) {
            this.callback.onBackupResume(activity);
        }
    }

    /**
     * Dismisses every limit dialog, both those held by TransferDialogManager and those held here,
     * and reports why the pending backup was blocked. It then retries the stored files without
     * force. The retry runs all of startBackup's checks again, so a limit that still applies shows
     * its dialog again.
     */
    public void cancelBackup(Context context) {
        TransferDialogManager.getInstance().dismissStorageChargeDialog();
        TransferDialogManager.getInstance().dismissBigFileDialog();
        if (this.bigFileDialog != null && this.bigFileDialog.isShowing()) {
            this.bigFileDialog.dismiss();
        }
        if (this.storageDialog != null && this.storageDialog.isShowing()) {
            this.storageDialog.dismiss();
        }
        switch (this.limitReason) {
            case NO_SPACE:
                SoftUseUploadController.reportCount(36299, false);
                break;
            case BIG_FILE:
                SoftUseUploadController.reportCount(36300, false);
                break;
        }
        // Nothing is retried when no backup is pending, for example after doBackup has cleared the
        // stored list.
        if (!CollectionUtils.isCollectionEmpty(this.selectedFiles)) {
            startBackup(this.selectedFiles, this.pendingPath, context, false);
        }
    }

    public void startSingleDownload(boolean z, CloudFileInfo fileInfo) {
        FileDownloadCenter.getInstance().startSingleDownload(z, fileInfo);
    }

    /**
     * Clears both transfer centers and removes their saved upload and download lists from the
     * cache.
     */
    public void releaseBackup() {
        FileDownloadCenter.getInstance().clear();
        FileUploadCenter.getInstance().clearAll();
        NewFileCacheStore.getInstance().remove("KEY_SAVE_UPLOADING_LIST");
        NewFileCacheStore.getInstance().remove("KEY_SAVE_DOWNLOAD_LIST");
    }

    // Returns true when the files can be backed up without hitting a storage or file size limit
    public <T> boolean checkBackupLimits(T data, String cloudFolderName, Activity activity, EntrySource entrySource, FilterState filterState) {
        // Runs the same checks as startBackup, but on the calling thread and without storing a
        // pending backup, so cancelBackup will not retry anything rejected here.
        List<LocalFileInfo> localFiles = LocalFileRepository.getFilesFor(data);
        List<LocalFileInfo> filteredFiles = LocalFileRepository.getFilesNotOnCloud(localFiles, cloudFolderName);
        long totalSize = 0;
        int overThreshold = 0;
        boolean isBigFile = true;
        // totalSize sums only the files not yet on the cloud, while overThreshold counts every
        // selected file at or above sizeLimit. isBigFile stays true only if no file is below the
        // limit, which includes an empty list. Example with a 30 MB limit: files of 10 MB (already
        // on the cloud) and 40 MB (not on it) give totalSize 40 MB, overThreshold 1 and isBigFile
        // false.
        for (LocalFileInfo fileInfo : localFiles) {
            totalSize += filteredFiles.contains(fileInfo) ? fileInfo.size : 0;
            if (fileInfo.size < this.sizeLimit) {
                isBigFile = false;
                continue;
            }
            overThreshold++;
        }
        // A VIP without enough room gets the VIP storage dialog. Anyone else without room gets the
        // charge dialog below, so the order of these two checks matters.
        if (VipStorageUtils.isFileVip() && !VipStorageUtils.hasEnoughStorage(totalSize)) {
            TransferDialogManager.getInstance().showTencentFileDialog(activity, entrySource);
            if (!(filterState == null || filterState.source == null)) {
                filterState.source.onStatus(StatusType.VIP_STORAGE_NOT_ENOUGH_TYPE);
            }
            return false;
        }
        if (!VipStorageUtils.hasEnoughStorage(totalSize)) {
            showStorageChargeDialog(activity, filterState == null ? null : filterState.source);
            if (!(filterState == null || filterState.source == null)) {
                filterState.source.onStatus(StatusType.NOT_VIP_STORAGE_NOT_ENOUGH_TYPE);
            }
            return false;
        }
        // Only non-VIP users are limited by file size. The dialog is built later on the main
        // thread, so false is returned before it appears.
        if (!VipStorageUtils.isFileVip() && overThreshold > 0) {
            final boolean z = isBigFile;
            final int i2 = overThreshold;
            MainThread2.runOnMainThread(new Runnable() {
                public void run() {
                    if (!activity.isFinishing()) {
                        // The dialog receives whether all the files are big and how many are. It
                        // is kept in bigFileDialog so that cancelBackup can dismiss it.
                        BackupManager.this.bigFileDialog = new BigFileLimitVipDialog(activity, new BigFileLimitVipDialog.JumpVipListener() {
                            public void onJumpStart() {
                                BackupManager.this.showLoadingDialog(activity);
                                if (!(filterState == null || filterState.source == null)) {
                                    filterState.source.onDialogAction(DialogAction.IGNORE_BIGFILE_DIALOG_BACKUP_ACTION);
                                }
                            }

                            public void onJumpEnd() {
                                BackupManager.this.hideLoading();
                            }

                            // Ignoring drops every file at or above sizeLimit from both lists and
                            // backs up the rest. In the example above, the only file left is
                            // already on the cloud, so pendingFiles is empty and only the
                            // all-on-cloud toast appears.
                            public void onIgnore() {
                                List<LocalFileInfo> pendingFiles = new ArrayList<>();
                                List<LocalFileInfo> selectedFiles = new ArrayList<>();
                                for (LocalFileInfo fileInfo : filteredFiles) {
                                    if (fileInfo.size < BackupManager.this.sizeLimit) {
                                        pendingFiles.add(fileInfo);
                                    }
                                }
                                for (LocalFileInfo fileInfo : localFiles) {
                                    if (fileInfo.size < BackupManager.this.sizeLimit) {
                                        selectedFiles.add(fileInfo);
                                    }
                                }
                                if (CollectionUtils.isCollectionEmpty(pendingFiles)) {
                                    ToastHelper.showToast(AppContext.context.getString(R.string.allFilesOnCloud));
                                    return;
                                }
                                BackupManager.this.ensureFolderThenBackup(selectedFiles, pendingFiles, cloudFolderName, activity, false, filterState);
                                if (!(filterState == null || filterState.source == null)) {
                                    filterState.source.onDialogAction(DialogAction.IGNORE_BIGFILE_DIALOG_IGN_BACKUP_ACTION);
                                }
                            }
                        }, z, i2);
                        BackupManager.this.bigFileDialog.show();
                        if (!(filterState == null || filterState.source == null)) {
                            filterState.source.onStatus(StatusType.IGNORE_BIGFILE_BACKUP_TYPE);
                        }
                    }
                }
            });
            return false;
        }
        return true;
    }

    public <T> void startBackup(T data, String cloudFolderName, Context context, boolean force) {
        startBackup(data, cloudFolderName, context, force, EntrySource.FROM_DEFAULT_CLOUD_FRAGMENT, null);
    }

    public <T> void startBackup(T data, String cloudFolderName, Context context, boolean force, EntrySource entrySource) {
        startBackup(data, cloudFolderName, context, force, entrySource, null);
    }

    /**
     * Records the time of this request first, then does all the checks on the background executor.
     * context must be an Activity whenever a limit dialog may be shown, because it is cast to one.
     */
    public <T> void startBackup(T data, String cloudFolderName, Context context, boolean force, EntrySource entrySource, FilterState filterState) {
        PrefsCache.getInstance().putLong("LASTTIME_FILE_BACKUP_OPERATION_MOMENT", System.currentTimeMillis());
        BackgroundExecutor.getInstance().execute(new Runnable() {
            public void run() {
                // The checks run in this order: login, network, files to back up, storage, file
                // size. The first check that fails ends the request and reports its StatusType.
                if (!AccountInfo2.getInstance().isLogined()) {
                    TransferDialogManager.getInstance().showLoginDialog(data, cloudFolderName, context, entrySource);
                    if (!(filterState == null || filterState.source == null)) {
                        filterState.source.onStatus(StatusType.ACCOUNT_TYPE);
                    }
                } else if (NetworkChecker.isNetworkAvailable(context)) {
                    List<LocalFileInfo> localFiles = LocalFileRepository.getFilesFor(data);
                    // An empty selection ends here, with no toast and no status.
                    if (!CollectionUtils.isCollectionEmpty(localFiles)) {
                        List<LocalFileInfo> filteredFiles = LocalFileRepository.getFilesNotOnCloud(localFiles, cloudFolderName);
                        if (CollectionUtils.isCollectionEmpty(filteredFiles)) {
                            if (!(filterState == null || filterState.source == null)) {
                                filterState.source.onStatus(StatusType.TOAST_ALREADY_ON_CLOUD);
                            }
                            ToastHelper.showToast(AppContext.context.getString(R.string.allFilesOnCloud));
                            return;
                        }
                        boolean isBigFile = true;
                        long totalSize = 0;
                        int overThreshold = 0;
                        int i = 0;
                        // Big-file counts include files already on the cloud; the size counts only
                        // the files still to back up.
                        while (i < localFiles.size()) {
                            totalSize += filteredFiles.contains(localFiles.get(i)) ? localFiles.get(i).size : 0;
                            if (localFiles.get(i).size < BackupManager.this.sizeLimit) {
                                isBigFile = false;
                            } else {
                                overThreshold++;
                            }
                            i++;
                        }
                        // Same branch order as checkBackupLimits, but each blocked case except the
                        // VIP storage case also stores the files through setPendingBackup, so that
                        // cancelBackup can retry them.
                        if (VipStorageUtils.isFileVip() && !VipStorageUtils.hasEnoughStorage(totalSize)) {
                            TransferDialogManager.getInstance().showTencentFileDialog(context, entrySource);
                            if (!(filterState == null || filterState.source == null)) {
                                filterState.source.onStatus(StatusType.VIP_STORAGE_NOT_ENOUGH_TYPE);
                            }
                        } else if (VipStorageUtils.hasEnoughStorage(totalSize)) {
                            boolean sendLimitDialog = false;
                            if (!VipStorageUtils.isFileVip() && overThreshold > 0) {
                                final boolean z = isBigFile;
                                final int i2 = overThreshold;
                                MainThread2.runOnMainThread(new Runnable() {
                                    public void run() {
                                        // A finishing Activity gets no dialog, and its listeners
                                        // are never created.
                                        if (!((Activity) context).isFinishing()) {
                                            BackupManager.this.bigFileDialog = new BigFileLimitVipDialog(context, new BigFileLimitVipDialog.JumpVipListener() {
                                                public void onJumpStart() {
                                                    BackupManager.this.showLoadingDialog(context);
                                                    if (!(filterState == null || filterState.source == null)) {
                                                        filterState.source.onDialogAction(DialogAction.IGNORE_BIGFILE_DIALOG_BACKUP_ACTION);
                                                    }
                                                }

                                                public void onJumpEnd() {
                                                    BackupManager.this.hideLoading();
                                                }

                                                // Unlike checkBackupLimits, this keeps the caller's
                                                // force flag for the reduced backup.
                                                public void onIgnore() {
                                                    List<LocalFileInfo> pendingFiles = new ArrayList();
                                                    List<LocalFileInfo> selectedFiles = new ArrayList();
                                                    Iterator it = filteredFiles.iterator();
                                                    while (it.hasNext()) {
                                                        LocalFileInfo fileInfo = (LocalFileInfo) it.next();
                                                        if (fileInfo.size < BackupManager.this.sizeLimit) {
                                                            pendingFiles.add(fileInfo);
                                                        }
                                                    }
                                                    it = localFiles.iterator();
                                                    while (it.hasNext()) {
                                                        LocalFileInfo fileInfo = (LocalFileInfo) it.next();
                                                        if (fileInfo.size < BackupManager.this.sizeLimit) {
                                                            selectedFiles.add(fileInfo);
                                                        }
                                                    }
                                                    if (CollectionUtils.isCollectionEmpty(pendingFiles)) {
                                                        ToastHelper.showToast(AppContext.context.getString(R.string.allFilesOnCloud));
                                                        return;
                                                    }
                                                    BackupManager.this.ensureFolderThenBackup(selectedFiles, pendingFiles, cloudFolderName, context, force, filterState);
                                                    if (!(filterState == null || filterState.source == null)) {
                                                        filterState.source.onDialogAction(DialogAction.IGNORE_BIGFILE_DIALOG_IGN_BACKUP_ACTION);
                                                    }
                                                }
                                            }, z, i2);
                                            BackupManager.this.bigFileDialog.show();
                                            if (!(filterState == null || filterState.source == null)) {
                                                filterState.source.onStatus(StatusType.IGNORE_BIGFILE_BACKUP_TYPE);
                                            }
                                        }
                                    }
                                });
                                // Marks that the dialog path was taken, so the direct backup below
                                // is skipped. The pending files are stored right away on this
                                // thread, before the dialog is shown on the main thread.
                                sendLimitDialog = true;
                                BackupManager.this.setPendingBackup(filteredFiles, cloudFolderName, LimitReason.BIG_FILE);
                            }
                            if (!sendLimitDialog) {
                                // localFiles is the whole selection and filteredFiles is the
                                // subset to upload. doBackup uses the whole selection only for the
                                // flow warning and the result toast.
                                BackupManager.this.ensureFolderThenBackup(localFiles, filteredFiles, cloudFolderName, context, force, filterState);
                            }
                        } else {
                            // Not enough room for a non-VIP user.
                            BackupManager.this.showStorageChargeDialog(context, filterState == null ? null : filterState.source);
                            BackupManager.this.setPendingBackup(filteredFiles, cloudFolderName, LimitReason.NO_SPACE);
                            if (!(filterState == null || filterState.source == null)) {
                                filterState.source.onStatus(StatusType.NOT_VIP_STORAGE_NOT_ENOUGH_TYPE);
                            }
                        }
                    }
                } else {
                    // Without a network nothing is stored for a retry.
                    ToastHelper.showToast(context.getString(R.string.noNetwork));
                    if (!(filterState == null || filterState.source == null)) {
                        filterState.source.onStatus(StatusType.NO_NET_TYPE);
                    }
                }
            }
        });
    }

    /**
     * An empty folder name means the root and needs no folder, and a known folder goes straight to
     * doBackup. Otherwise FileOperateRepo is asked about the folder first, and the backup starts
     * only on success.
     */
    private void ensureFolderThenBackup(List<LocalFileInfo> uploadFiles, List<LocalFileInfo> backupFiles, String cloudFolderName, Context context, boolean force, FilterState filterState) {
        final List<LocalFileInfo> list = uploadFiles;
        final List<LocalFileInfo> list2 = backupFiles;
        final String str = cloudFolderName;
        final Context context2 = context;
        final boolean z = force;
        final FilterState filterState2 = filterState;
        if ("".equals(cloudFolderName) || isCloudFolderExists(cloudFolderName)) {
            doBackup(list, list2, str, context2, z, filterState2);
        } else {
            FileOperateRepo.getInstance().getFolderSize(cloudFolderName, new CreateFolderCallback() {
                public void onSuccess(long j) {
                    // Posts a sticky IndexedLabel for the folder before backing up, so that
                    // subscribers registered later still receive it.
                    EventBus.getDefault().postSticky(new IndexedLabel(1, str));
                    BackupManager.this.doBackup(list, list2, str, context2, z, filterState2);
                }

                // On failure only a toast is shown: the files are not uploaded and no status is
                // sent.
                public void onFail(String str) {
                    ToastHelper.showToast(context2.getString(R.string.createFolderFailed));
                }
            });
        }
    }

    /**
     * Matches either a bare folder name or prefix/name; for example, prefix Docs with name Work
     * matches only Docs/Work. An empty folder list gives false, so the folder is treated as
     * missing and the caller asks about it first.
     */
    private boolean isCloudFolderExists(String folderName) {
        ArrayList<CloudFolderInfo> cloudFolders = FileOperateRepo.getInstance().getFolders();
        if (CollectionUtils.isCollectionEmpty(cloudFolders)) {
            return false;
        }
        Iterator it = cloudFolders.iterator();
        while (it.hasNext()) {
            CloudFolderInfo cloudFolder = (CloudFolderInfo) it.next();
            if (StringUtil.isBlank(cloudFolder.newFolderNamePrefix)) {
                if (folderName.equals(cloudFolder.newFolderName)) {
                    return true;
                }
            } else if (folderName.equals(cloudFolder.newFolderNamePrefix + "/" + cloudFolder.newFolderName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears any pending-backup state first, so a later cancelBackup does not retry these files.
     * The network type and filterState then pick one of three paths.
     */
    private void doBackup(List<LocalFileInfo> selectedFiles, List<LocalFileInfo> pendingRemoteFiles, String path, Context context, boolean force, FilterState filterState) {
        resetBackupState();
        // With no filterState, a network other than Wi-Fi always leads to the flow warning dialog,
        // which receives no event source.
        if (filterState == null && NetworkUtil.getNetworkType() != NetworkType.WIFI) {
            TransferDialogManager.getInstance().showLocalFlowWarning(selectedFiles, pendingRemoteFiles, path, context, force, null);
            return;
        } else if (filterState == null || !filterState.enabled || NetworkUtil.getNetworkType() == NetworkType.WIFI) {
            if (!(filterState == null || filterState.source == null)) {
                filterState.source.onCancel();
            }
            // Only pendingRemoteFiles, the files not yet on the cloud, are uploaded and announced
            // through EventBus.
            FileUploadCenter.getInstance().startUpload(pendingRemoteFiles, path, TransferState.UNKNOWN, force);
            EventBus.getDefault().post(new FolderFiles(pendingRemoteFiles, path));
            EventBus.getDefault().post(new TransferStartedEvent());
            // The count is reported together with the files' total size.
            long uploadingFileCount = (long) pendingRemoteFiles.size();
            long sumSize = StorageCountUtils.sumLocalSize(pendingRemoteFiles);
            SoftUseUploadController.reportStringParams(36244, false, String.valueOf(uploadingFileCount), String.valueOf(sumSize));
            // Example: 5 selected files of which 3 are uploaded give a toast for 3 started and 2
            // skipped. The count of files above the threshold only matters when nothing is
            // uploaded.
            int onUsedStorage2 = LocalFileFilter.countAboveThreshold(selectedFiles);
            BackupMessages.showBackupResultWithCloud(selectedFiles.size(), pendingRemoteFiles.size(), onUsedStorage2);
            return;
        } else {
            TransferDialogManager.getInstance().showLocalFlowWarning(selectedFiles, pendingRemoteFiles, path, context, force, filterState.source);
            if (!(filterState == null || filterState.source == null)) {
                // Reached only with a non-null filterState, so the status goes to its source if it
                // has one.
                filterState.source.onStatus(StatusType.FLOW_WARINING_TYPE);
            }
        }
    }

    /**
     * context is cast to Activity, so it must be one, and nothing is shown for a finishing
     * Activity. The dialog is kept in storageDialog so that cancelBackup can dismiss it.
     */
    private void showStorageChargeDialog(final Context context, final BackupEvents callback) {
        MainThread2.runOnMainThread(new Runnable() {
            public void run() {
                if (!((Activity) context).isFinishing()) {
                    BackupManager.this.storageDialog = new FileStorageChargeVipDialog(context, new FileStorageChargeVipDialog.VipJumpListener() {
                        // Shows a loading dialog while the VIP jump runs, and tells the event
                        // source that the open-VIP button was used.
                        public void onJumpStart() {
                            BackupManager.this.showLoadingDialog(context);
                            if (callback != null) {
                                callback.onDialogAction(DialogAction.NOT_VIP_STORAGE_NOT_ENOUGH_DIALOG_OPENVIP_ACTION);
                            }
                        }

                        public void onJumpEnd() {
                            BackupManager.this.hideLoading();
                        }
                    });
                    BackupManager.this.storageDialog.show();
                }
            }
        });
    }

    /**
     * Loads the cloud files for data on the background executor and downloads only those that
     * FileNeedDownloadUtils keeps. The network check comes after loading, so the loading also runs
     * while offline.
     */
    public <T> void downloadData(final T data, final Context context, final boolean needShowMsg) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            public void run() {
                List<CloudFileInfo> cloudFiles = LocalFileRepository.loadFilesFor(data);
                List<CloudFileInfo> filteredFiles = FileNeedDownloadUtils.filterNeedToDownload(cloudFiles);
                if (NetworkChecker.isNetworkAvailable(context)) {
                    if (CollectionUtils.isCollectionEmpty(filteredFiles)) {
                        ToastHelper.showToast(context.getString(R.string.nothingToDownload));
                    } else if (NetworkUtil.getNetworkType() != NetworkType.WIFI) {
                        TransferDialogManager.getInstance().checkCloudFlowAndDownload(cloudFiles, filteredFiles, context);
                    } else {
                        FileDownloadCenter.getInstance().startDownload(filteredFiles, TransferState.UNKNOWN, false);
                        // Posted right after startDownload returns. needShowMsg only controls the
                        // result toast.
                        EventBus.getDefault().post(new BackupFinishedEvent());
                        if (needShowMsg) {
                            BackupMessages.showBackupResult(cloudFiles.size(), filteredFiles.size());
                        }
                    }
                } else {
                    ToastHelper.showToast(context.getString(R.string.noNetwork));
                }
            }
        });
    }

    /**
     * Shows the result toast before anything is queued, then either queues the files as init
     * downloads (when autoBackup is on) or starts them. No network or Wi-Fi check is made here.
     */
    public void downloadFiles(final List<CloudFileInfo> cloudFiles) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            public void run() {
                List<CloudFileInfo> filteredFiles = FileNeedDownloadUtils.filterNeedToDownload(cloudFiles);
                BackupMessages.showBackupResult(cloudFiles.size(), filteredFiles.size());
                if (BackupManager.this.autoBackup) {
                    FileDownloadCenter.getInstance().addInitDownloads(filteredFiles);
                } else {
                    FileDownloadCenter.getInstance().startDownloadList(false, filteredFiles, TransferState.UNKNOWN, false);
                }
            }
        });
    }

    /**
     * Splits fileInfoList into files that may upload now and files held back as limit tasks. It
     * keeps a running total so that the accepted files fit in totalStorage minus usedStorage.
     */
    public void startBackupFiles(List<LocalFileInfo> fileInfoList, String cloudFolderPath, boolean isVip, long totalStorage, long usedStorage, boolean showTopLastReportUploadInfoGroup) {
        int i;
        List<LocalFileInfo> fileLimitList = new ArrayList();
        List<LocalFileInfo> filesCanUpload = new ArrayList();
        long tempSize = 0;
        for (i = 0; i < fileInfoList.size(); i++) {
            LocalFileInfo file = fileInfoList.get(i);
            tempSize += file.size;
            boolean consumeTotalStorage = false;
            // tempSize already includes this file, so the test asks whether adding it would exceed
            // the quota.
            if (tempSize + usedStorage > totalStorage) {
                consumeTotalStorage = true;
            }
            // A non-VIP file larger than FileInitHelper's limit is held back even if it fits, and
            // its size is taken back out of the running total. The test is strictly larger, so a
            // file exactly at the limit passes it.
            if (!isVip && file.size > FileInitHelper.getSizeLimit()) {
                tempSize -= file.size;
                fileLimitList.add(file);
            } else if (consumeTotalStorage) {
                tempSize -= file.size;
                fileLimitList.add(file);
            } else {
                filesCanUpload.add(file);
            }
        }
        // Files already on the cloud in this folder are dropped only from the upload list.
        // Held-back files are queued as limit tasks whether or not they are on the cloud.
        List<LocalFileInfo> MobilefilteredFiles = LocalFileRepository.getFilesNotOnCloud(filesCanUpload, cloudFolderPath);
        FileUploadCenter.getInstance().addInitLimitTasks(fileLimitList, cloudFolderPath);
        // i is reused here to hold the count of files above LocalFileFilter's threshold, which the
        // toast uses.
        i = LocalFileFilter.countAboveThreshold(fileInfoList);
        BackupMessages.showBackupResultWithCloud(filesCanUpload.size(), MobilefilteredFiles.size(), i);
        // With autoBackup on, the files are only queued as init tasks, and neither the scan
        // statistics nor the ScanResult are sent.
        if (this.autoBackup) {
            FileUploadCenter.getInstance().addInitTasks(MobilefilteredFiles, cloudFolderPath);
            return;
        }
        FileUploadCenter.getInstance().doUpload(false, MobilefilteredFiles, cloudFolderPath, TransferState.UNKNOWN, false);
        SearchStatReporter.reportScan(MobilefilteredFiles);
        // The sticky ScanResult carries the held-back files as localFiles and the files being
        // uploaded as cloudFiles, so that a subscriber registered later still receives it.
        if (showTopLastReportUploadInfoGroup) {
            ScanResult scanResult = new ScanResult(TipType.FILE_INIT);
            scanResult.localFiles = fileLimitList;
            scanResult.cloudFiles = MobilefilteredFiles;
            EventBus.getDefault().postSticky(scanResult);
        }
    }

    /**
     * Reads the stored init limit tasks back and returns just their file info, in the same order.
     */
    public List<LocalFileInfo> getInitLimitFiles() {
        List<UploadFileItem> initLimitList = FileUploadCenter.getInstance().loadInitLimitTasks();
        List<LocalFileInfo> fileInfoList = new ArrayList();
        for (int i = 0; i < initLimitList.size(); i++) {
            fileInfoList.add(initLimitList.get(i).fileInfo);
        }
        return fileInfoList;
    }

    /**
     * Refreshes the account's storage figures and, if any held-back files are stored, retries them
     * at the cloud root with the fresh quota. A null result does nothing.
     */
    public void refreshStorageAndBackup(TipType tipType) {
        if (tipType == TipType.FILE_INIT) {
            SoftUseUploadController.reportCount(36796, false);
        }
        StorageManager2.getInstance().refreshStorageInfo(new StorageManager2.StorageCallback() {
            public void result(StorageInfo storageInfo) {
                if (storageInfo != null) {
                    FileVipReporter.reportVipState(storageInfo);
                    long usedStorage = storageInfo.currentStorage;
                    long totalStorage = storageInfo.totalStorage;
                    boolean isVip = false;
                    // Any vipLevel other than 0 counts as VIP for the size check in
                    // startBackupFiles.
                    if (storageInfo.vipLevel.toInt() != 0) {
                        isVip = true;
                    }
                    List<LocalFileInfo> fileInfoList = BackupManager.this.getInitLimitFiles();
                    if (!CollectionUtils.isCollectionEmpty(fileInfoList)) {
                        // saveInitLimitList runs before startBackupFiles, which again queues the
                        // files that still don't fit as limit tasks.
                        BackupManager.this.saveInitLimitList();
                        BackupManager.this.startBackupFiles(fileInfoList, "", isVip, totalStorage, usedStorage, true);
                    }
                }
            }
        });
    }

    /**
     * Saves each held-back file into the cache under one shared key, as its own UploadFileItem
     * with an empty path.
     */
    public void saveInitLimitList() {
        List<LocalFileInfo> fileInfoList = getInitLimitFiles();
        if (!CollectionUtils.isCollectionEmpty(fileInfoList)) {
            for (LocalFileInfo fileInfo : fileInfoList) {
                UploadFileItem uploadFileItem = new UploadFileItem(fileInfo, "");
                NewFileCacheStore.getInstance().save("KEY_SAVE_UPLOAD_INIT_LIMIT_LIST", uploadFileItem);
            }
        }
    }

    /**
     * context must be an Activity because it is cast. The dialog is built even for a finishing
     * Activity but is shown only when the Activity is not finishing, and it replaces the previous
     * loadingDialog reference.
     */
    private void showLoadingDialog(Context context) {
        Activity activity = (Activity) context;
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(context, activity.getClass());
        builder.setSecondaryMessage(context.getString(R.string.loadingMessage)).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
        this.loadingDialog = (LoadingDialog) builder.create(3);
        if (!activity.isFinishing()) {
            this.loadingDialog.show();
        }
    }

    public void hideLoading() {
        // Dismisses on the main thread after 1000 ms, acting on whichever dialog loadingDialog
        // holds at that time. Nothing happens if none is showing.
        MainThread2.runOnMainThreadDelayed(new Runnable() {
            public void run() {
                if (BackupManager.this.loadingDialog != null && BackupManager.this.loadingDialog.isShowing()) {
                    BackupManager.this.loadingDialog.dismiss();
                }
            }
        }, 1000);
    }

    /**
     * Clears the stored list in place rather than dropping it, so the list object that was passed
     * to setPendingBackup is emptied too.
     */
    private void resetBackupState() {
        if (this.selectedFiles != null) {
            this.selectedFiles.clear();
        }
        this.pendingPath = "";
        this.limitReason = LimitReason.NONE;
    }

    /**
     * Keeps the list by reference, not as a copy.
     */
    private void setPendingBackup(List<LocalFileInfo> selectedFiles, String cloudFolderName, LimitReason old) {
        this.selectedFiles = selectedFiles;
        this.pendingPath = cloudFolderName;
        this.limitReason = old;
    }
}
