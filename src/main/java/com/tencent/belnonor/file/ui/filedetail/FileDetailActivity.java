/*
 * Shows one local file's name, icon and, for images and videos, a preview, and lets the user open
 * it in another app, share it, delete it or back it up. The static start methods check that the
 * file exists before launching with PATH, FILEINFO and FROM_KEY extras. onCreate reads these into
 * filePath, localFileInfo and fromKey, which decide how each later action behaves. View binding,
 * the backup tab state and the preview happen in initData, which runs from the onDenied and
 * onCanceled permission callbacks rather than directly. Backup goes through BackupManager, and
 * sticky EventBus events drive a loading dialog that can retry the backup, so the activity
 * registers in onCreate and unregisters in onDestroy.
 */
package com.tencent.belnonor.file.ui.filedetail;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.tencent.protocol.CloudFileInfo;
import com.tencent.belnonor.file.Caller;
import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.ui.arrangement.ImportantFileInfoManager;
import com.tencent.qqpim.file.ui.cloudfiledetail.VideoFileDetailActivity;
import com.tencent.belnonor.file.ui.photos.data.MediaUtils;
import com.tencent.belnonor.file.ui.share.ShareManager;
import com.tencent.belnonor.filescanner.FileExtensions;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.belnonor.ui.components.bottomview.BottomTabItem;
import com.tencent.belnonor.ui.components.bottomview.CommonBottomView;
import com.tencent.belnonor.ui.components.bottomview.TabType;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileUtils;

import model.BooleanHolder;
import model.NameList;
import model.KeyValueListener;
import model.CheckedFlag;

import app.AppContext;
import app.entry.EntrySource;
import app.filesearch.BackupEvents;
import app.filesearch.BackupManager;
import app.filesearch.FilterState;
import app.share.FileTypeHelper;
import app.share.PermissionGuide2;
import app.share.PrefsCache;
import app.device.ConfigFacade;
import app.upload.FileUploadCenter;
import app.util4.MainThread2;
import app.util4.ToastHelper;
import download.DownloadPaths;
import app.report2.SoftUseUploadController;
import filecache.FileListCache;
import file.conversion.ConversionIntroLauncher;
import file.TextStyler;
import fileicon.FileIconHelper;
import file.localpath.LocalFileFactory;
import filecheck.FileCheckHelper;
import common.display.StatusBarUtil;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * 文件详情页
 */
public class FileDetailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent extra keys shared by the start methods and onCreate; FOLDERNAME carries the folder
     * that backupFile passes on only for FROM_ARRANGE.
     */
    public static final String FOLDERNAME = "FOLDERNAME";
    public static final String FROM_KEY = "FROM_KEY";
    public static final String PATH = "PATH";
    //初始化当前文件备份状态
    public static final String INIT_FILE_BACKUP_STATE = "INIT_FILE_BACKUP_STATE";
    //通用来源：手机
    public static final int FROM_LOCAL = 1;
    //来源：上传页
    public static final int FROM_TRANSFER_UPLOAD = 2;
    //来源：下载页
    public static final int FROM_TRANSFER_DOWNLOAD = 3;
    //来源：文件整理
    public static final int FROM_ARRANGE = 4;
    //来源：文件转换结果页
    public static final int FROM_FILE_CONVERSION_Progress_Page = 5;
    //来源：文件转换任务列表页面
    public static final int FROM_FILE_CONVERSION_CENTER_TASK = 6;
    //来源：重要文件选择
    public static final int FROM_IMPORTANT_FILE_SELECT = 7;
    //来源：文件推送
    public static final int FROM_PUSH = 8;
    //来源：文件外部调起页面
    public static final int FROM_FILE_OUTER_ENTRY = 9;
    //文件转换类型
    private int fileConversionType;

    /**
     * The path every file action works on; it comes from the PATH extra for download, conversion
     * and outer-entry sources, and from localFileInfo.path for all others.
     */
    private String filePath = null;
    /**
     * Cached file record; it can be null for path-only sources, and backupFile fills it from
     * filePath when needed.
     */
    private LocalFileInfo localFileInfo;
    /**
     * Which screen opened this page; it chooses where filePath comes from, how isBackedUp is
     * computed, and what back navigation and delete do.
     */
    private int fromKey = FROM_LOCAL;
    private String folderName = "";
    /**
     * Set once in initData; refreshListener's onCancel later changes only the tab's look via
     * updateBackupTab(true), not this field.
     */
    private boolean isBackedUp;

    private Button openButton;
    private CommonBottomView bottomView;
    private ImageView iconView;
    private ConstraintLayout contentLayout;

    private ImageView closeButton;
    private TextView titleView;
    private TextView nameView;
    private ViewStub previewStub;

    /**
     * Bound only when showPreview inflates the preview stub.
     */
    private ImageView thumbView;
    private ImageView playButton;

    /**
     * Shared by showProgressDialog, dismissProgressDialog and the BooleanHolder handler, which
     * retries the backup only while this dialog is showing.
     */
    private Dialog progressDialog;

    /**
     * A null, missing or directory path shows a toast and starts nothing. The conversion type
     * travels as an extra that onCreate reads only for the two conversion sources.
     */
    public static void start(Activity activity, String filePath, int fromKey, String folderName, int conversionType) {
        if (filePath == null) {
            Toast.makeText(AppContext.context, "文件已删除，无法打开", Toast.LENGTH_SHORT).show();
            return;
        }
        File mFile = new File(filePath);
        if (!mFile.exists() || (mFile.isDirectory())) {
            Toast.makeText(AppContext.context, "文件已删除，无法打开", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(activity, FileDetailActivity.class);
        intent.putExtra(PATH, filePath);
        intent.putExtra(FROM_KEY, fromKey);
        intent.putExtra(FOLDERNAME, folderName);
        intent.putExtra("FILE_CONVERSION_TYPE", conversionType);
        activity.startActivity(intent);
    }

    /**
     * Same checks without a conversion type. onCreate reads PATH only for download, conversion and
     * outer-entry sources, so with any other fromKey the page gets no FILEINFO and closes at once.
     */
    public static void start(Activity activity, String filePath, int fromKey, String folderName) {
        if (filePath == null) {
            Toast.makeText(AppContext.context, "文件已删除，无法打开", Toast.LENGTH_SHORT).show();
            return;
        }
        File mFile = new File(filePath);
        if (!mFile.exists() || (mFile.isDirectory())) {
            Toast.makeText(AppContext.context, "文件已删除，无法打开", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(activity, FileDetailActivity.class);
        intent.putExtra(PATH, filePath);
        intent.putExtra(FROM_KEY, fromKey);
        intent.putExtra(FOLDERNAME, folderName);
        activity.startActivity(intent);
    }

    /**
     * Builds the path from the download directory and the cloud file name. It precomputes the
     * backup state, which initData uses for the tab on this source, and attaches the cached record
     * found by the original local prefix, name and size.
     */
    public static void startFromDownloadCenter(Activity activity, CloudFileInfo cloudFileInfo, String folderName) {
        String filePath = DownloadPaths.DOWNLOAD_DIR + File.separator + cloudFileInfo.filename;
        if (filePath == null) {
            Toast.makeText(AppContext.context, "文件已删除，无法打开", Toast.LENGTH_SHORT).show();
            return;
        }
        File mFile = new File(filePath);
        if (!mFile.exists() || mFile.isDirectory()) {
            Toast.makeText(AppContext.context, "文件已删除，无法打开", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(activity, FileDetailActivity.class);
        intent.putExtra(PATH, filePath);
        intent.putExtra(FROM_KEY, FROM_TRANSFER_DOWNLOAD);
        intent.putExtra(FOLDERNAME, folderName);
        boolean isBackedUp = FileCheckHelper.isBackedUp(cloudFileInfo);
        intent.putExtra(INIT_FILE_BACKUP_STATE, isBackedUp);
        LocalFileInfo localFileInfo = FileListCache.findFile(cloudFileInfo.localPrefix + File.separator + cloudFileInfo.filename, cloudFileInfo.fileSize);
        intent.putExtra("FILEINFO", localFileInfo);
        activity.startActivity(intent);
    }

    /**
     * Passes the full file record, which onCreate requires for FROM_LOCAL, FROM_ARRANGE and every
     * other source that doesn't read PATH.
     */
    public static void start(Activity activity, LocalFileInfo fileInfo, int fromKey, String folderName) {
        if (fileInfo == null) {
            Toast.makeText(AppContext.context, "文件已删除，无法打开", Toast.LENGTH_SHORT).show();
            return;
        }
        File mFile = new File(fileInfo.path);
        if (!mFile.exists() || (mFile.isDirectory())) {
            Toast.makeText(AppContext.context, "文件已删除，无法打开", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(activity, FileDetailActivity.class);
        intent.putExtra("FILEINFO", fileInfo);
        intent.putExtra(FROM_KEY, fromKey);
        intent.putExtra(FOLDERNAME, folderName);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // With no intent there is no path or record to show, so the page ends before any layout is
        // set.
        if (intent == null) {
            finish();
            return;
        }
        StatusBarUtil.setStatusBarDarkMode(this, true);

        // When the extra is absent, fromKey falls back to FROM_LOCAL, and that source then
        // requires FILEINFO.
        fromKey = intent.getIntExtra(FROM_KEY, FROM_LOCAL);
        folderName = intent.getStringExtra(FOLDERNAME);
        // These four sources supply PATH. Download may also carry FILEINFO, and the two conversion
        // sources report the conversion type, which is 0 when absent.
        if (fromKey == FROM_TRANSFER_DOWNLOAD || fromKey == FROM_FILE_CONVERSION_Progress_Page || fromKey == FROM_FILE_CONVERSION_CENTER_TASK || fromKey == FROM_FILE_OUTER_ENTRY) {
            filePath = intent.getStringExtra(PATH);
            if (fromKey == FROM_FILE_CONVERSION_Progress_Page || fromKey == FROM_FILE_CONVERSION_CENTER_TASK) {
                fileConversionType = intent.getIntExtra("FILE_CONVERSION_TYPE", 0);
                SoftUseUploadController.reportStringParams(36863, false, new String[]{String.valueOf(fileConversionType)});
            }
            if (fromKey == FROM_TRANSFER_DOWNLOAD) {
                localFileInfo = intent.getParcelableExtra("FILEINFO");
            }
        } else {
            // Every other source must supply FILEINFO; without it there is no path, so the page
            // closes.
            localFileInfo = intent.getParcelableExtra("FILEINFO");
            if (localFileInfo == null) {
                finish();
                return;
            }
            filePath = localFileInfo.path;
        }
        setContentView(R.layout.activity_file_detail);
        SoftUseUploadController.reportCount(35842, false);
        // Registering delivers any pending sticky KeyValueListener or BooleanHolder event right
        // away; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // The view is recorded only when a file record exists, so a download opened without a
        // cached record is not recorded.
        if (localFileInfo != null) {
            ImportantFileInfoManager.getInstance().recordViewFile(localFileInfo);
            SoftUseUploadController.reportStringParams(36256, false, new String[]{localFileInfo.name});
        }

        // Views are bound only when initData runs, which happens in onDenied and onCanceled;
        // onCanceled also posts CheckedFlag(true).
        PermissionGuide2.checkPermission(this, new PermissionGuide2.GuideListener() {
            @Override
            public void onAllowed() {
                FileDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showToast(getString(R.string.file_permission_denied));
                        finish();
                    }
                });

            }

            @Override
            public void onDenied() {
                initData();
            }

            @Override
            public void onCanceled() {
                initData();
                EventBus.getDefault().post(new CheckedFlag(true));
            }
        }, R.string.file_permission_request_tip);
    }

    /**
     * Binds the views and sets up the backup tab, then checks again that the file still exists
     * before showing its name, icon and preview. A file that has vanished gives a toast and closes
     * the page.
     */
    public void initData() {
        openButton = findViewById(R.id.file_detail_open);
        bottomView = findViewById(R.id.file_detail_bottom_view);
        iconView = findViewById(R.id.file_detail_icon);
        contentLayout = findViewById(R.id.file_detail_content);
        closeButton = findViewById(R.id.file_detail_back);
        titleView = findViewById(R.id.file_detail_title);
        nameView = findViewById(R.id.file_detail_name);
        previewStub = findViewById(R.id.file_detail_preview_stub);
        TextStyler.applyStroke(nameView);

        // The tabs start with their defaults; updateBackupTab below then sets the backup tab's
        // icon, text color and enabled state.
        bottomView.setTabs(bottomClickListener, TabType.DELETE, TabType.BACKUP, TabType.SHARE);

        // Local and arrangement sources with a record query the backup state directly. Example:
        // FROM_TRANSFER_DOWNLOAD without INIT_FILE_BACKUP_STATE yields true, so the tab reads as
        // backed up and can't be tapped; conversion, push and outer-entry sources get false.
        if (localFileInfo != null && (fromKey == FROM_LOCAL || fromKey == FROM_ARRANGE)) {
            isBackedUp = FileCheckHelper.isBackedUp(localFileInfo);
        } else if (fromKey == FROM_TRANSFER_DOWNLOAD) {
            //默认true 避免点击备份功能
            isBackedUp = this.getIntent().getBooleanExtra(INIT_FILE_BACKUP_STATE, true);
        } else if (fromKey == FROM_TRANSFER_UPLOAD) {
            isBackedUp = FileCheckHelper.isBackedUp(localFileInfo);
        } else {
            isBackedUp = false;
        }
        updateBackupTab(isBackedUp);

        openButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Checked again because the file can be removed between start and the permission callback
        // that calls this method.
        if (filePath == null) {
            Toast.makeText(AppContext.context, "文件已不存在，无法打开", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        File mFile = new File(filePath);
        if (!mFile.exists() || (mFile.isDirectory())) {
            Toast.makeText(AppContext.context, "文件已不存在，无法打开", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        String name = mFile.getName();
        titleView.setText(name);
        nameView.setText(name);
        FileIconHelper.setFileIcon(iconView, name.toLowerCase());

        // Only with the debug switch on: tapping the name shows the full path in a long toast.
        if (ConfigFacade.isDebugSwitch()) {
            //点击显示文件完整路径
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(AppContext.context, filePath, Toast.LENGTH_LONG).show();
                }
            });
        }

        // Runs last, after the name and icon are set; only images and videos replace the icon
        // layout.
        initPreview();
    }

    /**
     * Handles the three tabs set in initData. For conversion sources each action also reports the
     * conversion type.
     */
    CommonBottomView.OnTabClickListener bottomClickListener = new CommonBottomView.OnTabClickListener() {
        @Override
        public void onClick(View view, TabType type) {
            switch (type) {
                case BACKUP:
                    //点击备份
                    if (fromKey == FROM_FILE_CONVERSION_Progress_Page || fromKey == FROM_FILE_CONVERSION_CENTER_TASK) {
                        SoftUseUploadController.reportStringParams(36912, false, new String[]{String.valueOf(fileConversionType)});
                    }
                    SoftUseUploadController.reportCount(35843, false);
                    backupFile();
                    break;
                case SHARE:
                    SoftUseUploadController.reportCount(35845, false);
                    if (fromKey == FROM_FILE_CONVERSION_Progress_Page || fromKey == FROM_FILE_CONVERSION_CENTER_TASK) {
                        SoftUseUploadController.reportStringParams(36864, false, new String[]{String.valueOf(fileConversionType)});
                    }
                    // Share does nothing when the path is empty or the file is gone.
                    if (TextUtils.isEmpty(filePath)) {
                        return;
                    }
                    File mFile = new File(filePath);
                    if (!mFile.exists()) {
                        return;
                    }
                    ShareManager shareManager = new ShareManager();
                    // A fresh record is built from filePath instead of using localFileInfo, so
                    // sharing also works for path-only sources.
                    LocalFileInfo fileInfo = LocalFileFactory.createLocalFileInfo(filePath);
                    shareManager.shareLocalFile(FileDetailActivity.this, 4, fileInfo);

                    if (ConfigFacade.isDebugSwitch()) {
                        Toast.makeText(AppContext.context, filePath, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case DELETE:
                    // Delete asks for confirmation first; all the work happens in the
                    // positive-button callback.
                    final DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(FileDetailActivity.this, FileDetailActivity.class);
                    builder.setMessage("删除提示");
                    builder.setSecondaryMessage("确定删除选中的本地文件吗？");
                    builder.setPositiveButton("确定删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The arrangement timestamp is written as soon as the user confirms,
                            // even if the delete below is blocked or fails.
                            if (fromKey == FROM_ARRANGE) {
                                PrefsCache.getInstance().putLong("LASTTIME_ARRANGE_CHECK_FILE_OPERATION_MOMENT",
                                        System.currentTimeMillis()
                                );
                            }
                            // A file that is still uploading is not deleted; only a toast is
                            // shown.
                            if (FileUploadCenter.getInstance().isUploading(filePath)) {
                                Toast.makeText(AppContext.context, "文件正在上传，请稍后再试", Toast.LENGTH_SHORT).show();
                            } else {
                                if (fromKey == FROM_FILE_CONVERSION_Progress_Page || fromKey == FROM_FILE_CONVERSION_CENTER_TASK) {
                                    SoftUseUploadController.reportStringParams(36865, false, new String[]{String.valueOf(fileConversionType)});
                                }
                                boolean deleted = FileUtils.deleteFile(filePath);
                                if (deleted) {
                                    SoftUseUploadController.reportCount(35844, false);
                                    Toast.makeText(AppContext.context, "删除成功", Toast.LENGTH_SHORT).show();
                                    //来自下载页面的无需刷新缓存
                                    if (localFileInfo != null && fromKey != FROM_TRANSFER_DOWNLOAD) {
                                        FileListCache.removeFile(localFileInfo);
                                        FileListCache.markDirty();
                                        FileListCache.sortGroups();
                                    }
                                    // The deleted path is posted in a NameList so any EventBus
                                    // subscriber to that type learns of it.
                                    ArrayList<String> list = new ArrayList<>();
                                    list.add(filePath);
                                    EventBus.getDefault().post(new NameList(list));
                                    // The progress-page source goes to the conversion intro before
                                    // closing, as back navigation does.
                                    if (fromKey == FROM_FILE_CONVERSION_Progress_Page) {
                                        ConversionIntroLauncher.openIntroduce(FileDetailActivity.this);
                                    }
                                    finish();
                                } else {
                                    Toast.makeText(AppContext.context, "删除失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                            // The dialog is dismissed in every outcome: uploading, deleted or
                            // failed.
                            dialog.dismiss();
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCentered(true);
                    builder.create(2).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Images and videos both use the inflated preview, and the video flag only decides whether the
     * play button is made visible. Any other type keeps the icon layout.
     */
    private void initPreview() {
        boolean isImage = FileExtensions.isImage(filePath.toLowerCase());
        boolean isVideo = FileExtensions.isVideo(filePath.toLowerCase());
        if (isImage) {
            showPreview(isVideo);
        } else if (isVideo) {
            showPreview(isVideo);
        }
    }

    /**
     * ViewStub.inflate works only once, so this must run at most once per activity, and initData
     * calls it a single time. The icon layout is hidden, and Glide loads the file URI into the
     * thumbnail.
     */
    private void showPreview(boolean isVideo) {
        View previewView = previewStub.inflate();
        contentLayout.setVisibility(View.GONE);
        thumbView = previewView.findViewById(R.id.preview_image);
        playButton = previewView.findViewById(R.id.preview_play);
        Glide.with(this).load(Uri.fromFile(new File(filePath))).into(thumbView);
        if (isVideo) {
            playButton.setVisibility(View.VISIBLE);
        }
        // Play opens the video screen with the path, the file name and a duration read from the
        // file.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int duration = MediaUtils.getVideoDuration(filePath);
                File file = new File(filePath);
                Intent intent = new Intent(FileDetailActivity.this, VideoFileDetailActivity.class);
                intent.putExtra("video_path", filePath);
                intent.putExtra("video_name", file.getName());
                intent.putExtra("video_duration", duration);
                startActivity(intent);
            }
        });
    }

    /**
     * Example: true shows the done icon, text at alpha 0x4D (about 30%) and a disabled tab; false
     * restores alpha 0xFF and enables tapping.
     */
    private void updateBackupTab(boolean isBackedUp) {
        if (isBackedUp) {
            bottomView.updateTabInfo(TabType.BACKUP, new BottomTabItem(R.drawable.ic_backup_done, "已备份"));
            bottomView.setTabTextColor(TabType.BACKUP, 0x4D444444);
            bottomView.setTabClickedAndEnabled(TabType.BACKUP, false);
        } else {
            bottomView.updateTabInfo(TabType.BACKUP, new BottomTabItem(R.drawable.ic_backup, "备份"));
            bottomView.setTabTextColor(TabType.BACKUP, 0xFF444444);
            bottomView.setTabClickedAndEnabled(TabType.BACKUP, true);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the open and back buttons wired in initData.
        if (v.getId() == R.id.file_detail_open) {
            //点击打开
            SoftUseUploadController.reportCount(35846, false);
            // Open does nothing for an empty path or a missing file.
            if (TextUtils.isEmpty(filePath)) {
                return;
            }
            File mFile = new File(filePath);
            if (!mFile.exists()) {
                return;
            }
            try {
                String mimeType = FileTypeHelper.getMimeType(mFile);
                // With no usable MIME type, or for 7z, the intent carries data but no type and
                // lets the system match a handler; any other type is set explicitly below.
                if (mimeType == null || "".equals(mimeType) || "application/x-7z-compressed".equals(mimeType)) {
                    try {
                        Intent mIntent = new Intent();
                        //存入标记：打开当前文件
                        mIntent.putExtra("type", "open_current");
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mIntent.setAction(android.content.Intent.ACTION_VIEW);
                        if (Build.VERSION.SDK_INT >= 24) {
                            Uri uri = FileProvider.getUriForFile(AppContext.context, "com.tencent.belnonor.fileprovider", mFile);
                            //授予临时读写权限
                            mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            mIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            mIntent.setData(uri);
                        } else {
                            mIntent.setData(Uri.fromFile(mFile));
                        }
                        startActivity(mIntent);
                        Intent.createChooser(mIntent, "请选择应用打开文件");

                    } catch (Throwable e) {
                        //未检测到可以打开此类文件
                        final DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, FileDetailActivity.class);
                        // Reached when startActivity finds no app for the intent. The dialog can't
                        // be cancelled and closes only through its button.
                        builder.setMessage("暂时无法打开");
                        builder.setSecondaryMessage("未检测到可以打开此类文件。你可以安装支持此文件的应用后再重试，或者在该应用中尝试打开");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setCancelable(false);
                        builder.create(1).show();
                    }
                } else {
                    // Known type: the same flags and extra as above, but with data and type set
                    // together.
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // 设置intent的Action属性
                    intent.setAction(Intent.ACTION_VIEW);
                    //存入标记：打开当前文件
                    intent.putExtra("type", "open_current");
                    // 设置intent的data和Type属性。
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= 24) {
                        //授予临时读写权限
                        uri = FileProvider.getUriForFile(AppContext.context, "com.tencent.belnonor.fileprovider", mFile);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.setDataAndType(uri, mimeType);
                    } else {
                        uri = Uri.fromFile(mFile);
                        // 设置intent的data和Type属性。
                        intent.setDataAndType(uri, mimeType);
                    }
                    // 跳转
                    startActivity(intent);
                    Intent.createChooser(intent, "请选择应用打开文件");
                }
            } catch (Throwable e) {
                // Catches failures from the MIME lookup, URI creation, or starting an app for a
                // typed file, and shows the same dialog.
                final DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, FileDetailActivity.class);
                builder.setMessage("暂时无法打开");
                builder.setSecondaryMessage("未检测到可以打开此类文件。你可以安装支持此文件的应用后再重试，或者在该应用中尝试打开");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                builder.create(1).show();
            }
        } else if (v.getId() == R.id.file_detail_back) {
            // Back button: the progress-page source reopens the conversion intro first. Unlike
            // onBackPressed, the outer-entry source gets no module init here.
            if (fromKey == FROM_FILE_CONVERSION_Progress_Page) {
                ConversionIntroLauncher.openIntroduce(this);
            }
            finish();
        }
    }

    /**
     * Backs up this single file. The record is made from filePath when missing and kept in the
     * field for later calls.
     */
    private void backupFile() {
        ArrayList<LocalFileInfo> fileInfoList = new ArrayList<>();
        if (localFileInfo == null) {
            localFileInfo = LocalFileInfo.fromPath(filePath);
        }
        fileInfoList.add(localFileInfo);
        String folderName = "";
        // The folder name is passed only for the arrangement source; otherwise it is an empty
        // string.
        if (fromKey == FROM_ARRANGE) {
            folderName = this.folderName;
        }
        // refreshListener reacts only to cancel, by marking the tab as backed up.
        BackupManager.getInstance().startBackup(fileInfoList, folderName, this, false, EntrySource.FROM_FILE_DETAIL, FilterState.create(
                refreshListener, true));
    }

    /**
     * System back: the conversion progress page reopens the intro, and the outer-entry source
     * initialises the module through Caller; the page then always finishes.
     */
    @Override
    public void onBackPressed() {
        if (fromKey == FROM_FILE_CONVERSION_Progress_Page) {
            ConversionIntroLauncher.openIntroduce(this);
        } else if (fromKey == FROM_FILE_OUTER_ENTRY) {
            new Caller().initModule(FileDetailActivity.this);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so no sticky events reach a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows a non-cancelable loading dialog. If one is already showing, it is left as is, so
     * repeated events don't stack dialogs.
     */
    private void showProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        final DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, getClass());
        builder.setCancelable(false);
        builder.setSecondaryMessage(getString(R.string.file_detail_loading));
        progressDialog = builder.create(3);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Sticky, on the main thread: a KeyValueListener tagged FROM_FILE_DETAIL shows the loading
     * dialog. Removing the sticky event keeps it from being delivered again on a later
     * registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(KeyValueListener keyValueListener) {
        if (keyValueListener.listener == EntrySource.FROM_FILE_DETAIL) {
            showProgressDialog();
            EventBus.getDefault().removeStickyEvent(keyValueListener);
        }
    }

    /**
     * Sticky, delivered on a background thread: a true flag retries backupFile only while the
     * loading dialog is up, and the dialog is dismissed whatever the flag. A leftover event
     * delivered at registration in onCreate finds no dialog, so nothing happens.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    public void onEvent(BooleanHolder booleanHolder) {
        if (progressDialog != null && progressDialog.isShowing() && booleanHolder.flag) {
            backupFile();
        }
        dismissProgressDialog();
    }

    /**
     * Only onCancel acts: it sets the backup tab to done on the main thread. Status and
     * dialog-action callbacks are ignored.
     */
    BackupEvents refreshListener = new BackupEvents() {
        @Override
        public void onStatus(BackupEvents.StatusType status) {

        }

        @Override
        public void onDialogAction(BackupEvents.DialogAction action) {

        }

        @Override
        public void onCancel() {
            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    updateBackupTab(true);
                }
            });
        }
    };
}
