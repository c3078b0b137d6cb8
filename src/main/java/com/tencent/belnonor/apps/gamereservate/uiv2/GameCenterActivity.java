/*
 * Game center home screen: it builds the layout, hands the list, loading and empty views to a
 * GameCenterController, and wires up a floating game picker from GameFloaterController. After the
 * UI is ready it loads list and floater data on a background executor. The controller posts
 * results back to the UI thread and reports scroll position, and this screen uses that to hide the
 * floater once the list end is reached. A gift-pack toggle stored under KY_GA_CE_EL (default true)
 * is switched through confirmation dialogs that reload the list, and lifecycle calls are forwarded
 * to the controller.
 */
package com.tencent.belnonor.apps.gamereservate.uiv2;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import network.NetworkChecker;
import executor.BackgroundExecutor;
import app.AppContext;
import app.download.helper.RcmSoftItemConverter;
import app.recommend.floater.GameFloaterController;
import app.ui.util.StatusBarUtil;
import app.util4.MainThread2;
import common.display.StatusBarUtil2;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;
import obterel.SelnoNoManager;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelSoftwareDetailActivity;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.upload.ModulePermissionReportUtil;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

public class GameCenterActivity extends PimBaseActivity {
    public static final String TAG = "GameCenterActivity";
    /**
     * 开始加载时间，游戏列表加载成功后上报
     */
    public static long startTime;
    private GameCenterController controller;
    private GameFloaterController floaterController;
    /**
     * Toggle label whose text readJumpFromIntent keeps in step with the KY_GA_CE_EL preference.
     */
    private TextView disableFunctionView;
    /**
     * Shared by the toggle text view and the reserve button, dispatching on the clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.disable_function_tv:        //开启或关闭礼包
                    // The preference defaults to true, so with nothing stored the gift packs count
                    // as on and the click offers to switch them off.
                    if (SharedPrefsSettings.getInstance().getBoolean("KY_GA_CE_EL", true)) {
                        showDisableDialog();
                    } else {
                        showEnableDialog();
                    }
                    break;
                case R.id.reserve:
                    openQuateVo();
                    //游戏预约图标点击计数
                    SoftUseUploadController.reportCount(33956, false);
                    break;
            }
        }
    };
    /**
     * Called by the floater with the chosen apps. After a network check and a storage/phone
     * permission request, only the first entry is turned into a detail-page item.
     */
    private GameFloaterController.GameSelectListener gameSelectListener = new GameFloaterController.GameSelectListener() {
        @Override
        public void onGameSelected(final List<RcmAppInfo> apps) {

            // 点击了悬浮窗
            if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                // Without a network the user only gets a retry toast, and no permission request is
                // made.
                Toast.makeText(GameCenterActivity.this, R.string.retry_to_load_news_data_tips, Toast.LENGTH_SHORT).show();
                return;
            }

            ModulePermissionReportUtil.expose(ModulePermissionReportUtil.ModuleName.GAMECENTER);
            // Phone-state permission is asked for only below Android Q; on Q and later that slot
            // holds an empty string, and the rationale text below switches to its variant without
            // IMEI.
            PermissionRequest request = new PermissionRequest.PermissionRequestBuilder()
                    .with(GameCenterActivity.this)
                    .permissions("android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE",
                            Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? "android.permission.READ_PHONE_STATE" : "")
                    .callback(new PermissionRequest.IPermissionRequestCallback() {
                        @Override
                        public void onAllowed() {
                            ModulePermissionReportUtil.allow(ModulePermissionReportUtil.ModuleName.GAMECENTER);
                            FileLog.logInfo("GameCenterActivity    PERMISSION", "onAllowed");

                            // Built with no status listener and kept in the field that onDestroy
                            // unregisters.
                            downloadManager = new SelnoNoManager(GameCenterActivity.this, null);
                            List<RcmAppInfo> noInstalledApps = new ArrayList<>();
                            LocalAppScanner appScanner = new LocalAppScanner(AppContext.context);
                            for (RcmAppInfo app : apps) {
                                if (!appScanner.isPackageInstalled(app.packageName)) {
                                    noInstalledApps.add(app);
                                }
                            }
                            // Only apps.get(0) is used; an empty list ends here without navigating
                            // anywhere.
                            if (apps.size() > 0) {
                                RcmAppInfo info = apps.get(0);
                                SoftItem item = RcmSoftItemConverter.rcmInfoToSoftItem(info);
                                item.hasUpdate = true;

                                // Installed apps skip the download lookup and are marked
                                // INSTALL_SUCCESS; otherwise the state comes from DownloadCenter's
                                // task keyed by item.uniqueKey.
                                if (appScanner.isPackageInstalled(info.packageName)) {
                                    item.downloadMode = DownloadStatus.INSTALL_SUCCESS;
                                } else {
                                    DownloadInfo downloadInfo = DownloadCenter.getInstance().getTaskStatus(item.uniqueKey);
                                    item.channel = downloadInfo.savePath;
                                    item.downloadMode = downloadInfo.status;
                                    // A paused task whose progress field equals 3 is shown as
                                    // waiting for Wi-Fi instead of paused.
                                    if (downloadInfo.status == DownloadStatus.PAUSE
                                            && downloadInfo.progress == 3) {
                                        item.downloadMode = DownloadStatus.WIFI_WAITING;
                                    }
                                    // URL and md5 are copied only when the task has a URL;
                                    // otherwise the item keeps whatever language and screenshotUrl
                                    // the converter set.
                                    if (!TextUtils.isEmpty(downloadInfo.url)) {
                                        if (!TextUtils.isEmpty(downloadInfo.url)) {
                                            item.language = downloadInfo.url;
                                            item.screenshotUrl = downloadInfo.md5;
                                        }
                                    }
                                    // The task's attempt count and size are carried on the item in
                                    // downloadCount and publishTime.
                                    item.downloadCount = downloadInfo.attempts;
                                    item.publishTime = downloadInfo.sizeBytes;
                                }
                                // Navigation happens for installed and not-installed apps alike,
                                // with the item's download state already filled in.
                                ObterelSoftwareDetailActivity.jumpToMe(GameCenterActivity.this, item, ObterelEntryScene.GAME_TOPIC, 0);
                            }


                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions) {
                            ModulePermissionReportUtil.deny(ModulePermissionReportUtil.ModuleName.GAMECENTER, deniedPermissions);

                            FileLog.logInfo("GameCenterActivity    PERMISSION", "onDenied : " + deniedPermissions);
                            // The toast is posted through MainThread2, so it is created on the
                            // main thread whichever thread delivers the denial.
                            MainThread2.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(GameCenterActivity.this, R.string.str_permission_denied, Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    })
                    .rationaleTips(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? R.string.str_game_download_permission_rationale_highter_without_imei : R.string.str_game_download_permission_rationale)
                    .permissionDetailRationale(new int[]{R.string.str_default_permission_rationale, R.string.str_default_permission_rationale, R.string.str_default_permission_rationale})
                    .build();
            // A new request is built and sent on each floater selection; the callbacks above run
            // only once the permission answer comes back.
            request.request();
        }
    };
    /**
     * Set only in onAllowed and stays null otherwise, which is why onDestroy checks it.
     */
    private SelnoNoManager downloadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read by GameCenterController when the first non-empty list arrives, to report load time.
        // Because the field is static, a later instance of this screen overwrites it.
        startTime = System.currentTimeMillis();
    }

    /**
     * Sets the toggle label from KY_GA_CE_EL. Enabled shows the close-gift-packs text and disabled
     * shows the open text, so the label always offers the opposite of the current state.
     */
    private void readJumpFromIntent() {
        boolean enable = SharedPrefsSettings.getInstance().getBoolean("KY_GA_CE_EL", true);
        if (enable) {
            disableFunctionView.setText("关闭礼包");
        } else {
            disableFunctionView.setText("开启礼包");
        }
    }

    @Override
    protected void initData() {
        // The layout must be set before any findViewById below, including the top bar lookup in
        // jumpToBackUriIfNeeded.
        setContentView(R.layout.game_center_activity);
        jumpToBackUriIfNeeded();
        // Constructing the controller starts the loading animation and registers a package-install
        // receiver, which onDestroy releases through controller.release().
        controller = new GameCenterController((RecyclerView) findViewById(R.id.game_center_container),
                (ImageView) findViewById(R.id.loading_view),
                (TextView) findViewById(R.id.loading_wording),
                this);
        findViewById(R.id.reserve).setOnClickListener(clickListener);

        disableFunctionView = (TextView) findViewById(R.id.disable_function_tv);
        disableFunctionView.setOnClickListener(clickListener);
        // Runs after disableFunctionView is assigned, since it writes to that view.
        readJumpFromIntent();

        // 游戏悬浮窗相关
        floaterController = new GameFloaterController(this, findViewById(R.id.game_float_layout),
                (ImageView) findViewById(R.id.game_imageview));
        //设置悬浮窗的监听
        floaterController.setGameSelectListener(gameSelectListener);

    }

    @Override
    protected void onUIInitFinished() {
        SoftUseUploadController.reportCount(34015, false);
        // One background task runs both loads in order: list first, then floater data. The
        // controller switches back to the UI thread itself when list results arrive.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                controller.loadData();
                floaterController.loadFloaterData();
            }
        });
        if (controller != null && floaterController != null) {
            // When scrolling stops with the last item visible, the floater is hidden; any other
            // scroll state shows it again.
            controller.setLoadMoreListener(new GameCenterController.LoadMoreListener() {
                @Override
                public void onLoadMore(boolean atEnd) {
                    floaterController.setFloaterVisible(!atEnd);
                }
            });
        }
        if (controller != null) {
            // Records today's day of year once per process and sends a background command on the
            // following day; see GameCenterController.reportActiveDays.
            controller.reportActiveDays();
        }
    }

    /**
     * Only configures the top bar and status bar: the back arrow calls onBackPressed, and the bar
     * gets style 4 and the game center title.
     */
    private void jumpToBackUriIfNeeded() {
        AndroidLTopbar topbar = (AndroidLTopbar) findViewById(R.id.top_bar);
        topbar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        topbar.setStyle(4);
        topbar.setTitleText(R.string.game_center_title);

        if (Build.VERSION.SDK_INT >= 11) {
            StatusBarUtil.setStatusBarMode(this, true);
        }
    }

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.pimui_common_status_bar));
    }

    /**
     * Confirming stores false and reloads the list with packages hidden via startLoading(false),
     * which also shows a loading dialog, then refreshes the toggle label.
     */
    private void showDisableDialog() {
        new DialogManager.DialogBuilder(this, GameCenterActivity.class)
                .setTitle("温馨提示").setMessage("关闭游戏中心后，你将无法接收到游戏礼包等内容推送，确定关闭？")
                .setPositiveButton("确定关闭", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPrefsSettings.getInstance().putBoolean("KY_GA_CE_EL", false);
                        dialog.dismiss();

                        // 开始刷新数据
                        controller.startLoading(false);
                        // The label is updated after the preference write, so it reads the new
                        // value.
                        readJumpFromIntent();
                    }
                }).setNegativeButton("暂不关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create(2).show();
    }

    /**
     * Counterpart of showDisableDialog, except that confirming sits on the negative button and
     * dismissing on the positive one. Confirming stores true and reloads with packages shown.
     */
    private void showEnableDialog() {
        new DialogManager.DialogBuilder(this, GameCenterActivity.class)
                .setTitle("温馨提示")
                .setMessage("开启礼包后，将会为你推荐热门游戏礼包，确定开启？")
                .setNegativeButton("确定开启", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPrefsSettings.getInstance().putBoolean("KY_GA_CE_EL", true);
                        dialog.dismiss();

                        // 开始刷新数据
                        controller.startLoading(true);
                        readJumpFromIntent();
                    }
                })
                .setPositiveButton("暂不开启", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create(2).show();
    }

    /**
     * 游戏预约
     */
    private void openQuateVo() {
        startActivity(new Intent(this, QuateVoActivity.class));
    }

    @Override
    protected void onDestroy() {
        // downloadManager exists only if a floater selection was granted permissions, hence the
        // null check.
        if (downloadManager != null) {
            downloadManager.unregisterListener();
        }
        if (controller != null) {
            // Unregisters the controller's download listener and install receiver before the
            // activity goes away.
            controller.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (controller != null) {
            // Forwarded so the list adapter can resume; controller.onResume does nothing until a
            // non-empty load has created an adapter.
            controller.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (controller != null) {
            controller.onPause();
        }
    }

}
