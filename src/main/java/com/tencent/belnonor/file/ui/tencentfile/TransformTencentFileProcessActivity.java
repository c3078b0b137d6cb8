/*
 * Runs the screen that turns a local or cloud file into an opened document page, with progress,
 * error and retry views. startFromLocal or startFromCloud put the source and the file into the
 * intent. onCreate registers with EventBus, reads the intent and builds the views, and initViews
 * ends by calling prepareFile. A local file with no cloud copy is uploaded first, and the upload
 * result event leads to openEditor. A local file that already has a cloud copy, and any cloud
 * file, go to downloadCloudFile. Preview-URL failures can fall back to a download or to
 * authorization, whose result re-enters openEditor, and a success opens TencentFileDetailActivity
 * and finishes.
 */
package com.tencent.belnonor.file.ui.tencentfile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.protocol.CloudFileInfo;
import com.tencent.protocol.TransferQueue;
import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.ui.browser.TBSX5Activity;
import com.tencent.belnonor.file.ui.cloud.FileUpDownloadProgressBar;
import com.tencent.belnonor.file.ui.cloudfiledetail.CloudFileDetailActivity;
import com.tencent.belnonor.file.ui.share.FileShareIconsView;
import com.tencent.belnonor.filescanner.LocalFileInfo;

import account.AccountInfo2;

import network.NetworkChecker;

import app.AppContext;
import app.filesearch.BackupEvents;
import app.upload.FileUploadCenter;
import app.util4.MainThread2;
import app.util4.ToastHelper;

import docs.DocManager;

import app.report2.SoftUseUploadController;

import filecheck.FileCheckHelper;

import file.FileSizeUtils;
import file.FileVipReporter;

import model.AccountChangedEvent;
import model.ItemHolder;
import model.SelectedItem;

import storage.StorageInfo;
import storage.StorageManager2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TransformTencentFileProcessActivity extends AppCompatActivity {

    public static final int FROM_LOCAL = 1;
    public static final int FROM_CLOUD = 2;
    public static final String FROM = "FROM";
    public static final String EXTRA_DATA = "EXTRA_DATA";
    public static final String PREVIEW_FROM = "PREVIEW_FROM";
    public static final String PREVIEW_FOLDERNAME = "PREVIEW_FOLDERNAME";
    private TextView nameText;
    private ImageView previewImage;
    private TextView sizeText;
    private FileShareIconsView iconsView;
    private RelativeLayout progressLayout;
    private RelativeLayout errorLayout;
    private TextView statusText;
    private com.tencent.belnonor.file.ui.cloud.FileUpDownloadProgressBar progressBar;
    private RelativeLayout retryLayout;
    private int stage; // 1: downloading stage 2: uploading stage
    private int operation; // 3: 上传 4: 打开编辑 5: 下载
    /**
     * Only showProgress sets this true, and showError sets it false. cancelOperation pauses or
     * stops work only while it is true.
     */
    private boolean progressShown = false;
    public int from;
    public LocalFileInfo localFileInfo;
    public CloudFileInfo cloudFileInfo;

    /**
     * In the shown code, previewFrom and folderName are read only by the wait-for-Wi-Fi fallback,
     * which passes them on to TBSX5Activity.
     */
    public static void startFromLocal(Activity activity, LocalFileInfo localFileInfo, int previewFrom, String folderName) {
        Intent intent = new Intent(activity, TransformTencentFileProcessActivity.class);
        intent.putExtra(FROM, FROM_LOCAL);
        intent.putExtra(EXTRA_DATA, localFileInfo);
        intent.putExtra(PREVIEW_FROM, previewFrom);
        intent.putExtra(PREVIEW_FOLDERNAME, folderName);
        activity.startActivity(intent);
    }

    public static void startFromCloud(Activity activity, CloudFileInfo cloudFileInfo) {
        Intent intent = new Intent(activity, TransformTencentFileProcessActivity.class);
        intent.putExtra(FROM, FROM_CLOUD);
        intent.putExtra(EXTRA_DATA, cloudFileInfo);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transform_process);
        // Registration comes before readIntent and initViews because prepareFile may start an
        // upload whose progress and result arrive as events. onDestroy unregisters it.
        EventBus.getDefault().register(this);
        readIntent();
        initViews();
        // Reports a usage count when the screen opens. openDetailPage reports a second count on
        // success.
        SoftUseUploadController.reportCount(37987, false);
    }

    private void initViews() {
        previewImage = (ImageView) findViewById(R.id.preview_image);
        sizeText = (TextView) findViewById(R.id.size_text);
        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        iconsView = (FileShareIconsView) findViewById(R.id.icons_view);
        nameText = (TextView) findViewById(R.id.name_text);
        progressBar = (FileUpDownloadProgressBar) findViewById(R.id.progress_bar);
        errorLayout = (RelativeLayout) findViewById(R.id.error_layout);
        retryLayout = (RelativeLayout) findViewById(R.id.retry_layout);
        statusText = (TextView) findViewById(R.id.status_text);
        // Tapping the preview image cancels the current transfer and closes the screen.
        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelOperation();
            }
        });
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the step named by operation. 3 resumes the paused upload, 4
                // reloads the editor URL and 5 restarts the download. The progress view is shown
                // afterwards even when operation matches no case.
                if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
                    switch (operation) {
                        case 3: // 上传
                            FileUploadCenter.getInstance().resumeTask(localFileInfo);
                            break;
                        case 4: // 打开编辑
                            openEditor();
                            break;
                        case 5: // 下载
                            downloadCloudFile();
                            break;
                        default:
                            break;
                    }
                    showProgress();
                } else {
                    ToastHelper.showToast("请检查网络连接");
                }
            }
        });

        // Both branches wrap the single file in a one-item list for the icon view. The size and
        // name come from differently named fields on the two file types.
        if (from == FROM_LOCAL) {
            java.util.ArrayList<LocalFileInfo> tmpList = new java.util.ArrayList<LocalFileInfo>();
            tmpList.add(localFileInfo);
            iconsView.setUploadIcons(tmpList);
            sizeText.setText("文件大小: " + FileSizeUtils.formatSize(localFileInfo.size));
            nameText.setText(localFileInfo.name);
        } else if (from == FROM_CLOUD) {
            java.util.ArrayList<CloudFileInfo> tmpList = new java.util.ArrayList<CloudFileInfo>();
            tmpList.add(cloudFileInfo);
            iconsView.setDownloadIcons(tmpList);
            sizeText.setText("文件大小: " + FileSizeUtils.formatSize(cloudFileInfo.fileSize));
            nameText.setText(cloudFileInfo.filename);
        }
        // Work starts only after every view is bound above, because its callbacks call
        // updateProgress and showError.
        prepareFile();
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing FROM defaults to FROM_CLOUD. EXTRA_DATA is then read into the field that
            // matches the source.
            from = intent.getIntExtra(FROM, FROM_CLOUD);

            if (from == FROM_LOCAL) {
                localFileInfo = intent.getParcelableExtra(EXTRA_DATA);
            } else if (from == FROM_CLOUD) {
                cloudFileInfo = intent.getParcelableExtra(EXTRA_DATA);
            }
        } else {
            finish();
        }
    }

    private void prepareFile() {
        if (from == FROM_LOCAL) {
            // Looks up an existing cloud copy of the local file to choose between uploading and
            // downloading.
            cloudFileInfo = FileCheckHelper.findCloudFile(localFileInfo);
            if (cloudFileInfo == null) { //还未备份至腾讯文档，需要备份
                stage = 2;
                operation = 3;
                // Upload progress arrives through handlePrepareProgress and completion through
                // handleUploadResult. flowWarningListener reacts to the data-usage warning dialog.
                TencentFileBackupManager.getInstance().backupFiles(localFileInfo, TransformTencentFileProcessActivity.this, flowWarningListener);
            } else {// 备份过了，则直接下载云端文件
                stage = 1;
                operation = 5;
                downloadCloudFile();
            }
        } else if (from == FROM_CLOUD) {
            stage = 1;
            operation = 5;
            downloadCloudFile();
        }
    }

    private BackupEvents flowWarningListener = new BackupEvents() {

        @Override
        public void onDialogAction(BackupEvents.DialogAction dialogAction) {
            // Choosing to wait for Wi-Fi abandons the transform and finishes this screen. A local
            // file opens in the plain preview with the original PREVIEW_FROM and folder name; a
            // cloud file opens its detail page.
            if (dialogAction == BackupEvents.DialogAction.FLOW_WARNING_DIALOG_WAIT_WIFI) {
                if(from == FROM_LOCAL) {
                    TBSX5Activity.show(TransformTencentFileProcessActivity.this, localFileInfo, getIntent().getIntExtra(PREVIEW_FROM, FROM_LOCAL), getIntent().getStringExtra(PREVIEW_FOLDERNAME));
                } else if(from == FROM_CLOUD) {
                    CloudFileDetailActivity.start(TransformTencentFileProcessActivity.this, cloudFileInfo);
                }
                finish();
            }
        }

        @Override
        public void onStatus(BackupEvents.StatusType statusType) {

        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Maps download progress 0..1 onto 0..100. Once the activity is finishing, the next progress
     * callback stops the transfer instead of updating views.
     */
    private void downloadCloudFile() {
        operation = 5;
        if (!isFinishing()) {
            TransferQueue.getInstance().downloadWithRetry(cloudFileInfo, new TransferQueue.ProgressCallback() {
                @Override
                public void onProgress(float progress) {
                    if (!isFinishing()) {
                        updateProgress((int) (progress * 100.0F));
                    } else {
                        TransferQueue.getInstance().stopDownload();
                    }
                }

                @Override
                public void onFail2(int rst) {
                    // The failure goes through buildErrorInfo, so the message and retry flag
                    // follow its code table.
                    showError(TencentFileHelper.getInstance().buildErrorInfo(rst));
                }

                @Override
                public void onSuccess2(String path) {
                    if (!isFinishing()) {
                        openDetailPage(path);
                    }
                }
            });
        }
    }

    /**
     * The preview-URL phase maps progress 0..1 onto 33..66, after the upload phase's 0..33. For
     * example, 0.5 gives (int) 16.5 + 33 = 49.
     */
    private void openEditor() {
        operation = 4;
        TransferQueue.getInstance().loadPreviewUrl(cloudFileInfo, new TransferQueue.ProgressCallback() {

            @Override
            public void onProgress(float progress) {
                updateProgress((int) (progress * 33.0F) + 33);
            }

            @Override
            public void onFail2(int rst) {
                // Progress is raised to 50 before the fallback is chosen. A fallback download then
                // maps 0..1 onto 50..100.
                updateProgress(50);
                if (isFinishing()) {
                    return;
                }
                if (rst == -29) { // 需要先下载
                    // Switching operation to 5 makes a retry or cancel during this download act on
                    // the download.
                    operation = 5;
                    TransferQueue.getInstance().downloadWithRetry(cloudFileInfo, new TransferQueue.ProgressCallback() {
                        @Override
                        public void onProgress(float progress) {
                            // Unlike the plain download, this path still posts progress after it
                            // asks the download to stop.
                            if (isFinishing()) {
                                TransferQueue.getInstance().stopDownload();
                            }
                            updateProgress((int) (progress * 50.0F) + 50);
                        }

                        @Override
                        public void onFail2(int rst) {
                            showError(TencentFileHelper.getInstance().buildErrorInfo(rst));
                        }

                        @Override
                        public void onSuccess2(String path) {
                            updateProgress(100);
                            if (!isFinishing()) {
                                openDetailPage(path);
                            }
                        }
                    });
                } else if (rst == -34) { // 需要腾讯文档授权
                    // Opens the authorization screen. Its outcome returns through
                    // onActivityResult, which reruns openEditor on success.
                    DocManager.getInstance().authorize(TransformTencentFileProcessActivity.this);
                } else {
                    showError(TencentFileHelper.getInstance().buildErrorInfo(rst));
                }
            }

            @Override
            public void onSuccess2(String path) {
                updateProgress(100);
                if (!isFinishing()) {
                    openDetailPage(path);
                }
            }
        });
    }

    private void updateProgress(int progress) {
        // Posting to the bar runs the update on the UI thread, whichever thread the caller is on.
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                int newProgress = 0;
                // The tag holds the highest value shown, so progress never moves back across
                // phases. While the tag is still null, a call only stores 0. Example: calls with
                // 40 and then 45 show 0, then 45.
                if (progressBar.getTag() != null) {
                    newProgress = Math.max((Integer) (progressBar.getTag()), progress);
                } else {
                    newProgress = 0;
                }
                progressBar.setTag(newProgress);
                progressBar.setProgress(newProgress);
            }
        });
    }

    private void cancelOperation() {
        // A paused upload (3) or a stopped download (5) happens only while progress is shown. The
        // editor-URL step (4) is simply left running, and the screen finishes in every case.
        if (progressShown) {
            userExited = true;
            switch (operation) {
                case 3:
                    FileUploadCenter.getInstance().pauseTask(localFileInfo);
                    break;
                case 5:
                    TransferQueue.getInstance().stopDownload();
                    break;
                default:
                    break;
            }
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate so the bus stops delivering events to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    private volatile boolean userExited = false;

    @Override
    public void onBackPressed() {
        userExited = true;
        super.onBackPressed();
    }

    private void showError(final TencentFileHelper.ErrorInfo info) {
        // Upload handlers pass null after a pause, a failure or a missing cloud copy. Null becomes
        // the check-network message with retry shown, built through the helper instance because
        // ErrorInfo is an inner class.
        final TencentFileHelper.ErrorInfo error = (info == null) ? TencentFileHelper.getInstance().new ErrorInfo("请检查网络状态是否良好", true) : info;
        // Transfer callbacks call this directly, so the view changes are moved to the main thread.
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                progressShown = false;
                progressLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                statusText.setText(error.message);
                retryLayout.setVisibility((error.showRetry) ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void showProgress() {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                progressShown = true;
                progressLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Hands over cloudFileInfo and the received path, then finishes so back navigation skips this
     * screen.
     */
    private void openDetailPage(String localPath) {
        SoftUseUploadController.reportCount(37988, false);
        TencentFileDetailActivity.start(TransformTencentFileProcessActivity.this, cloudFileInfo, "FROM_TRANSFORM_PROCESS", localPath);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DocManager.requestCode) { // 腾讯文档授权回调
            if (resultCode == Activity.RESULT_OK) {
                ToastHelper.showToast("授权成功，正在打开腾讯文档编辑页面");
                // Records authorization for the current account, then requests the preview URL
                // again.
                DocManager.getInstance().recordAuthorized(AccountInfo2.getInstance().getAccount());
                openEditor();
            } else {
                // operation is still 4 here, so the retry button calls openEditor again.
                showError(TencentFileHelper.getInstance().new ErrorInfo("请重新授权", true));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePrepareProgress(ItemHolder info) {
        if (info.item != null) {
            if (progressBar != null) {
                progressLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                int newProgress = 0;
                if (progressBar.getTag() != null) {
                    newProgress = Math.max((Integer) (progressBar.getTag()), (int) (info.item.progress * 33.0F / 100.0F));
                } else {
                    newProgress = 0;
                }
                progressBar.setTag(newProgress);
                progressBar.setProgress(newProgress);
            }
            if (info.item.state == TransferState.PAUSED || info.item.state == TransferState.FAILED) {
                showError(null);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUploadResult(SelectedItem item) {
        if (item.isFolder) {
            if (item.item.fileInfo.equals(localFileInfo)) {
                if (isFinishing()) {
                    return;
                }
                cloudFileInfo = FileCheckHelper.findCloudFile(localFileInfo);
                if (cloudFileInfo == null) {
                    showError(null);
                    return;
                }
                openEditor();
            }
        } else {
            showError(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(AccountChangedEvent accountChangedEvent) {
        StorageManager2.getInstance().refreshStorageInfo(new StorageManager2.StorageCallback() {
            @Override
            public void result(StorageInfo storageInfo) {
                if (storageInfo != null) {
                    FileVipReporter.reportVipState(storageInfo);
                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            TencentFileBackupManager.getInstance().startBackup(TransformTencentFileProcessActivity.this);
                        }
                    });
                }
            }
        });
    }
}
