/*
 * Shows the transfer dialogs (a notice, two login prompts, a large-file mobile-data prompt, and
 * flow warnings before downloads or uploads) and starts the chosen transfer through
 * FileDownloadCenter or FileUploadCenter, posting EventBus events. One lazily created instance
 * keeps two in-memory int policies that start as NetworkPolicy.notDetermined. The general
 * flow-warning methods show a dialog only while the mobile policy is notDetermined; the button
 * picked records onlyWifi or allNetwork, so later calls act at once. Dialog work runs through
 * MainThread2.runOnMainThread, and before any dialog is shown the Context is cast to Activity and
 * checked for isFinishing.
 */
package app.filesearch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.protocol.CloudFileInfo;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.ui.transfercenter.BigFileLimitVipDialog;
import com.tencent.belnonor.file.ui.transfercenter.FileStorageChargeVipDialog;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import com.tencent.belnonor.ui.dialog.FlowWarningDialog;

import app.util4.MainThread2;
import app.util4.ToastHelper;
import app.upload.FileUploadCenter;
import app.entry.EntrySource;
import login.LoginHelper;
import callback.ActivityCallback;
import account.AccountInfo2;
import download.FileDownloadCenter;
import app.report2.SoftUseUploadController;
import file.FileSizeUtils;
import file.StorageCountUtils;
import model.BackupFinishedEvent;
import model.FolderFiles;
import model.KeyValueListener;
import model.UploadStartEvent;
import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Dialog Manager
 */

public class TransferDialogManager {
    /**
     * Answer from showLargeFileNetworkDialog: onAllow when the transfer may go ahead without
     * asking or after the allow button, onDeny after the deny button.
     */
    public interface TransferDialogListener {
        void onAllow();

        void onDeny();
    }



    /**
     * 用户在移动网络下的传输选择，保存至内存
     */
    private int mobileNetworkPolicy = NetworkPolicy.notDetermined.toInt();
    /**
     * Remembered answer to the large-file prompt, kept only in memory; the allow button sets it to
     * allNetwork, while the deny button leaves it notDetermined so the next large file on mobile
     * data asks again.
     */
    private int largeFileNetworkPolicy = NetworkPolicy.notDetermined.toInt();

    /**
     * References released by the two dismiss methods below, which close a dialog only while it is
     * showing.
     */
    private BigFileLimitVipDialog bigFileDialog = null;
    private FileStorageChargeVipDialog storageChargeDialog = null;

    /**
     * Double-checked locking: the first check keeps the common path free of the lock, and the
     * second check inside the lock stops two threads that both saw null from each creating an
     * instance.
     */
    public static TransferDialogManager getInstance() {
        if (instance == null) {
            synchronized (TransferDialogManager.class) {
                if (instance == null) {
                    instance = new TransferDialogManager();
                }
            }
        }
        return instance;
    }

    /**
     * volatile so a thread passing the unlocked check in getInstance sees a fully constructed
     * instance, not a partly published one.
     */
    private static volatile TransferDialogManager instance;

    public int getMobileNetworkPolicy() {
        return mobileNetworkPolicy;
    }

    /**
     * Takes any int; showCloudFlowWarning and the two showLocalFlowWarning methods act only on
     * notDetermined, onlyWifi and allNetwork, so any other value makes them do nothing at all.
     */
    public void setMobileNetworkPolicy(int mobileNetworkPolicy) {
        this.mobileNetworkPolicy = mobileNetworkPolicy;
    }

    public int getLargeFileNetworkPolicy() {
        return largeFileNetworkPolicy;
    }

    /**
     * Any value other than notDetermined or allNetwork makes showLargeFileNetworkDialog skip both
     * the dialog and the listener for large files on mobile data.
     */
    public void setLargeFileNetworkPolicy(int largeFileNetworkPolicy) {
        this.largeFileNetworkPolicy = largeFileNetworkPolicy;
    }

    /**
     * Runs on the main thread because dialogs must be touched there; the reference is cleared only
     * when the dialog was showing, so a dialog that is not showing stays referenced.
     */
    public void dismissStorageChargeDialog() {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (storageChargeDialog != null && storageChargeDialog.isShowing()) {
                    storageChargeDialog.dismiss();
                    storageChargeDialog = null;
                }
            }
        });
    }

    /**
     * Same main-thread pattern as dismissStorageChargeDialog, applied to the big-file dialog.
     */
    public void dismissBigFileDialog() {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (bigFileDialog != null && bigFileDialog.isShowing()) {
                    bigFileDialog.dismiss();
                    bigFileDialog = null;
                }
            }
        });
    }

    /**
     * FROM_TENCENT_FILE selects the Tencent-specific strings; any other source, null included,
     * selects the generic ones.
     */
    public void showTencentFileDialog(final Context context, EntrySource e) {

        int msgId;
        int secondaryMessageId;
        int positiveButtonId;
        if (e == EntrySource.FROM_TENCENT_FILE) {
            msgId = R.string.tencentFileDialogSecondaryMsg;
            secondaryMessageId = R.string.tencentFileDialogMsg;
            positiveButtonId = R.string.tencentFileDialogButton;
        } else {
            msgId = R.string.fileDialogSecondaryMsg;
            secondaryMessageId = R.string.fileDialogMsg;
            positiveButtonId = R.string.fileDialogButton;
        }

        final int msg = msgId;
        final int smsg = secondaryMessageId;
        final int pSrc = positiveButtonId;
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A finishing Activity gets no dialog; the cast throws ClassCastException if c is
                // not an Activity.
                if (!((Activity) context).isFinishing()) {
                    // One count is reported when the dialog is shown and a second when its button
                    // is pressed.
                    SoftUseUploadController.reportCount(36297, false);
                    DialogBuilder builder = new DialogBuilder(context, BackupManager.class);
                    builder.setSecondaryMessageRes(msg).setMessageRes(smsg).setPositiveButtonRes(pSrc, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SoftUseUploadController.reportCount(36298, false);
                            dialog.dismiss();
                        }
                    });
                    Dialog dialog = builder.create(1);
                    // Cancelable, so the back key can close it without pressing the button.
                    dialog.setCancelable(true);
                    dialog.show();
                }
            }
        });


    }

    /**
     * 提示登录
     *
     * @param c context
     */
    public <T> void showLoginDialog(final T selected, final String path, final Context c, final EntrySource entrySource) {
        // Pressing the button runs startBackup again (not forced) with the same selection, path and
        // entry source. The same Activity cast precondition applies.
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!((Activity) c).isFinishing()) {
                    DialogBuilder builder = new DialogBuilder(c, TransferDialogManager.class);
                    builder.setSecondaryMessage(c.getString(R.string.loginDialogSecondaryMsg)).setMessage(c.getString(R.string.loginDialogMsg)).setPositiveButton(c.getString(R.string.loginDialogButton), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BackupManager.getInstance().startBackup(selected, path, (Activity) c, false, entrySource);
                        }
                    });
                    Dialog dialog = builder.create(1);
                    dialog.show();
                }
            }
        });


    }

    /**
     * 提示登录，登录后重试
     *
     * @param br
     * @param c
     */
    public void showLoginAndLoginRetryDialog(final BackupRequest br, final Context c) {
        // Pressing the button starts login rather than retrying directly; the retry happens only
        // in the login callback, and only when the callback's Activity is alive and not finishing
        // and the account is logged in. If either check fails, the request is dropped without
        // notice.
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!((Activity) c).isFinishing()) {
                    DialogBuilder builder = new DialogBuilder(c, TransferDialogManager.class);
                    builder.setSecondaryMessage(c.getString(R.string.loginDialogSecondaryMsg)).setMessage(c.getString(R.string.loginDialogMsg)).setPositiveButton(c.getString(R.string.loginDialogButton), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LoginHelper.getInstance().login((Activity) c, new ActivityCallback() {
                                @Override
                                public void run(Activity mActivity) {
                                    if (mActivity != null && !mActivity.isFinishing()) {
                                        if (AccountInfo2.getInstance().isLogined()) {
                                            // The Activity handed to the callback is finished
                                            // before the retry event is posted; the event is
                                            // sticky, so a subscriber that registers after the
                                            // post still receives the latest KeyValueListener
                                            // carrying the request's destination, data and file
                                            // source.
                                            mActivity.finish();
                                            // retry protocol.
                                            EventBus.getDefault().postSticky(new KeyValueListener<>(br.destPath, br.data, br.fileSource));
                                        }
                                    }
                                }
                            });
                        }
                    });
                    Dialog dialog = builder.create(1);
                    dialog.show();
                }
            }
        });

    }

    /**
     * Asks only for files larger than 52428800 bytes (50 MB) while not on Wi-Fi: a 60 MB file on
     * mobile data with policy notDetermined shows the dialog, while a file of exactly 52428800
     * bytes proceeds at once. With policy allNetwork a large file proceeds; with any other policy
     * neither listener method is called.
     */
    public void showLargeFileNetworkDialog(final Context c, final int primaryString, final int secondaryString, final long fsize, final TransferDialogListener listener) {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // 超过 50MB 且不在 Wi-Fi 下才提示
                if (fsize > 52428800L && NetworkUtil.getNetworkType() != NetworkType.WIFI) {
                    //没有记录流程，或者还需要记录一次
                    if (largeFileNetworkPolicy == NetworkPolicy.notDetermined.toInt()) {
                        // The Activity cast happens only on this dialog path, so small files or
                        // Wi-Fi accept any Context.
                        if (!((Activity) c).isFinishing()) {
                            DialogBuilder builder = new DialogBuilder(c, BackupManager.class);
                            builder.setSecondaryMessageRes(secondaryString).setMessageRes(primaryString).setPositiveButtonRes(R.string.largeFileAllowButton, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Remembering allNetwork makes later large files on mobile
                                    // data skip this dialog; onAllow runs after the dialog is
                                    // dismissed.
                                    largeFileNetworkPolicy = NetworkPolicy.allNetwork.toInt();
                                    if (null != listener) {
                                        listener.onAllow();
                                    }
                                }
                            }).setNegativeButtonRes(R.string.largeFileDenyButton, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deny leaves the policy unchanged, so the next large file
                                    // asks again.
                                    dialog.dismiss();
                                    if (null != listener) {
                                        listener.onDeny();
                                    }
                                }
                            });
                            // Not cancelable, so the back key cannot close it without a choice.
                            builder.setCancelable(false);
                            Dialog dialog = builder.create(2);
                            dialog.show();
                            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    listener.onDeny();
                                }
                            });
                        }

                    } else if (largeFileNetworkPolicy == NetworkPolicy.allNetwork.toInt()) {
                        // A large file on mobile data proceeds without a dialog once an earlier
                        // one was allowed.
                        if (null != listener) {
                            listener.onAllow();
                        }
                    }
                } else {
                    // Files of 50 MB or less, or of any size on Wi-Fi, proceed straight away when
                    // a listener is given.
                    if (listener != null) {
                        listener.onAllow();
                    }
                }
            }
        });
    }

    /**
     * 下载前检查网络环境<br>
     *
     * @param c 上下文
     */
    public void checkCloudFlowAndDownload(List<CloudFileInfo> allFiles, List<CloudFileInfo> needDownloadFiles, Context c) {
        // Same checks as showCloudFlowWarning, with no listener to report the chosen action.
        showCloudFlowWarning(allFiles, needDownloadFiles, c, null);
    }

    /**
     * 下载前检查网络环境<br>
     *
     * @param c 上下文
     */
    public void showCloudFlowWarning(final List<CloudFileInfo> allFiles, final List<CloudFileInfo> needDownloadFiles, final Context c, final FlowWarningListener flowWarningListener) {
        // With policy notDetermined it asks and lets the button decide; onlyWifi queues the files
        // for Wi-Fi and allNetwork downloads now, both without a dialog. The listener, if given,
        // hears the same action on each of these three paths, and the helpers record the choice so
        // later calls skip the dialog.
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mobileNetworkPolicy == NetworkPolicy.notDetermined.toInt()) {
                    if (!((Activity) c).isFinishing()) {
                        final FlowWarningDialog dialog = new FlowWarningDialog(c);
                        // The traffic shown is the total of needDownloadFiles only; allFiles
                        // serves just the result message in downloadNow.
                        long size = StorageCountUtils.sumCloudSize(needDownloadFiles);
                        dialog.setCancelButton(c.getString(R.string.downloadWaitWifiButton), new View.OnClickListener() {//等待WI_FI

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                downloadOnWifi(needDownloadFiles, c);
                                if (flowWarningListener != null) {
                                    flowWarningListener.onAction(FlowWarningListener.FlowWarningAction.FLOW_WARNING_DIALOG_WAIT_WIFI);
                                }
                            }
                        });

                        dialog.setConfirmButton(c.getString(R.string.downloadNowButton), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                downloadNow(allFiles, needDownloadFiles);
                                if (flowWarningListener != null) {
                                    flowWarningListener.onAction(FlowWarningListener.FlowWarningAction.FLOW_WARNING_DIALOG_DOWNLOAD_RIGHTNOW);
                                }

                            }
                        });

                        String sumSize = FileSizeUtils.formatSize(size);
                        dialog.setFlowSumText(sumSize);
                        dialog.setTipText(c.getString(R.string.downloadFlowTip));
                        dialog.show();
                    }
                } else if (mobileNetworkPolicy == NetworkPolicy.onlyWifi.toInt()) {
                    downloadOnWifi(needDownloadFiles, c);
                    if (flowWarningListener != null) {
                        flowWarningListener.onAction(FlowWarningListener.FlowWarningAction.FLOW_WARNING_DIALOG_WAIT_WIFI);
                    }
                } else if (mobileNetworkPolicy == NetworkPolicy.allNetwork.toInt()) {
                    // 如果都允许，直接立即云备份恢复
                    downloadNow(allFiles, needDownloadFiles);
                    if (flowWarningListener != null) {
                        flowWarningListener.onAction(FlowWarningListener.FlowWarningAction.FLOW_WARNING_DIALOG_DOWNLOAD_RIGHTNOW);
                    }
                }
            }
        });
    }


    /**
     * wi-fi策略下载<br>
     *     相关后台工作处理<br>
     * @param needDownFiles 需要下载的文件
     * @param c             上下文
     */
    private void downloadOnWifi(List<CloudFileInfo> needDownFiles, Context c) {
        // Records onlyWifi first, then passes the files to prepareDownloads instead of
        // startDownload, posts BackupFinishedEvent and shows the wait-for-Wi-Fi toast; c is used
        // only to read that string.
        mobileNetworkPolicy = NetworkPolicy.onlyWifi.toInt();
        FileDownloadCenter.getInstance().prepareDownloads(needDownFiles);
        EventBus.getDefault().post(new BackupFinishedEvent());
        ToastHelper.showToast(c.getString(R.string.downloadWaitWifiToast));
    }


    /**
     * 直接下载<br>
     *     相关后台处理。
     * @param allFiles          所有文件
     * @param needDownloadFiles 所有需要下载的文件
     */
    private void downloadNow(List<CloudFileInfo> allFiles, List<CloudFileInfo> needDownloadFiles) {
        // Records allNetwork, starts the download at once, posts BackupFinishedEvent and reports
        // counts: with 10 files in allFiles and 4 to download, showBackupResult gets (10, 4).
        mobileNetworkPolicy = NetworkPolicy.allNetwork.toInt();
        FileDownloadCenter.getInstance().startDownload(needDownloadFiles, TransferState.UNKNOWN, false);
        EventBus.getDefault().post(new BackupFinishedEvent());
        BackupMessages.showBackupResult(allFiles.size(), needDownloadFiles.size());
    }

    /**
     * Upload counterpart of showCloudFlowWarning, but here the finishing check wraps every branch,
     * so a finishing Activity gets no upload even when the policy is already decided. bl hears
     * only a button press, not the direct onlyWifi or allNetwork paths.
     */
    public void showLocalFlowWarning(final List<LocalFileInfo> allFiles, final List<LocalFileInfo> toBackupFiles, final String dir, final Context c, final boolean isNeedPayAboutBigFile, final BackupEvents bl) {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!((Activity) c).isFinishing()) {
                    if (mobileNetworkPolicy == NetworkPolicy.notDetermined.toInt()) {
                        final FlowWarningDialog dialog = new FlowWarningDialog(c);
                        // Traffic is summed from toBackupFiles, the files that will actually
                        // upload.
                        long size = StorageCountUtils.sumLocalSize(toBackupFiles);
                        dialog.setCancelButton(c.getString(R.string.uploadWaitWifiButton), new View.OnClickListener() {//等待WI_FI
                            @Override
                            public void onClick(View v) {
                                if (bl != null) {
                                    // The callback runs before the dialog closes and before the
                                    // uploads are queued.
                                    bl.onDialogAction(BackupEvents.DialogAction.FLOW_WARNING_DIALOG_WAIT_WIFI);
                                }
                                dialog.dismiss();
                                uploadOnWifi(toBackupFiles, dir, c);
                            }
                        });

                        dialog.setConfirmButton(c.getString(R.string.uploadNowButton), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (bl != null) {
                                    bl.onDialogAction(BackupEvents.DialogAction.FLOW_WARNING_DIALOG_BACKUP_RIGHTNOW);
                                }
                                dialog.dismiss();
                                uploadNow(allFiles, toBackupFiles, dir, isNeedPayAboutBigFile);

                            }
                        });
                        String sumSize = FileSizeUtils.formatSize(size);
                        // Every letter B is removed and the result trimmed, so a size text such as
                        // "12.5 MB" is shown as "12.5 M".
                        if (sumSize != null && sumSize.contains("B")) {
                            sumSize = sumSize.replace("B", "");
                        }
                        dialog.setFlowSumText(sumSize.trim());
                        dialog.setTipText(c.getString(R.string.uploadFlowTip));
                        dialog.show();
                    } else if (mobileNetworkPolicy == NetworkPolicy.onlyWifi.toInt()) {
                        uploadOnWifi(toBackupFiles, dir, c);
                    } else if (mobileNetworkPolicy == NetworkPolicy.allNetwork.toInt()) {
                        // 如果都允许，直接立即云备份恢复
                        uploadNow(allFiles, toBackupFiles, dir, isNeedPayAboutBigFile);
                    }
                }
            }
        });
    }

    /**
     * Variant with fixed labels and no size figure. Cancel reports WAIT_WIFI but queues nothing
     * and leaves the policy notDetermined, so the next call shows the dialog again; confirm
     * uploads now and records allNetwork.
     */
    public void showLocalFlowWarningForMobile(final List<LocalFileInfo> allFiles, final List<LocalFileInfo> toBackupFiles, final String dir, final Context c, final boolean isNeedPayAboutBigFile, final BackupEvents bl) {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!((Activity) c).isFinishing()) {
                    if (mobileNetworkPolicy == NetworkPolicy.notDetermined.toInt()) {
                        final FlowWarningDialog dialog = new FlowWarningDialog(c);
                        dialog.setCancelButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (bl != null) {
                                    bl.onDialogAction(BackupEvents.DialogAction.FLOW_WARNING_DIALOG_WAIT_WIFI);
                                }
                                dialog.dismiss();
                            }
                        });

                        dialog.setConfirmButton("继续上传", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (bl != null) {
                                    bl.onDialogAction(BackupEvents.DialogAction.FLOW_WARNING_DIALOG_BACKUP_RIGHTNOW);
                                }
                                dialog.dismiss();
                                uploadNow(allFiles, toBackupFiles, dir, isNeedPayAboutBigFile);
                            }
                        });
                        String sumSize = "";
                        dialog.setFlowSumText(sumSize);
                        dialog.setTipText("当前处于移动网络，继续上传将消耗");
                        // Outside taps and the back key are both blocked, so only the two buttons
                        // close this dialog.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // Returning true consumes both the press and the release of back;
                                // every other key passes on.
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    return true;
                                }
                                return false;
                            }
                        });
                        dialog.show();
                    } else if (mobileNetworkPolicy == NetworkPolicy.onlyWifi.toInt()) {
                        uploadOnWifi(toBackupFiles, dir, c);
                    } else if (mobileNetworkPolicy == NetworkPolicy.allNetwork.toInt()) {
                        // 如果都允许，直接立即云备份恢复
                        uploadNow(allFiles, toBackupFiles, dir, isNeedPayAboutBigFile);
                    }
                }
            }
        });
    }


    /**
     * wi-fi策略上传<br>
     *     相关后台任务<br>
     * @param toBackupFiles 要备份的文件
     * @param dir           备份到的目录
     * @param c             上下文
     */
    private void uploadOnWifi(List<LocalFileInfo> toBackupFiles, String dir, Context c) {
        // Queues the uploads, posts FolderFiles then UploadStartEvent, shows the wait-for-Wi-Fi
        // toast, and records onlyWifi last so later calls skip the dialog.
        FileUploadCenter.getInstance().addTasks(toBackupFiles, dir);
        EventBus.getDefault().post(new FolderFiles(toBackupFiles, dir));
        EventBus.getDefault().post(new UploadStartEvent());
        ToastHelper.showToast(c.getString(R.string.uploadWaitWifiToast));
        mobileNetworkPolicy = NetworkPolicy.onlyWifi.toInt();
    }


    /**
     * 立马上传<br>
     *     相关后台工作。<br>
     * @param allFiles          文件的所有集合
     * @param toBackupFiles     要备份的文件集合
     * @param dir               备份到的目录
     * @param isNeedPayAboutBigFile  区分收费/ 免费文件上传
     */
    private void uploadNow(List<LocalFileInfo> allFiles, List<LocalFileInfo> toBackupFiles, String dir, boolean isNeedPayAboutBigFile) {
        // isNeedPayAboutBigFile is passed straight to startUpload. The big-file count uses
        // allFiles and the static LocalFileFilter threshold: with 8 files, 3 of them at or above
        // it and 5 to back up, showBackupResultWithCloud gets (8, 5, 3).
        FileUploadCenter.getInstance().startUpload(toBackupFiles, dir, TransferState.UNKNOWN, isNeedPayAboutBigFile);
        EventBus.getDefault().post(new FolderFiles(toBackupFiles, dir));
        int bigFileSize = LocalFileFilter.countAboveThreshold(allFiles);
        BackupMessages.showBackupResultWithCloud(allFiles.size(), toBackupFiles.size(), bigFileSize);
        EventBus.getDefault().post(new UploadStartEvent());
        // The policy is recorded after the events, so it only affects later calls.
        mobileNetworkPolicy = NetworkPolicy.allNetwork.toInt();

    }

    /**
     * 下载前检查网络环境<br>
     *
     * @param c 上下文
     */
    public void showCloudFlowWarningForBackup(final List<CloudFileInfo> allFiles, final List<CloudFileInfo> toBackupFiles, final Context c) {
        // Always shows the dialog: mobileNetworkPolicy is neither read nor changed here. Each
        // button instead stores a boolean as text in BackupManager2.allowMobileData, then prepares
        // or starts the download of toBackupFiles the same way downloadOnWifi and downloadNow do.
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!((Activity) c).isFinishing()) {
                    final FlowWarningDialog dialog = new FlowWarningDialog(c);
                    long size = StorageCountUtils.sumCloudSize(toBackupFiles);
                    dialog.setCancelButton(c.getString(R.string.downloadWaitWifiButton), new View.OnClickListener() {//等待WI_FI

                        @Override
                        public void onClick(View v) {
                            BackupManager2.getInstance().allowMobileData = String.valueOf(true);
                            dialog.dismiss();
                            FileDownloadCenter.getInstance().prepareDownloads(toBackupFiles);
                            EventBus.getDefault().post(new BackupFinishedEvent());
                            ToastHelper.showToast(c.getString(R.string.downloadWaitWifiToast));
                        }
                    });

                    dialog.setConfirmButton(c.getString(R.string.downloadNowButton), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            BackupManager2.getInstance().allowMobileData = String.valueOf(false);
                            dialog.dismiss();
                            FileDownloadCenter.getInstance().startDownload(toBackupFiles, TransferState.UNKNOWN, false);
                            EventBus.getDefault().post(new BackupFinishedEvent());
                            // Counts come from the two lists: 6 in allFiles and 2 to back up gives
                            // showBackupResult(6, 2).
                            BackupMessages.showBackupResult(allFiles.size(), toBackupFiles.size());
                        }
                    });
                    String sumSize = FileSizeUtils.formatSize(size);
                    dialog.setFlowSumText(sumSize);
                    dialog.setTipText(c.getString(R.string.downloadFlowTip));
                    dialog.show();
                }
            }
        });
    }

    /**
     * Always shows the dialog and never reads mobileNetworkPolicy. The size shown comes from
     * backupRequest.data, cast unchecked to a list of LocalFileInfo, while both buttons act on
     * toBackupFiles and backupRequest.destPath; the request's callback is optional.
     */
    public void showLocalFlowWarningForBackup(final BackupRequest backupRequest, final List<LocalFileInfo> toBackupFiles, final Context c) {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!((Activity) c).isFinishing()) {
                    final FlowWarningDialog dialog = new FlowWarningDialog(c);
                    long size = StorageCountUtils.sumLocalSize((List<LocalFileInfo>) backupRequest.data);
                    dialog.setCancelButton(c.getString(R.string.uploadWaitWifiButton), new View.OnClickListener() {//等待WI_FI
                        @Override
                        public void onClick(View v) {
                            BackupManager2.getInstance().allowMobileData = String.valueOf(true);
                            if (backupRequest.callback != null) {
                                backupRequest.callback.onDialogAction(BackupEvents.DialogAction.FLOW_WARNING_DIALOG_WAIT_WIFI);
                            }
                            dialog.dismiss();
                            FileUploadCenter.getInstance().addTasks(toBackupFiles, backupRequest.destPath);
                            EventBus.getDefault().post(new FolderFiles(toBackupFiles, backupRequest.destPath));
                            ToastHelper.showToast(c.getString(R.string.uploadWaitWifiToast));
                        }
                    });

                    dialog.setConfirmButton(c.getString(R.string.uploadNowButton), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            BackupManager2.getInstance().allowMobileData = String.valueOf(false);
                            if (backupRequest.callback != null) {
                                backupRequest.callback.onDialogAction(BackupEvents.DialogAction.FLOW_WARNING_DIALOG_BACKUP_RIGHTNOW);
                            }
                            dialog.dismiss();
                            // The pay flag is fixed at false here, and unlike uploadNow no
                            // UploadStartEvent or result message follows.
                            FileUploadCenter.getInstance().startUpload(toBackupFiles, backupRequest.destPath, TransferState.UNKNOWN,false);
                            EventBus.getDefault().post(new FolderFiles(toBackupFiles, backupRequest.destPath));
                        }
                    });
                    String sumSize = FileSizeUtils.formatSize(size);
                    if (sumSize != null && sumSize.contains("B")) {
                        sumSize = sumSize.replace("B", "");
                    }
                    dialog.setFlowSumText(sumSize.trim());
                    dialog.setTipText(c.getString(R.string.uploadFlowTip));
                    dialog.show();
                }
            }
        });

    }
}
