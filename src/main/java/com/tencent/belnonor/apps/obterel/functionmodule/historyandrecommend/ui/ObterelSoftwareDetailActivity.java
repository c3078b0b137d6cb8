/*
 * Shows the detail page for one app held in a SoftItem and drives its download, install and open
 * actions from a single bottom button. initData builds softItem from intent extras and may replace
 * it with a matching visible download task. When packageName, screenshots or reason are missing,
 * it fetches recommendation data in the background, and mergeSoftItem fills only the gaps.
 * jumpToBackUriIfNeeded then fills the views: once directly, and again through DetailHandler after
 * a fetch. DownloadCenter callbacks and a package-install broadcast receiver update
 * softItem.downloadMode and progress, and each change goes through refreshButtonState, which picks
 * the button look from the status ordinal; clicks pass through requestDownloadPermission, an
 * optional mobile-network dialog and handleDownloadAction.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui;

import app.ui.util.SettingsLauncher;
import app.ui.util.StatusBarUtil;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.gamereservate.ui.BigPicureDialogActivity;
import com.tencent.belnonor.apps.mergecontact.MergeContacDetailActivity;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.obterel.download.DownloadCallback;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.component.CollapsibleTextViewButtonLayout;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.component.SoftDetailRatingBar;
import com.tencent.belnonor.apps.obterel.install.InstallCenter;
import com.tencent.belnonor.apps.obterel.object.ReportKeyBuilder;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.apps.obterel.protocol.ObterelProtocolManager;
import common.display.ScreenUtil;
import common.display.StatusBarUtil2;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.common.profilereport.object.BelnoNorOperationObject;
import com.tencent.belnonor.common.software.MarketLauncher;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.upload.ModulePermissionReportUtil;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.DownloadInfoDao;
import com.tencent.belnonor.ui.accesslayer.RoundedCornerTransformation;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import account.AccountApiProvider;
import network.NetworkChecker;
import executor.BackgroundExecutor;
import app.AppContext;
import app.device.ConfigFacade;
import app.download.helper.DownloadItemConverter;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import app.obterel.helper.DownloadCountFormatter;
import app.util3.SizeFormatter;
import app.util3.StringSanitizer;
import app.util4.FileSizeFormat;
import app.util4.MainThread2;
import app.report2.ObteRelUsageReporter;
import app.report2.SoftInstallReportHelper;
import app.report2.SoftUseUploadController;
import operation.OperationReporter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * softItem is the one record the whole page works from. It is filled in initData and
 * mergeSoftItem, read by jumpToBackUriIfNeeded to paint the views, and rewritten by the download
 * callbacks, the install receiver and the click handlers. View fields stay null until initData has
 * called setContentView, and the download listener and receiver are registered only after that, so
 * their calls into refreshButtonState find the views bound.
 */
public class ObterelSoftwareDetailActivity extends PimBaseActivity {
    private ImageView logoImageView;
    private TextView softNameText;
    private SoftDetailRatingBar scoreBar;
    private TextView versionText;
    private TextView timeText;
    private TextView apkSizeText;
    private CollapsibleTextViewButtonLayout descText;
    private ScreenshotAdapter screenShotAdapter;
    private GridView screenShotGrid;
    private InstallCenter softInstaller;
    private View softDetailDownloadView;
    private ProgressBar installProgressBar;
    private TextView installProgressText;
    private Button installButton;
    private InstallBroadcastReceiver installReceiver;
    /**
     * Starts as RECOVER and is replaced in initData by ObterelEntryScene.fromInt of the SOURCEFROM
     * extra, which falls back to 0 when absent. PUSH forces the UPDATE status and
     * GAME_NOTIFICATION enables the task lookup and tip dialogs. The value is also passed into the
     * download items and report keys built here.
     */
    private ObterelEntryScene sourceFrom = ObterelEntryScene.RECOVER;
    private DetailHandler handler;
    /**
     * The only app record on the page. Its downloadMode drives refreshButtonState and
     * handleDownloadAction, and its uniqueKey ties it to DownloadCenter task ids. toSoftItem shows
     * which fetched value each field holds.
     */
    private SoftItem softItem;
    /**
     * List position from the POSITION extra. It is copied into softItem.position in initData only
     * when that field is still -1.
     */
    private int position;
    private TextView safetyText;
    private TextView officialText;
    private TextView downloadSizeText;
    /**
     * Waiting dialog shown while fetchSoftItem runs. showWaitingDialog will not open a second one
     * while this one is showing, and dismissWaitingDialog clears the field only after a real
     * dismiss.
     */
    private Dialog progressDialog;
    /**
     * 适配游戏推送通知栏入口标识位
     */
    private boolean fromGameNotification = false;
    private AndroidLTopbar topBar;
    private RequestOptions requestOptions;
    /**
     * 市场评分布局
     */
    private View marketScoreView;
    /**
     * 我的评分
     */
    private RatingBar myScoreBar;

    /**
     * 是否来自市场，默认否
     */
    private boolean fromMarket = false;

    /**
     *应用分类id
     */
    private String categoryId = "";

    /**
     * 是否展示下载按钮
     */
    private boolean showDownloadButton = true;

    /**
     * 点击截图监听事件，跳转图片预览页
     */
    private ScreenshotAdapter.OnItemClickListener screenShotClickListener =
            new ScreenshotAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(final int index) {
                    // index is the adapter position. The adapter is built over the same
                    // softItem.screenshots list in jumpToBackUriIfNeeded, so the index selects the
                    // URL of the tapped shot for the full-size preview.
                    BigPicureDialogActivity.jumpToMe(ObterelSoftwareDetailActivity.this, softItem.screenshots.get(index));
                }
            };

    /**
     * 底部下载按钮点击监听
     */
    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The bottom install button and the download view share this listener. A click on
            // either first passes the storage permission check in requestDownloadPermission before
            // any download, pause, install or open action.
            if (id == R.id.app_install_downloadbutton
                || id == R.id.softdetail_download
            ) {
                requestDownloadPermission();
            }
        }
    };

    /**
     * Registered with DownloadCenter on the first view fill and removed in onDestroy. Each handled
     * callback updates softItem and then calls refreshButtonState, which moves to the UI thread
     * itself, so the callbacks do not need to run on the UI thread.
     */
    private DownloadCallback downloadListener = new DownloadCallback() {
        @Override
        public void onRemoved(String taskId) {

        }

        @Override
        public void onRecordUpdated(String taskId, String downloadFile, String channel) {
            // Callbacks carry a task id that matches softItem.uniqueKey for this page's download,
            // and events for other tasks are ignored. The updated channel goes into extraThree and
            // the download file into language, the same pair that mergeSoftItem fills together.
            if (softItem != null && softItem.uniqueKey.equals(taskId)) {
                softItem.extraThree = channel;
                softItem.language = downloadFile;
            }
        }

        @Override
        public void onRefresh() {

        }

        @Override
        public void onDownloadsChanged() {

        }

        @Override
        public void onItemsLoaded(List<DownloadItem> results) {

        }

        @Override
        public void onDownloadStarted(String taskId) {
            // A started task is marked RUNNING before the button refresh. The id prefix checks
            // only choose which extra count report to send, and other ids send none.
            if (softItem != null && softItem.uniqueKey.equals(taskId)) {
                softItem.downloadMode = DownloadStatus.RUNNING;
                FileLog.logInfo("MyObterelManageCenter", "downloadBegin: " + taskId);
                if (!TextUtils.isEmpty(taskId)) {
                    if (taskId.startsWith("android.lite.clean")) {
                        SoftUseUploadController.reportCount(34772, false);
                    } else if (taskId.startsWith("com.tencent.qqpimsecure")) {
                        SoftUseUploadController.reportCount(34767, false);
                    }
                }
                refreshButtonState();
            }
        }

        @Override
        public void onCancelled(String taskId) {
            // A cancelled task is shown as waiting for Wi-Fi with rank 3, the same pair the
            // smart-download dialog sets. A later onPausedChanged reads rank to decide how a pause
            // or resume is shown.
            if (softItem != null && softItem.uniqueKey.equals(taskId)) {
                softItem.rank = 3;
                softItem.downloadMode = DownloadStatus.WIFI_WAITING;
                refreshButtonState();
            }
        }

        @Override
        public void onInstalled(String taskId, String apkPath) {
            if (softItem != null && softItem.uniqueKey.equals(taskId)) {
                // apkPath is kept in softItem.channel. installPackage later builds its File from
                // that field, and the FINISH status lets the next click reach installPackage.
                softItem.downloadMode = DownloadStatus.FINISH;
                softItem.channel = apkPath;
                refreshButtonState();
            }
        }

        @Override
        public void onError(String taskId, int httpErr, String error) {
            if (softItem != null && softItem.uniqueKey.equals(taskId)) {
                // FAIL is one of the statuses handleDownloadAction re-queues, so the next click on
                // the button retries the download.
                softItem.downloadMode = DownloadStatus.FAIL;
                refreshButtonState();
            }
        }

        @Override
        public void onPausedChanged(String taskId, boolean paused) {
            // rank records how the task stopped. handleDownloadAction sets it to 0 before a pause
            // from the page, so with rank 0 every pause or resume event shows PAUSE. With any
            // other rank, a pause shows PAUSE and resets rank to 0, and a resume shows
            // WIFI_WAITING. Example: after the wait-for-Wi-Fi choice sets rank 3, a resume event
            // yields WIFI_WAITING, and a following pause yields PAUSE with rank 0.
            if (softItem != null && softItem.uniqueKey.equals(taskId)) {
                if (softItem.rank == 0) {
                    softItem.downloadMode = DownloadStatus.PAUSE;
                } else if (paused) {
                    softItem.downloadMode = DownloadStatus.PAUSE;
                    softItem.rank = 0;
                } else {
                    softItem.downloadMode = DownloadStatus.WIFI_WAITING;
                }
                refreshButtonState();
            }
        }

        @Override
        public void onPackagesChecked(List<String> missingPackages) {
            // Acts only when the checked list names this page's uniqueKey. The task is then
            // treated as gone: status NORMAL with progress and speed cleared, so the button offers
            // a fresh download.
            if (softItem != null && missingPackages != null && missingPackages.contains(softItem.uniqueKey)) {
                softItem.downloadMode = DownloadStatus.NORMAL;
                softItem.downloadCount = 0;
                softItem.publishTime = 0;
                refreshButtonState();
            }
        }

        @Override
        public void onProgress(String taskId, int progress, long speedBytesPerSec) {
            if (softItem != null && softItem.uniqueKey.equals(taskId)) {
                softItem.downloadMode = DownloadStatus.RUNNING;
                // The progress value is stored in downloadCount, which refreshButtonState shows as
                // a percentage, e.g. 42 becomes "42%". The speed goes into publishTime. Each tick
                // also forces RUNNING, so a progress event arriving after a pause switches the
                // display back to running.
                softItem.downloadCount = progress;
                softItem.publishTime = speedBytesPerSec;
                refreshButtonState();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // BACK_TO_TARGET may carry an activity class. When it is present, that activity is started
        // first and this page still finishes through super.onBackPressed. The fetch failure path,
        // a receiver registration failure and the top bar back icon also leave through here, so
        // they go to the same target.
        final Class<?> clazz = (Class<?>) getIntent().getSerializableExtra(BACK_TO_TARGET);
        if (null != clazz) {
            startActivity(new Intent(ObterelSoftwareDetailActivity.this, clazz));
        }
        super.onBackPressed();
    }

    @Override
    protected void initData() {
        // Created before any fetch can start, because the fetch callback posts message 4 to it.
        // The handler uses this thread's looper, so that message cannot be handled until initData
        // has returned and the views below are bound.
        handler = new DetailHandler(ObterelSoftwareDetailActivity.this);
        if (softItem == null) {
            // softItem is still null here on a fresh start, so the parcelable ITEM extra is read;
            // getParcelableExtra gives null when that extra is missing.
            softItem = this.getIntent().getParcelableExtra(ITEM);
        }
        // Missing extras fall back to defaults: scene 0, position 0, fromMarket false and
        // showDownloadButton true.
        sourceFrom = ObterelEntryScene.fromInt(
                this.getIntent().getIntExtra(SOURCEFROM, 0));
        position = this.getIntent().getIntExtra(POSITION, 0);
        fromMarket = this.getIntent().getBooleanExtra(FROM_MARKET, false);
        showDownloadButton = this.getIntent().getBooleanExtra(SHOW_DOWNLOAD_BUTTON, true);
        // 未传入 SoftItem 时，根据传入的包名和分类 id 构造
        if (softItem == null) {
            softItem = new SoftItem();
            String packageName = this.getIntent().getStringExtra(PACKAGENAME);
            // The package name is parked in name. The block after this one moves it into
            // packageName and clears name, so the fetch fills the display name.
            if (!StringUtil.isBlank(packageName)) {
                softItem.name = packageName;
            }
            int cateId = this.getIntent().getIntExtra(CATEGORY_ID, 0);
            // A category id of 0 means none was passed and leaves categoryId empty. Otherwise,
            // e.g. 17, the text "17" is stored in categoryId and softItem.developer. mergeSoftItem
            // then writes categoryId over developer again, so a fetched developer never replaces
            // it.
            String cateIdStr = cateId != 0 ? String.valueOf(cateId) : "";
            if (!StringUtil.isBlank(cateIdStr)) {
                categoryId = cateIdStr;
                softItem.developer = categoryId;
            }

        }
        // 只带包名（放在 name 中）进来的，按包名查询，名称由查询结果填入
        if (TextUtils.isEmpty(softItem.packageName)) {
            softItem.packageName = softItem.name;
            softItem.name = "";
        }

        // Runs before the completeness check. When a game-notification entry matches a visible
        // download task, the converted task item is what gets checked and possibly fetched.
        readJumpFromIntent();
        // Any of these gaps starts a network fetch: an empty package name, no screenshots, or an
        // empty reason. The waiting dialog is shown before setContentView.
        if (softItem != null && isSoftItemIncomplete(softItem)) {
            fetchSoftItem(softItem.packageName);
        }

        // The layout is set only after the waiting dialog may have been opened, and everything
        // from here on needs the bound views.
        setContentView(R.layout.activity_software_detail);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            StatusBarUtil.setStatusBarMode(ObterelSoftwareDetailActivity.this, true);
        }

        // If softItem is null at this point, the page closes through onBackPressed before any view
        // lookup or listener registration.
        if (softItem == null) {
            onBackPressed();
            return;
        }
        initTopBar();
        marketScoreView = findViewById(R.id.marketscore);
        myScoreBar = findViewById(R.id.rb_my_score);
        softDetailDownloadView = findViewById(R.id.softdetail_download);
        softDetailDownloadView.setOnClickListener(downloadClickListener);
        // showDownloadButton comes from the SHOW_DOWNLOAD_BUTTON extra and only affects this
        // download view. installButton below is made visible regardless.
        if (showDownloadButton) {
            softDetailDownloadView.setVisibility(View.VISIBLE);
        } else {
            softDetailDownloadView.setVisibility(View.GONE);
        }
        logoImageView = findViewById(R.id.iv_logo);

        softNameText = findViewById(R.id.tv_soft_name);
        downloadSizeText = findViewById(R.id.tv_download_size);
        scoreBar = findViewById(R.id.rb_score);
        officialText = findViewById(R.id.tv_soft_offical);
        safetyText = findViewById(R.id.tv_soft_safety);
        screenShotGrid = findViewById(R.id.item_screen_shot_gridview);
        versionText = findViewById(R.id.tv_soft_version);
        timeText = findViewById(R.id.tv_soft_time);
        descText = findViewById(R.id.desc_collapse_tv);
        descText.setTextColor(getResources().getColor(R.color.soft_detail_textcolor));
        installProgressBar = findViewById(R.id.app_install_progressBar);
        apkSizeText = findViewById(R.id.tv_soft_apk_size);
        // The progress bar and its text start hidden at 0. refreshButtonState decides which of
        // them, and the button, are visible for the current status.
        installProgressBar.setProgress(0);
        installProgressBar.setVisibility(View.INVISIBLE);
        installProgressText = findViewById(R.id.app_install_progress_tv);
        installProgressText.setVisibility(View.INVISIBLE);
        installButton = findViewById(R.id.app_install_downloadbutton);
        installButton.setVisibility(View.VISIBLE);
        installButton.setOnClickListener(downloadClickListener);

        findViewById(R.id.permission_layout).setOnClickListener(v -> {
            // softItem is read at click time, so a sourceUrl filled in later by a fetch is used.
            // With an empty sourceUrl the tap does nothing; otherwise the URL is opened in the
            // in-app web view under the "url" key.
            if (TextUtils.isEmpty(softItem.sourceUrl)) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("url", softItem.sourceUrl);
            BelnoNorWebViewActivity.jumpToMe(ObterelSoftwareDetailActivity.this,bundle);
        });

        findViewById(R.id.privacy_layout).setOnClickListener(v -> {
            // reason is parsed as a URI and handed to any activity that can view it. A fetch that
            // reaches mergeSoftItem always leaves reason non-empty, so the tap does nothing only
            // when no fetch result was merged.
            if (TextUtils.isEmpty(softItem.reason)) {
                return;
            }
            Uri uri = Uri.parse(softItem.reason);
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            startActivity(intent);
        });

        // First fill of the views from whatever softItem holds now. If a fetch is in flight,
        // DetailHandler runs the same method again once merged data arrives.
        jumpToBackUriIfNeeded();

        // 未设置位置时，使用启动参数中的位置
        if (softItem.position == -1) {
            // -1 marks an unset position on the item. Only then is the POSITION extra used, so a
            // position already carried by the item wins.
            softItem.position = position;
        }
        if (ConfigFacade.isDebugSwitch()) {
            FileLog.logInfo("ObterelSoftwareDetailActivity", softItem.packageName + ":" + softItem.permissions + ":" + softItem.position);
        }
        // The second argument is 3 when hasUpdate is set and 1 otherwise. The same split is used
        // at every addObteRelItem call in this class.
        if (softItem.hasUpdate) {
            ObteRelUsageReporter.addObteRelItem(2,
                    3, softItem.packageName,
                    softItem.name, softItem.iconUrl, softItem.installType, softItem.description, softItem.hasUpdate, false,
                    softItem.sizeBytes, softItem.versionName,softItem.developer, softItem.category, softItem.language,
                    softItem.screenshotUrl, softItem.permissions, softItem.position);
        } else {
            ObteRelUsageReporter.addObteRelItem(2,
                    1, softItem.packageName,
                    softItem.name, softItem.iconUrl,softItem.installType, softItem.description, softItem.hasUpdate, false,
                    softItem.sizeBytes, softItem.versionName, softItem.developer, softItem.category, softItem.language,
                    softItem.screenshotUrl, softItem.permissions, softItem.position);
        }

        // Shows the chosen rating as a whole number followed by the star character. The float is
        // cast to int, so 3.5 shows as 3. The rating is not stored anywhere.
        myScoreBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                Toast.makeText(ObterelSoftwareDetailActivity.this,
                        ((int) rating) + "星", Toast.LENGTH_SHORT).show();
            }
        });
        // The market score view is only made visible here; with fromMarket false it keeps the
        // visibility from the layout.
        if (fromMarket) {
            marketScoreView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 从游戏信息流通知栏过来的，需要进行判断是否已经存在，存在则用下载任务中的数据更新
     */
    private boolean readJumpFromIntent() {
        // Only the game-notification scene searches the visible download tasks; other scenes leave
        // softItem untouched. fromGameNotification, set here, later adds an extra count report
        // when a download is queued.
        if (sourceFrom == ObterelEntryScene.GAME_NOTIFICATION) {
            fromGameNotification = true;
            List<DownloadItem> downloadItemList = DownloadCenter.getInstance().getVisibleTasks();
            if (null == downloadItemList || downloadItemList.size() <= 0) {
                return false;
            }
            // Tasks are matched by package name, and every match replaces softItem, so when
            // several tasks share one package the last one in the list wins. A null or empty list
            // ends the search early.
            for (DownloadItem item : downloadItemList) {
                if (item.packageName.equals(softItem.packageName)) {
                    softItem = DownloadItemConverter.toSoftItem(item);
                }
            }
        }
        return false;
    }

    @Override
    protected void onUIInitFinished() {
    }

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil2.setStatusBarColor(this, Color.WHITE);
    }

    /**
     * Fills every view from softItem and, on the first run, wires the download listener and install receiver. It runs
     * once from initData and again from DetailHandler after fetched data has been merged.
     */
    private void jumpToBackUriIfNeeded() {
        // 0.非推荐应用隐藏官方标识
        if (!softItem.recommended) {
            officialText.setVisibility(View.GONE);
        }

        // 1.填充基础数据
        this.getViewSize(logoImageView);


        // Glide loads softItem.summary, which toSoftItem fills from the fetched logo URL, into the
        // logo view with rounded corners of 12. nullToEmpty passes an empty string instead of null
        // when no URL is known. The options are rebuilt on each call.
        requestOptions = new RequestOptions()
                .transform(new RoundedCornerTransformation(AppContext.context, 12));
        Glide.with(AppContext.context)
                .load(StringUtil.nullToEmpty(softItem.summary))
                .apply(requestOptions).into(logoImageView);
        // sizeBytes is divided by 1024 before formatting, so the formatter receives kilobytes;
        // e.g. 5,242,880 bytes becomes 5120. Only the second element of the returned list is
        // shown.
        apkSizeText.setText(SizeFormatter.formatSizes(softItem.sizeBytes / 1024, 0).get(1));
        softNameText.setText(softItem.name);
        // authorUrl holds the fetched summary text. Empty shows a fixed string and all-digit text
        // goes through DownloadCountFormatter. Any other text is shown unchanged. Emptiness is
        // checked first because TextUtils.isDigitsOnly returns true for an empty string.
        if (TextUtils.isEmpty(softItem.authorUrl)) {
            downloadSizeText.setText(R.string.syncinit_remenxiazai);
        } else if (TextUtils.isDigitsOnly(softItem.authorUrl)) {
            downloadSizeText.setText(DownloadCountFormatter.formatDownloadCount(softItem.authorUrl));
        } else {
            downloadSizeText.setText(softItem.authorUrl);
        }
        versionText.setText(getString(R.string.detail_version, softItem.versionName));
        // screenshotUrl is filled by toSoftItem from the fetched update time. When it is empty,
        // the whole time line is hidden rather than showing an empty label.
        if(TextUtils.isEmpty(softItem.screenshotUrl)){
            timeText.setVisibility(View.GONE);
        } else{
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(getString(R.string.detail_time, softItem.screenshotUrl));
        }
        // 2.填充gridview
        if (softItem.screenshots == null) {
            // A null list is replaced with an empty one, so the adapter and the size checks below
            // always have a list to work on.
            softItem.screenshots = new ArrayList<String>();
        }

        screenShotAdapter = new ScreenshotAdapter(this, softItem.screenshots, screenShotClickListener);
        if (softItem.screenshots.size() != 0) {
            int length = softItem.screenshots.size();
            int width = 150;
            float height = 270.0F;
            // The grid is sized to show all shots side by side. Each shot is 150 dp wide, with a 5
            // dp gap before, between and after the shots, and the height is 270 dp. For 3 shots: 3
            // × 150 + 4 × 5 = 470 dp, converted to pixels by ScreenUtil.dpToPx.
            int rcw = length * width + (length + 1) * 5;
            int i = ScreenUtil.dpToPx(rcw);
            int j = ScreenUtil.dpToPx(height);
            ViewGroup.LayoutParams localLayoutParams = screenShotGrid
                    .getLayoutParams();
            localLayoutParams.width = i;
            localLayoutParams.height = j;
            screenShotGrid.setLayoutParams(localLayoutParams);
            // One column per screenshot keeps them in a single row that matches the computed
            // width.
            screenShotGrid.setNumColumns(length);
            screenShotGrid.setAdapter(screenShotAdapter);
            screenShotAdapter.notifyDataSetChanged();
            findViewById(R.id.img_block).setVisibility(View.VISIBLE);
        } else {
            // With no screenshots the whole image block is hidden, and the grid keeps its previous
            // adapter and size.
            findViewById(R.id.img_block).setVisibility(View.GONE);
        }

        // score wins when it is non-zero. Otherwise flags, which toSoftItem fills from
        // appInfo.downloadCount, is shown. When both are 0, the bar is made INVISIBLE, so it still
        // takes its space.
        if (softItem.score != 0) {
            scoreBar.setVisibility(View.VISIBLE);
            scoreBar.setScore(softItem.score);
        } else if(softItem.flags!=0){
            scoreBar.setVisibility(View.VISIBLE);
            scoreBar.setScore(softItem.flags);
        } else {
            scoreBar.setVisibility(View.INVISIBLE);
        }

        // 3.编辑介绍信息
        String descContent = StringUtil.nullToEmpty(softItem.authorName);
        // The text is authorName followed by signature with two line breaks between them, e.g. "A"
        // and "B" give A, a blank line, then B. An empty authorName gives just the signature, and
        // an empty signature leaves authorName alone.
        if (!TextUtils.isEmpty(softItem.signature)) {
            if (TextUtils.isEmpty(descContent)) {
                descContent += TextUtils.isEmpty(softItem.signature) ? "\n\n" : softItem.signature;
            } else {
                descContent += "\n\n" + softItem.signature;
            }
        }

        ((TextView) findViewById(R.id.tv_soft_pname)).setText(getString(R.string.detail_pname, softItem.packageName));
        // The operator line shows extraText, filled from the fetched extra info, and is hidden
        // when that text is blank.
        if(StringUtil.isBlank(softItem.extraText)){
            ((TextView) findViewById(R.id.tv_soft_operator)).setVisibility(View.GONE);
        } else{
            ((TextView) findViewById(R.id.tv_soft_operator)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_soft_operator)).setText(getString(R.string.detail_app_operator, softItem.extraText));
        }
        descText.setText(descContent);

        // 4.soft install center
        if (softItem != null) {
            // The PUSH scene forces UPDATE on every fill, including the refill after a fetch,
            // replacing any status set earlier.
            if (sourceFrom == ObterelEntryScene.PUSH) {
                softItem.downloadMode = DownloadStatus.UPDATE;
            }
        }
        refreshButtonState();

        // installReceiver doubles as the already-wired flag. The first call registers the download
        // listener and the receiver, and the refill after a fetch skips both, so neither is
        // registered twice. onDestroy removes both.
        if (installReceiver == null) {
            DownloadCenter.getInstance().addListener(downloadListener);
            registerInstallReceiver();
        }
        // A new InstallCenter is created on each fill. The page-entry count report after it also
        // runs on each fill, so a page that needed a fetch reports twice.
        softInstaller = new InstallCenter();

        // 上报进入页面的打点
        SoftUseUploadController.reportCount(32762, false);

        // 游戏通知栏入口且数据完整时，弹出下载或安装引导
        if (sourceFrom == ObterelEntryScene.GAME_NOTIFICATION && !isSoftItemIncomplete(softItem)) {
            // The tip dialog waits for complete data. With an incomplete item, the first call
            // skips it; the refill from DetailHandler after a merge shows it if the merged item is
            // then complete.
            handleGameDownload(softItem.packageName);
        }
    }

    /**
     * 如果游戏的下载状态处于已完成，那么就进行引导安装弹窗，否则弹出下载弹窗
     *
     * @param pkgName 游戏包名
     */
    private void handleGameDownload(final String pkgName) {
        // 取出游戏对应的下载状态信息
        DownloadInfoDao downloadInfoDao = new DownloadInfoDao(AppContext.context);
        // The stored download record for the package decides the dialog. Only a FINISH record
        // leads to the install tip; a missing record or any other status leads to the download
        // tip.
        final DownloadItem downloadItem = downloadInfoDao.queryByPackageName(pkgName);
        if (null != downloadItem && downloadItem.status == DownloadStatus.FINISH) {
            showInstallTipsDialog(downloadItem);
        } else {
            showDownloadTipsDialog(softItem);
        }
    }

    /**
     * 显示下载游戏的弹窗
     *
     * @param item 下载item
     */
    private void showDownloadTipsDialog(final SoftItem item) {
        String content = String.format(getResources()
                .getString(R.string.game_download_tips_desc), item.name);
        DialogManager.DialogBuilder cleanSureDialogBuilder = new DialogManager.DialogBuilder(this, MergeContacDetailActivity.class);
        cleanSureDialogBuilder.setMessageRes(R.string.game_download_tips_title)
                .setSecondaryMessage(content)
                .setPositiveButtonRes(R.string.game_download_tips_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestDownloadPermission();
                        // 上报点击弹窗下载的打点
                        SoftUseUploadController.reportCount(33120, false);
                    }
                })
                .setNegativeButtonRes(R.string.game_download_tips_cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 取消时暂停对应的下载任务
                        if (item != null) {
                            // Cancel pauses the task keyed by the item's uniqueKey, passing null
                            // as the first pauseTasks argument, as the other pause call in this
                            // class does.
                            List<String> del = new ArrayList<>();
                            del.add(item.uniqueKey);
                            DownloadCenter.getInstance().pauseTasks(null, del);
                        }
                    }
                });
        Dialog gameDownloadDialog = cleanSureDialogBuilder.create(2);
        Window win = gameDownloadDialog.getWindow();
        // The dialog sits at the bottom of the screen with 70 pixels of padding below its content;
        // setPadding takes pixels, not dp.
        win.getDecorView().setPadding(0, 0, 0, 70);
        win.setGravity(Gravity.BOTTOM);
        gameDownloadDialog.show();
        // 上报展示弹窗的打点
        SoftUseUploadController.reportCount(33119, false);
    }

    /**
     * 游戏下载完成，引导游戏安装的弹窗
     *
     * @param downloadItem 下载item
     */
    private void showInstallTipsDialog(final DownloadItem downloadItem) {
        String content = String.format(getResources()
                .getString(R.string.game_download_tips_desc), downloadItem.appName);
        DialogManager.DialogBuilder cleanSureDialogBuilder = new DialogManager.DialogBuilder(this, MergeContacDetailActivity.class);
        cleanSureDialogBuilder.setMessageRes(R.string.game_download_tips_install_title)
                .setSecondaryMessage(content)
                .setPositiveButtonRes(R.string.game_download_tips_install, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InstallCenter.install(ObterelSoftwareDetailActivity.this, downloadItem.versionName);
                        // 上报点击弹窗安装的打点
                        SoftUseUploadController.reportCount(33118, false);
                    }
                })
                .setNegativeButtonRes(R.string.game_download_tips_cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        Dialog gameDownloadDialog = cleanSureDialogBuilder.create(2);
        Window win = gameDownloadDialog.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 70);
        win.setGravity(Gravity.BOTTOM);
        gameDownloadDialog.show();
        // 上报展示弹窗的打点
        SoftUseUploadController.reportCount(33117, false);
        // The button text switches to the install label right away without changing
        // softItem.downloadMode, so a later refreshButtonState call replaces it with the text for
        // the real status.
        installButton.setText(R.string.soft_restore_finished_install);
    }

    private void fetchSoftItem(final String packageName) {
        // The waiting dialog is shown on the calling thread before the work moves to
        // BackgroundExecutor. The outcomes below either dismiss it through message 4 or close the
        // page.
        showWaitingDialog(this.getString(R.string.str_mobileregister_waiting));
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The recommendation request needs a guid, so it is made inside the async guid
                // callback, on whatever thread that callback runs on.
                SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                    @Override
                    public void onGuid(String guid) {
                        List<String> packages = new ArrayList<>();
                        packages.add(packageName);
                        // Only this one package is requested, and only the first result is used.
                        List<RcmAppInfo> rcmAppInfos = ObterelProtocolManager.requestRecommendList(packages, guid);
                        if (null != rcmAppInfos && rcmAppInfos.size() > 0) {
                            SoftItem itemTmp = toSoftItem(rcmAppInfos.get(0));
                            // toSoftItem copies versionName into iconUrl, so iconUrl is empty only
                            // when the fetched version is empty; the existing iconUrl is kept in
                            // that case.
                            if (TextUtils.isEmpty(itemTmp.iconUrl)) {
                                itemTmp.iconUrl = softItem.iconUrl;
                            }

                            // 合并数据
                            mergeSoftItem(itemTmp);
                            // Name, logo (summary) and versionName are required after the merge.
                            // If any is still empty, a failure toast is shown and the page closes
                            // on the UI thread instead of showing a half-filled page.
                            if (TextUtils.isEmpty(softItem.name) || TextUtils.isEmpty(softItem.summary)
                                    || TextUtils.isEmpty(softItem.versionName)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ObterelSoftwareDetailActivity.this, "获取数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                        onBackPressed();
                                    }
                                });
                            } else {
                                // Message 4 makes DetailHandler dismiss the waiting dialog and
                                // refill every view from the merged softItem.
                                Message msg = Message.obtain();
                                msg.what = 4;
                                handler.sendMessage(msg);
                            }
                        } else {
                            // With no fetch result, the page closes only when versionName is still
                            // empty. A passed-in item that already has a version stays on screen,
                            // and message 4 dismisses the waiting dialog over what it has.
                            if (TextUtils.isEmpty(softItem.versionName)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ObterelSoftwareDetailActivity.this, "获取数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                        onBackPressed();
                                    }
                                });
                            } else {
                                handler.sendEmptyMessage(4);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Fills only the gaps in softItem from itemTmp, and a field that is already set keeps its
     * value. Strings count as empty by TextUtils.isEmpty, sizeBytes and flags when 0, and lists
     * when null or empty; a null softItem is simply replaced. Example: a passed-in item with name
     * "X" and an empty versionName keeps "X" but takes the fetched version and the group of fields
     * tied to it.
     */
    private void mergeSoftItem(SoftItem itemTmp) {
        if (softItem == null) {
            softItem = itemTmp;
        } else {
            if (TextUtils.isEmpty(softItem.name)) softItem.name = itemTmp.name; // 对外显示名称
            if (TextUtils.isEmpty(softItem.packageName))
                softItem.packageName = itemTmp.packageName; // 包名

            if (TextUtils.isEmpty(softItem.iconUrl)) softItem.iconUrl = itemTmp.iconUrl;

            // versionName marks this group. When it is empty, the plain fields below are copied
            // even over values softItem already has, while icon and tags still follow their own
            // checks. When versionName is set, none of them are touched.
            if (TextUtils.isEmpty(softItem.versionName)) {
                softItem.versionName = itemTmp.versionName;
                softItem.installType = itemTmp.installType;
                softItem.rating = itemTmp.rating;
                softItem.downloadCount = itemTmp.downloadCount;
                softItem.hasUpdate = itemTmp.hasUpdate;
                softItem.versionCode = itemTmp.versionCode;
                softItem.targetSdk = itemTmp.targetSdk;
                softItem.visible = itemTmp.visible;
                softItem.enabled = itemTmp.enabled;
                softItem.needsRoot = itemTmp.needsRoot;
                softItem.isFree = itemTmp.isFree;
                if (itemTmp.icon != null)
                    softItem.icon = itemTmp.icon;
                if (softItem.tags == null || softItem.tags.size() <= 0)
                    softItem.tags = itemTmp.tags;
                softItem.pinned = itemTmp.pinned;
                softItem.recommended = itemTmp.recommended;
            }

            if (softItem.sizeBytes == 0) softItem.sizeBytes = itemTmp.sizeBytes; // 文件字节数
            if (softItem.screenshots == null || softItem.screenshots.size() <= 0) softItem.screenshots = itemTmp.screenshots; // 截图列表
            if (TextUtils.isEmpty(softItem.summary)) softItem.summary = itemTmp.summary; // 软件的icon资源

            if (TextUtils.isEmpty(softItem.uniqueKey)) softItem.uniqueKey = itemTmp.uniqueKey; // 软件的全局识别标志
            if (TextUtils.isEmpty(softItem.channel)) softItem.channel = itemTmp.channel; // 安装包本地路径
            if (TextUtils.isEmpty(softItem.shortDescription))
                softItem.shortDescription = itemTmp.shortDescription;
            if (TextUtils.isEmpty(softItem.description))
                softItem.description = itemTmp.description;
            if (TextUtils.isEmpty(softItem.tagOne)) softItem.tagOne = itemTmp.tagOne; // 标签1
            if (TextUtils.isEmpty(softItem.tagTwo)) softItem.tagTwo = itemTmp.tagTwo; // 标签2


            // A category id from the intent always wins for developer, even over a fetched value.
            // Without one, developer is filled only when empty.
            if (!TextUtils.isEmpty(categoryId)) {
                softItem.developer = categoryId;
            } else if (TextUtils.isEmpty(softItem.developer))
                softItem.developer = itemTmp.developer;

            if (TextUtils.isEmpty(softItem.category))
                softItem.category = itemTmp.category;

            if (TextUtils.isEmpty(softItem.screenshotUrl))
                softItem.screenshotUrl = itemTmp.screenshotUrl;

            if (TextUtils.isEmpty(softItem.tagThree)) softItem.tagThree = itemTmp.tagThree; // 标签3

            if (TextUtils.isEmpty(softItem.md5)) softItem.md5 = itemTmp.md5;
            if (TextUtils.isEmpty(softItem.savePath)) softItem.savePath = itemTmp.savePath;
            if (TextUtils.isEmpty(softItem.authorName))
                softItem.authorName = itemTmp.authorName;
            if (TextUtils.isEmpty(softItem.authorUrl))
                softItem.authorUrl = itemTmp.authorUrl;
            if (TextUtils.isEmpty(softItem.extraOne))
                softItem.extraOne = itemTmp.extraOne;
            if (TextUtils.isEmpty(softItem.extraTwo))
                softItem.extraTwo = itemTmp.extraTwo;
            if (TextUtils.isEmpty(softItem.extraText))
                softItem.extraText = itemTmp.extraText; // operator
            if (TextUtils.isEmpty(softItem.signature))
                softItem.signature = itemTmp.signature;
            if (TextUtils.isEmpty(softItem.sourceUrl))
                softItem.sourceUrl = itemTmp.sourceUrl; // 权限信息url
            if (softItem.flags == 0 && itemTmp.flags != 0)
                softItem.flags = itemTmp.flags; // 评分信息
            // When neither side has a privacy URL, a default one is written into both itemTmp and
            // softItem. This makes isSoftItemIncomplete's reason check pass after any fetch.
            if (TextUtils.isEmpty(softItem.reason)) {
                if (TextUtils.isEmpty(itemTmp.reason)) {
                    itemTmp.reason = "https://static.example/privacy/agreement.jpg";
                }
                softItem.reason = itemTmp.reason;
            } // 隐私政策
            // language marks a second group. When it is empty, language, extraThree and
            // permissions are taken together, and the fetched item is reported once with its own
            // fields but softItem's position. When language is already set, no report is made
            // here.
            if (TextUtils.isEmpty(softItem.language)) {
                softItem.language = itemTmp.language;
                softItem.extraThree = itemTmp.extraThree;
                softItem.permissions = itemTmp.permissions;
                if (itemTmp.hasUpdate) {
                    ObteRelUsageReporter.addObteRelItem(2,
                            3, itemTmp.packageName,
                            itemTmp.name, itemTmp.iconUrl, itemTmp.installType, itemTmp.description, itemTmp.hasUpdate, false,
                            itemTmp.sizeBytes, itemTmp.versionName,itemTmp.developer, itemTmp.category, itemTmp.language,
                            itemTmp.screenshotUrl, itemTmp.permissions, softItem.position);
                } else {
                    ObteRelUsageReporter.addObteRelItem(2,
                            1, itemTmp.packageName,
                            itemTmp.name, itemTmp.iconUrl,itemTmp.installType, itemTmp.description, itemTmp.hasUpdate, false,
                            itemTmp.sizeBytes, itemTmp.versionName, itemTmp.developer, itemTmp.category, itemTmp.language,
                            itemTmp.screenshotUrl, itemTmp.permissions, softItem.position);
                }
            }
        }
    }

    /**
     * Maps one recommendation record to a SoftItem. Several fields take differently named sources:
     * summary gets the logo URL, iconUrl the version name, description the APK URL, language the
     * description, screenshotUrl the update time, authorUrl the summary, authorName the size text,
     * flags the download count, sourceUrl the category name and permissions the developer name.
     * The readers in this class rely on these placements.
     */
    private SoftItem toSoftItem(RcmAppInfo appInfo) {
        SoftItem item = new SoftItem();
        // uniqueKey joins package name, version and ".apk" before sanitizing, e.g. "com.a.b" and
        // "2.1" give "com.a.b2.1.apk". It has to equal the task id that DownloadCenter reports, or
        // the download callbacks ignore this page.
        item.uniqueKey = StringSanitizer.sanitizeName(appInfo.packageName + appInfo.versionName + ".apk");
        item.sizeBytes = appInfo.fileSize; // 文件字节数
        item.name = appInfo.appName; // 对外显示名称
        item.packageName = appInfo.packageName; // 包名
        item.pinned = appInfo.autoInstall;

        item.versionName = appInfo.versionName;
        item.tags = appInfo.permissions;
        item.summary = appInfo.logoUrl;
        // Every fetched item is marked as having an update, so reports for it pass 3, and the
        // default button labels show the download text rather than the recover text.
        item.hasUpdate = true;
        // appInfo.md5 must hold a decimal integer string; otherwise Integer.parseInt throws
        // NumberFormatException.
        item.installType = Integer.parseInt(appInfo.md5);
        item.iconUrl = appInfo.versionName;
        item.description = appInfo.apkUrl;
        item.downloadSource = DownloadScene.MORE;

        item.developer = appInfo.appName;
        item.category = "";
        item.language = appInfo.description;
        item.screenshotUrl = appInfo.updateTime;
        item.screenshots = appInfo.screenshotUrls;
        item.signature = appInfo.channel;
        item.authorUrl = appInfo.summary;
        item.summary = appInfo.logoUrl;
        item.recommended = appInfo.visible;

        item.extraTwo = appInfo.iconUrl;
        item.extraText = appInfo.extraInfo;
        item.language = appInfo.description;
        item.sourceUrl = appInfo.categoryName; // 权限信息url
        item.extraOne = appInfo.downloadUrl;
        item.authorName = appInfo.sizeText;
        item.flags = appInfo.downloadCount;
        item.minSdk = appInfo.priority;
        item.extraThree = appInfo.tag;
        item.flags = appInfo.downloadCount;
        item.permissions = appInfo.developerName;
        item.reason = appInfo.reason;

        return item;
    }

    private void showWaitingDialog(String hint) {
        // Does nothing while the activity is finishing or a waiting dialog is already showing, so
        // repeated calls leave a single dialog. The dialog cannot be cancelled by the user, so
        // only dismissWaitingDialog or leaving the page removes it.
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                return;
            }
            DialogManager.DialogBuilder waitingDialogBuilder = new DialogManager
                    .DialogBuilder(this, getClass());
            waitingDialogBuilder.setSecondaryMessage(hint).setCancelable(false);
            progressDialog = waitingDialogBuilder.create(3);
            progressDialog.show();
        }
    }

    private void dismissWaitingDialog() {
        try {
            // Dismisses only while the activity is not finishing; when it is finishing, the
            // reference is kept. Any error from the dialog is printed and swallowed, so the view
            // refill that follows in DetailHandler still runs.
            if (progressDialog != null && progressDialog.isShowing()) {
                if (!isFinishing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations made on the first view fill. removeListener runs even when no
        // listener was added, e.g. when the page closed before any fill, and
        // unregisterInstallReceiver checks for null itself.
        super.onDestroy();
        DownloadCenter.getInstance().removeListener(downloadListener);
        unregisterInstallReceiver();
    }

    /**
     * Reads the layout size of a view and treats negative values (MATCH_PARENT is -1, WRAP_CONTENT
     * is -2) as 0. E.g. a WRAP_CONTENT width and a 48 px height give (0, 48). Missing layout
     * params give (0, 0).
     */
    protected Point getViewSize(View localView) {
        ViewGroup.LayoutParams localLayoutParams = localView.getLayoutParams();
        int n = 0;
        int m = 0;
        if (localLayoutParams != null) {
            m = localLayoutParams.width < 0 ? 0 : localLayoutParams.width;
            n = localLayoutParams.height < 0 ? 0 : localLayoutParams.height;
        }
        return new Point(m, n);
    }

    /**
     * Intent extra keys read in initData. SOURCEFROM stores the scene as an int via toInt, and
     * initData reads it back with fromInt.
     */
    private static final String SOURCEFROM = "SOURCEFROM";
    private static final String ITEM = "ITEM";
    private static final String POSITION = "POSITION";
    public static final String FROM_MARKET = "FROM_MARKET";
    public static final String BACK_TO_TARGET = "target";
    public static final String SHOW_DOWNLOAD_BUTTON = "SHOW_DOWNLOAD_BUTTON";
    public static final int RESCODE_START_DOWNLOAD_LITECLEAN = 1;

    /**
     * 混合跳转详情页需要传递的包名
     */
    private static final String PACKAGENAME = "PACKAGENAME";
    /**
     * 混合跳转详情页需要传递的分类id
     */
    public static final String CATEGORY_ID = "CATEGORYID";

    /**
     * Builds the intent that initData reads: the item as a Parcelable under ITEM, the scene in its
     * int form, plus position and fromMarket. SHOW_DOWNLOAD_BUTTON is not set, so the download
     * view defaults to shown. FLAG_ACTIVITY_NEW_TASK allows starting it from a context that is not
     * an activity.
     */
    public static Intent getJumpIntent(Context from, SoftItem soft, ObterelEntryScene sourceFrom, int position, boolean fromMarket) {
        Intent intent = new Intent(from, ObterelSoftwareDetailActivity.class);
        intent.putExtra(ITEM, (Parcelable) soft);
        intent.putExtra(SOURCEFROM, sourceFrom.toInt());
        intent.putExtra(POSITION, position);
        intent.putExtra(FROM_MARKET, fromMarket);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Same as the five-argument form with fromMarket false, so the market score view keeps its
     * layout visibility.
     */
    public static void jumpToMe(Context from, SoftItem soft, ObterelEntryScene sourceFrom, int position) {
        from.startActivity(getJumpIntent(from, soft, sourceFrom, position, false));
    }

    public static void jumpToMe(Context from, SoftItem soft, ObterelEntryScene sourceFrom, int position, boolean fromMarket) {
        from.startActivity(getJumpIntent(from, soft, sourceFrom, position, fromMarket));
    }

    /**
     * 初始化页面头部布局内容
     * */
    private void initTopBar() {
        topBar = (AndroidLTopbar) findViewById(R.id.softdetail_topbar);
        // 0x000fffff has a zero alpha byte, so the top bar background is fully transparent.
        topBar.setBackgroundColor(0x000fffff);
        topBar.setLeftImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        }, R.drawable.pimui_back_def_black);
    }

    /**
     * 申请权限，所有下载都走这里
     */
    private void requestDownloadPermission() {
        // Reports that the permission request for this module is shown; allow and deny are
        // reported from the callbacks below.
        ModulePermissionReportUtil.expose(ModulePermissionReportUtil.ModuleName.OBTEREL_DETAIL);

        String[] permissionList;
        // Below API 29 the phone-state permission is requested as well, and the rationale text
        // further down is picked with the same API check.
        if (Build.VERSION.SDK_INT < 29) {
            permissionList = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE
            };
        } else {
            permissionList = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        }
        new PermissionRequest.PermissionRequestBuilder().with(this)
                .permissions(permissionList)
                .callback(new PermissionRequest.IPermissionRequestCallback() {
                    @Override
                    public void onAllowed() {
                        ModulePermissionReportUtil.allow(ModulePermissionReportUtil.ModuleName.OBTEREL_DETAIL);
                        NetworkType type = NetworkUtil.getNetworkType();
                        // On a mobile connection, a status that would start or restart a download
                        // first goes through the smart-download dialog. Wi-Fi, no connection, or
                        // any other status such as RUNNING, FINISH or INSTALL_SUCCESS goes
                        // straight to handleDownloadAction, which shows the network dialog for a
                        // download status when there is no connection.
                        if (type != NetworkType.WIFI && type != NetworkType.UNAVAILABLE &&
                                (softItem.downloadMode == DownloadStatus.FAIL
                                        || softItem.downloadMode == DownloadStatus.PAUSE
                                        || softItem.downloadMode == DownloadStatus.NORMAL
                                        || softItem.downloadMode == DownloadStatus.UPDATE
                                        || softItem.downloadMode == DownloadStatus.PRE_DOWNLOADED
                                        || softItem.downloadMode == DownloadStatus.WIFI_WAITING)) {
                            showSmartDownloadDialog(softItem);
                        } else {
                            handleDownloadAction(softItem, softItem.position);
                            // reportSpecialStat runs only on this direct path, not when the
                            // smart-download dialog is shown.
                            reportSpecialStat();
                        }
                        if (ObterelEntryScene.GAME_TOPIC == sourceFrom) {
                            //专区点击
                            SoftUseUploadController.reportCount(34743, false);
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        ModulePermissionReportUtil.deny(ModulePermissionReportUtil.ModuleName.OBTEREL_DETAIL, deniedPermissions);
                        MainThread2.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ObterelSoftwareDetailActivity.this, R.string.str_permission_denied, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }).rationaleTips(
                Build.VERSION.SDK_INT < 29 ? R.string.str_obterel_download_permission_rationale :
                        R.string.str_obterel_download_permission_rationale_without_imei
        ).build().request();
    }

    private void reportSpecialStat() {
        if (null == softItem) {
            return;
        }
        // Sends one extra count report when developer equals this fixed value. developer holds
        // categoryId whenever one was passed in.
        if ("5000177".equals(softItem.developer)) {
            SoftUseUploadController.reportCount(35033, false);
        }
    }

    /** 展示智能下载弹框 */
    private void showSmartDownloadDialog(final SoftItem item) {

        // 上报弹窗打点
        SoftUseUploadController.reportCount(31792, false);
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, getClass());
        builder.setSecondaryMessageRes(R.string.obterel_smart_download_message)
                .setMessageRes(R.string.str_warmtip_title)
                .setCancelable(false)
                .setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.obterel_smart_download_wait_wifi, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SoftUseUploadController.reportCount(31794, false);
                        // Wait for Wi-Fi: the item is queued as WIFI_WAITING with rank 3,
                        // needConfirm false, and the download item's position set to 3 instead of
                        // the page position. Storage errors reset the status as in
                        // handleDownloadAction, and the finally block refreshes the button on
                        // every outcome.
                        item.downloadMode = DownloadStatus.WIFI_WAITING;
                        item.rank = 3;
                        List<DownloadItem> addItems = new ArrayList<DownloadItem>();
                        DownloadItem downloadItem = DownloadItemConverter.toDownloadItem(item, sourceFrom, false, softItem.position);
                        downloadItem.position = 3;
                        addItems.add(downloadItem);
                        try {
                            DownloadCenter.getInstance().retryAddDownloadTasks(addItems);
                        } catch (StorageUnavailableException e) {
                            SoftUseUploadController.reportCount(31186, false);
                            showNoSdcardDialog();
                            item.downloadMode = DownloadStatus.NORMAL;
                        } catch (InsufficientSpaceException e) {
                            // 空间不足时失败
                            SoftUseUploadController.reportCount(31187, false);
                            Toast.makeText(AppContext.context, getString(R.string.obterel_storage_not_enough, item.name), Toast.LENGTH_SHORT).show();
                            item.downloadMode = DownloadStatus.FAIL;
                        } finally {
                            refreshButtonState();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.obterel_smart_download_immediately, FileSizeFormat.formatSizeMinimal(item.sizeBytes / 1024)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SoftUseUploadController.reportCount(31793, false);
                        dialog.dismiss();
                        // Download now hands softItem to handleDownloadAction rather than item.
                        // requestDownloadPermission opens this dialog with softItem, so both refer
                        // to the same object. The button label shows the size from sizeBytes /
                        // 1024, e.g. 10,485,760 bytes gives 10240.
                        handleDownloadAction(softItem, softItem.position);
                    }
                });
        // 展示
        Dialog alertDialog = builder.create(2);
        alertDialog.show();
    }

    @SuppressWarnings("checkstyle:MethodLength")
    private void handleDownloadAction(final SoftItem item, final int position) {
        // The switch reads softItem.downloadMode while the branches act on item; every call in
        // this class passes softItem, so they agree. Statuses not listed fall to the default and
        // do nothing.
        switch (softItem.downloadMode) {
            case START:
            case RUNNING:
            case WAITING: {
                SoftUseUploadController.reportCount(30767, false);
                List<String> stop = new ArrayList<String>();
                stop.add(item.uniqueKey);
                // rank 0 marks a pause asked for from this page, so onPausedChanged shows PAUSE
                // whichever way the event reports. The status itself changes only when that
                // callback arrives.
                item.rank = 0;
                DownloadCenter.getInstance().pauseTasks(null, stop);
                return;
            }
            // PRE_DOWNLOADED sends its own count report, then falls through into the download
            // branch below.
            case PRE_DOWNLOADED:
                SoftUseUploadController.reportCount(30873, false);
            case FAIL:
            case PAUSE:
            case WIFI_WAITING:
            case NORMAL:
            case UPDATE: {
                // 添加点击了下载按钮
                SoftUseUploadController.reportCount(32763, false);
                // These extra reports fire only for a first download (NORMAL) from the two named
                // card scenes, and for resuming from PAUSE.
                if (item.downloadMode == DownloadStatus.NORMAL && item.downloadSource == DownloadScene.OBTEREL_SINGLE_CARD) {
                    SoftUseUploadController.reportCount(31350, false);
                }
                if (item.downloadMode == DownloadStatus.NORMAL && item.downloadSource == DownloadScene.OBTEREL_TOPIC_CARD) {
                    SoftUseUploadController.reportCount(31353, false);
                }
                if (item.downloadMode == DownloadStatus.PAUSE) {
                    SoftUseUploadController.reportCount(31199, false);
                }

                // 上报添加下载任务
                BelnoNorOperationObject object = new BelnoNorOperationObject();
                object.kind = BelnoNorOperationObject.OperationKind.RECOVER_SW;
                object.action = BelnoNorOperationObject.OperationAction.ADD;
                OperationReporter.report(7, object);

                if (item.hasUpdate) {
                    ObteRelUsageReporter.addObteRelItem(1,
                            3, item.packageName,
                            item.name, item.iconUrl, item.installType, item.description, item.hasUpdate, false,
                            item.sizeBytes, item.versionName,item.developer, item.category, item.language,
                            item.screenshotUrl, item.permissions, item.position);
                } else {
                    ObteRelUsageReporter.addObteRelItem(1,
                            1, item.packageName,
                            item.name, item.iconUrl,item.installType, item.description, item.hasUpdate, false,
                            item.sizeBytes, item.versionName, item.developer, item.category, item.language,
                            item.screenshotUrl, item.permissions, item.position);
                }

                SoftUseUploadController.reportCountWithParam(30882 , ReportKeyBuilder.buildReportKey(sourceFrom,position,item.name,item.tagOne, RcmReportItem.DisplayStyle.GRID,item.hasUpdate), false);

                // 整体的点击下载上报
                SoftUseUploadController.reportCount(30720, false);
                SoftUseUploadController.reportCount(30910, false);
                // An item without versionName cannot be queued. The attempt is reported with the
                // account uin, name, iconUrl and installType, and the method returns with the
                // status unchanged.
                if (TextUtils.isEmpty(item.versionName)) {
                    SoftUseUploadController.reportCountWithParam(30772, "recover;"
                            + AccountApiProvider.getAccount().getUin() + ";"
                            + item.name + ";" + item.iconUrl + ";" + item.installType, false);
                    return;
                }

                // A missing connection shows the network dialog and returns before the status
                // changes, so the button still offers the download.
                if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                    // 无网络提示
                    SoftUseUploadController.reportCount(31184, false);
                    showNetworkErrorDialog();
                    return;
                }

                // Any non-Wi-Fi type marks the new task as needing confirmation; this includes the
                // download-now choice of the smart-download dialog.
                final boolean needConfirm = NetworkUtil.getNetworkType() != NetworkType.WIFI;

                // 开启后改为跳转应用市场搜索
                if (ConfigFacade.isGooglePlay()) {
                    SoftUseUploadController.reportCount(31185, false);
                    // With the Google Play configuration, the download is replaced by a market
                    // search for the package name, and the status is left as it was.
                    MarketLauncher.launchMarketSearch(ObterelSoftwareDetailActivity.this, item.packageName);
                    return;
                }
                // WAITING is set before the task is added so a failure below can reset it. No
                // storage goes back to NORMAL with a dialog, and too little space becomes FAIL
                // with a toast. The finally block refreshes the button on every outcome, including
                // success.
                item.downloadMode = DownloadStatus.WAITING;

                List<DownloadItem> addItems = new ArrayList<DownloadItem>();
                addItems.add(DownloadItemConverter.toDownloadItem(item, sourceFrom, needConfirm, position));
                try {
                    if (fromGameNotification) {
                        SoftUseUploadController.reportCount(33484, false);
                    }
                    DownloadCenter.getInstance().retryAddDownloadTasks(addItems);
                } catch (StorageUnavailableException e) {
                    SoftUseUploadController.reportCount(31186, false);
                    showNoSdcardDialog();
                    item.downloadMode = DownloadStatus.NORMAL;
                } catch (InsufficientSpaceException e) {
                    // 空间不足时失败
                    SoftUseUploadController.reportCount(31187, false);
                    Toast.makeText(ObterelSoftwareDetailActivity.this,getString(R.string.obterel_storage_not_enough,item.name),Toast.LENGTH_SHORT).show();
                    item.downloadMode = DownloadStatus.FAIL;
                } finally {
                    refreshButtonState();
                }
                return;
            }
            // FINISH means the click installs; installPackage first checks that the APK at
            // item.channel still exists.
            case FINISH: {

                // 点击了安装
                SoftUseUploadController.reportCount(32764, false);

                // 执行安装
                installPackage(item, position);
                return;
            }
            case INSTALL_SUCCESS:
                SoftUseUploadController.reportCount(32765,false);
                if (item.downloadSource == DownloadScene.OBTEREL_TOPIC_CARD) {
                    SoftUseUploadController.reportCount(31395, false);
                } else if (item.downloadSource == DownloadScene.OBTEREL_SINGLE_CARD) {
                    SoftUseUploadController.reportCount(31383, false);
                }
                SoftUseUploadController.reportCountWithParam(30886 , ReportKeyBuilder.buildReportKey(sourceFrom,position,item.name,item.tagOne, RcmReportItem.DisplayStyle.GRID,item.hasUpdate), false);
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(ObterelSoftwareDetailActivity.this, ObterelSoftwareDetailActivity.class);
                builder.setMessageRes(R.string.soft_download_reminder_title)
                        .setSecondaryMessage(AppContext.context.getString(R.string.str_opp_third_app, softItem.name))
                        .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // 点击打开按钮，检查程序是否被删除
                                try {
                                    // Lookup or start failures are caught. The item is reset to
                                    // NORMAL with progress 0 only if the package is then not
                                    // installed at all, so the button offers a new download. The
                                    // dialog is dismissed in every case.
                                    Intent intent = getPackageManager().getLaunchIntentForPackage(item.packageName);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    PackageInfo packageInfo = null;
                                    try {
                                        packageInfo = getPackageManager().getPackageInfo(item.packageName, 0);
                                    } catch (PackageManager.NameNotFoundException e1) {
                                        e1.printStackTrace();
                                    }
                                    if (packageInfo == null) {
                                        item.downloadMode = DownloadStatus.NORMAL;
                                        item.downloadCount = 0;
                                        refreshButtonState();
                                    }
                                }

                                dialog.dismiss();
                            }
                        })
                        .setNegativeButtonRes(R.string.str_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });

                builder.setCancelable(true);
                Dialog alertDialog = builder.create(2);
                alertDialog.show();
                break;
            default:
                break;
        }
    }

    private void installPackage(SoftItem item,int position) {
        SoftUseUploadController.reportCount(30781, false);
        SoftUseUploadController.reportCountWithParam(30885 , ReportKeyBuilder.buildReportKey(sourceFrom,position,item.name,item.tagOne, RcmReportItem.DisplayStyle.GRID,item.hasUpdate), false);
        boolean isupdate = item.hasUpdate;
        // item.channel holds the local APK path set by onInstalled. A missing file shows a toast
        // and resets the item to NORMAL with progress 0, so the next click downloads again. An
        // existing file is reported as an install start, with hasUpdate turned into 1 or 0.
        File file = new File(item.channel);
        if (!file.exists()) {
            Toast.makeText(ObterelSoftwareDetailActivity.this, getString(R.string.obterel_install_package_has_delete), Toast.LENGTH_SHORT).show();
            item.downloadMode = DownloadStatus.NORMAL;
            item.downloadCount = 0;
            refreshButtonState();
            return;
        } else {
            SoftInstallReportHelper.reportInstallBegin(item.name, item.iconUrl, item.installType,
                    item.channel, DownloadScene.OBTEREL_SOFT_LIST, (isupdate ? 1 : 0), 0,
                    position, RcmReportItem.DisplayStyle.GRID, sourceFrom,"",item.developer,item.category,
                    item.language,item.screenshotUrl);
        }

        // The install start is recorded for package and path before InstallCenter.install is
        // called. The INSTALL_SUCCESS status comes later, and only from InstallBroadcastReceiver.
        SoftInstallReportHelper.startInstallActivity(item.packageName, item.channel);
        InstallCenter.install(ObterelSoftwareDetailActivity.this, item.channel);
    }

    /** 检查到手机没有sdcard对话框 */
    private void showNoSdcardDialog() {
        // Shown when adding a task throws StorageUnavailableException; the caller resets the item
        // to NORMAL right after showing it.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(ObterelSoftwareDetailActivity.this, getClass());
        builder.setSecondaryMessageRes(R.string.obterel_not_sdcard)
                .setMessageRes(R.string.str_warmtip_title)
                .setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog alertDialog = builder.create(1);
        alertDialog.show();
    }

    /** 展示网络异常的dialog */
    private void showNetworkErrorDialog() {
        // Shown by handleDownloadAction when no network is available; its only button opens the
        // system settings through SettingsLauncher.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, getClass());
        builder.setSecondaryMessageRes(R.string.dialog_net_access_err)
                .setMessageRes(R.string.str_warmtip_title)
                .setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 跳到系统设置
                        SettingsLauncher.openSettings(ObterelSoftwareDetailActivity.this);
                    }
                });
        Dialog alertDialog = builder.create(1);
        alertDialog.show();
    }

    private void registerInstallReceiver() {
        // 注册广播
        installReceiver = new InstallBroadcastReceiver();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        myIntentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        myIntentFilter.addDataScheme("package");
        try {
            this.registerReceiver(installReceiver, myIntentFilter);
        } catch (Throwable e) {
            e.printStackTrace();
            onBackPressed();
        }
    }

    public class InstallBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ACTION_PACKAGE_ADDED is acted on; replaced broadcasts reach this method but
            // change nothing. A match with softItem.packageName sets INSTALL_SUCCESS and repaints
            // the button.
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                String packageName = intent.getDataString();
                if (TextUtils.isEmpty(packageName)) {
                    return;
                }
                if (packageName.startsWith("package:")) {
                    // Strips the 8-character "package:" prefix, e.g. "package:com.a.b" becomes
                    // "com.a.b". The result is compared with softItem.packageName.
                    packageName = packageName.substring(8, packageName.length());
                }

                if (TextUtils.isEmpty(packageName)) {
                    return;
                }

                if (softItem != null) {
                    if (packageName.equals(softItem.packageName)) {
                        softItem.downloadMode = DownloadStatus.INSTALL_SUCCESS;
                        refreshButtonState();
                    }
                }
            }
        }
    }

    /**
     * Holds the activity weakly, so a pending message does not keep a closed page alive; a message
     * arriving after the activity was collected is dropped.
     */
    private static class DetailHandler extends Handler {
        private WeakReference<ObterelSoftwareDetailActivity> activityRef;

        DetailHandler(ObterelSoftwareDetailActivity activity) {
            activityRef = new WeakReference<ObterelSoftwareDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ObterelSoftwareDetailActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                // 4 is the only message handled. It closes the waiting dialog first and then
                // refills all views from the merged softItem.
                case 4: {
                    activity.dismissWaitingDialog();
                    activity.jumpToBackUriIfNeeded();
                    break;
                }
                default:
                    break;
            }
        }
    }

    private void unregisterInstallReceiver() {
        try {
            // Unregisters only when a receiver was created. Errors, e.g. when registration itself
            // had failed, are printed and ignored.
            if (installReceiver != null) {
                unregisterReceiver(installReceiver);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据下载状态（按枚举序号区分）刷新底部按钮
     */
    private void refreshButtonState() {
        // Posts to the UI thread because download callbacks and the fetch may call this from other
        // threads. softItem is read when the runnable runs, not when it is posted, so the latest
        // status is shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("handleState", "run: " + softItem.downloadMode);
                // Cases switch on the ordinal of DownloadStatus, not on named constants, so
                // reordering or adding constants in that enum changes which branch each status
                // takes.
                int state = softItem.downloadMode.ordinal();
                switch (state) {
                    // Ordinal 12 breaks out of the outer switch into the shared tail below.
                    // Ordinal 11 hides progress and shows the open label.
                    case 12:
                        break;
                    case 11:
                        installProgressBar.setVisibility(View.INVISIBLE);
                        installProgressText.setVisibility(View.INVISIBLE);
                        installButton.setVisibility(View.VISIBLE);
                        installButton.setText(R.string.obterel_open);
                        return;
                    default:
                        // Inner switch for all other ordinals: 14, 15 and 1 break out of both
                        // switches into the same shared tail as 12, and every other case returns
                        // on its own.
                        switch (state) {
                            case 14:
                            case 15:
                            case 1:
                                break;
                            // Ordinal 4 shows the progress bar at the saved percentage with the
                            // continue label, but keeps the percentage text hidden.
                            case 4:
                                installProgressBar.setProgress(softItem.downloadCount);
                                installProgressText.setText(softItem.downloadCount + "%");
                                installProgressBar.setVisibility(View.VISIBLE);
                                installProgressText.setVisibility(View.INVISIBLE);
                                installButton.setText(R.string.obterel_download_continue);
                                installButton.setTextColor(getResources().getColor(R.color.black));
                                installButton.setVisibility(View.VISIBLE);
                                installButton.setTextColor(getResources().getColor(R.color.black));
                                return;
                            case 2:
                            case 3:
                            case 5:
                                // Ordinals 2, 3 and 5 show the bar and the percentage text and
                                // hide the button, e.g. downloadCount 42 shows "42%".
                                installProgressBar.setVisibility(View.VISIBLE);
                                installProgressText.setVisibility(View.VISIBLE);
                                installButton.setVisibility(View.INVISIBLE);
                                installButton.setTextColor(getResources().getColor(R.color.black));
                                installProgressBar.setProgress(softItem.downloadCount);
                                installProgressText.setText(softItem.downloadCount + "%");
                                return;
                            case 7:
                                // Ordinal 7 hides progress and shows the install label in white.
                                installProgressBar.setVisibility(View.INVISIBLE);
                                installProgressText.setVisibility(View.INVISIBLE);
                                installButton.setVisibility(View.VISIBLE);
                                installButton.setTextColor(getResources().getColor(R.color.white));
                                installButton.setText(R.string.obterel_install);
                                return;
                            default:
                                // Any other ordinal only sets white text and the download or
                                // recover label from hasUpdate, and leaves visibility as it was.
                                installButton.setTextColor(getResources().getColor(R.color.white));
                                if (softItem.hasUpdate) {
                                    installButton.setText(R.string.obterel_download);
                                    return;
                                }
                                installButton.setText(R.string.obterel_recover);
                                return;
                        }
                        break;
                }
                // Shared tail for ordinals 12, 14, 15 and 1: hide progress, show the button and
                // pick download or recover from hasUpdate. The WIFI_WAITING and UPDATE checks may
                // then replace that text, but they only take effect for a status whose ordinal
                // reaches this tail.
                installProgressBar.setVisibility(View.INVISIBLE);
                installProgressText.setVisibility(View.INVISIBLE);
                installButton.setVisibility(View.VISIBLE);
                installButton.setTextColor(getResources().getColor(R.color.white));
                if (softItem.hasUpdate) {
                    installButton.setText(R.string.obterel_download);
                } else {
                    installButton.setText(R.string.obterel_recover);
                }
                if (softItem.downloadMode == DownloadStatus.WIFI_WAITING) {
                    installButton.setText(R.string.obterel_smart_download_wait_wifi);
                }
                if (softItem.downloadMode == DownloadStatus.UPDATE) {
                    installButton.setText(R.string.obterel_download_update);
                }
            }
        });
    }

    private boolean isSoftItemIncomplete(final SoftItem softItem) {
        // Missing package name, screenshots or privacy URL (reason) counts as incomplete; a null
        // screenshots list counts the same as an empty one.
        return TextUtils.isEmpty(softItem.packageName) || softItem.screenshots == null
                || softItem.screenshots.size() == 0
                || TextUtils.isEmpty(softItem.reason);
    }
}
