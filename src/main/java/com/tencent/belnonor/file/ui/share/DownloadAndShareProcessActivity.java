/*
 * Receives a list of CloudFileInfo through intent extras, downloads the files with
 * FileDownloadCenter, and opens the share dialog through ShareDialogHelper once every pending file
 * is reported complete. A "from" value of 7 takes handleTencentFileHttpDownload, which uses every
 * file and shows no confirmation. Other values filter the list to supported files and ask first in
 * TransferDialogManager's large-file network dialog. Download events arrive on the main thread
 * through EventBus, which is registered in onCreate and unregistered in onDestroy. They switch
 * between shareLayout and downloadLayout and update the downloading flag, and share-dismiss or
 * not-supported events finish the activity.
 */
package com.tencent.belnonor.file.ui.share;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.protocol.CloudFileInfo;
import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.ui.cloud.FileUpDownloadProgressBar;
import com.tencent.belnonor.ui.dialog.DialogManager;

import app.AppContext;
import app.filesearch.BackupManager;
import app.filesearch.TransferDialogManager;
import app.share.ShareDialogHelper;
import app.share.ShareDismissEvent;
import app.util4.CollectionUtils;
import app.util4.ToastHelper;

import network.NetworkChecker;

import download.DownloadItem2;
import download.FileDownloadCenter;

import file.FileSizeUtils;

import model.CheckedItem;
import model.FileItemRef;
import model.ShareNotSupportEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 支持分享云存储和腾讯文档文件逻辑
 */
public class DownloadAndShareProcessActivity extends AppCompatActivity {

    /**
     * The full list from the intent. It is null if the extra is missing, and initViews requires it
     * to be non-empty.
     */
    private ArrayList<CloudFileInfo> fileInfos = new ArrayList<>();
    /**
     * Files reported complete by handleDownloadResult. Its size is compared with pendingFiles to
     * decide when to share.
     */
    private ArrayList<CloudFileInfo> completedFiles = new ArrayList<>();
    /**
     * The files actually queued for download. In cloud mode this is the filtered subset of
     * fileInfos.
     */
    private ArrayList<CloudFileInfo> pendingFiles = new ArrayList<>();
    /**
     * Latest progress value from a FileItemRef event, cast to int and used by updateProgress.
     */
    private int downloadedBytes;
    /**
     * True from the moment the user allows the download until completion or a reset. While it is
     * true, leaving asks for confirmation.
     */
    private boolean downloading = false;
    /**
     * Highest progress shown so far, which keeps the bar from moving backwards.
     */
    private int maxProgress = 0;
    private ImageView backButton;
    private TextView sizeText;
    /**
     * Origin code read from the intent. 7 selects the document path, and the value is passed on to
     * the share helper.
     */
    private int from;
    private RelativeLayout shareLayout;
    private FileShareIconsView shareIconsView; //文件icon
    private TextView titleText; // 文件名称
    private FileUpDownloadProgressBar progressBar;
    private RelativeLayout downloadLayout;
    private RelativeLayout downloadButton;

    //云盘中文件
    public static void startDownloadForResult(Activity context, int requestCode, int from, ArrayList<CloudFileInfo> fileInfos) {
        // Same extras as startDownloadAndShare, but the caller receives a result through
        // requestCode.
        Intent intent = new Intent(context, DownloadAndShareProcessActivity.class);
        intent.putExtra("from", from);
        intent.putParcelableArrayListExtra("cloud_file_info_list", fileInfos);
        context.startActivityForResult(intent, requestCode);
    }

    public static void startDownloadAndShare(Context context, int from, ArrayList<CloudFileInfo> fileInfos) {
        Intent intent = new Intent(context, DownloadAndShareProcessActivity.class);
        intent.putExtra("from", from);
        intent.putParcelableArrayListExtra("cloud_file_info_list", fileInfos);
        context.startActivity(intent);
    }

    // 腾讯文档中文件
    public static void startDownloadAndShareFromTencentFile(Activity context, CloudFileInfo tencentFileInfo) {
        Intent intent = new Intent(context, DownloadAndShareProcessActivity.class);
        // Fixes the origin to 7 and wraps the single file in a list, so both entry paths share one
        // extra format.
        intent.putExtra("from", 7);
        ArrayList<CloudFileInfo> arrayList = new ArrayList<>();
        arrayList.add(tencentFileInfo);
        intent.putParcelableArrayListExtra("cloud_file_info_list", arrayList);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloadAndShareActivity);
        // Registered before any download starts, so early progress and result events reach this
        // activity.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        fileInfos = intent.getParcelableArrayListExtra("cloud_file_info_list");
        from = intent.getIntExtra("from", 0);
        initViews();

        // With no network, no download is started. The download button is shown so the user can
        // retry later.
        boolean hasNet = NetworkChecker.isNetworkAvailable(AppContext.context);
        if (hasNet) {
            // 云盘分享逻辑
            if (from != 7) {
                startDownload(false);
            } else {
                // 腾讯文档分享逻辑
                handleTencentFileHttpDownload(false);
            }
        } else {
            resetDownloadState();
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    private void confirmExit() {
        // The positive button only dismisses the dialog and stays on this screen. The negative
        // button cancels every file in fileInfos, not only the pending ones, then finishes.
        if (downloading) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(DownloadAndShareProcessActivity.this, BackupManager.class);
            builder.setSecondaryMessageRes(R.string.exitDialogSecondaryMessage).setMessageRes(R.string.exitDialogMessage).setPositiveButtonRes(R.string.exitDialogPositiveButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setNegativeButtonRes(R.string.exitDialogNegativeButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    for (CloudFileInfo item : fileInfos) {
                        FileDownloadCenter.getInstance().cancelDownload(item);
                    }
                    finish();
                }
            });
            builder.create(2).show();
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                }
            });
        } else {
            finish();
        }
    }

    /**
     * 1. 弹窗提示下载
     * 2. 文件分享处理逻辑
     */
    private void startDownload(final boolean autoDownload) {
        // A null list does nothing. When filtering leaves no files, no dialog or download runs and
        // the unfiltered fileInfos are shared directly.
        if (fileInfos != null) {
            pendingFiles = new ArrayList<>(ShareFileUtils.filterSupportedCloudFiles(fileInfos));
            if (!CollectionUtils.isCollectionEmpty(pendingFiles)) {
                // The dialog receives the combined size of the pending files only.
                TransferDialogManager.getInstance().showLargeFileNetworkDialog(this, R.string.networkDialogTitle, R.string.networkDialogMessage, calcTotalSize(pendingFiles), new TransferDialogManager.TransferDialogListener() {
                    @Override
                    public void onAllow() {
                        // 点击弹框继续传输
                        downloading = true;
                        shareLayout.setVisibility(View.VISIBLE);
                        downloadLayout.setVisibility(View.GONE);
                        // For each pending file, a PAUSED entry is resumed and a FAILED entry is
                        // restarted with a last flag of true. A file with no paused or failed
                        // entry, including one whose entry is in another state, is started again
                        // as a new download.
                        if (autoDownload) {
                            // 不要重复启动下载任务
                            ArrayList<DownloadItem2> list = FileDownloadCenter.getInstance().getDownloadList();
                            if (CollectionUtils.isCollectionEmpty(list)) {
                                FileDownloadCenter.getInstance().startDownloadList(false, pendingFiles, TransferState.UNKNOWN, false);
                            } else {
                                for (CloudFileInfo fileInfo : pendingFiles) {
                                    boolean handled = false;
                                    for (DownloadItem2 item : list) {
                                        if (fileInfo.equals(item.fileInfo) && (item.state == TransferState.PAUSED || item.state == TransferState.FAILED)) {
                                            handled = true;
                                            if (item.state == TransferState.PAUSED) {
                                                FileDownloadCenter.getInstance().resumeDownload(fileInfo);
                                            } else if (item.state == TransferState.FAILED) {
                                                List<CloudFileInfo> arrayList = new ArrayList<>();
                                                arrayList.add(fileInfo);
                                                FileDownloadCenter.getInstance().startDownloadList(false, arrayList, TransferState.UNKNOWN, true);
                                            }
                                        }
                                    }
                                    if (!handled) {
                                        List<CloudFileInfo> arrayList = new ArrayList<>();
                                        arrayList.add(fileInfo);
                                        FileDownloadCenter.getInstance().startDownloadList(false, arrayList, TransferState.UNKNOWN, false);
                                    }
                                }
                            }
                        } else {
                            FileDownloadCenter.getInstance().startDownloadList(false, pendingFiles, TransferState.UNKNOWN, false);
                        }
                    }

                    @Override
                    public void onDeny() {
                        // 点击弹框取消
                        if (!autoDownload) {
                            finish();
                        }
                    }
                });
            } else {
                if (!CollectionUtils.isCollectionEmpty(fileInfos)) {
                    // 已经下载完的逻辑直接走分享逻辑,不需要调整云存储重启下载
                    ShareDialogHelper.getInstance().shareCloudFiles(this, from, fileInfos);
                }
            }
        }
    }

    /**
     * 处理腾讯文档分享逻辑
     *
     * @param manualStart 当前下载逻辑是否需要手动触发
     */
    public void handleTencentFileHttpDownload(final boolean manualStart) {
        if (fileInfos != null) {
            pendingFiles = new ArrayList<>(fileInfos);
            if (!CollectionUtils.isCollectionEmpty(pendingFiles)) {
                // 腾讯文档分享支持各种网络条件都下载
                if (manualStart) {
                    ArrayList<DownloadItem2> list = FileDownloadCenter.getInstance().getDownloadList();
                    if (CollectionUtils.isCollectionEmpty(list)) {
                        FileDownloadCenter.getInstance().startDownloadList(false, pendingFiles, TransferState.UNKNOWN, false);
                    } else {
                        for (CloudFileInfo fileInfo : pendingFiles) {
                            boolean handled = false;
                            for (DownloadItem2 item : list) {
                                if (fileInfo.equals(item.fileInfo) && (item.state == TransferState.PAUSED || item.state == TransferState.FAILED)) {
                                    handled = true;
                                    if (item.state == TransferState.PAUSED) {
                                        FileDownloadCenter.getInstance().resumeDownload(fileInfo);
                                    } else if (item.state == TransferState.FAILED) {
                                        List<CloudFileInfo> arrayList = new ArrayList<>();
                                        arrayList.add(fileInfo);
                                        FileDownloadCenter.getInstance().startDownloadList(false, arrayList, TransferState.UNKNOWN, true);
                                    }
                                }
                            }
                            if (!handled) {
                                List<CloudFileInfo> arrayList = new ArrayList<>();
                                arrayList.add(fileInfo);
                                FileDownloadCenter.getInstance().startDownloadList(false, arrayList, TransferState.UNKNOWN, false);
                            }
                        }
                    }
                } else {
                    // The first run queues all files at once, without checking for existing
                    // entries.
                    FileDownloadCenter.getInstance().startDownloadList(false, pendingFiles, TransferState.UNKNOWN, false);
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    private void initViews() {
        //初始化控件
        backButton = findViewById(R.id.backButton);
        sizeText = findViewById(R.id.sizeText);
        shareLayout = findViewById(R.id.shareLayout);
        shareIconsView = findViewById(R.id.shareIconsView);
        titleText = findViewById(R.id.titleText);
        progressBar = findViewById(R.id.progressBar);
        downloadLayout = findViewById(R.id.downloadLayout);
        downloadButton = findViewById(R.id.downloadButton);

        //设置监听事件
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmExit();
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button retries the same path chosen in onCreate, with the flag set to true
                // so existing entries are reconciled.
                boolean netConnected = NetworkChecker.isNetworkAvailable(AppContext.context);
                if (netConnected) {
                    if (from != 7) {
                        // 云存储文件
                        startDownload(true);
                    } else {
                        handleTencentFileHttpDownload(true);
                    }
                } else {
                    ToastHelper.showToast("请检查网络连接");
                }
            }
        });

        //数据填充
        String titleName = fileInfos.size() == 1 ? fileInfos.get(0).filename : "\"" + fileInfos.get(0).filename + "\"等" + fileInfos.size() + "个文件";
        shareIconsView.setDownloadIcons(fileInfos);
        titleText.setText(titleName);
        // The shown size covers every file in fileInfos, including any that the cloud filter later
        // drops.
        sizeText.setText("文件大小: " + FileSizeUtils.formatSize(calcTotalSize(fileInfos)));
    }


    /**
     * 计算文件总的大小
     *
     * @param fileInfos 需要计算的文件
     * @return 大小
     */
    private long calcTotalSize(ArrayList<CloudFileInfo> fileInfos) {
        // Sums fileSize into a long. An empty list gives 0.
        long totalS = 0L;
        for (CloudFileInfo fileInfo : fileInfos) {
            totalS += fileInfo.fileSize;
        }
        return totalS;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDownloadProgress(FileItemRef itemRef) {
        // Events are not matched against this activity's files, so any FileItemRef with an item
        // updates the bar.
        if (itemRef.item != null) {
            if (progressBar != null) {
                shareLayout.setVisibility(View.VISIBLE);
                downloadLayout.setVisibility(View.GONE);
                downloadedBytes = (int) itemRef.item.progress;
                int progress = updateProgress();
                progressBar.setProgress(progress);
            }

            // A paused or failed item switches the screen back to the download button and clears
            // the downloading flag.
            if (itemRef.item.state == TransferState.PAUSED || itemRef.item.state == TransferState.FAILED) {
                resetDownloadState();
            }
        }
    }

    /**
     * 处理下载结果
     * 主要处理分享云存储存文件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDownloadResult(CheckedItem item) {
        // Ignores results for files not in fileInfos. A repeated success for the same file is
        // added again and counts toward the total.
        if (fileInfos.contains(item.item.fileInfo)) {
            if (item.isChecked) {
                completedFiles.add(item.item.fileInfo);
                // Sharing starts when the number of completed files equals the number of pending
                // files.
                if (completedFiles.size() == pendingFiles.size()) {
                    downloading = false;
                    ShareDialogHelper.getInstance().shareCloudFiles(this, from, fileInfos);
                }
                if (item.item.state == TransferState.PAUSED || item.item.state == TransferState.FAILED) {
                    resetDownloadState();
                }
            } else {
                // A result that is not checked counts as unsuccessful, and the download button is
                // shown again.
                resetDownloadState();
            }
        }
    }

    /**
     * 收到不支持分享的事件，这里执行finish
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShareEventNotSupport(ShareNotSupportEvent event) {
        finish();
    }

    /**
     * 重置下载相关状态
     */
    private void resetDownloadState() {
        downloading = false;
        shareLayout.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 更新进度
     */
    private int updateProgress() {
        // For example, with 4 pending files, 1 completed and downloadedBytes 40, this gives 25 +
        // 40/4 = 35. Requires a non-empty pendingFiles.
        float perFile = 1.0f * completedFiles.size() / pendingFiles.size();
        int progress = (int) (perFile * 100 + downloadedBytes / pendingFiles.size());
        // Values above 100, or not above the current maximum, are ignored, so the returned
        // progress never decreases.
        if (progress > maxProgress && progress <= 100) {
            maxProgress = progress;
        }
        return maxProgress;
    }


    /**
     * 分享弹窗已经关闭，该activity直接finish
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDismiss(ShareDismissEvent event) {
        finish();
    }
}
