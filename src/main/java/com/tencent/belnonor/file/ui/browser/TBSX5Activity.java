/*
 * Shows a local document in an embedded X5 FileView and offers a bottom bar of actions for it:
 * backup, share, format conversion, delete and cloud-document editing. The static launchers check
 * that the file exists, then pack the path or a LocalFileInfo, the entry source and a folder name
 * into the Intent. onCreate runs the storage-permission guide, and its callback runs setupContent,
 * which resolves the file, opens it (first starting the X5 core if needed), builds the tabs and
 * registers with EventBus. Each tab action records the static pendingOperation, so that onResume
 * can run the same action again after a sticky CallbackHolder event reports a non-NORMAL vip
 * level. Backup progress arrives as sticky KeyValueListener and BooleanHolder events, which show
 * and dismiss a waiting dialog and may restart the backup or the edit.
 */
package com.tencent.belnonor.file.ui.browser;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.tencent.protocol.CloudFileInfo;
import com.tencent.protocol.TransferQueue;
import com.tencent.belnonor.file.Caller;
import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.ui.arrangement.ImportantFileInfoManager;
import com.tencent.belnonor.file.data.conversioncontroller.ConversionManager;
import com.tencent.belnonor.file.ui.fileconversion.vipdialog.ConversionSelectDialog;
import com.tencent.belnonor.file.ui.share.ShareManager;
import com.tencent.belnonor.file.ui.tencentfile.TencentFileBackupManager;
import com.tencent.belnonor.file.ui.tencentfile.TencentFileDetailActivity;
import com.tencent.belnonor.file.ui.tencentfile.TencentFileHelper;
import com.tencent.belnonor.file.ui.tencentfile.TransformTencentFileProcessActivity;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.belnonor.ui.components.bottomview.BottomTabItem;
import com.tencent.belnonor.ui.components.bottomview.CommonBottomView;
import com.tencent.belnonor.ui.components.bottomview.TabType;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.StringUtil;

import model.BooleanHolder;
import model.CallbackHolder;
import model.CheckedFlag;
import model.EnabledFlag;
import model.FileViewCloseEvent;
import model.KeyValueListener;
import model.NameList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import filecache.FileListCache;

import app.share.FileTypeHelper;
import app.share.PermissionGuide2;
import app.share.PrefsCache;

import app.filesearch.BackupEvents;
import app.filesearch.BackupManager;
import app.filesearch.FilterState;

import file.FileToolConfig;
import file.TextStyler;

import app.report2.SoftUseUploadController;

import app.util4.MainThread2;
import app.util4.ToastHelper;

import app.device.ConfigFacade;

import app.AppContext;

import app.entry.EntrySource;

import app.upload.FileUploadCenter;

import download.DownloadPaths;

import uniqueid.DownloadNotifier;
import filecheck.FileCheckHelper;

import file.conversion.ConversionIntroLauncher;
import file.conversion.ConversionLauncher;

import docs.DocManager;

import account.AccountApiProvider;
import account.AccountInfo2;

import storage.StorageInfo;
import storage.StorageManager2;

import common.display.StatusBarUtil;

/**
 * X5内核本地文档浏览
 *
 */
public class TBSX5Activity extends Activity implements View.OnClickListener {

    /**
     * Intent extra holding the absolute file path. setupContent reads it only for the download,
     * conversion, push and outer-entry sources; for the others the path comes from the "FILEINFO"
     * parcelable.
     */
    public static final String EXTRA_KEY = "PATH";
    /**
     * Intent extra holding the folder name. It becomes the backup target folder only for
     * FROM_ARRANGE, and it is passed on to TransformTencentFileProcessActivity.
     */
    public static final String FOLDERNAME = "FOLDERNAME";
    /**
     * Intent extra holding one of the FROM_* codes; a missing value makes setupContent fall back
     * to FROM_LOCAL.
     */
    public static final String FROM_KEY = "FROM_KEY";
    /**
     * Boolean extra set only by showFromDownloadCenter and read only for FROM_TRANSFER_DOWNLOAD,
     * where an absent value counts as true (already backed up).
     */
    public static final String INIT_FILE_BACKUP_STATE = "INIT_FILE_BACKUP_STATE";
    /**
     * Entry-source codes. They decide where the file info is read from, how the backup state
     * starts, which reports are sent and where back navigation leads.
     */
    public static final int FROM_LOCAL = 1;
    public static final int FROM_TRANSFER_UPLOAD = 2;
    public static final int FROM_TRANSFER_DOWNLOAD = 3;
    public static final int FROM_ARRANGE = 4;
    public static final int FROM_FILE_CONVERSION_PROGRESS_PAGE = 5;
    public static final int FROM_FILE_CONVERSION_CENTER_TASK = 6;
    public static final int FROM_IMPORTANT_FILE_SELECT = 7;
    public static final int FROM_PUSH = 8;
    public static final int FROM_FILE_OUTER_ENTRY = 9;
    /**
     * Static, so its value is shared by every instance of this activity. The backup, conversion
     * and edit actions set it, and onResume and the BooleanHolder handler read it to pick the
     * action to run again.
     */
    private static PendingOperation pendingOperation = PendingOperation.NONE;

    /**
     * Action that onResume or a backup-finished event may run again; with NONE, onResume does
     * nothing.
     */
    private enum PendingOperation {
        BACKUP,
        TENCENT_FILE_EDIT,
        NONE,
        FILE_CONVERSION
    }

    private int fromSource = FROM_LOCAL;

    /**
     * Path of the displayed file. setupContent fills it from EXTRA_KEY or from fileInfo.path, and
     * every tab action works on it.
     */
    private String filePath;

    private String folderName = "";

    /**
     * Read from "FILE_CONVERSION_TYPE" (0 when absent). It is only sent as a report parameter for
     * the backup, share and delete actions.
     */
    private int conversionType = 0;


    /**
     * Dialog shown while a cloud document is being opened. Cancelling it finishes the activity,
     * and the upload and authorization callbacks dismiss it.
     */
    private Dialog loadingDialog;

    /**
     * Copy of fileInfo.fileType; it stays 0 when no file info was resolved. Only the values 1 to 4
     * give the conversion tab a label and make a conversion tap do anything.
     */
    private int fileKind;

    /**
     * Whether the file is already backed up. It sets the look of the backup tab and decides
     * whether editing uploads the existing cloud copy or goes through
     * TransformTencentFileProcessActivity.
     */
    private boolean backupState = false;

    /**
     * Non-cancelable dialog shown on the backup KeyValueListener event and dismissed 100 ms after
     * a BooleanHolder event.
     */
    private Dialog waitingDialog;

    /**
     * Last conversion target passed to convertFile, kept so that onResume can run the same
     * conversion again.
     */
    private int selectedConversion;


    /**
     * Returns true only after it has started TencentFileDetailActivity. The path must match an
     * entry in the reloaded file cache, the account must be logged in and not of type 2, a
     * matching cloud file must exist with uploadedTencentFile equal to 1, and the edit switch must
     * be on. Any failed check returns false, and the caller then opens this viewer instead.
     */
    public static boolean showTencentFileIfCan(final Activity activity, String filePath) {
        // Scans a copy of the full reloaded cache; the first entry whose path equals filePath
        // wins, so later duplicates are ignored.
        List<LocalFileInfo> allLocalFileList = new ArrayList<>(FileListCache.reloadAllFiles());
        LocalFileInfo totalLocalFileInfo = null;
        for (LocalFileInfo localFileInfo : allLocalFileList) {
            if (StringUtil.isStringEqual(filePath, localFileInfo.path)) {
                totalLocalFileInfo = localFileInfo;
                break;
            }
        }
        if (totalLocalFileInfo == null) {
            return false;
        }
        if (!AccountApiProvider.getAccount().isLogined()) {
            return false;
        }
        if (AccountApiProvider.getAccount().getAccountType() == 2) {
            return false;
        }
        // Maps the local entry to its cloud record; null means the file has no cloud counterpart,
        // so the detail page can't be opened.
        CloudFileInfo cloudFileInfo = FileCheckHelper.findCloudFile(totalLocalFileInfo);
        if (cloudFileInfo == null) {
            return false;
        }
        if (cloudFileInfo.uploadedTencentFile != 1 || !FileToolConfig.isEditSwitchOn()) {
            return false;
        }
        TencentFileDetailActivity.start(activity, cloudFileInfo, "FROM_FILE_DETAIL", null);
        return true;
    }


    /**
     * Each problem here (null path, missing file or a directory) shows the same "file deleted"
     * toast and starts nothing. This variant also stores conversionType, which setupContent reads
     * only for the non-local sources.
     */
    public static void show(Activity activity, String filePath, int from, String folderName, int conversionType) {
        Intent intent = new Intent(activity, TBSX5Activity.class);
        if (filePath == null) {
            ToastHelper.showToast("文件已删除，无法打开");
            return;
        }
        File file = new File(filePath);
        if (!file.exists() || file.isDirectory()) {
            ToastHelper.showToast("文件已删除，无法打开");
            return;
        }
        intent.putExtra(EXTRA_KEY, filePath);
        intent.putExtra(TBSX5Activity.FROM_KEY, from);
        intent.putExtra(FOLDERNAME, folderName);
        intent.putExtra("FILE_CONVERSION_TYPE", conversionType);
        activity.startActivity(intent);
    }

    /**
     * Same checks as the five-argument variant but stores no conversion type, so setupContent
     * reads 0. Its toasts go through Toast with the application context.
     */
    public static void show(Activity activity, String filePath, int from, String folderName) {
        Intent intent = new Intent(activity, TBSX5Activity.class);
        if (filePath == null) {
            Toast.makeText(AppContext.context, "文件已删除，无法打开", Toast.LENGTH_SHORT).show();
            return;
        }
        File file = new File(filePath);
        if (!file.exists() || file.isDirectory()) {
            Toast.makeText(AppContext.context, "文件已删除，无法打开", Toast.LENGTH_SHORT).show();
            return;
        }
        intent.putExtra(EXTRA_KEY, filePath);
        intent.putExtra(TBSX5Activity.FROM_KEY, from);
        intent.putExtra(FOLDERNAME, folderName);
        activity.startActivity(intent);
    }


    /**
     * Builds the path from DownloadPaths.DOWNLOAD_DIR and the cloud filename; for example, a
     * directory "/d" and a file "a.pdf" give "/d/a.pdf". It always launches with
     * FROM_TRANSFER_DOWNLOAD.
     */
    public static void showFromDownloadCenter(Activity activity, CloudFileInfo cloudFileInfo, String folderName) {
        String downloadPath = DownloadPaths.DOWNLOAD_DIR + File.separator + cloudFileInfo.filename;
        Intent intent = new Intent(activity, TBSX5Activity.class);
        if (downloadPath == null) {
            Toast.makeText(AppContext.context, "文件已删除，无法打开", Toast.LENGTH_SHORT).show();
            return;
        }
        File file = new File(downloadPath);
        if (!file.exists() || file.isDirectory()) {
            Toast.makeText(AppContext.context, "文件已删除，无法打开", Toast.LENGTH_SHORT).show();
            return;
        }
        intent.putExtra(EXTRA_KEY, downloadPath);
        intent.putExtra(TBSX5Activity.FROM_KEY, TBSX5Activity.FROM_TRANSFER_DOWNLOAD);
        intent.putExtra(FOLDERNAME, folderName);
        // Looks up the cache entry by localPrefix plus filename and by size. setupContent reads
        // it, then rebuilds fileInfo from the path whenever the downloaded file exists.
        intent.putExtra("FILEINFO", FileListCache.findFile(cloudFileInfo.localPrefix + File.separator + cloudFileInfo.filename, cloudFileInfo.fileSize));
        // The backup state is worked out here from the cloud record, because for this source
        // setupContent reads it from the extra instead of querying again.
        intent.putExtra(TBSX5Activity.INIT_FILE_BACKUP_STATE, FileCheckHelper.isBackedUp(cloudFileInfo));
        activity.startActivity(intent);
    }


    /**
     * Launch by LocalFileInfo. The path comes only from the parcelable, and if
     * showTencentFileIfCan has already opened the detail page, this viewer is not started.
     */
    public static void show(Activity activity, LocalFileInfo localFileInfo, int from, String folderName) {
        File file = new File(localFileInfo.path);
        if (!file.exists() || file.isDirectory()) {
            Toast.makeText(AppContext.context, "文件已删除，无法打开", Toast.LENGTH_SHORT).show();
            return;
        }
        if (showTencentFileIfCan(activity, localFileInfo.path)) {
            return;
        }
        Intent intent = new Intent(activity, TBSX5Activity.class);
        intent.putExtra("FILEINFO", localFileInfo);
        intent.putExtra(TBSX5Activity.FROM_KEY, from);
        intent.putExtra(FOLDERNAME, folderName);
        activity.startActivity(intent);
    }


    /**
     * Embedded X5 file viewer, released in onDestroy and when a FileViewCloseEvent arrives.
     */
    private FileView fileView;

    /**
     * Null when the Intent carried no FILEINFO. Backup then returns early, and fileKind stays 0.
     */
    private LocalFileInfo fileInfo;

    private CommonBottomView bottomView;


    /**
     * All content setup waits for the PermissionGuide2 result. onDenied and onCanceled call
     * setupContent, while onAllowed shows the permission tip and finishes on the UI thread, so in
     * that case setupContent never runs.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarDarkMode(this, true);
        setContentView(R.layout.activity_tbsx5);
        PermissionGuide2.checkPermission(this, new PermissionGuide2.GuideListener() {
            @Override
            public void onAllowed() {
                TBSX5Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showToast(getString(R.string.permission_denied_tip));
                        TBSX5Activity.this.finish();
                    }
                });
            }

            @Override
            public void onDenied() {
                setupContent();
            }

            @Override
            public void onCanceled() {
                setupContent();
                // onCanceled also posts CheckedFlag(true) once setup is done.
                EventBus.getDefault().post(new CheckedFlag(true));
            }
        }, R.string.storage_permission_reason);
    }

    /**
     * Reads the Intent, resolves filePath and fileInfo according to fromSource, opens the file in
     * FileView, builds the tabs and their states, sets the title and registers for EventBus
     * events. It must run before any tab or event handler can be used, because those depend on
     * bottomView, filePath and fileInfo.
     */
    private void setupContent() {
        Intent intent = getIntent();
        // Without an Intent there is nothing to show, so the activity closes at once.
        if (intent == null) {
            finishActivity();
            return;
        }
        folderName = intent.getStringExtra(FOLDERNAME);
        fromSource = intent.getIntExtra(FROM_KEY, FROM_LOCAL);
        // Sends the push-entry report before the file is resolved, so it is counted even when the
        // file turns out to be missing.
        reportPushEntry();
        // For these five sources the path comes from EXTRA_KEY rather than from a parcelable.
        if (fromSource == FROM_TRANSFER_DOWNLOAD || fromSource == FROM_FILE_CONVERSION_PROGRESS_PAGE ||
                fromSource == FROM_FILE_CONVERSION_CENTER_TASK || fromSource == FROM_PUSH || fromSource == FROM_FILE_OUTER_ENTRY) {
            filePath = intent.getStringExtra(EXTRA_KEY);
            if (fromSource == FROM_TRANSFER_DOWNLOAD) {
                fileInfo = intent.getParcelableExtra("FILEINFO");
            }
            // This test repeats the outer list of sources, so every source that reaches this
            // branch reads the conversion type, checks that the file exists and rebuilds fileInfo
            // from the path.
            if (fromSource == FROM_TRANSFER_DOWNLOAD || fromSource == FROM_FILE_CONVERSION_PROGRESS_PAGE ||
                    fromSource == FROM_FILE_CONVERSION_CENTER_TASK || fromSource == FROM_FILE_OUTER_ENTRY || fromSource == FROM_PUSH) {
                conversionType = intent.getIntExtra("FILE_CONVERSION_TYPE", 0);
                SoftUseUploadController.reportStringParams(36863, false, new String[]{String.valueOf(conversionType)});
                // A file deleted since launch ends the activity before any view is set up.
                if (!new File(filePath).exists()) {
                    finishActivity();
                    return;
                }
                fileInfo = LocalFileInfo.fromPath(filePath);
                // The rebuilt info gets a uniqueId from DownloadNotifier, because fromPath does
                // not set one here.
                fileInfo.uniqueId = DownloadNotifier.getInstance().getUniqueId(fileInfo);
            }
        } else {
            // FROM_LOCAL, FROM_TRANSFER_UPLOAD, FROM_ARRANGE, FROM_IMPORTANT_FILE_SELECT and any
            // unknown code take the path from the FILEINFO parcelable.
            fileInfo = intent.getParcelableExtra("FILEINFO");
            if (fileInfo != null) {
                filePath = fileInfo.path;
            }
        }
        // With no file info, fileKind stays 0 and the view is not recorded by
        // ImportantFileInfoManager.
        if (fileInfo != null) {
            fileKind = fileInfo.fileType;
            ImportantFileInfoManager.getInstance().recordViewFile(fileInfo);
        }

        SoftUseUploadController.reportCount(35841, false);

        fileView = findViewById(R.id.file_view);

        // If the core is already running, the file opens after a 300 ms delay on the main thread.
        // Otherwise a white loading overlay is shown and initX5Environment is called, and its
        // onCoreInitFinished callback opens the file.
        boolean isInit = QbSdk.isTbsCoreInited();
        FileLog.logError("TBSX5Activity", "core:" + QbSdk.isTbsCoreInited());
        FileLog.logError("TBSX5Activity", "x5: " + QbSdk.isNeedInitX5FirstTime());
        FileLog.logError("TBSX5Activity", "init:" + isInit);

        if (isInit) {
            MainThread2.runOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    fileView.openFile(TBSX5Activity.this, new File(filePath), filePath);
                    FileLog.logError("TBSX5Activity", "init:displayFile" + filePath);
                }
            }, 300);
        } else {
            // Full-screen placeholder placed inside fileView; it is removed in onCoreInitFinished
            // just before the delayed open.
            final TextView mLoadingTextView = new TextView(this);
            mLoadingTextView.setText("加载中，请稍候");
            mLoadingTextView.setBackgroundResource(android.R.color.white);
            mLoadingTextView.setGravity(Gravity.CENTER);
            mLoadingTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            fileView.addView(mLoadingTextView);
            FileLog.logError("TBSX5Activity", "initX5Environment");
            QbSdk.initX5Environment(this.getApplicationContext(), new QbSdk.PreInitCallback() {

                @Override
                public void onCoreInitFinished() {
                    FileLog.logError("TBSX5Activity", "onCoreInitFinished");
                    // Core startup can finish after the user has left, so a finishing activity
                    // neither touches its views nor opens the file.
                    if (TBSX5Activity.this.isFinishing()) {
                        FileLog.logError("TBSX5Activity", "onCoreInitFinished isFinishing");
                        return;
                    }
                    fileView.removeView(mLoadingTextView);
                    // Uses the same 300 ms delay as the already-initialized branch, so both paths
                    // open the file the same way.
                    MainThread2.runOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fileView.openFile(TBSX5Activity.this, new File(filePath), filePath);
                            FileLog.logError("TBSX5Activity", "onCoreInitFinished displayFile" + filePath);
                        }
                    }, 300);
                }

                @Override
                public void onViewInitFinished(boolean b) {
                    FileLog.logError("TBSX5Activity", "onViewInitFinished b" + b);
                }
            });
        }
        bottomView = findViewById(R.id.bottom_view);
        ImageView back = findViewById(R.id.back_button);
        ArrayList<TabType> tabTypes = new ArrayList<>();
        // Tab order depends on whether the file can be edited. Editable files start with
        // TabType.TENCENT_FILE_EDIT and end with DELETE, and editable text files never get a
        // conversion tab. Other files start with DELETE and get CONVERSION last, only when
        // ConversionLauncher accepts fileKind.
        if (TencentFileHelper.getInstance().canEdit(filePath)) {
            if (TencentFileHelper.getInstance().isTextFile(filePath)) {
                tabTypes.add(TabType.TENCENT_FILE_EDIT);
                tabTypes.add(TabType.BACKUP);
                tabTypes.add(TabType.SHARE);
                tabTypes.add(TabType.DELETE);
            } else {
                tabTypes.add(TabType.TENCENT_FILE_EDIT);
                tabTypes.add(TabType.BACKUP);
                tabTypes.add(TabType.SHARE);
                if (ConversionLauncher.isConvertibleType(fileKind)) {
                    tabTypes.add(TabType.CONVERSION);
                }
                tabTypes.add(TabType.DELETE);
            }
            // The file-type report is sent only when the file is within the edit size limit.
            if (TencentFileHelper.getInstance().isWithinSizeLimit(filePath, new File(filePath).length())) {
                SoftUseUploadController.reportStringParams(37985, false, new String[]{TencentFileHelper.getInstance().getTypeName(TencentFileHelper.getInstance().getFileType(filePath))});
            }
        } else {
            tabTypes.add(TabType.DELETE);
            tabTypes.add(TabType.BACKUP);
            tabTypes.add(TabType.SHARE);
            if (ConversionLauncher.isConvertibleType(fileKind)) {
                tabTypes.add(TabType.CONVERSION);
            }
        }
        bottomView.setTabs(bottomListener, tabTypes);
        // Initial backup state: FROM_LOCAL and FROM_ARRANGE query FileCheckHelper only when
        // fileInfo exists; the download source trusts the extra; upload and outer entry query
        // directly; every other source starts as not backed up.
        if (fileInfo != null && (fromSource == FROM_LOCAL || fromSource == FROM_ARRANGE)) {
            backupState = FileCheckHelper.isBackedUp(fileInfo);
        } else if (fromSource == FROM_TRANSFER_DOWNLOAD) {
            backupState = getIntent().getBooleanExtra(INIT_FILE_BACKUP_STATE, true);
        } else if (fromSource == FROM_TRANSFER_UPLOAD) {
            backupState = FileCheckHelper.isBackedUp(fileInfo);
        } else if (fromSource == FROM_FILE_OUTER_ENTRY) {
            backupState = FileCheckHelper.isBackedUp(fileInfo);
        } else {
            backupState = false;
        }
        // Sets the tab's label, text color and enabled state, and writes backupState again.
        updateBackupTab(backupState);
        back.setOnClickListener(this);
        // Registration happens only here, so sticky backup and storage events are delivered after
        // bottomView exists. onDestroy checks isRegistered because setupContent may never have
        // run.
        EventBus.getDefault().register(this);
        TextView textView = findViewById(R.id.title_text);
        TextStyler.applyStroke(textView);
        String name = FileTypeHelper.getFileName(filePath);
        // A path with no resolvable name shows a default title instead of a blank one.
        textView.setText(name == null ? "无标题文件" : name);
        SoftUseUploadController.reportStringParams(36255, false, new String[]{name});
        // With the debug switch on, tapping the title toasts the full path.
        if (ConfigFacade.isDebugSwitch()) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(AppContext.context, TBSX5Activity.this.filePath, Toast.LENGTH_LONG).show();
                }
            });
        }
        // Runs after setTabs, because it changes the CONVERSION tab that setTabs created.
        setupConversionTab();
        // Gives ConversionManager the application context, so no reference to this activity is
        // kept there.
        ConversionManager.getInstance().setContext(getApplicationContext());
    }

    /**
     * 通过推送进入的文件浏览页上报
     */
    private void reportPushEntry() {
        // Sends the count only for FROM_PUSH entries.
        if (fromSource == FROM_PUSH) {
            SoftUseUploadController.reportCount(37504, false);
        }
    }


    /**
     * Labels the conversion tab from fileKind: kinds 1, 2 and 3 get "转PDF" and kind 4 gets "转格式",
     * each with its own count report. Any other kind keeps the default label from setTabs.
     */
    private void setupConversionTab() {
        switch (fileKind) {
            case 1:
                bottomView.updateTabInfo(
                        TabType.CONVERSION,
                        BottomTabItem.forType(TabType.CONVERSION).setLabel("转PDF"));
                SoftUseUploadController.reportCount(37147, false);
                break;
            case 2:
                bottomView.updateTabInfo(
                        TabType.CONVERSION,
                        BottomTabItem.forType(TabType.CONVERSION).setLabel("转PDF"));
                SoftUseUploadController.reportCount(37149, false);
                break;
            case 3:
                bottomView.updateTabInfo(
                        TabType.CONVERSION,
                        BottomTabItem.forType(TabType.CONVERSION).setLabel("转PDF"));
                SoftUseUploadController.reportCount(37151, false);
                break;
            case 4:
                bottomView.updateTabInfo(
                        TabType.CONVERSION,
                        BottomTabItem.forType(TabType.CONVERSION).setLabel("转格式"));
                SoftUseUploadController.reportCount(37140, false);
                break;

        }

    }

    /**
     * The boolean selects the tab look: true shows "已备份" and disables the tab, false shows "备份"
     * and enables it. The value is also copied into backupState, so the field and the tab always
     * agree after this call.
     */
    private void updateBackupTab(boolean runInUiThread) {
        backupState = runInUiThread;
        if (runInUiThread) {
            bottomView.updateTabInfo(TabType.BACKUP, new BottomTabItem(
                    R.color.backup_done_icon,
                    "已备份"));
            bottomView.setTabTextColor(TabType.BACKUP, 1296319556);
            bottomView.setTabClickedAndEnabled(TabType.BACKUP, false);
        } else {
            bottomView.updateTabInfo(TabType.BACKUP, new BottomTabItem(
                    R.color.backup_icon,
                    "备份"));
            bottomView.setTabTextColor(TabType.BACKUP, -12303292);
            bottomView.setTabClickedAndEnabled(TabType.BACKUP, true);
        }
    }

    /**
     * Releases the viewer and unregisters, then removes the sticky CallbackHolder, which EventBus
     * would otherwise hand to the next subscriber that registers.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fileView != null) {
            fileView.release();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().removeStickyEvent(CallbackHolder.class);
    }

    @Override
    public void onClick(View v) {
        // The back button closes the page. The conversion-progress source reopens the conversion
        // intro, every other source posts EnabledFlag(true), and FROM_PUSH also calls
        // onBackupStart. Unlike onBackPressed, it does not use Caller for FROM_FILE_OUTER_ENTRY.
        if (v.getId() == R.id.back_button) {
            if (fromSource == FROM_FILE_CONVERSION_PROGRESS_PAGE) {
                ConversionIntroLauncher.openIntroduce(this);
            } else {
                EventBus.getDefault().post(new EnabledFlag(true));
            }
            if (fromSource == FROM_PUSH) {
                BackupManager.getInstance().onBackupStart(this);
            }
            finishActivity();
        }

    }

    /**
     * Sends each tab tap to its action; taps on unknown tab types are ignored.
     */
    CommonBottomView.OnTabClickListener bottomListener = new CommonBottomView.OnTabClickListener() {

        @Override
        public void onClick(View v, TabType which) {
            switch (which) {
                case BACKUP: {
                    // Backup needs a resolved LocalFileInfo, so a missing one makes the tap do
                    // nothing.
                    if (fileInfo == null) {
                        return;
                    }
                    if (fromSource == FROM_FILE_CONVERSION_PROGRESS_PAGE || fromSource == FROM_FILE_CONVERSION_CENTER_TASK) {
                        SoftUseUploadController.reportStringParams(36912, false, new String[]{String.valueOf(conversionType)});
                    }
                    SoftUseUploadController.reportCount(35843, false);
                    startBackup();
                }
                break;
                case SHARE: {
                    SoftUseUploadController.reportCount(35845, false);
                    if (fromSource == FROM_FILE_CONVERSION_PROGRESS_PAGE || fromSource == FROM_FILE_CONVERSION_CENTER_TASK) {
                        SoftUseUploadController.reportStringParams(36864, false, new String[]{String.valueOf(conversionType)});
                    }
                    // Share only goes ahead when the path is non-empty and the file still exists
                    // on disk.
                    if (TextUtils.isEmpty(filePath)) {
                        return;
                    }
                    if (!new File(filePath).exists()) {
                        return;
                    }
                    // Shares the resolved fileInfo with mode 2; the debug switch also toasts the
                    // path.
                    new ShareManager().shareLocalFile(TBSX5Activity.this, 2, fileInfo);
                    if (ConfigFacade.isDebugSwitch()) {
                        Toast.makeText(AppContext.context, TBSX5Activity.this.filePath, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                // 转换
                case CONVERSION: {
                    startFileConversion();
                }
                break;
                case DELETE:
                    showDeleteConfirm();
                    break;
                // Reports the file type name before starting the edit flow.
                case TENCENT_FILE_EDIT:
                    SoftUseUploadController.reportStringParams(37986, false, new String[]{TencentFileHelper.getInstance().getTypeName(TencentFileHelper.getInstance().getFileType(filePath))});
                    handleTencentFileEdit();
                    break;
                default:
                    break;
            }
        }

    };


    /**
     * 腾讯文档编辑
     */
    private void handleTencentFileEdit() {
        // Sets pendingOperation first, so that onResume or a backup-finished event can run this
        // method again. openFile returning FAIL stops everything. When the file is not backed up,
        // the storage check must pass before the loading dialog is shown. Then UNAUTHORIZED starts
        // authorization, which comes back through onActivityResult, and SUCCESS goes straight to
        // openTencentFile.
        Log.e("TBSX5Activity", "handleTencentFileEdit 456:" + resumePending);
        pendingOperation = PendingOperation.TENCENT_FILE_EDIT;
        TencentFileHelper.OpenState state = TencentFileHelper.getInstance().openFile(this, filePath, EntrySource.FROM_FILE_TBSX5);
        if (state == TencentFileHelper.OpenState.FAIL) {
            return;
        }
        List<LocalFileInfo> localFileInfoList = new ArrayList<>();
        localFileInfoList.add(fileInfo);
        if (!backupState) {
            // Checks storage for the single-file list; when the check fails, nothing more happens
            // here.
            boolean checkResult = TencentFileBackupManager.getInstance().checkStorageEnough(localFileInfoList, this, null);
            if (checkResult) {
                showLoading();
                if (state == TencentFileHelper.OpenState.UNAUTHORIZED) {
                    DocManager.getInstance().authorize(TBSX5Activity.this);
                } else if (state == TencentFileHelper.OpenState.SUCCESS) {
                    openTencentFile();
                }
            }
        } else {
            showLoading();
            if (state == TencentFileHelper.OpenState.UNAUTHORIZED) {
                DocManager.getInstance().authorize(TBSX5Activity.this);
            } else if (state == TencentFileHelper.OpenState.SUCCESS) {
                openTencentFile();
            }
        }
    }

    /**
     * 转换
     */
    private void startFileConversion() {
        // Refuses to convert until FileTypeHelper reports the file ready. Kinds 1, 2 and 3 map
        // directly to targets 4, 5 and 6, and kind 4 asks the user with a dialog. Any other kind
        // only sets pendingOperation.
        if (!FileTypeHelper.isFileReady(filePath)) {
            ToastHelper.showToast("加载中，请等待加载完成后再试");
            return;
        }
        // Set before the switch so that onResume runs convertFile(selectedConversion) again. For
        // kind 4, selectedConversion changes only after the user picks a target.
        pendingOperation = PendingOperation.FILE_CONVERSION;
        switch (fileKind) {
            case 1:
                SoftUseUploadController.reportCount(37148, false);
                convertFile(4);
                break;
            case 2:
                SoftUseUploadController.reportCount(37150, false);
                convertFile(5);
                break;
            case 3:
                SoftUseUploadController.reportCount(37152, false);
                convertFile(6);
                break;
            case 4:
                SoftUseUploadController.reportCount(37141, false);
                showConversionDialog();
                break;
        }
    }


    /**
     * 删除确认弹框
     */
    private void showDeleteConfirm() {
        // Asks for confirmation before deleting the local file, with confirm and cancel buttons.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(TBSX5Activity.this, TBSX5Activity.class);
        builder.setMessage("删除提示");
        builder.setSecondaryMessage("确定删除选中的本地文件吗？");
        builder.setPositiveButton("确定删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A file that is being uploaded is not deleted; the user is told to try again
                // later.
                if (FileUploadCenter.getInstance().isUploading(filePath)) {
                    Toast.makeText(AppContext.context, "文件正在上传，请稍后再试", Toast.LENGTH_SHORT).show();
                } else {
                    if (fromSource == FROM_FILE_CONVERSION_PROGRESS_PAGE || fromSource == FROM_FILE_CONVERSION_CENTER_TASK) {
                        SoftUseUploadController.reportStringParams(36865, false, new String[]{String.valueOf(conversionType)});
                    }
                    if (FileUtils.deleteFile(filePath)) {
                        SoftUseUploadController.reportCount(35844, false);
                        ToastHelper.showToast("删除成功");
                        // After a successful delete the cache entry is removed, marked dirty and
                        // regrouped, except for the download source.
                        if (fileInfo != null && fromSource != FROM_TRANSFER_DOWNLOAD) {
                            FileListCache.removeFile(fileInfo);
                            FileListCache.markDirty();
                            FileListCache.sortGroups();
                        }
                        ArrayList<String> filePathList = new ArrayList<String>();
                        filePathList.add(filePath);
                        // Posts the deleted path in a one-item NameList so that subscribers can
                        // drop it.
                        EventBus.getDefault().post(new NameList(filePathList));
                        if (fromSource == FROM_FILE_CONVERSION_PROGRESS_PAGE) {
                            ConversionIntroLauncher.openIntroduce(TBSX5Activity.this);
                        }
                        finishActivity();
                    } else {
                        ToastHelper.showToast("删除失败");
                    }
                }
                // The arrange timestamp is saved whether the delete succeeded, failed or was
                // blocked by an upload.
                if (fromSource == FROM_ARRANGE) {
                    PrefsCache.getInstance().putLong("LASTTIME_ARRANGE_CHECK_FILE_OPERATION_MOMENT", System.currentTimeMillis());
                }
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
    }

    /**
     * 开启loading dialog
     */
    public void showLoading() {
        // Returns early while the dialog is showing, so only one dialog exists. The dialog is made
        // cancelable after it is created, which overrides the builder setting, and cancelling it
        // finishes the activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(TBSX5Activity.this, TBSX5Activity.class);
        builder.setSecondaryMessage("正在打开文件").setCancelable(false);
        loadingDialog = builder.create(3);
        loadingDialog.setCancelable(true);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                TBSX5Activity.this.finish();
            }
        });
        loadingDialog.show();
    }

    /**
     * 关闭loading dialog
     */
    public void dismissLoading() {
        // Does nothing when the dialog was never created or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 打开腾讯文档
     */
    private void openTencentFile() {
        // A backed-up file is uploaded through DocManager from its cloud record. Error -29 moves
        // to TransformTencentFileProcessActivity, error -34 starts authorization again, and any
        // other code shows the message built by TencentFileHelper. Success opens the detail page
        // with the returned fid. A file that is not backed up goes straight to the transform page.
        if (backupState) {
            final CloudFileInfo cloudFile = FileCheckHelper.findCloudFile(fileInfo);
            // A backed-up state with no cloud record ends the flow and clears the loading dialog
            // that handleTencentFileEdit showed.
            if (cloudFile == null) {
                dismissLoading();
                ToastHelper.showToast("打开腾讯文档失败,未找到对应的云端文件");
                return;
            }
            DocManager.getInstance().uploadFile(cloudFile, new TransferQueue.ProgressCallback() {
                @Override
                public void onProgress(float percent) {
                }

                @Override
                public void onFail2(int ret) {
                    dismissLoading();
                    if (ret == -29) {
                        finishActivity();
                        TransformTencentFileProcessActivity.startFromLocal(TBSX5Activity.this, fileInfo, fromSource, folderName);
                    } else if (ret == -34) {
                        DocManager.getInstance().authorize(TBSX5Activity.this);
                    } else {
                        ToastHelper.showToast(TencentFileHelper.getInstance().buildErrorInfo(ret).message);
                    }
                }

                @Override
                public void onSuccess2(String fid) {
                    dismissLoading();
                    TBSX5Activity.this.finishActivity();
                    TencentFileDetailActivity.start(TBSX5Activity.this, cloudFile, "FROM_FILE_DETAIL", fid);
                }
            });
        } else {
            dismissLoading();
            TransformTencentFileProcessActivity.startFromLocal(this, fileInfo, fromSource, folderName);
            finishActivity();
        }
    }


    /**
     * 授权返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only DocManager.requestCode. RESULT_OK records the account as authorized and
        // retries openTencentFile, and any other result clears the loading dialog and asks the
        // user to authorize again.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DocManager.requestCode) {
            if (resultCode == RESULT_OK) {
                ToastHelper.showToast("授权成功，正在打开腾讯文档编辑页面");
                DocManager.getInstance().recordAuthorized(AccountInfo2.getInstance().getAccount());
                openTencentFile();
            } else {
                dismissLoading();
                ToastHelper.showToast("授权失败，请重新授权");
            }
        }
    }

    /**
     * 备份当前文件
     */
    private void startBackup() {
        // Backs up only this one file. The folder is used only for FROM_ARRANGE, and fileCallback
        // receives the cancel and already-on-cloud results.
        List<LocalFileInfo> fileList = new ArrayList<>();
        fileList.add(fileInfo);
        String folder = "";
        if (fromSource == FROM_ARRANGE) {
            folder = folderName;
        }
        // Recorded so that onResume or a BooleanHolder event can start the same backup again.
        pendingOperation = PendingOperation.BACKUP;
        BackupManager.getInstance().startBackup(fileList, folder, this, false, EntrySource.FROM_FILE_TBSX5, FilterState.create(fileCallback, true));
    }

    /**
     * 显示转换类型对话框
     */
    private void showConversionDialog() {
        // The chosen target goes straight to convertFile, which stores it for a later replay.
        ConversionSelectDialog conversionSelectDialog = new ConversionSelectDialog(TBSX5Activity.this, new ConversionSelectDialog.ConversionItemClickListener() {
            @Override
            public void onClick(int conversionType) {
                convertFile(conversionType);
            }
        });
        conversionSelectDialog.show();
    }

    /**
     * 将当前文件转换
     *
     * @param type 转换类型
     */
    private void convertFile(int type) {
        // Stored before launching, so that a replay in onResume uses the same target.
        selectedConversion = type;
        ConversionLauncher.launchFromPath(type, filePath,
                this, ConversionLauncher.EntryPoint.FILE_DETAIL);
    }



    @Override
    public void onBackPressed() {
        // Back key routing: the conversion-progress source reopens the intro, outer entry starts
        // Caller's module, FROM_PUSH calls onBackupStart, and every other source posts
        // EnabledFlag(true). Each path then finishes.
        if (fromSource == FROM_FILE_CONVERSION_PROGRESS_PAGE) {
            ConversionIntroLauncher.openIntroduce(this);
        } else if (fromSource == FROM_FILE_OUTER_ENTRY) {
            Caller caller = new Caller();
            caller.initModule(TBSX5Activity.this);
        } else if (fromSource == FROM_PUSH) {
            BackupManager.getInstance().onBackupStart(this);
        } else {
            EventBus.getDefault().post(new EnabledFlag(true));
        }
        finishActivity();
    }

    /**
     * Wraps finish(); every exit path in this class goes through it.
     */
    public void finishActivity() {
        finish();
    }

    /**
     * 查询存储信息，非普通等级时在onResume中重试当前操作
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(CallbackHolder callbackHolder) {
        StorageManager2.getInstance().refreshStorageInfo(new StorageManager2.StorageCallback() {
            @Override
            public void result(StorageInfo storageInfo) {
                if (storageInfo != null && storageInfo.vipLevel != StorageInfo.VipLevel.NORMAL) {
                    resumePending = true;
                }
            }
        });
    }

    /**
     * Set only by the storage callback and cleared in onResume after the replay has been posted.
     */
    private boolean resumePending = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Posts the replay to the main thread and then clears the flag, so each refresh triggers
        // at most one run of the pending action.
        if (resumePending) {
            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    switch (pendingOperation) {
                        case BACKUP:
                            //备份文件
                            startBackup();
                            break;
                        case FILE_CONVERSION:
                            //文件转换
                            convertFile(selectedConversion);
                            break;
                        case TENCENT_FILE_EDIT:
                            // Clears the selection held by TencentFileBackupManager before
                            // re-entering the edit flow.
                            TencentFileBackupManager.getInstance().clearSelection();
                            handleTencentFileEdit();
                            break;
                        default:
                            break;
                    }
                }
            });
            resumePending = false;
        }
    }

    /*文件查看关闭事件*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileViewCloseEvent fileViewCloseEvent) {
        // Another screen can close the viewer through this event; release is called again in
        // onDestroy.
        if (fileView != null) {
            fileView.release();
        }
    }

    /**
     * 开启loading dialog
     */
    private void showWaitingDialog() {
        // Returns early while a waiting dialog is already showing; the dialog can't be cancelled
        // by the user.
        if (waitingDialog != null && waitingDialog.isShowing()) {
            return;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, getClass());
        builder.setCancelable(false);
        builder.setSecondaryMessage(getString(R.string.waiting_message));
        waitingDialog = builder.create(3);
        waitingDialog.show();
    }

    /**
     * 关闭loading dialog
     */
    private void dismissWaitingDialog() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }


    /**
     * 备份回调
     */

    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    public void onEvent(KeyValueListener valueKeyListener) {
        // Runs on a background thread and reacts only when the event belongs to FROM_FILE_TBSX5.
        // The dialog is posted to bottomView's UI thread, and only this matching event is removed
        // as sticky so it is not delivered again.
        if (valueKeyListener.listener == EntrySource.FROM_FILE_TBSX5) {
            if (bottomView != null) {
                bottomView.post(new Runnable() {
                    @Override
                    public void run() {
                        showWaitingDialog();
                    }
                });
            }
            EventBus.getDefault().removeStickyEvent(valueKeyListener);
        }
    }

    /**
     * 备份回调
     */

    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    public void onEvent(BooleanHolder booleanHolder) {
        // Acts only while the waiting dialog is showing. A true flag starts the backup again for
        // BACKUP, or, for TENCENT_FILE_EDIT, re-reads the backup state and re-runs the edit on the
        // main thread. In every case the dialog is dismissed 100 ms later through bottomView.
        if (waitingDialog != null && waitingDialog.isShowing()) {
            if (booleanHolder.flag) {
                if (pendingOperation == PendingOperation.BACKUP) {
                    startBackup();
                }
                if (pendingOperation == PendingOperation.TENCENT_FILE_EDIT) {
                    backupState = FileCheckHelper.isBackedUp(fileInfo);
                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            updateBackupTab(backupState);
                            handleTencentFileEdit();
                        }
                    });
                }
            }
        }
        if (bottomView != null) {
            bottomView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissWaitingDialog();
                }
            }, 100);
        }
    }

    /**
     * Backup result callback: cancel and the TOAST_ALREADY_ON_CLOUD status both switch the tab to
     * the backed-up state on the main thread. Dialog actions are ignored.
     */
    BackupEvents fileCallback = new BackupEvents() {
        @Override
        public void onCancel() {
            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    updateBackupTab(true);
                }
            });

        }

        @Override
        public void onStatus(StatusType status) {
            /*已经备份成功了，更新界面*/
            if (status == StatusType.TOAST_ALREADY_ON_CLOUD) {
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        updateBackupTab(true);
                    }
                });
            }
        }

        @Override
        public void onDialogAction(DialogAction action) {
        }
    };
}
