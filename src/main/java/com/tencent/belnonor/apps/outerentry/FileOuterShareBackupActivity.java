/*
 * Receives files shared from other apps through a single or multiple send, shows their name, icon
 * and size, and starts a backup once the user is logged in. onCreate registers with EventBus,
 * binds the views, passes the feature gate and refreshes storage info. It then goes through
 * privacy consent and permissionCheck to handleShareIntent, which fills selectedFiles and the
 * matching layout. The backup button leads through startBackup either to a login dialog or to
 * uploadSelectedFiles, which posts the real backup to a background executor after a delay.
 * EventBus events then finish the screen, start an upload after an account change, or only record
 * counters. selectedFiles is the state shared between intent parsing and every upload path.
 */
package com.tencent.belnonor.apps.outerentry;

import common.display.StatusBarUtil2;

import app.ui.util.StatusBarUtil;
import app.ui.util.MiuiJumpUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentActivity;

import com.tencent.belnonor.R;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.file.Caller;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.ui.dialog.DialogManager;

import DorveRio.ActivityFlowState;
import model.AccountChangedEvent;
import model.TransferStartedEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import feature.flags.FeatureFlags;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import storage.StorageInfo;
import storage.StorageManager2;

import event.BigFileVipClickEvent;
import event.VipJumpEvent;
import event.BigFileDialogShowEvent;
import event.VipDialogShowEvent;

import app.util4.CollectionUtils;
import app.util4.MainThread2;
import app.util4.ToastHelper;

import app.report2.SoftUseUploadController;

import file.localpath.PathResolver;
import file.localpath.LocalFileFactory;
import file.FileSizeUtils;

import fileicon.FileIconHelper;

import app.filesearch.BackupManager;

import account.AccountInfo2;

import executor.BackgroundExecutor;
import login.LoginHelper;
import callback.ActivityCallback;

/**
 * Acts as the click listener for the back and backup views and tells them apart by view id.
 */
public class FileOuterShareBackupActivity extends FragmentActivity implements View.OnClickListener {

    private ImageView backButton;

    /**
     * Views for a single shared file; they are shown when the send carries one item.
     */
    private LinearLayout singleFileLayout;
    private ImageView singleFileIcon;
    private TextView singleFileName;
    private TextView singleFileSize;

    /**
     * Views for several shared files; handleShareIntent shows them instead of the single-file
     * views for a multiple send.
     */
    private LinearLayout multiFileLayout;
    private TextView saveDirView;
    private TextView backupButton;

    private TextView multiFileTitle;
    private ImageView multiFileIcon;
    private TextView multiFileSize;
    private ImageView multiFileIconTop;

    /**
     * Files parsed from the share intent. The list stays empty until handleShareIntent runs, and
     * uploads are skipped while it is empty.
     */
    private List<LocalFileInfo> selectedFiles = new ArrayList<>();

    /**
     * Holds the most recent login prompt made by showLoginDialog.
     */
    private Dialog loginDialog = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_outer_share_backup);
        // Registration comes before the feature-flag check, so the early-finish path also relies
        // on onDestroy to unregister.
        EventBus.getDefault().register(this);

        // Views are bound before the permission flow because handleShareIntent writes into them.
        initViews();
        StatusBarUtil.setStatusBarMode(FileOuterShareBackupActivity.this, true);
        StatusBarUtil2.setStatusBarColor(FileOuterShareBackupActivity.this, getResources().getColor(R.color.white));

        // This counter is recorded before the feature gate, so it also counts visits when the
        // module is switched off.
        SoftUseUploadController.reportCount(37451, false);

        // 模块入口开关控制
        if (!FeatureFlags.enabled) {
            Intent intent = new Intent();
            intent.setClass(this, MiuiJumpUtil.getHomeActivityClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            ToastHelper.showToast("5.0以下系统暂不支持文件模块");
            return;
        }

        // Starts a storage info refresh; the callback here ignores the result.
        StorageManager2.getInstance().refreshStorageInfo(new StorageManager2.StorageCallback() {
            @Override
            public void result(StorageInfo storageInfo) {
            }
        });

        // Without earlier consent, the privacy screen is started for a result and permissionCheck
        // runs later from onActivityResult.
        if (!PrivacyDialogActivity.hasAllowed()) {
            PrivacyDialogActivity.jumpToMeWithResult(this);
        } else {
            permissionCheck("备份文件功能需要开启存储权限，否则无法处理");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the privacy screen's result code is handled; declining consent finishes this
        // screen.
        if (resultCode == PrivacyDialogActivity.RESULT_CODE) {
            if (PrivacyDialogActivity.hasAllowed()) {
                permissionCheck("备份文件功能需要开启存储权限，否则无法处理");
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super so that no events are delivered to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(TransferStartedEvent event) {
        // The start of a transfer records a counter, then leaves this screen through
        // finishAndReturn.
        SoftUseUploadController.reportCount(37460, false);
        finishAndReturn();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(ActivityFlowState event) {
        finishAndReturn();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(VipJumpEvent event) {
        SoftUseUploadController.reportCount(37456, false);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(BigFileVipClickEvent event) {
        SoftUseUploadController.reportCount(37457, false);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(VipDialogShowEvent event) {
        SoftUseUploadController.reportCount(37458, false);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(BigFileDialogShowEvent event) {
        SoftUseUploadController.reportCount(37459, false);
    }

    /**
     * Only an AccountChangedEvent posted while this screen is subscribed is delivered. The upload
     * runs on the main thread after the storage refresh
     * returns and uses whatever selectedFiles holds at that moment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(AccountChangedEvent event) {
        StorageManager2.getInstance().refreshStorageInfo(new StorageManager2.StorageCallback() {
            @Override
            public void result(StorageInfo storageInfo) {
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadSelectedFiles();
                    }
                });
            }
        });
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.activity_filedetail_back);
        singleFileLayout = (LinearLayout) findViewById(R.id.rl_outer_single_file);
        singleFileIcon = (ImageView) findViewById(R.id.iv_outer_file_icon);
        singleFileName = (TextView) findViewById(R.id.tv_outer_file_name);
        singleFileSize = (TextView) findViewById(R.id.tv_outer_file_size);
        multiFileLayout = (LinearLayout) findViewById(R.id.rl_outer_multi_file);
        saveDirView = (TextView) findViewById(R.id.tv_outer_file_save_dir);
        backupButton = (TextView) findViewById(R.id.btn_outer_file_backup);

        multiFileTitle = (TextView) findViewById(R.id.tv_multi_file_title);
        multiFileIcon = (ImageView) findViewById(R.id.iv_multi_file_icon);
        multiFileSize = (TextView) findViewById(R.id.tv_multi_file_size);

        // Only the back and backup views get a click listener.
        backButton.setOnClickListener(this);
        backupButton.setOnClickListener(this);

        multiFileIconTop = (ImageView) findViewById(R.id.iv_multi_file_icon_top);
    }

    private void handleShareIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();

        // getClipData needs API 16 (JELLY_BEAN); on older systems nothing is parsed and
        // selectedFiles stays empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (android.content.Intent.ACTION_SEND.equals(action)) {
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    // Only the first clip item is used for ACTION_SEND.
                    ClipData.Item item = clipData.getItemAt(0); // 单文件
                    String filePath = PathResolver.resolvePath(this, item.getUri());
                    Log.i("FileOuterTag", "ShareBackup filePath: " + filePath);
                    List<LocalFileInfo> files = new ArrayList<>();
                    LocalFileInfo fileInfo = LocalFileFactory.createLocalFileInfo(filePath);
                    files.add(fileInfo);
                    setSelectedFiles(files);
                    String formatSize = FileSizeUtils.formatSize(fileInfo.size);
                    // The display name is the last path segment, so for example
                    // "/sdcard/Download/a.pdf" shows "a.pdf".
                    String fileName = new File(filePath).getName();

                    singleFileLayout.setVisibility(View.VISIBLE);
                    multiFileLayout.setVisibility(View.GONE);

                    singleFileName.setText(fileName);
                    FileIconHelper.setFileIcon(singleFileIcon, fileName);
                    singleFileSize.setText("文件大小:" + formatSize);
                }
            } else if (android.content.Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                ClipData clipData = intent.getClipData();
                List<LocalFileInfo> files = new ArrayList<>();
                // Sizes are added up while each file is parsed; for example, two files of 1000 and
                // 2500 bytes give a totalSize of 3500, which is formatted once.
                long totalSize = 0;
                if (clipData != null) {
                    int itemCount = clipData.getItemCount(); // 需要处理多个文件
                    for (int i = 0; i < itemCount; i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        String filePath = PathResolver.resolvePath(this, item.getUri());
                        Log.i("FileOuterTag", "ShareBackup multi filePath: " + filePath);
                        LocalFileInfo fileInfo = LocalFileFactory.createLocalFileInfo(filePath);
                        files.add(fileInfo);
                        totalSize += fileInfo.size;
                    }
                    setSelectedFiles(files);

                    long finalTotalSize = totalSize;
                    singleFileLayout.setVisibility(View.GONE);
                    multiFileLayout.setVisibility(View.VISIBLE);

                    FileIconHelper.setFileIcon(multiFileIconTop, files.get(0).name);
                    String formatSize = FileSizeUtils.formatSize(finalTotalSize);

                    // The first file's name sets both the top icon and the title; three files
                    // starting with "a.jpg" give the title "a.jpg等3个文件".
                    multiFileTitle.setText(files.get(0).name + "等" + files.size() + "个文件");
                    multiFileSize.setText("文件大小:" + formatSize);
                }
            }
        }
    }

    /**
     * Swaps the list reference without copying it; a delayed upload reads the field when it runs,
     * so a later swap changes what gets uploaded.
     */
    private void setSelectedFiles(List<LocalFileInfo> files) {
        selectedFiles = files;
    }

    // 开始备份
    private void startBackup() {
        // A logged-out user gets the login prompt; a logged-in user starts the upload at once.
        if (!AccountInfo2.getInstance().isLogined()) {
            showLoginDialog();
        } else {
            uploadSelectedFiles();
        }
    }

    @Override
    public void onClick(View v) {
        // Back finishes the screen and calls initModule, while finishAndReturn calls startModule.
        if (v.getId() == R.id.activity_filedetail_back) {
            finish();
            Caller caller = new Caller();
            caller.initModule(this);
        } else if (v.getId() == R.id.btn_outer_file_backup) {
            // The click is counted before the login check, so it is recorded even when the user is
            // not logged in.
            SoftUseUploadController.reportCount(37455, false);
            startBackup();
        }
    }

    /**
     * Does nothing when selectedFiles is empty. Otherwise it posts BackupManager.startBackup to
     * BackgroundExecutor with a 4000 ms delay, passing this activity, an empty string and false.
     * selectedFiles is read when the runnable runs, not when it is posted.
     */
    private void uploadSelectedFiles() {
        if (!CollectionUtils.isCollectionEmpty(selectedFiles)) {
            BackgroundExecutor.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BackupManager.getInstance().startBackup(selectedFiles, "", FileOuterShareBackupActivity.this, false);
                }
            }, 4000);
        }
    }

    private void finishAndReturn() {
        finish();
        Caller caller = new Caller();
        caller.startModule(this);
    }

    /**
     * Skips the dialog once the activity is finishing, since a dialog cannot be shown for a
     * finishing activity.
     */
    private void showLoginDialog() {
        if (!isFinishing()) {
            DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(this, FileOuterShareBackupActivity.class);
            dialogBuilder.setSecondaryMessage("备份文件请先登录").setMessage("登录提示").setPositiveButton("立即登录",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginHelper.getInstance().login(FileOuterShareBackupActivity.this, new ActivityCallback() {
                            @Override
                            public void run(Activity activity) {
                                // The login callback ignores a null or finishing activity. It
                                // calls uploadSelectedFiles before checking login state, and
                                // finishes the activity it was given, not this one, only when an
                                // account is logged in.
                                if (activity == null || activity.isFinishing()) {
                                    return;
                                }
                                uploadSelectedFiles();
                                if (AccountInfo2.getInstance().isLogined()) {
                                    activity.finish();
                                }
                            }
                        });
                    }
                });

            loginDialog = dialogBuilder.create(1);
            // A cancelable dialog can be dismissed with the back key without logging in.
            loginDialog.setCancelable(true);
            loginDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        Caller caller = new Caller();
        caller.initModule(this);
    }

    /**
     * Same gate as in the open-entry screen: below API 23, or with the permission already granted,
     * the share intent is parsed at once. If the permission is denied, it is requested with
     * content as the rationale, and a denial finishes the screen.
     */
    public void permissionCheck(String content) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //api < 23
            handleShareIntent();
            return;
        }
        int ret = PermissionChecker.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        if (ret == PermissionChecker.PERMISSION_DENIED) {
            PermissionRequest.PermissionRequestBuilder requestBuilder = new PermissionRequest.PermissionRequestBuilder();
            requestBuilder.permissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    .with(FileOuterShareBackupActivity.this)
                    .rationaleTips(content)
                    .callback(new PermissionRequest.IPermissionRequestCallback() {
                        @Override
                        public void onAllowed() {
                            //同意
                            handleShareIntent();
                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions) {
                            //拒绝
                            ToastHelper.showToast("权限未开启，功能无法使用");
                            finish();
                        }
                    });
            PermissionRequest mRequest = requestBuilder.build();
            mRequest.request();
        } else {
            handleShareIntent();
        }
    }
}
