/*
 * Screen that uploads the selected local files not yet backed up and, once all report done,
 * refreshes the cloud list and shares the matching cloud items. The file list arrives through the
 * intent from startUploadIfNeed. onCreate starts an upload at once when the network is up;
 * otherwise it shows the idle layout with a manual upload button. Progress and results come back
 * as EventBus events on the main thread and drive the progress bar, the uploading flag and the
 * switch between layouts. Leaving while uploading asks first and pauses every selected file's
 * task.
 */
package com.tencent.belnonor.file.ui.share;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.cloud.model.ItemInfo;

import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.protocol.CloudFileInfo;
import com.tencent.protocol.CloudFolderInfo;
import com.tencent.protocol.FileOperateRepo;
import com.tencent.protocol.ListFilesCallback;
import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.ui.cloud.FileUpDownloadProgressBar;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.belnonor.ui.dialog.DialogManager;

import model.ItemHolder;
import model.SelectedItem;
import model.ShareNotSupportEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.util4.CollectionUtils;
import app.util4.ToastHelper;

import app.filesearch.BackupManager;
import app.filesearch.TransferDialogManager;

import file.FileSizeUtils;

import app.AppContext;
import app.upload.FileUploadCenter;

import network.NetworkChecker;

public class UploadAndShareProcessActivity extends AppCompatActivity {

    private ArrayList<LocalFileInfo> selectedFiles = new ArrayList<>();
    /**
     * Files from selectedFiles for which isBackedUp is false. Progress and completion are measured
     * against this list, not against selectedFiles.
     */
    private ArrayList<LocalFileInfo> pendingFiles = new ArrayList<>();
    /**
     * Grows by one per successful upload result; completion is reached when its size equals the
     * size of pendingFiles.
     */
    private ArrayList<LocalFileInfo> uploadedFiles = new ArrayList<>();

    /**
     * Set when the user allows the upload and cleared on completion, pause, failure or idle.
     * Progress events and the exit confirmation depend on it.
     */
    private boolean uploading = false;
    private int uploadedBytes;
    /**
     * The highest percentage shown so far; computeProgress never returns less than this.
     */
    private int maxProgress = 0;

    private ImageView backButton;
    private FileShareIconsView shareIconsView;
    private TextView titleText;
    private RelativeLayout uploadingLayout;
    private TextView sizeText;
    private FileUpDownloadProgressBar progressBar;
    private RelativeLayout idleLayout;
    private RelativeLayout uploadButton;

    public static void startUploadIfNeed(Context context, ArrayList<LocalFileInfo> selectedList) {
        Intent intent = new Intent(context, UploadAndShareProcessActivity.class);
        // The key must match the one read in onCreate.
        intent.putParcelableArrayListExtra("local_file_info_list", selectedList);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_and_share_process);
        // Registered here and unregistered in onDestroy, so events are handled only while the
        // activity exists.
        EventBus.getDefault().register(this);
        selectedFiles = getIntent().getParcelableArrayListExtra("local_file_info_list");

        initViews();
        if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
            // Passing true means denying the network dialog closes the screen. The manual button
            // passes false, so a denial there leaves it open.
            uploadFiles(true);
        } else {
            resetToIdle();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    private void confirmExit() {
        if (uploading) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, BackupManager.class);
            builder.setSecondaryMessageRes(R.string.upload_exit_tip)
                    .setMessageRes(R.string.upload_exit_message)
                    .setPositiveButtonRes(R.string.upload_exit_continue, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .setNegativeButtonRes(R.string.upload_exit_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // Pauses every selected file, including ones that were already backed
                            // up and were never queued.
                            for (LocalFileInfo fileInfo : selectedFiles) {
                                FileUploadCenter.getInstance().pauseTask(fileInfo);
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

    private void uploadFiles(boolean finishAfterUpload) {
        if (selectedFiles != null) {
            pendingFiles = ShareFileUtils.filterUnsupportedLocalFiles(selectedFiles);
            // When every selected file is already backed up, no dialog appears and no layout
            // changes.
            if (!CollectionUtils.isCollectionEmpty(pendingFiles)) {
                // The dialog is given the total size of the pending files only, and uploading
                // starts only from onAllow.
                TransferDialogManager.getInstance().showLargeFileNetworkDialog(this, R.string.upload_share_dialog_title, R.string.upload_share_dialog_message, computeTotalSize(pendingFiles), new TransferDialogManager.TransferDialogListener() {
                    @Override
                    public void onAllow() {
                        // The flag must be set before progress events arrive, because
                        // handlePrepareProgress ignores them while it is false.
                        uploading = true;
                        uploadingLayout.setVisibility(View.VISIBLE);
                        idleLayout.setVisibility(View.GONE);
                        FileUploadCenter.getInstance().doUpload(false, pendingFiles, "", TransferState.UNKNOWN, false);
                    }

                    @Override
                    public void onDeny() {
                        if (finishAfterUpload) {
                            finish();
                        }
                    }
                });
            }
        }
    }

    private void initViews() {
        backButton = findViewById(R.id.upload_share_back);
        shareIconsView = findViewById(R.id.upload_share_icons);
        titleText = findViewById(R.id.upload_share_title);
        uploadingLayout = findViewById(R.id.upload_share_progress_layout);
        sizeText = findViewById(R.id.upload_share_size);
        progressBar = findViewById(R.id.upload_share_progress_bar);
        idleLayout = findViewById(R.id.upload_share_idle_layout);
        uploadButton = findViewById(R.id.upload_share_upload_button);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmExit();
            }
        });
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
                    if (pendingFiles != null) {
                        uploadFiles(false);
                    }
                } else {
                    ToastHelper.showToast("请检查网络连接");
                }
            }
        });

        // One file shows its own name; several show the first name in quotes followed by the
        // count.
        String title = selectedFiles.size() == 1
                ? selectedFiles.get(0).name
                : "\"" + selectedFiles.get(0).name + "\"等" + selectedFiles.size() + "个文件";
        shareIconsView.setUploadIcons(selectedFiles);
        // The size shown covers every selected file, including ones that will not be uploaded.
        sizeText.setText("文件大小: " + FileSizeUtils.formatSize(computeTotalSize(selectedFiles)));
        titleText.setText(title);
    }

    private long computeTotalSize(ArrayList<LocalFileInfo> files) {
        long totalSize = 0L;
        for (LocalFileInfo fileInfo : files) {
            totalSize += fileInfo.size;
        }
        return totalSize;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePrepareProgress(ItemHolder holder) {
        // Events for other files, or ones arriving while no upload runs, are ignored.
        if (holder.item != null && uploading && selectedFiles.contains(holder.item.fileInfo)) {
            if (this.progressBar != null) {
                uploadingLayout.setVisibility(View.VISIBLE);
                idleLayout.setVisibility(View.GONE);

                // The event's value replaces uploadedBytes instead of adding to it, so only the
                // latest event counts.
                uploadedBytes = (int) holder.item.progress;
                int progress = computeProgress();
                this.progressBar.setProgress(progress);
            }

            // A paused or failed file returns the whole screen to idle so the user can press
            // upload again.
            if (holder.item.state == TransferState.PAUSED || holder.item.state == TransferState.FAILED) {
                resetToIdle();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShareEventNotSupport(ShareNotSupportEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUploadResult(SelectedItem item) {
        if (selectedFiles.contains(item.item.fileInfo)) {
            // A result whose isFolder flag is set counts as one finished upload; any other result
            // for a selected file returns the screen to idle.
            if (item.isFolder) {
                uploadedFiles.add(item.item.fileInfo);
                // When the count reaches the pending count, e.g. the second result for 2 pending
                // files, the cloud list is refreshed so findCloudShareItems can find the new
                // uploads.
                if (uploadedFiles.size() == pendingFiles.size()) {
                    uploading = false;
                    FileOperateRepo.getInstance().refreshAll(new ListFilesCallback() {
                        @Override
                        public void onSuccess(@NonNull ArrayList<CloudFileInfo> fileInfos, @NonNull ArrayList<CloudFolderInfo> folderInfos, long totalTimeStamp, long timeStamp) {
                            if (!CollectionUtils.isCollectionEmpty(fileInfos)) {
                                // Matches against selectedFiles, so files that were already backed
                                // up are shared together with the newly uploaded ones.
                                final List<ItemInfo> itemInfos = ShareFileUtils.findCloudShareItems(selectedFiles);
                                ShareProtocolSender.shareFilesToWechat(itemInfos, new ShareProtocolSender.ShareCallback() {
                                    @Override
                                    public void onSuccess(String shareCode) {
                                        // On success ShareManager.shareToWeChat sends its own
                                        // share request and builds the card, and the screen closes
                                        // without waiting for it.
                                        new ShareManager().shareToWeChat(itemInfos,UploadAndShareProcessActivity.this);
                                        finish();
                                    }

                                    @Override
                                    public void onFailure(int retCode) {
                                        ToastHelper.showToast("分享失败"+retCode);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFail(String message) {
                            ToastHelper.showToast("拉取云端列表失败"+message);
                        }
                    });
                }
            } else {
                resetToIdle();
            }
        }
    }

    private void resetToIdle() {
        // Only the flag and layouts reset; uploadedFiles and maxProgress keep their values for a
        // later retry.
        uploading = false;
        uploadingLayout.setVisibility(View.GONE);
        idleLayout.setVisibility(View.VISIBLE);
    }

    private int computeProgress() {
        // With 2 pending files, 1 finished and uploadedBytes 40, 1/2 gives 0.5, times 100 is 50,
        // plus 40/2 = 20 by integer division, so 70.
        float fileProgress = (float) uploadedFiles.size() / pendingFiles.size();
        float currentProgress = fileProgress * 100 + uploadedBytes / pendingFiles.size();
        int progress = (int) currentProgress;
        // The shown progress never goes backwards and stays within 100
        if (progress > maxProgress && progress <= 100) {
            maxProgress = progress;
        }
        return maxProgress;
    }
}
