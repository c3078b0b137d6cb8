/*
 * Shows the detail page for one recommended app from the software box and drives its download,
 * install and launch from a single action button. initData reads the AppItem and source index from
 * the Intent and registers the activity as a DownloadCenter listener, and onDestroy removes it.
 * onResume syncs the item's state with the installed packages and with the download center's
 * visible tasks. Clicks, and the DownloadCallback methods, change appItem.state. Every change ends
 * in refreshUi, which posts RefreshUiRunnable to map the state onto the button label or the
 * progress bar.
 */
package com.tencent.transfer.apps.softboxrecommend.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.transfer.sdk.access.SoftUseInfoUploadLogic;
import com.tencent.transfer.services.dataprovider.media.dao.ApplicationManager;
import com.tencent.transfer.ui.BaseActivity2;
import com.tencent.transfer.ui.component.TopBar;
import com.tencent.transfer.ui.component.DialogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import com.tencent.belnonor.apps.obterel.install.InstallCenter;
import com.tencent.belnonor.apps.obterel.download.DownloadCallback;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.R;
import com.tencent.transfer.apps.softboxrecommend.object.AppItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import app.ui.util.ImageLoader;
import util.unit.SizeFormatter;

/**
 * 提升功能显示界面（软件宝箱中软件信息）
 */
public class ImproveFunctionShowActivity extends BaseActivity2 implements DownloadCallback {

    private String summary; // 简介

    private String title; // 标题

    private String iconUrl; // 图标

    /**
     * Position of the tapped item in its recommendation row. It chooses the report codes sent when
     * a download is queued and is copied into the task's position.
     */
    private int sourceIndex; // 点击此项的来源

    /**
     * Timestamp of the last accepted click on the button or progress bar, used to drop taps less
     * than 200 ms apart.
     */
    private long lastClickTime; // 上一次点击的时间

    private DownloadCenter downloadLogic;

    /**
     * Snapshot of the download center's visible tasks, refreshed in each onResume.
     */
    private List<DownloadItem> downloadTasks = null;

    private TextView summaryText; // 简介文本

    private ImageView iconView; // 图标

    Button actionButton;

    TextView progressText;

    ProgressBar progressBar;

    /**
     * Shared state for the whole page: clicks, download callbacks and onResume all write its state
     * and progress, and RefreshUiRunnable reads them.
     */
    AppItem appItem;

    // 下载中显示进度，否则显示操作按钮
    static void showProgress(ImproveFunctionShowActivity activity, boolean downloading) {
        // INVISIBLE rather than GONE keeps each view's space, so swapping between the button and
        // the progress views does not shift the layout.
        activity.actionButton.setVisibility(!downloading ? View.VISIBLE : View.INVISIBLE);
        activity.progressBar.setVisibility(downloading ? View.VISIBLE : View.INVISIBLE);
        activity.progressText.setVisibility(downloading ? View.VISIBLE : View.INVISIBLE);
        // Only the visible view stays clickable. Both views route to the same click handler, so a
        // tap on the progress bar while downloading reaches the pause branch.
        activity.actionButton.setClickable(!downloading);
        activity.progressBar.setClickable(downloading);
    }

    @Override
    protected final void initData() {
        if (null == getIntent() || null == getIntent().getExtras()) {
            return;
        }

        // These keys must match the ones written by start().
        appItem = (AppItem)getIntent().getExtras().get("SERIALIZABLE");
        sourceIndex = getIntent().getExtras().getInt("INDEX");

        // Marks the item INSTALL_SUCCESS if the package is already on the device.
        checkInstalled();

        if (null == appItem) {
            return;
        }

        // displayInfo holds '|'-separated fields. Only when there are exactly four are fields 1 to
        // 3 taken as title, summary and icon URL; otherwise all three stay null. Field 0 is the
        // name shown in the recommendation row.
        String[] infos = appItem.displayInfo.split("\\|");
        if (infos.length == 4) {
            title = infos[1];
            summary = infos[2];
            iconUrl = infos[3];
        }

        (downloadLogic = DownloadCenter.getInstance()).addListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Installed apps keep INSTALL_SUCCESS. Otherwise the state, progress and file path are
        // copied from the first visible task with the same package name. With no such task, the
        // item is reset to NORMAL at 0%, so a task removed while the page was hidden no longer
        // shows as downloading.
        if (!checkInstalled()) {
            downloadTasks = DownloadCenter.getInstance().getVisibleTasks(); // 刷新状态
            boolean bTaskExists = false;
            for (DownloadItem task : downloadTasks) {
                if (!appItem.packageName.equals(task.packageName)) {
                    continue;
                }

                bTaskExists = true;
                appItem.state = task.status;
                appItem.progress = task.progress;
                appItem.filePath = task.savePath;
                break;
            }

            if (!bTaskExists) {
                appItem.state = DownloadStatus.NORMAL;
                appItem.progress = 0;
            }
        }

        refreshUi();
    }

    @Override
    protected void onDestroy() {
        if (null != downloadLogic) {
            downloadLogic.removeListener(this);
        }
        super.onDestroy();
    }

    @Override
    protected final void initViews() {
        setContentView(R.layout.activity_improve_function_show);
        TopBar topBar = (TopBar) findViewById(R.id.improve_function_topbar);
        topBar.setTitleTextId(R.string.improve_function_title, R.color.topbar_title);
        topBar.setLeftButton(true, clickListener, R.color.topbar_back);
        topBar.setRightButton(false, null);
        ((TopBar) findViewById(R.id.improve_function_topbar)).setTitleText(title, 0);

        summaryText = (TextView) findViewById(R.id.improve_function_summary);
        iconView = (ImageView) findViewById(R.id.improve_function_icon);
        summaryText.setText(summary);

        actionButton = (Button) findViewById(R.id.improve_function_button);
        actionButton.setOnClickListener(clickListener);
        progressText = (TextView) findViewById(R.id.improve_function_progress_text);
        progressBar = (ProgressBar) findViewById(R.id.improve_function_progress);
        progressBar.setOnClickListener(clickListener);

        // Negative layout sizes such as MATCH_PARENT or WRAP_CONTENT are clamped to 0 before being
        // passed to the image loader as the maximum size.
        ViewGroup.LayoutParams params = iconView.getLayoutParams();
        int iconWidth = 0;
        int iconHeight = 0;
        if (null != params) {
            iconWidth = params.width < 0 ? 0 : params.width;
            iconHeight = params.height < 0 ? 0 : params.height;
        }
        Point iconMaxPoint = new Point(iconWidth, iconHeight);

        // 软件图标，特殊处理，优先查找本地是否有图片
        if (null != iconUrl && iconUrl.startsWith("drawable")) { // 是内置图片
            // Drops the "drawable" prefix and the one character after it, so "drawable/foo"
            // becomes the resource name "foo", which is then looked up among this package's
            // drawables.
            String imgResStr = iconUrl.substring(9, iconUrl.length());
            int resId = getResources().getIdentifier(imgResStr, "drawable", getPackageName());
            iconView.setImageResource(resId);
        } else {
            // 从网络加载
            ImageLoader.getInstance(this.getApplicationContext()).display(iconView, iconUrl, iconMaxPoint.x,
                    iconMaxPoint.y);
        }
    }

    @Override
    protected final boolean handleViewClick(View view) {

        boolean bNetDowload = true;
        int viewID = view.getId();
        if (viewID == R.id.improve_function_button || viewID == R.id.improve_function_progress) {
            // Click debounce. With clicks at 1000 ms and 1150 ms the gap is 150 < 200, so the
            // second is ignored. An ignored click does not update lastClickTime, so the window
            // counts from the last accepted click. Math.abs also lets a click through if the clock
            // went backwards by 200 ms or more.
            synchronized (ImproveFunctionShowActivity.class) {
                // 快速点击不生效
                if (Math.abs(System.currentTimeMillis() - lastClickTime) < 200) {
                    return super.handleViewClick(view);
                }
                lastClickTime = System.currentTimeMillis();
            }

            if (appItem == null) {
                return super.handleViewClick(view);
            }

            switch (appItem.state) {
                case INSTALL_SUCCESS: {
                    // 启动应用
                    try {
                        // If launching throws, the package is looked up again. When it is no
                        // longer installed, the item returns to NORMAL so the button offers a
                        // download again.
                        startActivity(getPackageManager().getLaunchIntentForPackage(appItem.packageName));
                    } catch (Exception e) {
                        e.printStackTrace();
                        PackageInfo pi = null;
                        try {
                            pi = getPackageManager().getPackageInfo(appItem.packageName, 0);
                        } catch (PackageManager.NameNotFoundException e1) {
                            e1.printStackTrace();
                        }
                        if (pi == null) {
                            // 卸载了 更新状态
                            appItem.state = DownloadStatus.NORMAL;
                            appItem.progress = 0;
                            refreshUi();
                        }
                    }
                    break;
                }
                case PRE_DOWNLOADED:
                case FAIL:
                case NORMAL:
                case PAUSE: {
                    // Without a download URL the click does nothing.
                    if (TextUtils.isEmpty(appItem.downloadUrl)) {
                        break;
                    }

                    // The dialog does not end this branch: the task is still queued below. The
                    // dialog's button opens the system wireless settings.
                    if (false == NetworkUtil.isNetworkAvailable()) {
                        final DialogManager.Builder noWifiDialog = new DialogManager.Builder(
                                this,
                                ImproveFunctionShowActivity.class);

                        noWifiDialog.setTitle(R.string.no_network_dialog_title)
                                .setMessage(R.string.no_network_dialog_message).hideNegativeButton(true).setPositiveButton(
                                R.string.no_network_dialog_button,
                                new NoNetworkDialogListener(this));

                        noWifiDialog.create(1).show();
                    } else if (NetworkUtil.getNetworkType() != NetworkType.WIFI) {
                        // On a non-WiFi network the toast shows the size still to download, sizeKb
                        // * (100 - progress) / 100. For example, 20480 KB at 25% gives 15360 KB.
                        // The task is then queued as WiFi-only.
                        Toast.makeText(
                                this,
                                getString(
                                        R.string.mobile_network_download_tip,
                                        SizeFormatter
                                                .formatSize(appItem.sizeKb * (100 - appItem.progress) / 100L, false)),
                                Toast.LENGTH_SHORT).show();
                        bNetDowload = false;// 默认不流量下载
                    }

                    // Set before queuing so that refreshUi in the finally block shows the progress
                    // view unless an exception below resets the state.
                    appItem.state = DownloadStatus.WAITING;
                    List<DownloadItem> tasks = new ArrayList<DownloadItem>();
                    DownloadItem task = new DownloadItem();
                    task.apkMd5 = appItem.taskId;
                    // Kilobytes to bytes: 20480 KB << 10 = 20971520 bytes.
                    task.fileSize = appItem.sizeKb << 10;
                    task.appName = appItem.appName;
                    task.packageName = appItem.packageName;
                    task.downloadUrl = appItem.downloadUrl;
                    task.iconUrl = appItem.iconUrl;
                    task.versionCode = appItem.versionCode;
                    task.versionName = appItem.versionName;
                    task.autoInstall = true;
                    task.isSilent = false;
                    task.businessId = appItem.productId;
                    task.channel = appItem.channelId;
                    // True only when the mobile-network branch above cleared bNetDowload.
                    task.wifiOnly = !bNetDowload;
                    task.position = sourceIndex;
                    task.scene = DownloadScene.OBTEREL_SINGLE_CARD;
                    task.categoryId = appItem.categoryId;
                    task.recommendId = appItem.recommendId;
                    task.reportContext = appItem.contextInfo;
                    task.extraInfo = appItem.cardInfo;
                    tasks.add(task);
                    try {
                        DownloadCenter.getInstance().addNormalDownloadTasks(tasks);
                        // Report codes are sent only if queuing did not throw. Indexes 0, 1 and 2
                        // each add their own code plus 90135; any other index adds only 90135.
                        switch (sourceIndex) {
                            case 0:
                                SoftUseInfoUploadLogic.add(90120);
                                SoftUseInfoUploadLogic.add(90135);
                                break;
                            case 1:
                                SoftUseInfoUploadLogic.add(90125);
                                SoftUseInfoUploadLogic.add(90135);
                                break;
                            case 2:
                                SoftUseInfoUploadLogic.add(90130);
                                SoftUseInfoUploadLogic.add(90135);
                                break;
                            default:
                                SoftUseInfoUploadLogic.add(90135);
                                break;
                        }
                    } catch (InsufficientSpaceException e) {
                        // Out of space resets the item to NORMAL with no message, while
                        // unavailable storage shows a toast and marks it FAIL. The finally block
                        // refreshes the UI in every case.
                        appItem.state = DownloadStatus.NORMAL;
                    } catch (StorageUnavailableException e) {
                        Toast.makeText(this, getString(R.string.download_failed_tip, appItem.appName),
                                Toast.LENGTH_SHORT).show();
                        appItem.state = DownloadStatus.FAIL;
                    } finally {
                        refreshUi();
                    }
                    break;
                }
                case RUNNING:
                case WAITING: {
                    // 暂停任务
                    List<String> taskIds = new ArrayList<String>();
                    // The state is not changed here. refreshUi redraws the current state, and
                    // PAUSE arrives later through onPausedChanged.
                    taskIds.add(appItem.taskId);
                    DownloadCenter.getInstance().pauseTasks(this, taskIds);
                    refreshUi();
                    break;
                }
                case FINISH: {
                    // 安装
                    boolean bForce = appItem.forceInstall;
                    File file = new File(appItem.filePath);
                    // If the downloaded APK is gone, the item is reset to NORMAL at 0% so the next
                    // tap downloads it again.
                    if (!file.exists()) {
                        Toast.makeText(this, getString(
                                R.string.apk_file_missing_tip),
                                Toast.LENGTH_SHORT).show();
                        appItem.state = DownloadStatus.NORMAL;
                        appItem.progress = 0;
                        refreshUi();
                        break;
                    }
                    InstallCenter.install(this, appItem.filePath);
                    break;
                }
                // START and INSTALLING, among others, land here, so a tap in those states does
                // nothing.
                default:
                    break;
            }
        } else if (viewID == R.id.topbar_left_button) {
            finish();
        }
        // Always returned, including after finish() for the back button.
        return super.handleViewClick(view);
    }

    @Override
    protected final void loadData() {
    }

    /**
     * Errors from startActivity are caught and printed, so a failed launch leaves the caller
     * unaffected.
     */
    public static void start(Context context, AppItem appItem, int sourceIndex) {
        try {
            Intent intent = new Intent();
            intent.setClass(context, ImproveFunctionShowActivity.class);
            intent.putExtra("INDEX", sourceIndex);
            intent.putExtra("SERIALIZABLE", appItem);
            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean checkInstalled() {
        // A false result leaves appItem.state unchanged.
        if (null != new ApplicationManager(this).getApplicationInfo(appItem.packageName)) {
            appItem.state = DownloadStatus.INSTALL_SUCCESS;
            return true;
        }
        return false;
    }

    private void refreshUi() {
        // Download callbacks may arrive off the main thread. runOnUiThread runs the refresh at
        // once when already on the UI thread and otherwise posts it.
        runOnUiThread(new RefreshUiRunnable(this));
    }

    @Override
    public final void onDownloadStarted(String taskId) {
        // Every callback compares task ids and ignores events for other tasks.
        if (appItem.taskId.equals(taskId)) {
            appItem.state = DownloadStatus.START;
            refreshUi();
        }
    }

    @Override
    public final void onProgress(String taskId, int progress, long speed) {
        if (appItem.taskId.equals(taskId)) {
            appItem.state = DownloadStatus.RUNNING;
            appItem.progress = progress;
            refreshUi();
        }
    }

    @Override
    public final void onInstalled(String taskId, String filePath) {
        if (appItem.taskId.equals(taskId)) {
            // FINISH with the stored path is what the FINISH click branch installs from.
            appItem.state = DownloadStatus.FINISH;
            appItem.filePath = filePath;
            refreshUi();
        }
    }

    @Override
    public final void onError(String taskId, int reason, String errorMsg) {
        if (appItem.taskId.equals(taskId)) {
            appItem.state = DownloadStatus.FAIL;
            refreshUi();
        }
    }

    @Override
    public final void onPausedChanged(String taskId, boolean paused) {
        if (appItem.taskId.equals(taskId)) {
            appItem.state = DownloadStatus.PAUSE;
            refreshUi();
        }
    }

    @Override
    public final void onPackagesChecked(List<String> taskIds) {
        for (String id : taskIds) {
            if (id.equals(appItem.taskId)) {
                // No refresh is posted here, so the button changes on the next refreshUi call.
                appItem.state = DownloadStatus.NORMAL;
            }
        }
    }

    @Override
    public final void onCancelled(String taskId) {
        if (appItem.taskId.equals(taskId)) {
            // A cancelled task is shown as paused, so the button offers to continue.
            appItem.state = DownloadStatus.PAUSE;
            refreshUi();
        }
    }

    @Override
    public final void onRemoved(String taskId) {
        if (appItem.taskId.equals(taskId)) {
            // Removal is treated as installed, so the button offers to open the app.
            appItem.state = DownloadStatus.INSTALL_SUCCESS;
            refreshUi();
        }
    }

    @Override
    public final void onItemsLoaded(List<DownloadItem> list) {
    }

    @Override
    public final void onDownloadsChanged() {
    }

    @Override
    public final void onRefresh() {
    }

    @Override
    public final void onRecordUpdated(String id, String key, String data) {
    }

    /**
     * 无网络对话框：打开系统的网络设置
     */
    static final class NoNetworkDialogListener implements DialogInterface.OnClickListener {
        private final ImproveFunctionShowActivity activity;

        NoNetworkDialogListener(ImproveFunctionShowActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Closes the dialog before opening the system wireless settings; a failure to open
            // them is only printed.
            dialog.dismiss();
            try {
                activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 按下载状态刷新按钮文字和进度
     */
    static final class RefreshUiRunnable implements Runnable {
        private final ImproveFunctionShowActivity activity;

        RefreshUiRunnable(ImproveFunctionShowActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            AppItem item = activity.appItem;
            // Returns early when the item is missing or the views are not yet created, for example
            // when a callback fires before initViews.
            if (item == null || activity.actionButton == null) {
                return;
            }
            switch (item.state) {
                case START:
                case RUNNING:
                case WAITING:
                    // Download states show the bar and a percentage and skip the button; progress
                    // 42 shows the bar at 42 and the text "42%".
                    showProgress(activity, true);
                    activity.progressBar.setProgress(item.progress);
                    activity.progressText.setText(item.progress + "%");
                    return;
                case PAUSE:
                    activity.actionButton.setText(R.string.obterel_download_continue);
                    break;
                case FAIL:
                    activity.actionButton.setText(R.string.obterel_retry);
                    break;
                case FINISH:
                    activity.actionButton.setText(R.string.obterel_install);
                    break;
                case INSTALLING:
                    activity.actionButton.setText(R.string.obterel_installing);
                    break;
                case INSTALL_SUCCESS:
                    activity.actionButton.setText(R.string.obterel_open);
                    break;
                default:
                    // NORMAL and PRE_DOWNLOADED, among others, get the download label.
                    activity.actionButton.setText(R.string.obterel_download);
                    break;
            }
            showProgress(activity, false);
        }
    }
}
