package com.tencent.belnonor.file.ui.cloudfiledetail;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.AppContext;
import app.cloud.model.ItemInfo;
import app.entry.EntrySource;
import app.filesearch.BackupManager;
import app.share.FileTypeHelper;
import app.share.PermissionGuide2;
import app.upload.UploadEventController;
import app.util4.MainThread2;
import app.util4.ToastHelper;

import account.AccountApiProvider;
import account.AccountInfo2;

import network.NetworkChecker;
import common.display.StatusBarUtil;
import download.DownloadPaths;
import docs.DocManager;
import app.report2.SoftUseUploadController;
import uniqueid.DownloadNotifier;
import file.FileToolConfig;
import file.TextStyler;
import file.conversion.ConversionLauncher;
import fileicon.FileIconHelper;
import storage.StorageInfo;
import storage.StorageManager2;

import com.bumptech.glide.Glide;
import com.tencent.protocol.CloudFileInfo;
import com.tencent.protocol.FileOperateRepo;
import com.tencent.protocol.ResultCallback;
import com.tencent.protocol.TransferQueue;
import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.ui.browser.FileView;
import com.tencent.qqpim.file.ui.cloudfiledetail.VideoFileDetailActivity;
import com.tencent.qqpim.file.ui.fileconversion.VipStatusChecker;
import com.tencent.belnonor.file.ui.fileconversion.vipdialog.ConversionSelectDialog;
import com.tencent.belnonor.file.ui.photos.data.MediaUtils;
import com.tencent.belnonor.file.ui.share.ShareManager;
import com.tencent.belnonor.file.ui.tencentfile.TencentFileDetailActivity;
import com.tencent.belnonor.file.ui.tencentfile.TencentFileHelper;
import com.tencent.belnonor.file.ui.tencentfile.TransformTencentFileProcessActivity;
import com.tencent.belnonor.filescanner.FileExtensions;
import com.tencent.belnonor.ui.components.bottomview.BottomTabItem;
import com.tencent.belnonor.ui.components.bottomview.CommonBottomView;
import com.tencent.belnonor.ui.components.bottomview.TabType;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.StringUtil;

import model.CallbackHolder;
import model.CheckedFlag;
import model.CloudFileHolder;
import model.CloudFileWrapper;
import model.FileItemHolder;
import model.FileViewCloseEvent;
import model.PathList;
import model.PositionedItem;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for the back button wired in onCreate and for the Open button wired
 * in initDetail.
 */
public class CloudFileDetailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static because an Intent cannot carry a listener. Only startFromShareSpace sets it, and
     * onDestroy clears it when the page is finishing.
     */
    static FinishListener finishListener;
    /**
     * Static, so the value is shared by every instance and outlives this one. doConversion sets it
     * to FILE_CONVERSION, and onResume re-runs doConversion only while it holds that value and
     * pendingConversion is set.
     */
    private static ConversionState conversionState = ConversionState.NONE;
    /**
     * Created lazily by showLoading and reused by dismissLoading; it stays null until the first
     * edit attempt.
     */
    private Dialog loadingDialog;
    private ImageView backButton;
    private TextView titleView;
    private ViewStub detailStub;
    private Button openButton;
    private ImageView fileIcon;
    private TextView fileNameView;
    private ViewStub tbsStub;
    private ViewStub imageStub;
    private ViewStub otherStub;
    /**
     * Non-null only after initTBSX5 has inflated the document stub. It is released in onDestroy,
     * onBackPressed and on a FileViewCloseEvent, so each of those checks for null first.
     */
    private FileView fileView;
    private ImageView imageView;
    private ImageView playButton;
    /**
     * Read from the intent in onCreate. handleDownloadResult replaces it with the file info
     * carried by the download event, and the EventBus handlers compare incoming files against it
     * with equals.
     */
    private CloudFileInfo cloudFileInfo;

    /**
     * true 云端文件对应的本地文件已存在
     */
    private boolean localExists = false;

    /**
     * Used only for the non-share-space delete in confirmDelete.
     */
    private FileOperateRepo fileManager = FileOperateRepo.getInstance();
    /**
     * Filled once by setupBottomView. The order of additions is the order in which the list is
     * handed to setTabs.
     */
    ArrayList<TabType> bottomItems = new ArrayList<>();
    /**
     * Null until either the local_path extra is read in onCreate or a download finishes in
     * handleDownloadResult. initView, initImage and the Open button all read it, so none of them
     * may run before one of those two steps.
     */
    private String localPath;
    /**
     * Its visibility doubles as a "preview not ready" flag. Share, delete and the Open button
     * return early while it is not GONE, and the progress text is only updated while it is
     * VISIBLE.
     */
    private RelativeLayout loadingLayout;
    private TextView progressText;
    private ImageView loadingIcon;
    private CommonBottomView bottomView;
    /**
     * Set by createConversionItem and always under OPEN_FILE_DIR, even when the preview reads a
     * different localPath. doConversion and startConversion both use this path.
     */
    private String conversionPath;
    /**
     * 1 = Word document, 2 = spreadsheet, 3 = presentation, 4 = PDF, as matched in
     * createConversionItem. It stays at the int default 0 when none of these match, and
     * doConversion then does nothing.
     */
    private int conversionType;
    /**
     * Only set on the share-space path. showFileMissingDialog needs it to be non-blank before it
     * notifies UploadEventController.
     */
    private String spaceId;
    /**
     * Stays 0 unless the page came from startFromShareSpace, so confirmDelete and
     * showFileMissingDialog use "> 0" to tell that path apart. A missing extra reads as -1, which
     * also fails that test.
     */
    private int barItemOption;
    /**
     * Dispatches bottom tab clicks. For TENCENT_FILE_EDIT, openFile reports a state. UNAUTHORIZED
     * shows the loading dialog and starts authorization, whose result comes back through
     * onActivityResult. SUCCESS shows the loading dialog and uploads through openTencentFile. Any
     * other state leaves the page as it is.
     */
    private CommonBottomView.OnTabClickListener bottomClickListener = new CommonBottomView.OnTabClickListener() {
        @Override
        public void onClick(View view, TabType item) {
            switch (item) {
                case TENCENT_FILE_EDIT:
                    TencentFileHelper.OpenState openState = TencentFileHelper.getInstance()
                            .openFile(CloudFileDetailActivity.this, cloudFileInfo.filename, EntrySource.FROM_FILE_TBSX5);
                    switch (openState) {
                        case UNAUTHORIZED:
                            showLoading("正在打开文件");
                            DocManager.getInstance().authorize(CloudFileDetailActivity.this);
                            break;
                        case SUCCESS:
                            showLoading("正在打开文件");
                            openTencentFile();
                            break;
                        default:
                            break;
                    }

                    break;
                case SHARE:
                    // Sharing is refused while the preview is still loading, as is the case for
                    // delete and Open.
                    if (loadingLayout.getVisibility() != View.GONE) {
                        return;
                    }
                    SoftUseUploadController.reportCount(36097, false);
                    ShareManager shareManager = new ShareManager();
                    shareManager.shareCloudFile(CloudFileDetailActivity.this, 3, cloudFileInfo);
                    break;
                case DELETE:
                    confirmDelete();
                    break;
                case CONVERSION:
                    doConversion();
                    break;
                case DOWNLOAD:
                    // downloadData takes a list, so the single file is wrapped in a one-element
                    // list.
                    ArrayList<CloudFileInfo> list = new ArrayList<>();
                    list.add(cloudFileInfo);
                    BackupManager.getInstance().downloadData(list, CloudFileDetailActivity.this, true);
                default:
                    break;
            }
        }

        ;
    };
    /**
     * Set to true by the storage refresh in onEvent(CallbackHolder) when the VIP level is not
     * NORMAL. onResume consumes and clears it.
     */
    private boolean pendingConversion = false;

    /**
     * Chooses the local path to preview before launching. The first candidate is under
     * OPEN_FILE_DIR when the DOWNLOAD bit is set, and under OPEN_CACHE_DIR otherwise; it is used
     * only if the file exists and DownloadNotifier reports the download complete. Next comes
     * localPrefix/filename, which only has to exist. Failing both, a single download is started
     * and the page waits for its PositionedItem event. The listener is stored statically, and the
     * page is started for a result.
     */
    public static void startFromShareSpace(final Activity activity,
                                           final CloudFileInfo item,
                                           final int barItemOption,
                                           final int requestCode,
                                           FinishListener finishListener) {
        Intent intent = new Intent(activity, CloudFileDetailActivity.class);
        String localPath = DownloadPaths.OPEN_CACHE_DIR + File.separator + item.filename;
        // Masking isolates the DOWNLOAD bit. For example, an option of DOWNLOAD|SHARE masked with
        // DOWNLOAD equals DOWNLOAD, so the path moves to OPEN_FILE_DIR; SHARE alone masks to 0 and
        // keeps the cache path.
        if ((BarItemOption.DOWNLOAD & barItemOption) == BarItemOption.DOWNLOAD) {
            localPath = DownloadPaths.OPEN_FILE_DIR + File.separator + item.filename;
        }
        if (FileUtils.fileExists(localPath) && DownloadNotifier.getInstance().isComplete(item)) {
            intent.putExtra("is_local_exists", true);
            intent.putExtra("local_path", localPath);
        } else if (FileUtils.fileExists(item.localPrefix + File.separator + item.filename)) {
            String downloadDirPath = item.localPrefix + File.separator + item.filename;
            intent.putExtra("is_local_exists", true);
            intent.putExtra("local_path", downloadDirPath);
        } else {
            intent.putExtra("is_local_exists", false);
            // The download starts before the activity exists. onCreate then registers for its
            // events only in onStart, so the page depends on PositionedItem being delivered after
            // that point.
            BackupManager.getInstance().startSingleDownload(true, item);
        }
        intent.putExtra("cloud_file_info", item);
        intent.putExtra("barItemOption", barItemOption);
        // spaceId is set only when the item has a shareRequestItem. Without it, the missing-file
        // dialog simply finishes the page.
        if (item.shareRequestItem != null) {
            intent.putExtra("spaceId", item.shareRequestItem.label);
        }
        CloudFileDetailActivity.finishListener = finishListener;
        intent.putExtra("from_share_space", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 开始本地文件预览页面
     *
     * @param activity
     * @param item
     */
    public static void start(final Activity activity, final CloudFileInfo item) {
        // The page opens from onDenied and from onCanceled; onCanceled also posts
        // CheckedFlag(true). onAllowed only shows the permission toast and does not open the page.
        PermissionGuide2.checkPermission(activity, new PermissionGuide2.GuideListener() {
            @Override
            public void onAllowed() {
                ToastHelper.showToast(activity.getString(R.string.permission_toast));
            }

            @Override
            public void onDenied() {
                startLocal(activity, item);
            }

            @Override
            public void onCanceled() {
                startLocal(activity, item);
                EventBus.getDefault().post(new CheckedFlag(true));
            }
        }, R.string.permission_guide_message);
    }

    /**
     * Files already uploaded for editing (uploadedTencentFile == 1, edit switch on, account type
     * other than 2) skip this page and go straight to TencentFileDetailActivity with no download.
     * Otherwise only OPEN_FILE_DIR is checked, not the cache or localPrefix paths. No
     * from_share_space extra is added, so setupBottomView takes its normal branch.
     */
    private static void startLocal(Activity activity, CloudFileInfo item) {
        if (item.uploadedTencentFile == 1 && FileToolConfig.isEditSwitchOn() && AccountApiProvider.getAccount().getAccountType() != 2) {
            TencentFileDetailActivity.start(activity, item, "FROM_FILE_DETAIL", null);
        } else {
            Intent intent = new Intent(activity, com.tencent.belnonor.file.ui.cloudfiledetail.CloudFileDetailActivity.class);
            String localPath = DownloadPaths.OPEN_FILE_DIR + File.separator + item.filename;
            Log.i("FileDownloadTest", "path: " + localPath);
            Log.i("FileDownloadTest", "exists: " + FileUtils.fileExists(localPath));
            if (FileUtils.fileExists(localPath) && DownloadNotifier.getInstance().isComplete(item)) {
                intent.putExtra("is_local_exists", true);
                intent.putExtra("local_path", localPath);
            } else {
                intent.putExtra("is_local_exists", false);
                BackupManager.getInstance().startSingleDownload(true, item);
            }
            intent.putExtra("cloud_file_info", item);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A missing cloud_file_info returns before any view lookups, so every later method may
        // assume cloudFileInfo and the views are set.
        super.onCreate(savedInstanceState);
        // 设置状态栏模式
        StatusBarUtil.setStatusBarDarkMode(this, true);
        setContentView(R.layout.activity_cloud_file_detail);
        SoftUseUploadController.reportCount(36095, false);
        Intent intent = getIntent();
        cloudFileInfo = intent.getParcelableExtra("cloud_file_info");
        if (cloudFileInfo == null) {
            // 获取不到文件信息，退出预览
            ToastHelper.showToast("数据加载失败，请重试");
            finish();
            return;
        }
        backButton = (ImageView) findViewById(R.id.detail_back);
        titleView = (TextView) findViewById(R.id.detail_title);
        bottomView = findViewById(R.id.detail_bottom_view);
        loadingLayout = findViewById(R.id.detail_loading_layout);
        progressText = findViewById(R.id.detail_loading_text);
        loadingIcon = findViewById(R.id.detail_loading_icon);
        detailStub = (ViewStub) findViewById(R.id.detail_stub_info);
        tbsStub = (ViewStub) findViewById(R.id.detail_stub_tbs);
        imageStub = (ViewStub) findViewById(R.id.detail_stub_image);
        otherStub = (ViewStub) findViewById(R.id.detail_stub_other);

        backButton.setOnClickListener(this);

        TextStyler.applyStroke(titleView);
        titleView.setText(cloudFileInfo.filename);
        // The icon spins about its own centre (pivots at 0.5 of its own size), one full turn every
        // 1200 ms, repeating forever. The linear interpolator keeps the speed constant. Each init*
        // method clears the animation once its preview is shown.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1200L);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        loadingIcon.startAnimation(rotateAnimation);

        localExists = intent.getBooleanExtra("is_local_exists", false);

        // With no local copy the loading layout stays up, and the preview is built later in
        // handleDownloadResult.
        if (localExists) {
            localPath = intent.getStringExtra("local_path");
            initView();
        }

        // Runs after initView, so the bottom bar is set up in both the immediate and the deferred
        // case.
        setupBottomView(intent);
        VipStatusChecker.refreshVipStatus();

        // A page that is offline and has no local copy cannot finish its download, so it shows the
        // failure dialog, which closes the page.
        if (!NetworkChecker.isNetworkAvailable(this)
                && !localExists) {
            // 网络异常、文件不存在，需提示不能预览并退出
            showLoadFailedDialog();
        }

    }

    private void setupBottomView(Intent intent) {
        // Share-space path: each tab appears only when its bit is set, in the fixed order
        // DOWNLOAD, SHARE, DELETE. For example, SHARE|DELETE yields SHARE then DELETE.
        if (intent.getBooleanExtra("from_share_space", false)) {

            spaceId = intent.getStringExtra("spaceId");
            barItemOption = intent.getIntExtra("barItemOption", -1);
            // A missing barItemOption extra (-1) returns before setTabs, so no tabs are set and
            // the conversion tab info is never updated. conversionPath and conversionType also
            // stay unset.
            if (barItemOption < 0) {
                return;
            }
            boolean delete = false;
            boolean share = false;
            boolean download = false;
            if ((barItemOption & BarItemOption.DOWNLOAD) == BarItemOption.DOWNLOAD) {
                download = true;
                bottomItems.add(TabType.DOWNLOAD);
            }
            if ((barItemOption & BarItemOption.SHARE) == BarItemOption.SHARE) {
                share = true;
                bottomItems.add(TabType.SHARE);
            }
            if ((barItemOption & BarItemOption.DELETE) == BarItemOption.DELETE) {
                delete = true;
                bottomItems.add(TabType.DELETE);
            }
            // With no bits set, the bar is hidden, but setTabs still runs below with an empty
            // list.
            if (!delete && !share && !download) {
                this.bottomView.setVisibility(View.GONE);
            }
        } else {
            //判断是否支持腾讯文档编辑
            if (TencentFileHelper.getInstance().canEdit(cloudFileInfo.filename)) {
                if (TencentFileHelper.getInstance().isTextFile(cloudFileInfo.filename)) {
                    bottomItems.add(TabType.TENCENT_FILE_EDIT);
                    bottomItems.add(TabType.DOWNLOAD);
                    bottomItems.add(TabType.SHARE);
                    bottomItems.add(TabType.DELETE);
                } else {
                    bottomItems.add(TabType.TENCENT_FILE_EDIT);
                    bottomItems.add(TabType.DOWNLOAD);
                    bottomItems.add(TabType.SHARE);
                    if (ConversionLauncher.isConvertibleType(FileExtensions.categorize(cloudFileInfo.filename))) {
                        bottomItems.add(TabType.CONVERSION);
                    }
                    bottomItems.add(TabType.DELETE);
                }
            } else {
                bottomItems.add(TabType.DOWNLOAD);
                bottomItems.add(TabType.DELETE);
                bottomItems.add(TabType.SHARE);
            }
        }

        bottomView.setTabs(bottomClickListener, bottomItems);

        // createConversionItem also sets conversionPath and conversionType, which doConversion
        // needs, so this call must happen before any conversion tab can be clicked. It may return
        // null for files that cannot be converted.
        BottomTabItem conversionItem = createConversionItem();
        bottomView.updateTabInfo(TabType.CONVERSION, conversionItem);
    }

    /**
     * The checks run in order Word, spreadsheet, presentation, PDF, and the first match wins.
     * Types 1 to 3 get the "转PDF" label and type 4 gets "转格式", each with its own report count. Any
     * other type returns null instead of a tab item.
     */
    private BottomTabItem createConversionItem() {
        BottomTabItem ret = BottomTabItem.forType(TabType.CONVERSION);
        if (cloudFileInfo != null) {
            conversionPath = DownloadPaths.OPEN_FILE_DIR + File.separator + cloudFileInfo.filename;
            if (FileExtensions.isWordDoc(cloudFileInfo.filename)) {
                conversionType = 1;
            } else if (FileExtensions.isSpreadsheet(cloudFileInfo.filename)) {
                conversionType = 2;
            } else if (FileExtensions.isPresentation(cloudFileInfo.filename)) {
                conversionType = 3;
            } else if (FileExtensions.isPdf(cloudFileInfo.filename)) {
                conversionType = 4;
            }
            switch (conversionType) {
                case 1:
                    ret.setLabel("转PDF");
                    SoftUseUploadController.reportCount(37147, false);
                    break;
                case 2:
                    ret.setLabel("转PDF");
                    SoftUseUploadController.reportCount(37149, false);
                    break;
                case 3:
                    ret.setLabel("转PDF");
                    SoftUseUploadController.reportCount(37151, false);
                    break;
                case 4:
                    ret.setLabel("转格式");
                    SoftUseUploadController.reportCount(37140, false);
                    break;
                default:
                    ret = null;
                    break;
            }
        }
        return ret;
    }

    /**
     * 根据文件类型显示对应view
     * 采用懒加载，仅加载需要的view
     */
    public void initView() {
        // new File throws on a null localPath, so callers must set localPath first. Each preview
        // inflates a ViewStub, and a ViewStub can be inflated only once, so this must run at most
        // once per page. A missing file or a directory closes the page.
        File file = new File(localPath);
        Log.e("00000", localPath + "");
        if (!file.exists() || file.isDirectory()) {
            finishActivity();
            return;
        }

        // isDocument is tested first, so a path it accepts never reaches the image or video
        // checks. Extension checks after it use the lower-cased path, so an upper-case extension
        // still matches.
        if (FileTypeHelper.isDocument(localPath)) {
            // 腾讯X5内核支持的文件类型，使用X5引擎预览
            initTBSX5();
        } else if (FileExtensions.isImage(localPath.toLowerCase())) {
            //图片类型
            initImage(FileExtensions.isVideo(localPath.toLowerCase()));
        } else if (FileExtensions.isVideo(localPath.toLowerCase())) {
            initImage(FileExtensions.isVideo(localPath.toLowerCase()));
        } else {
            //其他类型
            initDetail();
        }

    }

    public void initDetail() {
        // Fallback preview for types none of the other viewers handle: a name, a type icon and an
        // Open button handled in onClick.
        View view = detailStub.inflate();
        openButton = (Button) view.findViewById(R.id.detail_open_button);
        fileIcon = (ImageView) view.findViewById(R.id.detail_file_icon);
        fileNameView = (TextView) view.findViewById(R.id.detail_file_name);

        openButton.setOnClickListener(this);
        fileNameView.setText(cloudFileInfo.filename);
        FileIconHelper.setFileIcon(fileIcon, cloudFileInfo.filename.toLowerCase());

        //隐藏加载界面
        loadingIcon.clearAnimation();
        loadingLayout.setVisibility(View.GONE);

    }

    private void initImage(boolean isVideo) {
        // Glide is given the same file URI for videos as for images. The play button is only made
        // visible for videos, although its click listener is always attached.
        View view = imageStub.inflate();

        imageView = (ImageView) view.findViewById(R.id.detail_image);
        playButton = view.findViewById(R.id.detail_play);
        Glide.with(this).load(Uri.fromFile(new File(localPath))).into(imageView);
        //隐藏加载界面
        loadingIcon.clearAnimation();
        loadingLayout.setVisibility(View.GONE);

        if (isVideo) {
            playButton.setVisibility(View.VISIBLE);
        }
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The duration is read from the local file when the button is clicked, and it is
                // passed along with the path and name to VideoFileDetailActivity.
                int duration = MediaUtils.getVideoDuration(localPath);
                Intent intent = new Intent(CloudFileDetailActivity.this, VideoFileDetailActivity.class);
                intent.putExtra("video_path", localPath);
                intent.putExtra("video_name", cloudFileInfo.filename);
                intent.putExtra("video_duration", duration);
                startActivity(intent);
            }
        });

    }

    public void initTBSX5() {
        View view = tbsStub.inflate();
        fileView = (FileView) view.findViewById(R.id.detail_file_view);

        // If the X5 core is already initialized, the file opens at once. Otherwise the loading
        // layout stays up until onCoreInitFinished.
        if (QbSdk.isTbsCoreInited()) {
            //打开文件
            fileView.openFile(this, new File(localPath), localPath);
            //隐藏加载界面
            loadingIcon.clearAnimation();
            loadingLayout.setVisibility(View.GONE);
        } else {
            QbSdk.initX5Environment(getApplicationContext(), new QbSdk.PreInitCallback() {
                @Override
                public void onViewInitFinished(boolean success) {
                }

                @Override
                public void onCoreInitFinished() {
                    // The core can finish initializing after the user has left, so a finishing
                    // page neither opens the file nor touches its views.
                    if (isFinishing()) {
                        return;
                    }
                    //打开文件
                    fileView.openFile(CloudFileDetailActivity.this, new File(localPath), localPath);
                    //隐藏加载界面
                    loadingIcon.clearAnimation();
                    loadingLayout.setVisibility(View.GONE);
                }
            });

        }
    }

    private void finishActivity() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Open is refused while loading. A file with no MIME type, or one that no installed app
        // can view (ActivityNotFoundException), gets the same "cannot open" dialog. NEW_TASK is
        // added to the ACTION_VIEW intent.
        if (v.getId() == R.id.detail_back) {
            finishActivity();
        } else if (v.getId() == R.id.detail_open_button) {
            if (loadingLayout.getVisibility() != View.GONE) {
                return;
            }
            try {
                File file = new File(localPath);

                String mimeType = FileTypeHelper.getMimeType(file);
                if (mimeType == null || "".equals(mimeType)) {
                    DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, CloudFileDetailActivity.class);
                    builder.setMessage("暂时无法打开")
                            .setSecondaryMessage("未检测到可以打开此类文件。你可以安装支持此文件的应用后再重试，或者在该应用中尝试打开")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setCancelable(false);
                    builder.create(1).show();
                    return;
                }

                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri contentUri = FileProvider
                            .getUriForFile(AppContext.context, "com.tencent.belnonor" + ".fileprovider", file);
                    //FLAG_GRANT_READ_URI_PERMISSION授予读权限
                    //FLAG_GRANT_WRITE_URI_PERMISSION授予写权限
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.setDataAndType(contentUri, mimeType);
                } else {
                    intent.setDataAndType(Uri.fromFile(file), mimeType);
                }
                startActivity(intent);
                Intent.createChooser(intent, "请选择应用打开文件");
            } catch (ActivityNotFoundException e) {
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, CloudFileDetailActivity.class);
                builder.setMessage("暂时无法打开")
                        .setSecondaryMessage("未检测到可以打开此类文件。你可以安装支持此文件的应用后再重试，或者在该应用中尝试打开")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.setCancelable(false);
                builder.create(1).show();
            }
        } else if (v.getId() == R.id.detail_conversion) {
            showConversionDialog();
        }
    }

    /**
     * 处理详见页的文档转格式逻辑
     */
    private void doConversion() {
        // The state is set before the readiness check, so a tap made while the file is still
        // loading still marks FILE_CONVERSION for a later retry from onResume. Word, spreadsheet
        // and presentation files (types 1 to 3) start conversion directly with targets 4, 5 and 6.
        // PDF (type 4) asks the user through showConversionDialog first, and type 0 does nothing.
        boolean fileReady = FileTypeHelper.isFileReady(conversionPath);
        conversionState = ConversionState.FILE_CONVERSION;
        if (!fileReady) {
            ToastHelper.showToast("加载中，请等待加载完成后再试");
            return;
        }

        switch (conversionType) {
            case 1:
                SoftUseUploadController.reportCount(37148, false);
                startConversion(4);
                break;
            case 2:
                SoftUseUploadController.reportCount(37150, false);
                startConversion(5);
                break;
            case 3:
                SoftUseUploadController.reportCount(37152, false);
                startConversion(6);
                break;
            case 4:
                // 转格式弹窗埋点
                SoftUseUploadController.reportCount(37141, false);
                showConversionDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 确定删除
     */
    private void confirmDelete() {
        // Refused while loading. On the share-space path (barItemOption > 0), the page deletes
        // nothing itself; it hands the DELETE bit to finishListener, which receives this activity
        // and decides what happens. Otherwise it asks FileOperateRepo to delete the file and
        // closes only on success; a failure just shows a toast and the page stays open.
        if (loadingLayout.getVisibility() != View.GONE) {
            return;
        }
        SoftUseUploadController.reportCount(36096, false);
        String secondary = "确定删除选中的云端文件吗？";
        if (barItemOption > 0) {
            secondary = "确定删除该共享文件吗?";
        }
        new DialogManager.DialogBuilder(CloudFileDetailActivity.this, CloudFileDetailActivity.class)
                .setMessage("删除提示")
                .setSecondaryMessage(secondary)
                .setCentered(true)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (barItemOption > 0) {
                            if (finishListener != null) {
                                finishListener.onFinish(CloudFileDetailActivity.this, BarItemOption.DELETE);
                            }
                        } else {
                            ArrayList<ItemInfo> items = new ArrayList<>();
                            items.add(cloudFileInfo.toShareItem());
                            fileManager.deleteFiles(items,
                                    new ResultCallback() {
                                        @Override
                                        public void onSuccess() {
                                            // Posting the event, showing the toast and finishing
                                            // all run on the main thread, whatever thread called
                                            // onSuccess.
                                            MainThread2.runOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ArrayList<String> paths = new ArrayList<>();
                                                    paths.add(cloudFileInfo.localPrefix + File.separator + cloudFileInfo.filename);
                                                    // Subscribers receive the cloud prefix plus the
                                                    // file's localPrefix/filename path in a one-element
                                                    // list.
                                                    EventBus.getDefault().post(new PathList(cloudFileInfo.prefix, paths));
                                                    ToastHelper.showToast("删除成功");
                                                    finishActivity();
                                                    SoftUseUploadController.reportCount(36098, false);
                                                }
                                            });

                                        }

                                        @Override
                                        public void onFail(String s) {
                                            ToastHelper.showToast("删除失败");
                                        }
                                    });
                        }
                        // The dialog closes right after the request is sent; it does not wait for
                        // the result.
                        dialog.dismiss();
                    }
                })
                .create(2).show();
    }

    /**
     * Uploads the file for editing; progress is ignored. Error -29 hands over to
     * TransformTencentFileProcessActivity and closes this page, -34 starts authorization again,
     * and any other code shows the message from buildErrorInfo. On success the returned fileId
     * opens TencentFileDetailActivity and this page closes. Each outcome dismisses the loading
     * dialog first.
     */
    private void openTencentFile() {
        DocManager.getInstance().uploadFile(cloudFileInfo, new TransferQueue.ProgressCallback() {
            @Override
            public void onProgress(float readProgress) {

            }

            @Override
            public void onFail2(int errCode) {
                dismissLoading();
                if (errCode == -29) {
                    TransformTencentFileProcessActivity.startFromCloud(CloudFileDetailActivity.this, cloudFileInfo);
                    finishActivity();
                } else if (errCode == -34) {
                    DocManager.getInstance().authorize(CloudFileDetailActivity.this);
                } else {
                    ToastHelper.showToast(TencentFileHelper.getInstance().buildErrorInfo(errCode).message);
                }
            }

            @Override
            public void onSuccess2(String fileId) {
                dismissLoading();
                TencentFileDetailActivity.start(CloudFileDetailActivity.this, cloudFileInfo, "FROM_FILE_DETAIL", fileId);
                finishActivity();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("CloudFileDetailActivity", "onActivityResult1:" + requestCode);
        // Only the authorization request is handled. On RESULT_OK the account is recorded and the
        // upload is retried; the loading dialog from the UNAUTHORIZED path is still showing then,
        // while after a -34 retry it is already gone. Any other result dismisses the dialog and
        // asks the user to authorize again.
        if (requestCode == DocManager.requestCode) {
            Log.e("CloudFileDetailActivity", "onActivityResult2:" + resultCode);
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

    public void showLoading(String message) {

        // Returns while a dialog is already showing, so repeated edit taps do not stack dialogs.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, CloudFileDetailActivity.class);
        builder.setSecondaryMessage(message)
                .setCancelable(false);

        loadingDialog = builder.create(3);
        // The created dialog is made cancelable, and cancelling it (for example with Back) closes
        // the whole page rather than just the dialog.
        loadingDialog.setCancelable(true);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finishActivity();
            }
        });
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void showConversionDialog() {
        // The type the user picks is passed straight to startConversion, along with
        // conversionPath.
        new ConversionSelectDialog(this, new ConversionSelectDialog.ConversionItemClickListener() {
            @Override
            public void onClick(int conversionType) {
                startConversion(conversionType);
            }
        }).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Register event bus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void startConversion(int conversionType) {
        ConversionLauncher.launchFromPath(
                conversionType,
                conversionPath,
                this,
                ConversionLauncher.EntryPoint.FILE_DETAIL
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is cleared only when the page is really finishing, so a page recreated
        // after a configuration change keeps it.
        if (fileView != null) {
            fileView.release();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (isFinishing()) {
            finishListener = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (fileView != null) {
            fileView.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is consumed once, whatever the state. If the file is still not ready,
        // doConversion only shows its toast.
        if (pendingConversion) {
            if (conversionState == ConversionState.FILE_CONVERSION) {
                doConversion();
            }
            pendingConversion = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(CallbackHolder event) {
        // The storage refresh reports back asynchronously, and a null result is ignored. Only a
        // non-NORMAL VIP level arms pendingConversion, which then runs at the next onResume.
        StorageManager2.getInstance().refreshStorageInfo(new StorageManager2.StorageCallback() {
            @Override
            public void result(StorageInfo storageInfo) {
                if (storageInfo != null) {
                    if (storageInfo.vipLevel != StorageInfo.VipLevel.NORMAL) {
                        pendingConversion = true;
                    }
                }
            }
        });
    }

    /**
     * 下载完成处理
     * 预览信息页面文件的重新加载
     * @param positionedItem
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDownloadResult(PositionedItem positionedItem) {
        // A true flag means the download succeeded. Success is acted on only for this file
        // (matched by uniqueID) and only when no local copy existed at launch. The event's file
        // info replaces cloudFileInfo, and the path is rebuilt under OPEN_FILE_DIR before
        // initView. Success events for other files are ignored.
        if (positionedItem.flag) {
            if (positionedItem.item.fileInfo.uniqueID.equals(cloudFileInfo.uniqueID) && !localExists) {
                // 文件下载成功
                SoftUseUploadController.reportCount(36094, false);
                cloudFileInfo = positionedItem.item.fileInfo;
                localPath = DownloadPaths.OPEN_FILE_DIR + File.separator + cloudFileInfo.filename;
                initView();
            }
            return;
        }

        // 下载失败情况，根据错误码判断对应处理
        if (!positionedItem.item.fileInfo.uniqueID.equals(cloudFileInfo.uniqueID)) {
            return;
        }
        // On failure, the item's position field carries the error code.
        int errCode = positionedItem.position;
        if (errCode == -17) {
            // 云端文件不存在错误码，需要提示用户
            showFileMissingDialog();
        } else {
            // 其他错误码，需提示不能预览并退出
            showLoadFailedDialog();
        }
    }

    /**
     * 显示云端文件不存在弹窗
     */
    private void showFileMissingDialog() {
        // On the share-space path with a non-blank spaceId, the error is reported for that space
        // and closing is left to the one-argument onFinish, so the page does not finish itself.
        // Otherwise the page closes. Cancelling with Back only dismisses the dialog, since no
        // cancel listener is set.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, CloudFileDetailActivity.class);
        builder.setSecondaryMessage("文件不存在，将返回上一页面")
                .setMessage("温馨提示")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (barItemOption > 0 && !StringUtil.isBlank(spaceId)) {
                            UploadEventController.getInstance().notifyError(spaceId);
                            if (finishListener != null) {
                                finishListener.onFinish(CloudFileDetailActivity.this);
                            }
                        } else {
                            finishActivity();
                        }

                    }
                });
        Dialog alertDialog = builder.create(1);
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    private void showLoadFailedDialog() {
        // Confirming closes the page. The dialog is cancelable, and cancelling it only dismisses
        // it, leaving the page open.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, CloudFileDetailActivity.class);
        builder.setSecondaryMessage("加载失败，将返回上一界面")
                .setMessage("温馨提示")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finishActivity();
                    }
                });
        Dialog alertDialog = builder.create(1);
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDownloadProgress(FileItemHolder fileItemHolder) {
        // Progress is matched with equals on the file info, not by uniqueID as in
        // handleDownloadResult, and is shown only while the loading layout is visible. The cast
        // truncates: a progress of 42.7 shows as "正在加载 42%".
        if (fileItemHolder.item.fileInfo.equals(cloudFileInfo) && this.progressText != null && loadingLayout.getVisibility() == View.VISIBLE) {
            this.progressText.setText("正在加载 " + (int) fileItemHolder.item.progress + "%");
        }
    }

    /**
     * 关闭TBS文件预览
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileViewCloseEvent event) {
        // Releases the viewer but leaves the page open.
        if (fileView != null) {
            fileView.release();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudFileWrapper event) {
        // Only the local copy's flag is cleared, so a later startLocal with this object would not
        // take the direct edit route.
        if (this.cloudFileInfo.equals(event.cloudFile)) {
            cloudFileInfo.uploadedTencentFile = 0;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudFileHolder event) {
        // Closes the page when another part of the app posts this same file.
        if (this.cloudFileInfo.equals(event.cloudFile)) {
            finishActivity();
        }
    }

    private enum ConversionState {
        NONE,
        FILE_CONVERSION
    }

    /**
     * The one-argument form is called from the missing-file dialog. The two-argument form is
     * called from confirmed delete with BarItemOption.DELETE. Both receive this activity, and
     * neither call finishes the page here.
     */
    public interface FinishListener {
        void onFinish(Activity activity);

        void onFinish(Activity activity, int barItemOption);
    }
}
