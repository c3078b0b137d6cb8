/*
 * Shows a converted document file, named by the intent's data Uri, in a FileView and lets the user
 * save it under a chosen name. Saving first checks backup limits, then asks for a name, moves the
 * file into ImageToDocConverter.TRANSFERED_DIR, repoints fileUri there and starts a backup. The
 * activity then waits on EventBus for a SelectedItem whose path matches fileUri, and opens the
 * cloud file detail screen and finishes when it arrives. A sticky CallbackHolder event sets
 * needsRefresh, and the next onResume refreshes storage info and may reopen the name dialog.
 * Leaving with back deletes whatever file fileUri points at.
 */
package com.tencent.belnonor.apps.importandexport.image2doc;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.tencent.protocol.CloudFileInfo;
import com.tencent.belnonor.R;
import com.tencent.belnonor.file.ui.browser.FileView;
import com.tencent.belnonor.file.ui.cloudfiledetail.CloudFileDetailActivity;
import com.tencent.qqpim.file.ui.cloudfiledetail.InputDialog;
import com.tencent.belnonor.filescanner.FileExtensions;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import model.CallbackHolder;
import model.SelectedItem;

import app.report2.SoftUseUploadController;

import cache.FileCacheManager;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.filesearch.BackupEvents;
import app.filesearch.BackupManager;
import app.filesearch.FilterState;

import storage.StorageInfo;
import storage.StorageManager2;

public class Image2DocResultActivity extends Activity {

    /**
     * Current location of the document. It starts as the intent data and is replaced by
     * moveToDocDir after a successful move, so every later getPath() call sees the moved file.
     */
    private Uri fileUri;
    private FileView fileView;
    /**
     * Built once in onCreate from the original path and never updated by moveToDocDir, so after a
     * move it still names the pre-move location.
     */
    private File file;
    private boolean needsRefresh = false;
    /**
     * Progress dialog shown from renameFile. It is dismissed on move failure, on any backup
     * status, or when the matching SelectedItem arrives.
     */
    private Dialog loadingDialog;
    private String pendingFileName;

    /**
     * True while the activity is started, from onStart until onStop. The QbSdk init callback only
     * opens the file when this is true, so a core that finishes loading while the screen is
     * stopped does not render.
     */
    private boolean canRender = false;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SoftUseUploadController.reportCount(38014, false);
        setContentView(R.layout.activity_reco_result);
        fileUri = getIntent().getData();
        FileLog.logInfo(toString(), "mFileUri=" + fileUri);

        // Without a Uri there is nothing to show or save, and every later method assumes fileUri
        // is non-null.
        if (fileUri == null) {
            // 文件不存在
            finish();
            return;
        }
        fileView = findViewById(R.id.fileView);
        file = new File(fileUri.getPath());

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.back: {
                        onBackPressed();
                        break;
                    }
                    case R.id.save: {

                        // Describes the current file for the backup-limit check. Its name is the
                        // existing file name, not the one the user will choose later.
                        LocalFileInfo localFileInfo = new LocalFileInfo();
                        int type = FileExtensions.categorize(fileUri.getPath());
                        String path = fileUri.getPath();
                        String suffix = path.substring(path.lastIndexOf('.'));
                        localFileInfo.path = fileUri.getPath();
                        localFileInfo.fileType = type;
                        localFileInfo.time = file.lastModified();
                        localFileInfo.size = file.length();
                        localFileInfo.name = file.getName();
                        localFileInfo.path = fileUri.getPath();
                        // When checkBackupLimits returns false, the activity registers for
                        // EventBus events and stops here instead of asking for a name. The
                        // try/catch absorbs the exception EventBus throws when this subscriber is
                        // already registered, for example after an earlier save attempt.
                        boolean backuping = BackupManager.getInstance().checkBackupLimits(localFileInfo, "图片转文档", Image2DocResultActivity.this, app.entry.EntrySource.FROM_IMAGE_TO_DOC, null);
                        if (!backuping) {
                            try {
                                EventBus.getDefault().register(Image2DocResultActivity.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        // Only when the limits allow a backup does the user get to pick a name.
                        // The actual move and upload start from renameFile.
                        showRenameDialog();
                        break;
                    }
                }

            }
        };
        findViewById(R.id.back).setOnClickListener(onClickListener);
        findViewById(R.id.save).setOnClickListener(onClickListener);

        canRender = true;

        // FileView rendering needs the QbSdk core. If the core is already initialised the file
        // opens at once; otherwise a loading dialog covers the asynchronous initialisation.
        if (QbSdk.isTbsCoreInited()) {
            fileView.openFile(this, file, file.getPath());
        } else {
            final Dialog dialog = add.LoadingDialogs.showLoadingDialog(this, "加载中", true, true, true, null);
            QbSdk.initX5Environment(getApplicationContext(), new QbSdk.PreInitCallback() {
                @Override
                public void onViewInitFinished(boolean p1) {

                }

                @Override
                public void onCoreInitFinished() {
                    // The view work is posted with runOnUiThread so it runs on the main thread
                    // whatever thread delivers the callback. The dialog is dismissed first, so it
                    // never stays up even when rendering is skipped because the activity is
                    // finishing or stopped.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            if (isFinishing()) {
                                return;
                            }
                            if (canRender) {
                                fileView.openFile(Image2DocResultActivity.this, file, file.getPath());
                            }
                        }
                    });
                }
            });
        }

    }

    /**
     * The dialog does not close on an outside touch. Confirm passes the raw text to renameFile and
     * closes the dialog even when validation rejects the name, so the user must press save again
     * to retry.
     */
    private void showRenameDialog() {
        final InputDialog dialog = new InputDialog(this);
        dialog.setTitle("文档名称")
                .setEditViewHint("")
                .setCancelOnTouchOutside(false)
                .setConfirmButton("保存", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String fileName = dialog.getEditText();
                        renameFile(fileName);
                        dialog.dismiss();
                    }
                }).setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Validates the name in this order: empty, containing '/', longer than 20 chars, only spaces.
     * The length limit applies to the untrimmed text. So "  report  " (10 chars) passes and
     * becomes "report", while 19 letters plus two spaces (21 chars) is rejected even though
     * trimming would leave 19.
     */
    private void renameFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            ToastUtil.showToast("文件名称不能为空", Toast.LENGTH_LONG);
            return;
        }
        if (fileName.contains("/")) {
            ToastUtil.showToast("请输入合法的文件名", Toast.LENGTH_LONG);
            return;
        }
        if (fileName.length() > 20) {
            ToastUtil.showToast("文件名称不能超过20个字符", Toast.LENGTH_LONG);
            return;
        }


        if (TextUtils.isEmpty(fileName.trim())) {
            ToastUtil.showToast("文件名不能为纯空格", Toast.LENGTH_SHORT);
            return;
        }
        fileName = fileName.trim();
        // Any earlier progress dialog is closed before a new one replaces the field, so no open
        // dialog is left without a reference.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = add.LoadingDialogs.showLoadingDialogSafe(this, "请稍候", true, false, null);
        convertImage(fileName);
        pendingFileName = fileName;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, but the cleanup below still runs in this
        // call. Because moveToDocDir repoints fileUri, this deletes the moved copy in
        // TRANSFERED_DIR once a save has moved it, and the original file otherwise.
        super.onBackPressed();
        String path = fileUri.getPath();
        File file = new File(path);
        if (file.exists()) {
            try {
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            fileView.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // checkConversionStatus tests needsRefresh itself, so the flag is cleared only after that
        // call. Clearing it first would turn the check into a no-op.
        if (needsRefresh) {
            checkConversionStatus();
            needsRefresh = false;
        }
    }

    /**
     * Keeps the original extension. For a path ending in "/img2doc_x.doc" and saveName "report",
     * suffix is ".doc" and name becomes "report.doc". Time and size are read before the move,
     * while file still names the existing path.
     */
    private void convertImage(String saveName) {
        LocalFileInfo localFileInfo = new LocalFileInfo();
        int type = FileExtensions.categorize(fileUri.getPath());
        String path = fileUri.getPath();
        String suffix = path.substring(path.lastIndexOf('.'));
        localFileInfo.path = fileUri.getPath();
        localFileInfo.fileType = type;
        localFileInfo.name = saveName + (TextUtils.isEmpty(suffix) ? "" : suffix);
        localFileInfo.time = file.lastModified();
        localFileInfo.size = file.length();
        // Registered before the backup starts so that the SelectedItem result can be received. The
        // catch covers the exception EventBus raises for an already registered subscriber, such as
        // after the save button's limit check registered it.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            FileLog.logError(toString(), e.toString());
        }
        String name = localFileInfo.name;
        FileCacheManager.save(localFileInfo, "图片转文档");
        // If the target name is taken or the rename fails, the flow stops here with the dialog
        // closed and no backup started.
        if (!moveToDocDir(localFileInfo.name)) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            ToastUtil.showToast("保存失败，请重试", Toast.LENGTH_SHORT);
            return;
        }
        // moveToDocDir has repointed fileUri, so the backup gets the new path in TRANSFERED_DIR.
        // This is also the path that onEvent(SelectedItem) compares against.
        localFileInfo.path = fileUri.getPath();
        BackupManager.getInstance().startBackup(localFileInfo, "图片转文档", this, false, app.entry.EntrySource.FROM_IMAGE_TO_DOC, FilterState.create(new BackupEvents() {
            @Override
            public void onStatus(StatusType statusType) {
                Image2DocResultActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDialogAction(DialogAction dialogAction) {

            }
        }, false));
    }

    /**
     * Creates TRANSFERED_DIR when absent and moves the file there under the given name. When the
     * move succeeds, fileUri is pointed at the new location, so later reads of fileUri see the moved
     * file. Returns false when another file already has that name or the move fails; a file that
     * already is at that place counts as moved.
     */
    private boolean moveToDocDir(String name) {
        String path = fileUri.getPath();
        File file = new File(path);
        File folder = file.getParentFile();
        String folderPath = folder.getAbsolutePath();
        // For the name "report.doc", the target is TRANSFERED_DIR + "/report.doc".
        File docFile = new File(ImageToDocConverter.TRANSFERED_DIR + "/" + name);
        File folder2 = new File(ImageToDocConverter.TRANSFERED_DIR);
        if (!folder2.exists()) {
            folder2.mkdirs();
        }
        if (docFile.getAbsolutePath().equals(file.getAbsolutePath())) {
            return true;
        }
        // The exists check comes first, so an existing document with that name is not replaced by
        // renameTo.
        if (docFile.exists() || !file.renameTo(docFile)) {
            return false;
        }
        fileUri = Uri.fromFile(docFile);
        return true;

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectedItem result) {
        FileLog.logInfo(toString(), "UploadResultEvent " + result.isFolder);
        if (result.isFolder && result.item.fileInfo.path.equals(fileUri.getPath())) {
            SoftUseUploadController.reportCount(38015, false);
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            CloudFileInfo cloudFileInfo = filecheck.FileCheckHelper.findCloudFile(result.item.fileInfo);

            if (cloudFileInfo == null) {
                ToastUtil.showToast("保存失败，请重试", Toast.LENGTH_SHORT);
                return;
            }
            fileView.release();
            CloudFileDetailActivity.start(this, cloudFileInfo);
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(CallbackHolder result) {
        needsRefresh = true;
    }

    /**
     * Refreshes storage info asynchronously. If the level is anything but NORMAL, it reopens the
     * name dialog so the save can proceed; a null result or a NORMAL level does nothing.
     */
    private void checkConversionStatus() {
        if (needsRefresh) {
            StorageManager2.getInstance().refreshStorageInfo(new StorageManager2.StorageCallback() {
                @Override
                public void result(StorageInfo storageInfo) {
                    if (storageInfo != null) {
                        if (storageInfo.vipLevel != StorageInfo.VipLevel.NORMAL) {
                            showRenameDialog();
                        }
                    }
                }
            });
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        canRender = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        canRender = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters unconditionally. EventBus only logs a warning, and does not throw, when
        // asked to unregister a subscriber that never registered.
        EventBus.getDefault().unregister(this);
    }
}
