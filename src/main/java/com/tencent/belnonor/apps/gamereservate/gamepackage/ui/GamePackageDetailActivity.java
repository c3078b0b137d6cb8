/*
 * Shows the gift-package detail page for one game passed in as a Parcelable intent extra, listing
 * sign-in and normal packages for the current account type (type 1 is QQ, any other value is
 * WeChat) and letting the user toggle that type from the top bar. Data goes from
 * GamePackageManager's query into packageList; refreshData then splits it into two lists and
 * pushes them into GamePackageAdapter on the UI thread, and GameAccountManager login changes
 * re-run that refresh. The download button, the adapter's login callback and an "open game"
 * broadcast all lead to jumpToBackUriIfNeeded, which offers to launch an installed game or
 * requests storage permissions and opens the software detail page for download. Turning the
 * reservation switch on runs a notification guide, and possibly a round trip to auto-start
 * settings, before onPermissionStepDone saves the package for notification. onDestroy unregisters
 * the receivers and the account listener.
 */
package com.tencent.belnonor.apps.gamereservate.gamepackage.ui;

import app.ui.util.NotificationGuide;
import app.ui.util.StatusBarUtil;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IntRange;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.gamereservate.gamepackage.GameAccountManager;
import com.tencent.belnonor.apps.gamereservate.gamepackage.GamePackageManager;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.CPackageGameInfo;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.GamePackageInfo;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.GiftReporter;
import com.tencent.belnonor.apps.gamereservate.gamepackage.ui.adapters.GamePackageAdapter;
import com.tencent.belnonor.apps.permissionguidance.controller.PermissionGuideLauncher;
import com.tencent.belnonor.apps.permissionguidance.ui.PermissionGuideActivityV2;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelSoftwareDetailActivity;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.upload.ModulePermissionReportUtil;
import com.tencent.belnonor.permission.utils.AutoStartupJumpUtil;
import com.tencent.belnonor.permission.utils.ToastController;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.software.backup.SoftBackupingActivity;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import notify.GamePackageNotifier;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.AppContext;
import app.backup.DataHandleUtils;
import app.report2.ObteRelUsageReporter;
import app.report2.SoftUseUploadController;
import app.obterel.convert.SoftItemConverter;
import app.pridano.SoftwareUtils;
import app.util4.MainThread2;
import app.autorun.AutoRunHelper;
import prefs.SharedPrefsSettings;
import model.ValueHolder;
import common.display.StatusBarUtil2;
import executor.BackgroundExecutor;

/**
 * 游戏礼包详情页面
 */
public class GamePackageDetailActivity extends PimBaseActivity {
    public static final String TAG = "GamePackageDetailActivity";

    /**
     * Intent extra key under which the caller must put a CPackageGameInfo Parcelable; without it,
     * or with an empty package name, initData finishes the page at once.
     */
    public static final String Key_CPackageGameInfo = "cpginfo";

    /**
     * Read once in initData and only used after the null check there, so every later method can
     * assume it and gamePackageName are set.
     */
    private CPackageGameInfo gameInfo;
    private String gamePackageName;

    private AndroidLTopbar topbar;
    private ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView downloadButton;
    private RecyclerView recyclerView;
    private GamePackageAdapter adapter;
    /**
     * Set by updateDownloadButton's status -1 case and by initData, and passed to
     * adapter.setEnabled in refreshData; true means the game is not installed yet.
     */
    private boolean needInstall;
    /**
     * Last result of the package query; refreshData does nothing while this is still null, so the
     * list stays empty until the first callback arrives.
     */
    private GamePackageInfo packageList;
    /**
     * Created near the end of initData; onPermissionStepDone and onReserveCancel add or remove
     * this game's package name through it.
     */
    private GamePackageNotifier installChecker;
    // 游戏详细信息 (版本之类)
    private SoftItem softItem;

    /**
     * Fires when the account type changes elsewhere: the top-bar icon is redrawn on the UI thread,
     * and refreshData reuses the current packageList without a new query, because refreshData
     * posts its own UI work.
     */
    private GameAccountManager.LoginStateListener packageChangeListener = new GameAccountManager.LoginStateListener() {

        @Override
        public void onLoginStateChanged() {

            runOnUiThread(new Runnable() {
                public void run() {
                    readJumpFromIntent();
                }
            });
            refreshData();
        }
    };

    /**
     * Shared by the top bar's back and right-edge buttons, the download button and the game header
     * row, which it tells apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_edge_image_relative: {
                    finish();
                }
                break;
                // Toggles the account type: type 1 (QQ) switches to WeChat, any other type
                // switches to QQ. The click is counted before the hasData check, so it is counted
                // even when nothing changes. After switching, the icon is redrawn and the package
                // list is queried again; notifyDataSetChanged only redraws the old lists until
                // that query's callback runs refreshData.
                case R.id.right_edge_image_relative: {
                    int cur = GameAccountManager.getInstance().getLoginType();
                    SoftUseUploadController.reportCount(33640, false);
                    if (!hasData) {
                        return;
                    }
                    if (cur == 1) {
                        GameAccountManager.getInstance().setWxLoggedIn();
                        ToastUtil.showToastByResId(R.string.game_package_change_cur_type_to_wx, Toast.LENGTH_LONG);
                    } else {
                        GameAccountManager.getInstance().setQqLoggedIn();
                        ToastUtil.showToastByResId(R.string.game_package_change_cur_type_to_qq, Toast.LENGTH_LONG);
                    }
                    readJumpFromIntent();

                    loadPackageData();
                    adapter.notifyDataSetChanged();
                }
                break;
                // Same entry point as the adapter's login callback and the open-game broadcast.
                case R.id.game_download: {
                    jumpToBackUriIfNeeded();
                }
                break;
                // Opens the software detail page; if no download lookup has filled softItem yet, a
                // bare SoftItem holding only the package name as its name is passed instead.
                case R.id.game_layout: {
                    if (softItem != null) {
                        ObterelSoftwareDetailActivity.jumpToMe(GamePackageDetailActivity.this, softItem, ObterelEntryScene.GAME_TOPIC, 0);
                    } else {
                        // 自行组装一个SoftItem
                        SoftItem softItem = new SoftItem();
                        softItem.name = gamePackageName;
                        ObterelSoftwareDetailActivity.jumpToMe(GamePackageDetailActivity.this, softItem, ObterelEntryScene.GAME_TOPIC, 0);
                    }
                }
                break;
            }
        }
    };

    /**
     * When true, download requests from the adapter or the broadcast only show a "正在下载"
     * (downloading) toast instead of starting another download flow.
     */
    private AtomicBoolean downloading = new AtomicBoolean(false);

    /**
     * Starts true, so the top bar shows a working account icon before data arrives; refreshData
     * sets it to false unless both QQ and WeChat have at least one non-empty package list.
     */
    private boolean hasData = true;

    /**
     * 页面初始化
     */
    @Override
    protected void initData() {
        // The receiver is registered before the intent is checked; the early finish below still
        // leads to onDestroy, which unregisters it unconditionally.
        setContentView(R.layout.layout_game_package_detail);

        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_HANDLE_OPEN_GAME");
        registerReceiver(openGameReceiver, filter);

        try {
            // A missing extra gives null here, and the field access on the next line throws; the
            // catch only logs it, and the null check below then closes the page.
            gameInfo = (CPackageGameInfo) this.getIntent().getParcelableExtra(Key_CPackageGameInfo);
            gamePackageName = gameInfo.packageName;

            // A missing extra reports the source as -1.
            int source = this.getIntent().getIntExtra("Source_From", -1);
            GiftReporter.reportGiftDetail(source);
        } catch (Exception e) {
            FileLog.logError(TAG, e.toString());
        }

        if (gameInfo == null || TextUtils.isEmpty(gamePackageName)) {
            FileLog.logError(TAG, "args must not be null! " + gameInfo + " " + gamePackageName);
            finish();
            return;
        }
        initTopbar();

        findViewById(R.id.game_layout).setOnClickListener(clickListener);

        iconView = (ImageView) findViewById(R.id.game_icon);
        titleView = (TextView) findViewById(R.id.game_title);
        subtitleView = (TextView) findViewById(R.id.game_subtitle);

        titleView.setText(gameInfo.gameName);

        // Starts as false; only updateDownloadButton's status -1 case sets it to true, after
        // checking whether the game is installed.
        needInstall = false;
        try {
            Glide.with(this).load(gameInfo.iconUrl).into(iconView);

            // Icon loading and this usage record are in one try block, so a failure in either is
            // only logged and the rest of the page is still built.
            ObteRelUsageReporter.addObteRelItemLegacy(2,
                    3,
                    gameInfo.gameName,
                    gameInfo.packageName,
                    null,
                    0,
                    null,
                    false,
                    false,
                    0L,
                    null,
                    "5000106",
                    null,
                    null,
                    null
            );

        } catch (Exception e) {
            FileLog.logError(TAG, e.toString());
        }

        recyclerView = (RecyclerView) findViewById(R.id.game_package_detail_recyclerview);

        // The adapter receives the game name, icon URL and package name through its three setters
        // before it is attached; the reserve switch listener is set here, and the login listener
        // later in refreshData.
        adapter = new GamePackageAdapter(this);
        adapter.setPackageName(gameInfo.gameName);
        adapter.setPackageTitle(gameInfo.iconUrl);
        adapter.setGamePkgName(gameInfo.packageName);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        adapter.setSwitchListener(reserveListener);

        // Starts the asynchronous package query; the adapter stays empty until its callback
        // reaches refreshData.
        loadPackageData();

        this.installChecker = new GamePackageNotifier();

        downloadButton = (TextView) findViewById(R.id.game_download);
        downloadButton.setOnClickListener(clickListener);

        // Paired with removeListener in onDestroy.
        GameAccountManager.getInstance().addListener(packageChangeListener);
    }

    /**
     * Maps a download status code and a 0–100 percentage to the button label. Status -1 checks
     * whether the game is installed and shows "打开" (open) or "安装" (install), also setting
     * needInstall; -2 shows "继续" (continue); -3 shows install; -4 shows the wait-for-Wi-Fi text; 0
     * shows the progress, for example 42 gives "42%", and a negative progress is only logged. Any
     * other code leaves the label unchanged.
     */
    private void updateDownloadButton(int status, @IntRange(from = 0L, to = 100L) int progress) {
        FileLog.logInfo(TAG, "wtf doRefreshBtnState state=" + status + " progress=" + progress);

        switch (status) {
            case -1: {
                if (SoftwareUtils.isPackageInstalled(this, gamePackageName)) {
                    downloadButton.setText("打开");
                    needInstall = false;
                } else {
                    downloadButton.setText("安装");
                    needInstall = true;
                }
            }
            break;
            case -2: {
                downloadButton.setText("继续");
            }
            break;
            case -3: {
                downloadButton.setText("安装");
            }
            break;
            case 0: {
                if (progress >= 0) {
                    downloadButton.setText(progress + "%");
                } else {
                    FileLog.logErrorByObject(this, "progress=" + progress);
                }
            }
            break;
            case -4: {
                downloadButton.setText(R.string.obterel_smart_download_wait_wifi);
            }
            break;
        }
    }

    /**
     * Redraws the top bar's right icon from the current account type (type 1 is QQ, any other
     * value is WeChat) with clickListener attached. When hasData is false, a second call replaces
     * it with the invalid icon and no listener, so the toggle can't be tapped.
     */
    private void readJumpFromIntent() {
        int curType = GameAccountManager.getInstance().getLoginType();
        if (curType == 1) {
            topbar.setRightEdgeImageView(true, clickListener, R.drawable.game_pkg_qq);
            FileLog.logInfo(TAG, "refreshLoginIcon  curType:  QQ");
        } else {
            topbar.setRightEdgeImageView(true, clickListener, R.drawable.game_pkg_wx);
            FileLog.logInfo(TAG, "refreshLoginIcon  curType:  WX");
        }
        if (!hasData) {
            topbar.setRightEdgeImageView(true, null, R.drawable.qqgame_invalid);
            FileLog.logInfo(TAG, "refreshLoginIcon  curType:  invalid");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set by jumpToAutoStartupSettings just before leaving for the system settings. The
        // recheck dialog is shown only on the first resume after that, because the flag is cleared
        // right away.
        if (waitingPermissionReturn) {
            showPermissionGuideDialog(this);
            waitingPermissionReturn = false;
        }
        // Redrawn on every resume because the account type may have changed while the page was
        // hidden.
        readJumpFromIntent();
    }

    /**
     * Two branches by install state. An installed game gets a confirmation dialog on the main
     * thread that launches it. Otherwise the install receiver is registered first, so a later
     * install updates the button, and then storage permissions are requested. Only after they are
     * allowed does the download detail page open, on a background thread.
     */
    private void jumpToBackUriIfNeeded() {
        if (SoftwareUtils.isPackageInstalled(this, gamePackageName)) {
            SoftUseUploadController.reportCount(33635, false);

            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {

                    DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(GamePackageDetailActivity.this, GamePackageDetailActivity.class);
                    // The OK button starts the package's launch intent; any failure there, such as
                    // no launch intent, is only logged and the dialog is still dismissed.
                    builder.setTitleRes(R.string.soft_download_reminder_title).setMessage(AppContext.context.getString(R.string.str_opp_third_app, gameInfo.gameName)).setPositiveButtonRes(R.string.str_OK,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // 打开
                                        Intent intent = getPackageManager().getLaunchIntentForPackage(gamePackageName);
                                        GamePackageDetailActivity.this.startActivity(intent);
                                    } catch (Exception e1) {
                                        FileLog.logErrorByObject(this, e1.toString());
                                    }
                                    dialog.dismiss();
                                }
                            }).setNegativeButtonRes(R.string.str_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            }
                    );
                    builder.setCancelable(true);
                    builder.create(2).show();
                }
            });
            return;
        } else {
            registerInstallReceiver();
            // download
            SoftUseUploadController.reportCount(33634, false);

            String[] PERMISSIONS;
            // Below API level 29 only the two storage permissions are requested; from 29 on,
            // phone-state is added, and the rationale text below switches by the same test.
            if (Build.VERSION.SDK_INT < 29) {
                PERMISSIONS = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
            } else {
                PERMISSIONS = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE
                };
            }

            ModulePermissionReportUtil.expose(ModulePermissionReportUtil.ModuleName.GAMEPACKAGE);
            // permissionDetailRationale supplies three entries, which covers the longest
            // permission array above.
            new PermissionRequest.PermissionRequestBuilder()
                    .with(this)
                    .permissions(PERMISSIONS)
                    .callback(new PermissionRequest.IPermissionRequestCallback() {
                        @Override
                        public void onAllowed() {
                            ModulePermissionReportUtil.allow(ModulePermissionReportUtil.ModuleName.GAMEPACKAGE);
                            // Runs off the main thread because the fallback lookup queries
                            // recommendation data before the detail page is opened.
                            BackgroundExecutor.getInstance().execute(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // A softItem already filled by an earlier lookup is
                                            // reused, so the query runs at most until it first
                                            // succeeds.
                                            if (null != softItem) {
                                                downloadSoftItem(softItem);
                                            } else {
                                                SoftwareUtils.queryRcmAppInfos(gamePackageName, new SoftwareUtils.RcmListCallback() {
                                                    @Override
                                                    public void onResult(List<RcmAppInfo> rInfos) {
                                                        FileLog.logInfoByObject(this, "onResult " + rInfos);

                                                        RcmAppInfo rInfo = null;
                                                        // Only the first result is used; a null or empty
                                                        // list leads to the "下载失败" (download failed) toast
                                                        // on the UI thread, and softItem is left null.
                                                        if (rInfos != null && rInfos.size() >= 1) {
                                                            rInfo = rInfos.get(0);
                                                        }

                                                        if (null == rInfo) {
                                                            FileLog.logErrorByObject(this, "null==rInfo");
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    ToastUtil.showToast("下载失败", Toast.LENGTH_SHORT);
                                                                }
                                                            });
                                                            return;
                                                        }

                                                        // Stored in the field, so InstallBroadcastReceiver
                                                        // can later mark this item as installed and the
                                                        // header row opens its details.
                                                        softItem = SoftItemConverter.toSoftItem(rInfo);

                                                        {
                                                            // Fills the item's download state before it is
                                                            // handed to the detail page.
                                                            DataHandleUtils.fillDownloadState(softItem);
                                                        }

                                                        downloadSoftItem(softItem);
                                                    }
                                                });
                                            }
                                        }
                                    }
                            );
                        }

                        // Denied permissions are reported, and the user gets a toast; no download
                        // starts.
                        @Override
                        public void onDenied(List<String> deniedPermissionList) {
                            ModulePermissionReportUtil.deny(ModulePermissionReportUtil.ModuleName.GAMEPACKAGE, deniedPermissionList);
                            FileLog.logInfo(TAG + "    PERMISSION", "onDenied : " + deniedPermissionList);

                            MainThread2.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(GamePackageDetailActivity.this, R.string.str_permission_denied, Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    })
                    .rationaleTips((Build.VERSION.SDK_INT < 29 ? R.string.str_game_download_permission_rationale : R.string.str_game_download_permission_rationale_highter_without_imei))
                    .permissionDetailRationale(new int[]{R.string.str_default_permission_rationale, R.string.str_default_permission_rationale, R.string.str_default_permission_rationale})
                    .build()
                    .request();
        }
    }

    /**
     * Despite its name, this starts no download itself: it sets the item's developer field to a
     * fixed value and opens the software detail page for the game-topic scene, logging any
     * exception. It is called from the background thread used in jumpToBackUriIfNeeded.
     */
    private void downloadSoftItem(final SoftItem softItem) {
        FileLog.logInfo(TAG + "    PERMISSION", "onAllowed");

        try {
            FileLog.logInfoByObject(this, "going to donwload " + gamePackageName);
            // override
            softItem.developer = "5000106";
            ObterelSoftwareDetailActivity.jumpToMe(GamePackageDetailActivity.this, softItem, ObterelEntryScene.GAME_TOPIC, 0);
        } catch (Exception e) {
            FileLog.logErrorByObject(this, e.toString());
        }
    }

    /**
     * 页面销毁，释放资源
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Always unregistered because initData registers it before any early return.
        unregisterReceiver(openGameReceiver);
        // The install receiver exists only after a download attempt, so it is checked and cleared.
        if (installReceiver != null) {
            unregisterReceiver(installReceiver);
            installReceiver = null;
        }

        GameAccountManager.getInstance().removeListener(packageChangeListener);
    }

    /**
     * Needs gameInfo to be valid; it runs after the argument check in initData, and draws the
     * first account icon before any data is loaded.
     */
    private void initTopbar() {
        topbar = (AndroidLTopbar) findViewById(R.id.topbar);
        topbar.setBackgroundColor(getResources().getColor(android.R.color.white));
        topbar.setStyle(1);
        topbar.setBackClickListener(clickListener);
        topbar.setTitleText("游戏礼包");

        readJumpFromIntent();
        initStatusBar();
    }

    /**
     * Asks for the status bar mode only on API 11 (Honeycomb) and above.
     */
    private void initStatusBar() {
        final int sdkInt = Build.VERSION.SDK_INT;
        if (Build.VERSION_CODES.HONEYCOMB <= sdkInt) {
            StatusBarUtil.setStatusBarMode(this, true);
        }
    }

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.white));
    }

    /**
     * Each call starts a new query for this package; the callback replaces packageList and
     * refreshes, and a null result leaves the page as it was.
     */
    private void loadPackageData() {
        GamePackageManager.getInstance().getPackageList(gamePackageName, new GamePackageManager.PackageQueryCallback() {
            @Override
            public void onPackageData(final GamePackageInfo result) {
                FileLog.logInfo(TAG, "onResult");
                packageList = result;
                FileLog.logInfo(TAG, "mCPList=" + String.valueOf(packageList));
                refreshData();
            }
        });
    }

    /**
     * Builds the two adapter lists from packageList for the current account type. When that type
     * has no packages but the other one does, the other type's lists are used and
     * GameAccountManager is switched to it. When neither type has packages, both lists stay empty.
     * List work runs on the calling thread, and view updates are posted to the UI thread.
     */
    private void refreshData() {
        FileLog.logInfo(TAG, "refreshData");
        if (packageList == null) {
            return;
        }
        final List signInPackages = new ArrayList<>();
        final List normalPackages = new ArrayList<>();
        final int curType = GameAccountManager.getInstance().getLoginType();
        // Example: QQ has signed-in extras and WeChat has only categories, so hasData is true; if
        // WeChat had no extras and no categories, hasData would be false and the toggle icon would
        // show as invalid.
        if (((packageList.qqExtra != null && packageList.qqExtra.size() != 0)
                || (packageList.qqCategories != null && packageList.qqCategories.size() != 0))
                && ((packageList.wxExtra != null && packageList.wxExtra.size() != 0)
                || (packageList.wxCategories != null && packageList.wxCategories.size() != 0))) {
            hasData = true;
        } else {
            hasData = false;
        }

        // For type 1 (QQ) with an empty QQ side but a non-empty WeChat side, the WeChat lists are
        // shown and the type is set to WeChat.
        if (1 == curType) {
            if ((packageList.qqExtra != null && packageList.qqExtra.size() != 0)
                    || (packageList.qqCategories != null && packageList.qqCategories.size() != 0)) {
                if (packageList.qqExtra != null) signInPackages.addAll(packageList.qqExtra);
                if (packageList.qqCategories != null) normalPackages.addAll(packageList.qqCategories);
            } else {
                if ((packageList.wxExtra != null && packageList.wxExtra.size() != 0)
                        || (packageList.wxCategories != null && packageList.wxCategories.size() != 0)) {
                    if (packageList.wxExtra != null) signInPackages.addAll(packageList.wxExtra);
                    if (packageList.wxCategories != null) normalPackages.addAll(packageList.wxCategories);
                    // 默认设置为 WX
                    GameAccountManager.getInstance().setWxLoggedIn();
                }
            }
        } else {
            // Mirror case: for WeChat with no WeChat packages, QQ's lists are shown and the type
            // is set to QQ.
            if ((packageList.wxExtra != null && packageList.wxExtra.size() != 0)
                    || (packageList.wxCategories != null && packageList.wxCategories.size() != 0)) {
                if (packageList.wxExtra != null) signInPackages.addAll(packageList.wxExtra);
                if (packageList.wxCategories != null) normalPackages.addAll(packageList.wxCategories);

            } else {
                if ((packageList.qqExtra != null && packageList.qqExtra.size() != 0)
                        || (packageList.qqCategories != null && packageList.qqCategories.size() != 0)) {
                    if (packageList.qqExtra != null) signInPackages.addAll(packageList.qqExtra);
                    if (packageList.qqCategories != null) normalPackages.addAll(packageList.qqCategories);
                    // 默认设置为 QQ
                    GameAccountManager.getInstance().setQqLoggedIn();
                }
            }
        }
        // curType was read before any fallback switch above, so the subtitle shows the type read
        // before a fallback switch.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The login listener is set again on every refresh, and the adapter's enabled
                // state follows needInstall.
                adapter.setEnabled(needInstall);
                adapter.setLoginListener(downloadListener);
                readJumpFromIntent();

                if (curType == 1) {
                    subtitleView.setText("QQ礼包");
                } else {
                    subtitleView.setText("微信礼包");
                }

                // Only sets "打开" (open) when the game is installed; otherwise the button label is
                // left as it is.
                if (SoftwareUtils.isPackageInstalled(AppContext.context, gamePackageName)) {
                    downloadButton.setText("打开");
                }

                adapter.setSignInPackages(signInPackages);
                adapter.setNormalPackages(normalPackages);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Counts the page view and reports this game's package name as a string parameter.
     */
    @Override
    protected void onUIInitFinished() {
        SoftUseUploadController.reportCount(33775, false);
        SoftUseUploadController.reportStringParams(34013, false, new String[]{gamePackageName});
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ToastController.release();
    }

    /**
     * Handles the adapter's reservation switch. Turning it on counts the event, with an extra
     * count when more than one package is already saved, and shows the notification guide. Every
     * guide outcome except onShown and onRequested, and except the skip case that shows the
     * auto-start dialog, ends in onPermissionStepDone. Turning it off only removes the package
     * from the saved set.
     */
    private GamePackageAdapter.SwitchListener reserveListener = new GamePackageAdapter.SwitchListener() {

        @Override
        public void onSwitchChanged(boolean status) {
            if (status) {
                SoftUseUploadController.reportCount(33614, false);
                List<String> pkgs = new GamePackageNotifier().getSavedPackages();
                if (pkgs != null && pkgs.size() > 1) {
                    SoftUseUploadController.reportCount(33615, false);
                }

                NotificationGuide.show2(GamePackageDetailActivity.this, NotificationGuide.GuideType.GAME_PKG, new NotificationGuide.GuideListener() {
                    @Override
                    public void onRequested(String type) {
                        if (type.equals("NOTIFICATION")) {
                            SoftUseUploadController.reportCount(37315, false);
                        } else {
                            SoftUseUploadController.reportCount(37327, false);
                        }
                    }

                    @Override
                    public void onDismissed(String type) {
                        if (type.equals("NOTIFICATION")) {
                            SoftUseUploadController.reportCount(37316, false);
                        } else {
                            SoftUseUploadController.reportCount(37328, false);
                        }
                        onPermissionStepDone();
                    }

                    // Skipping the guide still checks permission 6 through
                    // PermissionGuideLauncher: without it the auto-start dialog is shown on the
                    // main thread and onPermissionStepDone waits for that dialog; with it the step
                    // completes at once.
                    @Override
                    public void onSkipped() {
                        if (!PermissionGuideLauncher.hasPermission(6)) {
                            MainThread2.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    showNoAutorunDialog();
                                }
                            });
                        } else {
                            onPermissionStepDone();
                        }
                    }

                    @Override
                    public void onDenied2(String type) {
                        onPermissionStepDone();
                    }

                    @Override
                    public void onAllowed2(String type) {
                        if (type.equals("NOTIFICATION")) {
                            SoftUseUploadController.reportCount(37317, false);
                        } else {
                            SoftUseUploadController.reportCount(37329, false);
                        }
                        onPermissionStepDone();
                    }

                    @Override
                    public void onShown(String type) {
                        if (type.equals("NOTIFICATION")) {
                            SoftUseUploadController.reportCount(37314, false);
                        } else {
                            SoftUseUploadController.reportCount(37326, false);
                        }
                    }
                });
            } else {
                onReserveCancel();
            }
        }
    };

    /**
     * Adapter callback; the authLevel argument is ignored, and the request goes to the same flow
     * as the download button unless a download is marked as running.
     */
    private GamePackageAdapter.LoginListener downloadListener = new GamePackageAdapter.LoginListener() {

        @Override
        public void onLoginRequired(final ValueHolder authLevel) {
            if (downloading.get()) {
                // 反馈，已经下载
                ToastUtil.showToast("正在下载", Toast.LENGTH_SHORT);
            } else {
                jumpToBackUriIfNeeded();
            }
        }
    };

    private boolean waitingPermissionReturn = false;

    /**
     * Lets other components trigger the same download-or-open flow through the
     * "BROADCAST_HANDLE_OPEN_GAME" action while this page is alive.
     */
    private BroadcastReceiver openGameReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("BROADCAST_HANDLE_OPEN_GAME".equals(intent.getAction())) {
                if (downloading.get()) {
                    // 反馈，已经下载
                    ToastUtil.showToast("正在下载", Toast.LENGTH_SHORT);
                } else {
                    jumpToBackUriIfNeeded();
                }
            }
        }
    };

    /**
     * 显示autorun 权限对话框
     */
    private void showNoAutorunDialog() {
        // The positive button leaves for auto-start settings and does not complete the step;
        // completion then comes from the recheck dialog on return. The negative button and
        // cancelling complete the step directly.
        final DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, SoftBackupingActivity.class);
        builder.setTitleRes(R.string.str_warmtip_title).setMessageRes(R.string.game_package_notification_no_autorun_permission_tips).setPositiveButtonRes(R.string.str_security_bind_tips_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //跳转到设置
                jumpToAutoStartupSettings();
            }
        }).setNegativeButtonRes(R.string.data_protection_neg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onPermissionStepDone();
            }
        }).setOnCancelListener(
                new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onPermissionStepDone();
                    }
                });
        // The dialog is created before its views are styled, because the button and message views
        // are only found inside the created dialog.
        final Dialog dialog = builder.create(2);
        Button btnRight = (Button) dialog.findViewById(R.id.dialog_button_button2);
        btnRight.setTextColor(getResources().getColor(R.color.dialog_message_color));
        TextView tv = (TextView) dialog.findViewById(R.id.dialog_button_message);
        tv.setTextColor(Color.BLACK);
        // default center
        tv.setGravity(Gravity.CENTER);

        dialog.show();

        // Records in shared preferences that this dialog has been shown.
        SharedPrefsSettings.getInstance().putBoolean("G_I_SH_AR_PE", true);

        SoftUseUploadController.reportCount(33469, false);
    }

    /**
     * The flag must be set before leaving, so onResume knows to show the recheck dialog when the
     * user comes back; 1111 is the request code handed to the jump.
     */
    private void jumpToAutoStartupSettings() {
        waitingPermissionReturn = true;
        AutoStartupJumpUtil.jump(this, 1111);
    }

    /**
     * Cached recheck dialog; each of its buttons and its cancel clears this field, so the next
     * call builds a fresh one.
     */
    private Dialog permissionDialog;

    /**
     * Built lazily and shown only if not already visible, so repeated resumes don't stack dialogs.
     * The positive button marks auto-run as allowed and completes the step; the negative button
     * goes back to settings, which sets waitingPermissionReturn again; cancelling completes the
     * step.
     */
    private void showPermissionGuideDialog(final Activity activity) {
        if (permissionDialog == null) {
            permissionDialog = new DialogManager.DialogBuilder(
                    activity,
                    PermissionGuideActivityV2.class
            )
                    .setTitleRes(R.string.permission_guide_recheck_dialog_title)
                    .setMessageRes(R.string.permission_guide_recheck_dialog_desc)
                    .setPositiveButton(activity.getString(R.string.permission_guide_recheck_dialog_positive), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FileLog.logInfo(TAG, "重新检查");
                            AutoRunHelper.setClickAllowedAutoRun();
                            onPermissionStepDone();
                            permissionDialog = null;
                            SoftUseUploadController.reportCount(33490, false);
                        }
                    })
                    .setNegativeButton(activity.getString(R.string.permission_guide_recheck_dialog_negative), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FileLog.logInfo(TAG, "继续开启");
                            jumpToAutoStartupSettings();
                            dialog.dismiss();
                            permissionDialog = null;
                            SoftUseUploadController.reportCount(33491, false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            FileLog.logInfo(TAG, "onCancel，重新检测");
                            dialog.dismiss();
                            onPermissionStepDone();
                            permissionDialog = null;
                            SoftUseUploadController.reportCount(33492, false);
                        }
                    })
                    .create(2);
        }
        if (permissionDialog.isShowing()) {
            FileLog.logInfo(TAG, "dialog is showing");
            return;
        }
        FileLog.logInfo(TAG, "really show dialog " + permissionDialog);
        permissionDialog.show();
    }

    /**
     * Final confirmation after reservation; its only button dismisses it.
     */
    private void showNotificationDialog() {
        final DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, SoftBackupingActivity.class);
        builder.setTitleRes(R.string.str_warmtip_title).setMessageRes(R.string.game_package_notification_tips).setPositiveButtonRes(R.string.str_new_feature_btn_confirme, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create(1).show();
    }

    /**
     * Ends the reservation flow: saves this game's package name, sends background command 4175
     * with no parameter, and shows the confirmation dialog on the main thread, so it may be called
     * from any thread.
     */
    private void onPermissionStepDone() {
        installChecker.savePackage(gamePackageName);
        BgCmdAccessor.sendCommandWithParam(4175, (Parcelable) null);
        //执行完毕，提示一下
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                showNotificationDialog();
            }
        });
    }

    /**
     * Undoes the save from onPermissionStepDone for this game only.
     */
    private void onReserveCancel() {
        installChecker.removePackage(gamePackageName);
    }

    /**
     * Non-null only between a successful registerInstallReceiver and onDestroy.
     */
    private InstallBroadcastReceiver installReceiver;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Registers at most once per page. If registration throws, the field is reset so a later
     * attempt can retry, and the page is left through onBackPressed.
     */
    private void registerInstallReceiver() {
        if (installReceiver != null) {
            return;
        }
        installReceiver = new InstallBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        try {
            registerReceiver(installReceiver, filter);
        } catch (Throwable e) {
            e.printStackTrace();
            installReceiver = null;
            onBackPressed();
        }

    }

    /**
     * Reacts only to package-added broadcasts, although REPLACED is also in the filter.
     */
    public class InstallBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                String packName = intent.getDataString();
                if (TextUtils.isEmpty(packName)) {
                    return;
                }
                // The data string has the form "package:com.example.game"; the prefix is removed
                // to leave "com.example.game" for the comparison below.
                if (packName.startsWith("package:")) {
                    packName = packName.substring("package:".length(), packName.length());
                }
                if (TextUtils.isEmpty(packName)) {
                    return;
                }

                // Acts only after a download lookup has set softItem and the added package is this
                // game; status -1 with 100 then shows "打开" (open) because the package is now
                // installed.
                if (softItem != null && packName.equals(gamePackageName)) {
                    softItem.downloadMode = DownloadStatus.INSTALL_SUCCESS;
                    updateDownloadButton(-1, 100);
                }
            }
        }
    }
}
